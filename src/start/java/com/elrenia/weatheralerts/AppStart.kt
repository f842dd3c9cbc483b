/*
 * Drives the whole app once under Robolectric the way a device would, then prints what each screen
 * and the notification show. start picks the city from -Dcity, resets process-wide state, starts
 * the stub servers, grants location and turns GPS on. It then lets the splash countdown run,
 * builds MainActivity from the intent the splash started, and builds LocationService from the
 * service that MainActivity started. A single location fix at the city drives the data loads.
 * waitFor then runs the main looper until every tab has its result, and the printing reads views
 * only after that.
 */
package com.elrenia.weatheralerts

import android.app.Notification
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.elrenia.weatheralerts.activities.MainActivity
import com.elrenia.weatheralerts.activities.SplashActivity
import com.elrenia.weatheralerts.fragments.FragmentFiveDays
import com.elrenia.weatheralerts.fragments.FragmentMap
import com.elrenia.weatheralerts.fragments.FragmentNews
import com.elrenia.weatheralerts.fragments.FragmentNow
import com.elrenia.weatheralerts.fragments.FragmentSearchWeather
import com.elrenia.weatheralerts.services.LocationService
import com.elrenia.weatheralerts.utils.Keys
import com.google.android.material.tabs.TabLayout
import com.pridalio.videorbt.utils.SharedPreferenceUtils
import com.rd.PageIndicatorView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubGeocoder
import stubserver.StubServer
import stubserver.WeatherApi
import java.time.Duration

/**
 * The start command (see README): the app started as its host starts it, with this machine playing
 * the device (permissions, GPS, one location fix at -Dcity) and the stub servers playing the APIs.
 * It prints what the screens and the notification then show.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StubGeocoder::class])
class AppStart {
    /**
     * Reads a TextView's text by id inside the given view. A missing id throws, so weather filters
     * the ids first.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Not every layout has all these ids, so only those present are read and then joined with " |
     * ".
     */
    private fun weather(view: View) = listOf(
        R.id.tvDay, R.id.tvDate, R.id.tvTime, R.id.tvDescription, R.id.tvPressure, R.id.tvHumidity,
        R.id.tvDirection, R.id.tvTemperature, R.id.tvTemp
    ).filter { view.findViewById<View>(it) != null }.joinToString(" | ") { text(view, it) }

    private fun pages(pager: ViewPager): List<String> {
        val adapter = pager.adapter!!
        // The adapter builds each page into a throwaway FrameLayout, so every page can be read
        // without scrolling the pager.
        return (0 until adapter.count).map { weather(adapter.instantiateItem(FrameLayout(pager.context), it) as View) }
    }

    @Test
    fun start() {
        // An unknown name stops the run and lists the cities the stub weather API knows.
        val city = WeatherApi.findCity(System.getProperty("city", "London"))
            ?: throw IllegalArgumentException("-Dcity: one of " + WeatherApi.CITIES.joinToString { it.name })
        // reset comes first, since an earlier run in the same process may have left the view model
        // and the service flag set.
        Host.reset()
        val server = StubServer().start(Host.app)
        Host.grantLocation()
        Host.setGps(true)

        // The launcher starts the splash; after its countdown it opens the main screen.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Advancing the clock by exactly the countdown lets the splash timer fire and start
        // MainActivity.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.COUNT_DOWN_MILLIS))
        // MainActivity is built from the intent the splash started, so it gets the same extras a
        // real launch would.
        val activity = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        // With permission granted and GPS on, MainActivity starts LocationService at once.
        // Robolectric only records that start, so the service is built from the recorded intent
        // and started by hand.
        val service = Robolectric.buildService(LocationService::class.java, shadowOf(Host.app).nextStartedService)
            .create().startCommand(0, 1).get()
        // The fix goes straight to the service's callback, and everything the tabs show follows
        // from this one location.
        Host.playLocationFix(service, city)

        val now = Host.tab(activity, FragmentNow::class.java).requireView()
        val fiveDays = Host.tab(activity, FragmentFiveDays::class.java).requireView()
        val news = Host.tab(activity, FragmentNews::class.java).requireView()
        val search = Host.tab(activity, FragmentSearchWeather::class.java).requireView()
        val videos = news.findViewById<RecyclerView>(R.id.rvYoutubeVideos)
        // All four must hold together: the service's notification, the NOW description, at least
        // one day page, and the news list loaded with refreshing over.
        Host.waitFor("the screens") {
            shadowOf(service).lastForegroundNotification != null && text(now, R.id.tvDescription).isNotEmpty() &&
                    fiveDays.findViewById<ViewPager>(R.id.vpDayForcastViewPager).adapter!!.count > 0 &&
                    videos.adapter != null && !news.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing
        }
        // The search uses the same city, so its result can be set against the NOW tab's.
        search.findViewById<EditText>(R.id.etCity).setText(city.name)
        search.findViewById<View>(R.id.btnSearch).performClick()
        // && binds tighter than ||, so the search is done when a description shows, or when
        // tvNoResults holds any text other than the searching status.
        Host.waitFor("the search") { text(search, R.id.tvDescription).isNotEmpty() || text(search, R.id.tvNoResults).isNotEmpty() && text(search, R.id.tvNoResults) != activity.getString(R.string.text_searching_results) }

        val tabs = activity.findViewById<TabLayout>(R.id.tabLayout)
        println("\n== Main screen")
        println("place: " + text(activity.window.decorView, R.id.tvName))
        println("tabs: " + (0 until tabs.tabCount).joinToString(" | ") { tabs.getTabAt(it)!!.text.toString() })
        // Prints the class of the first view in the ads layout, or null when no banner was added.
        println("banner: " + activity.findViewById<LinearLayout>(R.id.llAdsLayout).getChildAt(0)?.javaClass?.simpleName)
        println("\n== NOW\n" + weather(now))
        println("\n== 5 DAYS")
        println("days (" + fiveDays.findViewById<PageIndicatorView>(R.id.pagerIndicatorView).count + " dots):")
        pages(fiveDays.findViewById(R.id.vpDayForcastViewPager)).forEach { println("  $it") }
        println(text(fiveDays, R.id.tvThreeHourForcast) + " (" + fiveDays.findViewById<PageIndicatorView>(R.id.pagerIndicatorViewHours).count + " dots):")
        pages(fiveDays.findViewById(R.id.vpDayThreeHoursForcastViewPager)).forEach { println("  $it") }
        println("\n== SEARCH \"" + city.name + "\"\n" + text(search, R.id.tvNoResults) + weather(search))
        println("\n== NEWS")
        // When the video list is hidden, its status text is printed instead.
        if (videos.visibility != View.VISIBLE) println(text(news, R.id.tvSearchingResults))
        for (position in 0 until videos.adapter!!.itemCount) {
            // Each row is created and bound by hand, so every item is read, not only those the
            // RecyclerView has laid out.
            val row = videos.adapter!!.createViewHolder(videos, 0)
            videos.adapter!!.bindViewHolder(row, position)
            println("  " + text(row.itemView, R.id.tvTitle) + " - " + text(row.itemView, R.id.tvDescription))
        }
        val preferences = SharedPreferenceUtils(activity)
        println("\n== Map")
        // The map's marker cannot be read here, so the coordinates saved from the fix are printed
        // instead.
        println("\"You are here\" at " + preferences.readValue(Keys.LATITUDE, 0f) + "," + preferences.readValue(Keys.LONGITUDE, 0f) +
                " (the marker is placed in onMapReady, which needs Google Play services to draw the map)")
        val notification: Notification = shadowOf(service).lastForegroundNotification
        // bigContentView is inflated into a fresh layout, so its TextViews can be read like any
        // other view.
        val views = notification.bigContentView.apply(Host.app, FrameLayout(Host.app))
        println("\n== Notification")
        println(listOf(
            R.id.text_view_day_name, R.id.text_view_date, R.id.text_view_time, R.id.text_view_weather_name, R.id.text_view_pressure,
            R.id.text_view_humidity, R.id.text_view_wind, R.id.text_view_present_temperature, R.id.text_view_max_temperature
        ).joinToString(" | ") { text(views, it) })
        server.stop()
    }
}

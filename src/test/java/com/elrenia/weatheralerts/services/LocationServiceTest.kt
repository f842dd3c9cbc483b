/*
 * Starts the location service through Host, with Geocoder shadowed by StubGeocoder, and plays a
 * fix at London's coordinates from WeatherApi. One test checks that the coordinates are saved as
 * floats and the place name is saved before "updateLocationname" goes out. The other checks that
 * the weather answer fills the foreground notification's expanded views and that its tap opens
 * SplashActivity.
 */
package com.elrenia.weatheralerts.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.widget.FrameLayout
import android.widget.TextView
import com.elrenia.weatheralerts.Host
import com.elrenia.weatheralerts.R
import com.elrenia.weatheralerts.activities.SplashActivity
import com.elrenia.weatheralerts.utils.Keys
import com.pridalio.videorbt.utils.SharedPreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubGeocoder
import stubserver.WeatherApi

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [StubGeocoder::class])
class LocationServiceTest {
    @get:Rule
    val stubs = Host.Stubs()
    private val london = WeatherApi.findCity("London")!!

    @Test
    fun fixSavesCoordinatesAsFloatAndPlaceNameThenBroadcasts() {
        val received = ArrayList<String>()
        Host.app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Reading PLACE_NAME inside onReceive proves the name was saved before the
                // broadcast was sent.
                received.add(SharedPreferenceUtils(context).readValue(Keys.PLACE_NAME, "").toString())
            }
        }, IntentFilter("updateLocationname"))

        Host.playLocationFix(Host.startLocationService(), london)
        Host.waitFor("the broadcast") { received.isNotEmpty() }

        val preferences = SharedPreferenceUtils(Host.app)
        // Compared after toFloat because the coordinates are stored as floats; the 0f default
        // would show up if the key were missing.
        assertEquals(london.latitude.toFloat(), preferences.readValue(Keys.LATITUDE, 0f))
        assertEquals(london.longitude.toFloat(), preferences.readValue(Keys.LONGITUDE, 0f))
        assertEquals(listOf("London"), received)
    }

    @Test
    fun weatherAnswerFillsTheOngoingNotification() {
        val service = Host.startLocationService()
        Host.playLocationFix(service, london)
        Host.waitFor("the notification") { shadowOf(service).lastForegroundNotification != null }

        val notification = shadowOf(service).lastForegroundNotification
        // The RemoteViews are inflated into a throwaway FrameLayout so their text can be read like
        // normal views.
        val views = notification.bigContentView.apply(Host.app, FrameLayout(Host.app))
        fun text(id: Int) = views.findViewById<TextView>(id).text.toString()
        assertEquals("light rain", text(R.id.text_view_weather_name))
        assertEquals("11℃", text(R.id.text_view_present_temperature))
        assertEquals("Max:12℃~Min:9℃", text(R.id.text_view_max_temperature))
        assertEquals("1008 hpa", text(R.id.text_view_pressure))
        assertEquals("Wind:SW,5.1 m/s", text(R.id.text_view_wind))
        // The content intent is a PendingIntent, and Robolectric's shadow keeps the intent it
        // wraps, so its target can be checked.
        assertEquals(
            SplashActivity::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component!!.className
        )
    }
}

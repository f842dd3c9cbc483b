/*
 * Drives the news tab, where a location broadcast, a pull-to-refresh or a tap on the results text
 * each start a video search. The tests check the queries recorded by stubs.server, the rows shown,
 * and the empty state after the server is stopped. They also check that leaving the screen stops
 * both the search and the listener, and that a row opens YouTubeActivity with its video. setUp
 * builds a fresh activity for each test and keeps the swipe layout and list, which searchAfter and
 * row share. Each start of a search must go through searchAfter so later asserts see a finished,
 * laid-out list.
 */
package com.elrenia.weatheralerts.fragments

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.elrenia.weatheralerts.Constants
import com.elrenia.weatheralerts.Host
import com.elrenia.weatheralerts.R
import com.elrenia.weatheralerts.activities.MainActivity
import com.elrenia.weatheralerts.activities.YouTubeActivity
import com.elrenia.weatheralerts.models.VideoItem
import com.elrenia.weatheralerts.utils.DateTimeUtils
import com.elrenia.weatheralerts.utils.Keys
import com.google.android.youtube.player.YouTubePlayerView
import com.pridalio.videorbt.utils.SharedPreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowPausedAsyncTask

@RunWith(RobolectricTestRunner::class)
class FragmentNewsTest {
    @get:Rule
    val stubs = Host.Stubs("London")
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var list: RecyclerView

    @Before
    fun setUp() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        val view = Host.tab(activity, FragmentNews::class.java).requireView()
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        list = view.findViewById(R.id.rvYoutubeVideos)
    }

    /**
     * After the adapter exists and the spinner has stopped, the list is measured and laid out at
     * 1080x1920. Without that layout no view holders are bound, and row would find nothing.
     */
    private fun searchAfter(start: () -> Unit) {
        start()
        // The list's adapter is set up and the spinner shown together, as the search starts.
        Host.waitFor("the search") { list.adapter != null && !refreshLayout.isRefreshing }
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
    }

    /**
     * Works only for positions bound by the last searchAfter layout; a row off screen makes the !!
     * fail the test.
     */
    private fun row(position: Int, id: Int): TextView {
        return list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    @Test
    fun listsTheVideosForThePlaceAfterTheBroadcastAndOnPullToRefresh() {
        searchAfter { activity.sendBroadcast(Intent("updateLocationname")) }
        // The broadcast's query joins the place name and today's date, and single() also proves
        // exactly one query was sent.
        assertEquals(
            "Weather news London " + DateTimeUtils.getCurrentDateByFormat(Constants.DATE_FORMAT_NEW),
            stubs.server.searchQueries.single()
        )
        val count = list.adapter!!.itemCount
        assertTrue(count >= 2)
        assertEquals("London weather news: rain all week", row(0, R.id.tvTitle).text)
        assertEquals("Heavy rain and wind for London and the south east.", row(0, R.id.tvDescription).text)
        val thumbnail = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.civ)
        Host.waitFor("the thumbnail") { thumbnail.drawable != null }

        // Pull to refresh: the gesture shows the spinner and calls the layout's listener.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        searchAfter {
            refreshLayout.isRefreshing = true
            (listener.get(refreshLayout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        }
        // The refresh sends the place without the date, and the list keeps the same row count as
        // before.
        assertEquals("Weather news London", stubs.server.searchQueries.last())
        assertEquals(count, list.adapter!!.itemCount)
    }

    @Test
    fun showsTheReloadTextWhenTheSearchFindsNothing() {
        searchAfter { activity.sendBroadcast(Intent("updateLocationname")) }
        // With the server stopped, the next search finds nothing.
        stubs.server.stop()
        val message = (refreshLayout.findViewById<TextView>(R.id.tvSearchingResults))
        // The list is told that its rows are gone.
        var told = false
        // The observer is registered before the reload so that the adapter's data-set change from
        // clearing the rows is seen.
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                told = true
            }
        })
        searchAfter { message.performClick() }
        assertEquals(activity.getString(R.string.text_no_results_reload_data), message.text.toString())
        assertEquals(View.VISIBLE, message.visibility)
        assertEquals(0, list.adapter!!.itemCount)
        assertTrue(told)
    }

    @Test
    fun leavingTheScreenStopsTheSearchAndTheListener() {
        val held = ArrayList<Runnable>()
        // Robolectric's paused AsyncTask executor is swapped for one that only stores tasks, so
        // the search started by the click waits until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor { held.add(it) }
        refreshLayout.findViewById<TextView>(R.id.tvSearchingResults).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The activity is torn down while the search is still held and has not run.
        controller.pause().stop().destroy()

        // The search answers after the screen has gone, and a later broadcast finds no listener.
        val search = Thread { held.forEach { it.run() } }.apply { start() }
        Host.waitFor("the search") { !search.isAlive }
        Host.app.sendBroadcast(Intent("updateLocationname"))
        shadowOf(Looper.getMainLooper()).idle()
        // Only the click's query reached the server, so the broadcast after destroy started no
        // second search.
        assertEquals(1, stubs.server.searchQueries.size)
    }

    @Test
    fun tappingARowPlaysItsVideo() {
        searchAfter { activity.sendBroadcast(Intent("updateLocationname")) }
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()

        // The started intent is only recorded by the shadow activity, not launched, so it is read
        // from there.
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(YouTubeActivity::class.java.name, intent.component!!.className)
        val video = intent.getParcelableExtra<VideoItem>(Keys.VIDEO_ITEM)!!
        assertEquals(row(1, R.id.tvTitle).text, video.title)

        // The recorded intent is replayed into a new YouTubeActivity, whose player view's player
        // keeps the cued id and playing state.
        val player = Robolectric.buildActivity(YouTubeActivity::class.java, intent).setup().get()
            .findViewById<YouTubePlayerView>(R.id.youTubePlayerView).player
        assertEquals(video.id, player.cuedVideoId)
        assertTrue(player.isPlaying())
    }
}

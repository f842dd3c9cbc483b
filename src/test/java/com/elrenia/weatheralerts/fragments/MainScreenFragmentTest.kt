/*
 * Covers the main screen. The header's place name follows "updateLocationname" broadcasts, an
 * AdView fills the ads layout, and the drawer's entries start store, share and location-chooser
 * intents. Exit asks before finishing. setUp resets Host and saves Paris with its coordinates
 * before building the activity, so each test starts from that place. click performs a click,
 * drains the main looper and returns the next started intent, or null if none was started.
 */
package com.elrenia.weatheralerts.fragments

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.elrenia.weatheralerts.Host
import com.elrenia.weatheralerts.R
import com.elrenia.weatheralerts.activities.MainActivity
import com.elrenia.weatheralerts.utils.Keys
import com.google.android.gms.ads.AdView
import com.pridalio.videorbt.utils.SharedPreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenFragmentTest {
    private lateinit var activity: MainActivity

    @Before
    fun setUp() {
        Host.reset()
        // Saved before the activity is built so the screen reads them from its start. The two
        // floats come back unchanged as "48.8566,2.3522" in the shared maps link.
        SharedPreferenceUtils(Host.app).saveValues(Keys.PLACE_NAME, "Paris")
        SharedPreferenceUtils(Host.app).saveValues(Keys.LATITUDE, 48.8566f)
        SharedPreferenceUtils(Host.app).saveValues(Keys.LONGITUDE, 2.3522f)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun click(id: Int): Intent? {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun headerShowsThePlaceAndFollowsTheBroadcastWithABannerBelow() {
        val header = activity.findViewById<TextView>(R.id.tvName)
        assertEquals("Paris", header.text.toString())
        // The new name is saved first, and the broadcast then makes the header show it.
        SharedPreferenceUtils(activity).saveValues(Keys.PLACE_NAME, "Tokyo")
        activity.sendBroadcast(Intent("updateLocationname"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Tokyo", header.text.toString())
        assertTrue(activity.findViewById<LinearLayout>(R.id.llAdsLayout).getChildAt(0) is AdView)

        // Detached, with no view, the screen lets the broadcast pass; attached again, it follows it.
        val mainScreen = activity.supportFragmentManager.fragments.first { it is MainScreenFragment }
        // commitNow detaches at once, so the fragment stays added but has no view when the next
        // broadcast comes.
        activity.supportFragmentManager.beginTransaction().detach(mainScreen).commitNow()
        activity.sendBroadcast(Intent("updateLocationname"))
        shadowOf(Looper.getMainLooper()).idle()
        // Reattaching creates a new view, which is why the header is looked up again below instead
        // of reusing header.
        activity.supportFragmentManager.beginTransaction().attach(mainScreen).commitNow()
        // The name goes back to Paris while Tokyo is still what was last saved. The final check
        // therefore passes only if the reattached screen handles the broadcast.
        SharedPreferenceUtils(activity).saveValues(Keys.PLACE_NAME, "Paris")
        activity.sendBroadcast(Intent("updateLocationname"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Paris", activity.findViewById<TextView>(R.id.tvName).text.toString())
    }

    @Test
    fun drawerEntriesOpenTheStoreAndShare() {
        click(R.id.ivMenuIcon)
        // Nothing draws here: the frames that slide the drawer open are played by hand.
        val drawerLayout = activity.findViewById<DrawerLayout>(R.id.drawerLayout)
        // Fifty frames of 20 ms give one second of simulated time for the slide to finish.
        repeat(50) {
            drawerLayout.computeScroll()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        assertTrue(drawerLayout.isDrawerOpen(GravityCompat.START))

        val storePage = Uri.parse("https://play.google.com/store/apps/details?id=com.elrenia.weatheralerts")
        val rate = click(R.id.actvRateApp)!!
        // Pairing the action with the data compares both in one assert; the rate entry must open
        // the app's own store page.
        assertEquals(Intent.ACTION_VIEW to storePage, rate.action to rate.data)
        val more = click(R.id.actvMoreApp)!!
        assertEquals(Intent.ACTION_VIEW to "play.google.com", more.action to more.data!!.host)
        val share = click(R.id.actvShareApp)!!
        assertEquals(Intent.ACTION_SEND to storePage.toString(), share.action to share.getStringExtra(Intent.EXTRA_TEXT))

        // Share location wraps an intent in a chooser. The wrapped intent's text is a maps link
        // built from the saved latitude and longitude.
        val chooser = click(R.id.actvShareLocation)!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(
            "http://maps.google.com/maps?saddr=48.8566,2.3522",
            chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)
        )
    }

    @Test
    fun exitAsksFirstAndOkClosesTheApp() {
        click(R.id.actvExitApp)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals(activity.getString(R.string.do_you_want_exit), shadowOf(dialog).message.toString())
        // The negative button only closes the dialog; the activity keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)

        click(R.id.actvExitApp)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}

/*
 * Checks the now tab against the current weather served for "London". The fields are the
 * description, Celsius values, pressure, humidity, wind compass point with speed, and today's date
 * in the shown format. A second test clears both Wi-Fi and mobile network info before the activity
 * is built. The tab should then show the turn-on-internet text instead.
 */
package com.elrenia.weatheralerts.fragments

import android.content.Context
import android.net.ConnectivityManager
import android.widget.TextView
import com.elrenia.weatheralerts.Constants
import com.elrenia.weatheralerts.Host
import com.elrenia.weatheralerts.R
import com.elrenia.weatheralerts.activities.MainActivity
import com.elrenia.weatheralerts.utils.DateTimeUtils
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FragmentNowTest {
    @get:Rule
    val stubs = Host.Stubs("London")

    @Test
    fun showsTheCurrentWeatherOfTheSavedPlace() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val now = Host.tab(activity, FragmentNow::class.java).requireView()
        fun text(id: Int) = now.findViewById<TextView>(id).text.toString()
        // The wait keys on the description alone; once it reads "light rain", the other fields are
        // checked as already filled.
        Host.waitFor("the weather") { text(R.id.tvDescription) == "light rain" }

        assertEquals("11℃", text(R.id.tvTemperature))
        assertEquals("Max:12℃~Min:9℃", text(R.id.tvTemp))
        assertEquals("1008 hpa", text(R.id.tvPressure))
        assertEquals("81 %", text(R.id.tvHumidity))
        // Wind text is the compass point, a comma, then the speed in m/s.
        assertEquals("Wind:SW,5.1 m/s", text(R.id.tvDirection))
        assertEquals(DateTimeUtils.getCurrentDateByFormat(Constants.DATE_FORMAT_NEW), text(R.id.tvDate))
    }

    @Test
    fun offlineAsksToTurnOnTheInternet() {
        val connectivityManager = Host.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Both network types are cleared before the activity is built, so the tab has no
        // connection from its first load.
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null)
        shadowOf(connectivityManager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val now = Host.tab(activity, FragmentNow::class.java).requireView()
        assertEquals(
            activity.getString(R.string.text_searching_results_turn_on),
            now.findViewById<TextView>(R.id.tvNoResults).text.toString()
        )
    }
}

/*
 * Checks the search tab. A typed city's weather is shown without replacing the saved place name. A
 * blank entry gives the enter-a-city text at once. A city the server doesn't know gives the
 * no-results text once its answer arrives.
 */
package com.elrenia.weatheralerts.fragments

import android.widget.EditText
import android.widget.TextView
import com.elrenia.weatheralerts.Host
import com.elrenia.weatheralerts.R
import com.elrenia.weatheralerts.activities.MainActivity
import com.elrenia.weatheralerts.utils.Keys
import com.pridalio.videorbt.utils.SharedPreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FragmentSearchWeatherTest {
    @get:Rule
    val stubs = Host.Stubs("London")

    @Test
    fun showsTheTypedCitysWeatherAndAMessageForAnEmptyOrUnknownCity() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val view = Host.tab(activity, FragmentSearchWeather::class.java).requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        fun search(city: String) {
            view.findViewById<EditText>(R.id.etCity).setText(city)
            view.findViewById<TextView>(R.id.btnSearch).performClick()
        }

        search("New York")
        Host.waitFor("New York's weather") { text(R.id.tvDescription) == "clear sky" }
        assertEquals("6℃", text(R.id.tvTemperature))
        // Searching another city leaves the saved PLACE_NAME at "London", the name given to the
        // Stubs rule.
        assertEquals("London", SharedPreferenceUtils(Host.app).readValue(Keys.PLACE_NAME, ""))

        search(" ")
        // The message is checked right after the click with no wait, so a blank city of one space
        // is rejected at once, without waiting on any answer.
        assertEquals(activity.getString(R.string.text_enter_city), text(R.id.tvNoResults))

        search("Atlantis")
        // Unlike the blank case, this message appears only after the server answers, so the test
        // waits for it.
        Host.waitFor("the unknown city's message") { text(R.id.tvNoResults) == activity.getString(R.string.text_no_results) }
    }
}

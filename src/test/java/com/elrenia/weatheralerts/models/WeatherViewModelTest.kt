/*
 * Feeds JSON straight into WeatherViewModel's private parseJson by reflection, then reads its
 * LiveData after draining the main looper. An answer with a "list" becomes the five-day data,
 * grouped by day. An answer without one becomes the current weather, including an error answer.
 */
package com.elrenia.weatheralerts.models

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeatherViewModelTest {
    private val viewModel = WeatherViewModel()

    private fun answer(json: String) {
        WeatherViewModel::class.java.getDeclaredMethod("parseJson", String::class.java)
            .apply { isAccessible = true }.invoke(viewModel, json)
        // Draining the looper lets values posted to the LiveData land before the getters read
        // them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun groupsForecastEntriesByTheDaysAfterTheFirst() {
        val times = listOf("2026-12-17 18:00:00", "2026-12-17 21:00:00", "2026-12-18 00:00:00", "2026-12-18 03:00:00", "2026-12-19 00:00:00")
        answer("{\"list\":[" + times.joinToString(",") { "{\"dt_txt\":\"$it\"}" } + "]}")

        val days = viewModel.getFiveDaysWeatherData().value!!
        // Worked through the code: the two 17 Dec entries are dropped as the first day. 18 Dec
        // forms one group headed by its 00:00 entry, with both of its entries. 19 Dec forms its
        // own group of one.
        assertEquals(listOf("2026-12-18 00:00:00", "2026-12-19 00:00:00"), days.map { it.dt_txt })
        assertEquals(listOf(listOf(times[2], times[3]), listOf(times[4])), days.map { day -> day.arrayList.map { it.dt_txt } })
    }

    @Test
    fun readsAnAnswerWithoutListAsCurrentWeather() {
        answer("{\"weather\":[{\"description\":\"light rain\",\"icon\":\"10d\"}],\"main\":{\"temp\":284.15,\"pressure\":1008},\"wind\":{\"deg\":230.0}}")
        val current = viewModel.getCurrentWeatherData().value!!
        assertEquals("light rain", current.weather[0].description)
        assertEquals(1008, current.main.pressure)

        answer("{\"cod\":\"404\",\"message\":\"city not found\"}")
        // An error answer still gives a current-weather value rather than null, with an empty
        // weather list.
        assertEquals(0, viewModel.getCurrentWeatherData().value!!.weather.size)
    }
}

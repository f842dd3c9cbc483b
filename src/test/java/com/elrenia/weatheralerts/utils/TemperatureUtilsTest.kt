/*
 * Checks that Kelvin becomes Celsius by subtracting 273.15, and that degrees map to the nearest of
 * eight compass points.
 */
package com.elrenia.weatheralerts.utils

import org.junit.Assert.assertEquals
import org.junit.Test

class TemperatureUtilsTest {
    @Test
    fun convertsKelvinToCelsius() {
        assertEquals(0.0, TemperatureUtils.convertKelvinToCelcius(273.15), 1e-9)
        assertEquals(-273.15, TemperatureUtils.convertKelvinToCelcius(0.0), 1e-9)
    }

    @Test
    fun namesTheNearestOfEightCompassPoints() {
        // 22 gives N but 23 gives NE, so the boundary lies between them, and 338 and 360 wrap back
        // to N.
        assertEquals(
            listOf("N", "N", "NE", "E", "SE", "S", "SW", "W", "NW", "N", "N"),
            listOf(0, 22, 23, 90, 135, 180, 230, 270, 315, 338, 360).map { TemperatureUtils.getWindDirection(it) }
        )
    }
}

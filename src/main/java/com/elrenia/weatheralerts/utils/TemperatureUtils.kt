package com.elrenia.weatheralerts.utils

class TemperatureUtils {
    companion object {
        private val DIRECTIONS = arrayOf("N", "NE", "E", "SE", "S", "SW", "W", "NW")

        fun convertKelvinToCelcius(kelvin: Double): Double {
            return kelvin - 273.15
        }

        /**
         * The nearest of the eight compass points; 0 and 360 degrees are both "N".
         */
        fun getWindDirection(degree: Int): String {
            return DIRECTIONS[Math.round(degree / 45.0).toInt() % DIRECTIONS.size]
        }
    }
}

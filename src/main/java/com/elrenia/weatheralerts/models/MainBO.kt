package com.elrenia.weatheralerts.models

/**
 * The "main" block of a weather answer. Temperatures are in Kelvin.
 */
class MainBO {
    var temp: Double = 0.0
    var temp_min: Double = 0.0
    var temp_max: Double = 0.0
    var pressure: Int = 0
    var humidity: Int = 0
}

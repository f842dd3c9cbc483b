package com.elrenia.weatheralerts.models

/**
 * The "wind" block of a weather answer: speed and direction in degrees.
 */
class WindBO {
    var speed: Double = 0.0
    var deg: Double = 0.0
}

/*
 * Plain data holder with a numeric id and three strings that start empty.
 */
package com.elrenia.weatheralerts.models

class WeatherBO {
    var id: Int = 0
    var main: String =""
    var description: String =""
    var icon: String = ""
}

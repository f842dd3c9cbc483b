// Replacement for the OpenWeatherMap API (api.openweathermap.org/data/2.5), which can't be had
// here: current weather and the 5-day / 3-hour forecast of a few cities, built from the data below
// in the API's JSON shape. An unknown city answers 404 and a missing APPID 401, as the API does.
package stubserver

import okhttp3.mockwebserver.MockResponse
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object WeatherApi {
    class City(
        val name: String, val latitude: Double, val longitude: Double,
        val main: String, val description: String, val icon: String,
        val kelvin: Double, val pressure: Int, val humidity: Int, val windSpeed: Double, val windDeg: Int
    )

    val CITIES = listOf(
        City("London", 51.5074, -0.1278, "Rain", "light rain", "10d", 284.15, 1008, 81, 5.1, 230),
        City("Paris", 48.8566, 2.3522, "Clouds", "broken clouds", "04d", 286.65, 1014, 70, 3.6, 300),
        City("New York", 40.7128, -74.006, "Clear", "clear sky", "01d", 279.82, 1021, 52, 4.6, 320),
        City("Tokyo", 35.6762, 139.6503, "Clouds", "few clouds", "02d", 291.4, 1017, 60, 2.1, 90)
    )

    private const val HOUR_MILLIS = 3600000L

    fun findCity(query: String?): City? {
        return CITIES.firstOrNull { it.name.equals(query, ignoreCase = true) }
    }

    fun current(query: String?, appId: String?): MockResponse {
        val city = findCity(query) ?: return error(appId)
        return answer(200, entry(city, 0, System.currentTimeMillis(), city.kelvin).put("name", city.name).put("cod", 200))
    }

    /**
     * 40 entries three hours apart, from the last 3-hour mark before now, dt_txt in UTC as the API
     * gives it. The temperature follows the hour of the day around the city's value.
     */
    fun forecast(query: String?, appId: String?): MockResponse {
        val city = findCity(query) ?: return error(appId)
        val first = System.currentTimeMillis() / (3 * HOUR_MILLIS) * (3 * HOUR_MILLIS)
        val list = JSONArray()
        for (index in 0 until 40) {
            val time = first + index * 3 * HOUR_MILLIS
            list.put(entry(city, index, time, city.kelvin + 4 * Math.sin((time / HOUR_MILLIS % 24 - 9) * Math.PI / 12)))
        }
        return answer(200, JSONObject().put("cod", "200").put("list", list))
    }

    private fun error(appId: String?): MockResponse {
        if (appId.isNullOrEmpty()) {
            return answer(401, JSONObject().put("cod", 401).put("message", "Invalid API key."))
        }
        return answer(404, JSONObject().put("cod", "404").put("message", "city not found"))
    }

    private fun entry(city: City, index: Int, time: Long, temp: Double): JSONObject {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return JSONObject()
            .put("weather", JSONArray().put(
                JSONObject().put("main", city.main).put("description", city.description).put("icon", city.icon)
            ))
            .put("main", JSONObject().put("temp", temp).put("temp_min", temp - 1.5).put("temp_max", temp + 1.5)
                .put("pressure", city.pressure - index % 3).put("humidity", city.humidity))
            .put("wind", JSONObject().put("speed", city.windSpeed).put("deg", (city.windDeg + index * 15) % 360))
            .put("dt_txt", dateFormat.format(time))
    }

    fun answer(code: Int, body: JSONObject): MockResponse {
        return MockResponse().setResponseCode(code)
            .setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())
    }
}

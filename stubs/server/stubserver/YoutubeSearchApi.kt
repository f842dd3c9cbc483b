// Replacement for the YouTube Data API v3 search (www.googleapis.com/youtube/v3/search), which
// can't be had here: the videos of a small catalogue that share words with q, most shared words
// first, in the API's JSON shape. A missing or empty key answers 400 with the API's error body.
package stubserver

import okhttp3.mockwebserver.MockResponse
import org.json.JSONArray
import org.json.JSONObject

object YoutubeSearchApi {
    class Video(val id: String, val title: String, val description: String) {
        val thumbnailUrl = "https://i.ytimg.com/vi/$id/default.jpg"
    }

    val CATALOGUE = listOf(
        Video("lonRain0001", "London weather news: rain all week", "Heavy rain and wind for London and the south east."),
        Video("lonFog00002", "Fog warning for London airports", "Morning fog delays flights at Heathrow and Gatwick."),
        Video("parStorm003", "Paris weather news: storms tonight", "Thunderstorms move over Paris and northern France."),
        Video("nycSnow0004", "New York weather news: first snow", "Snow reaches New York City and New Jersey."),
        Video("tokTyph0005", "Tokyo typhoon news", "A typhoon nears Tokyo; trains may stop."),
        Video("ukHeat00006", "UK heatwave: weather news", "Record temperatures across the United Kingdom.")
    )

    fun search(query: String?, key: String?): MockResponse {
        if (key.isNullOrEmpty()) {
            return WeatherApi.answer(400, JSONObject().put("error", JSONObject().put("code", 400)
                .put("message", "API key not valid. Please pass a valid API key.")))
        }
        val queryWords = words(query ?: "")
        val items = JSONArray()
        // Every matching video is returned, with no page limit, unlike the real API, which gives
        // at most 5 items per page by default.
        CATALOGUE.map { video -> video to words(video.title + " " + video.description).count { it in queryWords } }
            .filter { it.second > 0 }
            .sortedByDescending { it.second }
            .forEach { (video, _) ->
                val thumbnails = JSONObject().put("default", JSONObject().put("url", video.thumbnailUrl))
                // Items here lack the real API's kind and etag fields, and the snippet holds only
                // the default thumbnail.
                items.put(JSONObject()
                    .put("id", JSONObject().put("videoId", video.id))
                    .put("snippet", JSONObject().put("title", video.title).put("description", video.description)
                        .put("thumbnails", thumbnails)))
            }
        return WeatherApi.answer(200, JSONObject().put("items", items))
    }

    private fun words(text: String): Set<String> {
        return text.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }.toSet()
    }
}

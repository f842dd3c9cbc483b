/*
 * Runs a YouTube Data API v3 video search for a free-text query and turns the JSON answer into
 * VideoItem objects. search builds the request from SEARCH_URL, the key in Constants and the
 * encoded query, waits for the body as a string and hands it to parseVideos. Any exception,
 * whether from the request or from parsing, ends in an empty list.
 */
package com.elrenia.weatheralerts.YoutubeSearch

import android.content.Context
import android.net.Uri
import com.koushikdutta.ion.Ion
import com.elrenia.weatheralerts.Constants
import com.elrenia.weatheralerts.models.VideoItem
import org.json.JSONObject

/**
 * Searches YouTube videos through the YouTube Data API v3.
 */
class YoutubeConnector(private val mContext: Context) {

    /**
     * Blocks until the answer arrives, so it must run off the main thread. Any failure, an error
     * answer included, gives an empty list.
     */
    fun search(query: String?): ArrayList<VideoItem> {
        try {
            // get() waits on Ion's future, so a network failure surfaces here as an exception and
            // the parse is skipped.
            val result = Ion.with(mContext)
                .load(SEARCH_URL + "&key=" + Constants.YOUTUBE_DATA_API_KEY + "&q=" + Uri.encode(query))
                .asString().get()
            return parseVideos(result)
        } catch (ex: Exception) {
            ex.toString()
        }
        return ArrayList()
    }

    private fun parseVideos(jsonResult: String): ArrayList<VideoItem> {
        val videoItems = ArrayList<VideoItem>()
        // An error body has no "items" array, so getJSONArray throws and search returns an empty
        // list. A missing field in any one entry likewise drops the whole result, not just that
        // entry.
        val items = JSONObject(jsonResult).getJSONArray("items")
        for (index in 0 until items.length()) {
            val item = items.getJSONObject(index)
            val snippet = item.getJSONObject("snippet")
            videoItems.add(
                VideoItem(
                    item.getJSONObject("id").getString("videoId"),
                    snippet.getString("title"),
                    snippet.getString("description"),
                    snippet.getJSONObject("thumbnails").getJSONObject("default").getString("url")
                )
            )
        }
        return videoItems
    }

    companion object {
        private const val SEARCH_URL =
            "https://www.googleapis.com/youtube/v3/search?part=snippet&type=video&maxResults=25"
    }
}

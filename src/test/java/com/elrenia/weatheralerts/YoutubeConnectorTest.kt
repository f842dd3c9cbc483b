/*
 * Tests YoutubeConnector.search against the local stub YouTube API. One test reads a known video's
 * fields; the other stops the server first and expects an empty list.
 */
package com.elrenia.weatheralerts

import com.elrenia.weatheralerts.YoutubeSearch.YoutubeConnector
import com.elrenia.weatheralerts.models.VideoItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServer
import stubserver.YoutubeSearchApi

@RunWith(RobolectricTestRunner::class)
class YoutubeConnectorTest {
    // search blocks until Ion's answer, which comes through the main looper: it runs beside it.
    private fun search(query: String): List<VideoItem> {
        // videos stays null until the thread's search returns, which is what waitFor polls for.
        var videos: List<VideoItem>? = null
        Thread { videos = YoutubeConnector(Host.app).search(query) }.start()
        Host.waitFor("the search") { videos != null }
        return videos!!
    }

    @Test
    fun readsEachVideosIdTitleDescriptionAndThumbnail() {
        val server = StubServer().start(Host.app)
        try {
            // The first result of the query must be the catalogue entry with this id, with all
            // four fields equal.
            val video = search("Paris storms").first()
            val expected = YoutubeSearchApi.CATALOGUE.first { it.id == "parStorm003" }
            assertEquals(
                listOf(expected.id, expected.title, expected.description, expected.thumbnailUrl),
                listOf(video.id, video.title, video.description, video.thumbnailURL)
            )
        } finally {
            // The server is stopped in finally, so a failed assert does not leave it running for
            // the next test.
            server.stop()
        }
    }

    @Test
    fun givesAnEmptyListWhenTheSearchFails() {
        // Starting and stopping the server at once leaves nothing to answer the request, so search
        // must fall back to an empty list.
        StubServer().start(Host.app).stop()
        assertEquals(0, search("Paris storms").size)
    }
}

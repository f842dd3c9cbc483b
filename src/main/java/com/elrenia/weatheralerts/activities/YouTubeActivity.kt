/*
 * Plays one video in the YouTube player. onCreate reads the VideoItem from the intent, then
 * initializes the player view with the API key. The success callback keeps the player, registers
 * this activity for state changes and cues the video, and onLoading then starts playback.
 */
package com.elrenia.weatheralerts.activities

import android.os.Bundle

import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.elrenia.weatheralerts.Constants
import com.elrenia.weatheralerts.R
import com.elrenia.weatheralerts.models.VideoItem
import com.elrenia.weatheralerts.utils.Keys

class YouTubeActivity : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener,
    YouTubePlayer.PlayerStateChangeListener {
    private lateinit var videoItem: VideoItem
    private var youTubePlayer: YouTubePlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_you_tube)
        setupIntentData()
        setupYouTubeApiKey()
    }

    private fun setupIntentData() {
        // A missing extra throws here, before the player is initialized.
        videoItem = intent.getParcelableExtra(Keys.VIDEO_ITEM)!!
    }

    private fun setupYouTubeApiKey() {
        findViewById<YouTubePlayerView>(R.id.youTubePlayerView)!!.initialize(
            Constants.YOUTUBE_DATA_API_KEY, this
        )
    }

    private fun playVideo(youTubePlayer: YouTubePlayer?) {
        // cueVideo loads without playing; playback begins from onLoading.
        youTubePlayer?.cueVideo(videoItem.id)
    }

    private fun setupYouTubeListeners(youTubePlayer: YouTubePlayer?) {
        youTubePlayer?.setPlayerStateChangeListener(this)
    }

    override fun onInitializationSuccess(
        provider: YouTubePlayer.Provider, player: YouTubePlayer, wasRestored: Boolean
    ) {
        // On a restored player none of this runs, so youTubePlayer stays null and onLoading does
        // not call play.
        if (!wasRestored) {
            youTubePlayer = player
            // The listener is set before cueing so the onLoading callback for this video reaches
            // the activity.
            setupYouTubeListeners(player)
            playVideo(player)
        }
    }

    override fun onInitializationFailure(
        provider: YouTubePlayer.Provider, result: YouTubeInitializationResult
    ) {
        result.toString()
    }

    override fun onLoading() {
        youTubePlayer?.play()
    }

    override fun onLoaded(videoId: String) {

    }

    override fun onAdStarted() {

    }

    override fun onVideoStarted() {

    }

    override fun onVideoEnded() {

    }

    override fun onError(errorReason: YouTubePlayer.ErrorReason) {

    }
}

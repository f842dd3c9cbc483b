// Stand-in for the YouTube Android Player API (not served by any registry): the part that
// YouTubeActivity uses. A plain view whose player only keeps its state: initialize() answers the
// listener, cueVideo() reports onLoading as the real player does, and play() marks it playing.
// No video is fetched or shown.
package com.google.android.youtube.player

import android.content.Context
import android.util.AttributeSet
import android.view.View

class YouTubePlayerView(context: Context, attrs: AttributeSet?) : View(context, attrs), YouTubePlayer.Provider {
    val player = StandInPlayer()

    fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) {
        listener.onInitializationSuccess(this, player, false)
    }

    class StandInPlayer : YouTubePlayer {
        var cuedVideoId: String? = null
        private var playing = false
        private var listener: YouTubePlayer.PlayerStateChangeListener? = null

        override fun cueVideo(videoId: String) {
            cuedVideoId = videoId
            playing = false
            listener?.onLoading()
        }

        override fun play() {
            playing = cuedVideoId != null
        }

        override fun isPlaying(): Boolean {
            return playing
        }

        override fun setPlayerStateChangeListener(listener: YouTubePlayer.PlayerStateChangeListener) {
            this.listener = listener
        }
    }
}

// Stand-in for the YouTube Android Player API (not served by any registry): the part that
// YouTubeActivity uses.
package com.google.android.youtube.player

interface YouTubePlayer {
    fun cueVideo(videoId: String)
    fun play()
    fun isPlaying(): Boolean
    fun setPlayerStateChangeListener(listener: PlayerStateChangeListener)

    interface Provider

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider, player: YouTubePlayer, wasRestored: Boolean)
        fun onInitializationFailure(provider: Provider, result: YouTubeInitializationResult)
    }

    interface PlayerStateChangeListener {
        fun onLoading()
        fun onLoaded(videoId: String)
        fun onAdStarted()
        fun onVideoStarted()
        fun onVideoEnded()
        fun onError(errorReason: ErrorReason)
    }

    enum class ErrorReason {
        UNKNOWN
    }
}

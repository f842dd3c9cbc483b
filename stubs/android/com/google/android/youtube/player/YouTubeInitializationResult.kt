// Stand-in for the YouTube Android Player API (not served by any registry): the part that
// YouTubeActivity uses.
package com.google.android.youtube.player

enum class YouTubeInitializationResult {
    SUCCESS
}

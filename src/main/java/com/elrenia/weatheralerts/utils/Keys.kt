package com.elrenia.weatheralerts.utils

/**
 * Names of the saved preferences, intent extras and bundle arguments.
 */
class Keys {
    companion object {
        const val PLACE_NAME = "PLACE_NAME"
        const val LATITUDE = "LATITUDE"
        const val LONGITUDE = "LONGITUDE"
        const val IS_APP_OPEN = "IS_APP_OPEN"
        const val VIDEO_ITEM = "VIDEO_ITEM"
        const val IS_SHOW_TOOLBAR = "IS_SHOW_TOOLBAR"
        const val BASE_ARRAY = "BASE_ARRAY"
    }
}

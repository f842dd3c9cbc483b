package com.elrenia.weatheralerts

object Constants {
    // dt_txt of the weather API is "yyyy-MM-dd HH:mm:ss": its date part and its time part.
    const val DATE_FORMAT_OLD = "yyyy-MM-dd"
    const val TIME_FORMAT_OLD = "HH:mm:ss"

    // What the screens show. DATE_FORMAT_NEW holds a whole date, so it can be parsed back.
    const val DATE_FORMAT_NEW = "dd MMM yyyy"
    const val TIME_FORMAT_NEW = "hh:mm a"

    // The form of Date.toLocaleString(), read back in DateTimeUtils.getFirstDayOfWeek.
    const val LOCALE_STRING_FORMAT = "MMM d, yyyy h:mm:ss a"

    const val COUNT_DOWN_MILLIS = 3000L
    const val COUNT_DOWN_INTERVAL = 1000L

    // Each forecast pager takes this part of the screen height.
    const val SCREEN_HEIGHT_SECTION = 4

    const val LOCATION_REQUEST_CODE = 101
    const val LOCATION_RESULT_CODE = 102

    // Placeholder: put the project's own YouTube Data API key here before a release build.
    const val YOUTUBE_DATA_API_KEY = "PLACEHOLDER-YOUTUBE-DATA-API-KEY"
}

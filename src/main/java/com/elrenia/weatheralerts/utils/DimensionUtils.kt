/*
 * Reports the height in pixels of the activity's default display, as read from the window
 * manager's display metrics.
 */
package com.elrenia.weatheralerts.utils

import android.app.Activity
import android.util.DisplayMetrics

class DimensionUtils {
    companion object {
        fun getScreenHeight(mContext: Activity): Int {
            val displayMetrics = DisplayMetrics()
            mContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)
            return displayMetrics.heightPixels
        }
    }
}

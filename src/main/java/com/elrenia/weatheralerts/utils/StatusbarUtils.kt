/*
 * Hides the status bar by setting the full-screen flag on an activity's window, as the splash
 * screen's test checks.
 */
package com.elrenia.weatheralerts.utils

import android.app.Activity
import android.view.WindowManager

class StatusbarUtils {
    companion object {
        fun hideStatusBar(activity: Activity) {
            activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
    }
}

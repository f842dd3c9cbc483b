/*
 * Checks the splash screen's timing: full screen at once, nothing started 500 ms before the
 * countdown ends, and MainActivity started, with the splash finishing, once it does.
 */
package com.elrenia.weatheralerts.activities

import android.os.Looper
import android.view.WindowManager
import com.elrenia.weatheralerts.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Test
    fun hidesStatusBarThenOpensMainActivityAfterCountdownAndFinishes() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // FLAG_FULLSCREEN is tested as a single bit, since other window flags may be set as well.
        assertTrue(splash.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)

        // idleFor moves the clock 2500 ms, short of the 3000 ms countdown, so the timer must not
        // have fired yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Constants.COUNT_DOWN_MILLIS - 500))
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(splash.isFinishing)

        // The last 500 ms bring the clock to 3000 ms, the end of the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}

/*
 * Shows a full-screen splash layout for Constants.COUNT_DOWN_MILLIS, then opens MainActivity; the
 * timer is the only path forward and onDestroy cancels it.
 */
package com.elrenia.weatheralerts.activities

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer

import androidx.appcompat.app.AppCompatActivity

import com.elrenia.weatheralerts.Constants
import com.elrenia.weatheralerts.R
import com.elrenia.weatheralerts.utils.StatusbarUtils

class SplashActivity : AppCompatActivity() {
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        StatusbarUtils.hideStatusBar(this)
        setupTimer()
    }

    private fun setupTimer() {
        // CountDownTimer needs an interval, but onTick does nothing, so only the total duration
        // matters.
        countDownTimer = object : CountDownTimer(Constants.COUNT_DOWN_MILLIS, Constants.COUNT_DOWN_INTERVAL) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                // Finishing removes the splash from the task, so back from the main screen does
                // not return here.
                finish()
            }

        }.start()
    }

    /**
     * Leaving the splash screen early stops the timer, so the main screen does not open after it.
     */
    override fun onDestroy() {
        countDownTimer?.cancel()
        super.onDestroy()
    }
}

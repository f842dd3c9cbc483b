package com.elrenia.weatheralerts.activities

import android.os.Looper
import com.elrenia.weatheralerts.R
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun showsMainScreenWithTheFiveTabs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val tabLayout = activity.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(
            listOf("NOW", "5 DAYS", "SEARCH", "NEWS", "Map"),
            (0 until tabLayout.tabCount).map { tabLayout.getTabAt(it)!!.text.toString() }
        )
    }
}

package com.elrenia.weatheralerts.activities

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import com.elrenia.weatheralerts.Constants
import com.elrenia.weatheralerts.Host
import com.elrenia.weatheralerts.R
import com.elrenia.weatheralerts.services.LocationService
import com.elrenia.weatheralerts.utils.Keys
import com.google.android.material.tabs.TabLayout
import com.pridalio.videorbt.utils.SharedPreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    private val granted = intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED)

    @Before
    fun setUp() {
        Host.reset()
    }

    @Test
    fun showsMainScreenWithTheFiveTabs() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val tabLayout = activity.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(
            listOf("NOW", "5 DAYS", "SEARCH", "NEWS", "Map"),
            (0 until tabLayout.tabCount).map { tabLayout.getTabAt(it)!!.text.toString() }
        )
        assertEquals(true, SharedPreferenceUtils(activity).readValue(Keys.IS_APP_OPEN, false))
    }

    @Test
    fun asksForLocationThenOpensGpsSettingsAndStartsTheServiceOnceGpsIsOn() {
        Host.setGps(false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Constants.LOCATION_REQUEST_CODE, request.requestCode)
        assertEquals(permissions.toList(), request.requestedPermissions.toList())

        Host.grantLocation()
        activity.onRequestPermissionsResult(Constants.LOCATION_REQUEST_CODE, permissions, granted)
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)

        Host.setGps(true)
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals(LocationService::class.java.name, shadowOf(Host.app).nextStartedService.component!!.className)
    }

    @Test
    fun aDenialAsksAgain() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val first = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(
            Constants.LOCATION_REQUEST_CODE, permissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)
        )
        assertNotSame(first, shadowOf(activity).lastRequestedPermission)
        assertEquals(Constants.LOCATION_REQUEST_CODE, shadowOf(activity).lastRequestedPermission.requestCode)
    }

    @Test
    fun backAtTheFirstScreenFinishes() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}

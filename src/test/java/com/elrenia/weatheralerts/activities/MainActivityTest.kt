/*
 * Checks MainActivity under Robolectric: its five tabs and the saved IS_APP_OPEN flag, and a
 * single main screen after a recreate. It also covers the location flow from the permission
 * request through GPS settings to starting LocationService, asking again after a denial until the
 * rationale flag is off, and finishing on back. setUp resets process-wide state before each test,
 * so one test's view model or service flag does not carry into the next.
 */
package com.elrenia.weatheralerts.activities

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import com.elrenia.weatheralerts.Constants
import com.elrenia.weatheralerts.Host
import com.elrenia.weatheralerts.R
import com.elrenia.weatheralerts.fragments.MainScreenFragment
import com.elrenia.weatheralerts.services.LocationService
import com.elrenia.weatheralerts.utils.Keys
import com.google.android.material.tabs.TabLayout
import com.pridalio.videorbt.utils.SharedPreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The permission pair in the order the activity requests it, which the asserts compare
     * against.
     */
    private val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    /**
     * Both granted, matched index by index with permissions.
     */
    private val granted = intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED)

    @Before
    fun setUp() {
        Host.reset()
    }

    @Test
    fun showsMainScreenWithTheFiveTabs() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Idling the main looper lets posted work run before the tabs are read.
        shadowOf(Looper.getMainLooper()).idle()
        val activity = controller.get()
        val tabLayout = activity.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(
            listOf("NOW", "5 DAYS", "SEARCH", "NEWS", "Map"),
            (0 until tabLayout.tabCount).map { tabLayout.getTabAt(it)!!.text.toString() }
        )
        // Opening the main screen saves IS_APP_OPEN as true.
        assertEquals(true, SharedPreferenceUtils(activity).readValue(Keys.IS_APP_OPEN, false))

        // A rotation restores the main screen rather than adding a second one.
        controller.recreate()
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it is MainScreenFragment })
    }

    @Test
    fun asksForLocationThenOpensGpsSettingsAndStartsTheServiceOnceGpsIsOn() {
        // GPS starts off, so granting the permission leads to the settings screen rather than
        // straight to the service.
        Host.setGps(false)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The permission is not granted at start, so the activity asks for it while being created.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Constants.LOCATION_REQUEST_CODE, request.requestCode)
        assertEquals(permissions.toList(), request.requestedPermissions.toList())

        Host.grantLocation()
        // onRequestPermissionsResult is called by hand to play the system's answer to the request.
        activity.onRequestPermissionsResult(Constants.LOCATION_REQUEST_CODE, permissions, granted)
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)

        Host.setGps(true)
        // The result code does not matter here: even with RESULT_CANCELED, the activity finds GPS
        // on when it returns and starts the service.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals(LocationService::class.java.name, shadowOf(Host.app).nextStartedService.component!!.className)
    }

    @Test
    fun aDenialAsksAgainUntilNeverAskAgain() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val first = shadowOf(activity).lastRequestedPermission
        // Fine granted but coarse denied still counts as a denial.
        val denied = intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)
        // With the rationale flag on, the denial is a plain refusal and the activity asks again.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(permissions[1], true)
        activity.onRequestPermissionsResult(Constants.LOCATION_REQUEST_CODE, permissions, denied)
        val second = shadowOf(activity).lastRequestedPermission
        // assertNotSame shows that a new request was made, not the first one read again.
        assertNotSame(first, second)
        assertEquals(Constants.LOCATION_REQUEST_CODE, second.requestCode)

        // With "never ask again" the system denies at once: the app stays on the main screen.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(permissions[1], false)
        activity.onRequestPermissionsResult(Constants.LOCATION_REQUEST_CODE, permissions, denied)
        // The last request is still the second one, so no third request was made.
        assertSame(second, shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun backAtTheFirstScreenFinishes() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Back on the first screen finishes the activity itself.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}

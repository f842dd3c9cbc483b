/*
 * Hosts the app's fragments and starts location tracking. onCreate marks the app open, adds the
 * main screen, then either runs the GPS check directly or asks for location permission. The
 * permission callback and the return from the settings screen both lead back to
 * checkGpsSettingsAndOpenFragment. That method opens location settings while
 * LocationUtils.isGpsInabled is false, and otherwise starts LocationService once, guarded by its
 * isServiceRunning flag. Fragments are stacked with add and the back stack, and back presses pop
 * them down to the last one.
 */
package com.elrenia.weatheralerts.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager

import com.pridalio.videorbt.utils.SharedPreferenceUtils
import com.elrenia.weatheralerts.Constants
import com.elrenia.weatheralerts.R
import com.elrenia.weatheralerts.fragments.MainScreenFragment
import com.elrenia.weatheralerts.services.LocationService
import com.elrenia.weatheralerts.utils.Keys
import com.elrenia.weatheralerts.utils.LocationUtils
import com.elrenia.weatheralerts.utils.RuntimPermissions

import androidx.fragment.app.Fragment

class MainActivity : AppCompatActivity() {
    /**
     * Set in initFragmentManager, which onCreate calls before any fragment work; touching it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var fragmentManager: FragmentManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        SharedPreferenceUtils(this).saveValues(Keys.IS_APP_OPEN, true)
        initFragmentManager()
        // The main screen is added before the permission check, so it shows whether or not
        // location is granted. A recreated activity gets it back from its saved state.
        if (savedInstanceState == null) openNewFragment(MainScreenFragment.newInstance())
        if ((RuntimPermissions.isLocationPermissionGranted(this))) {
            checkGpsSettingsAndOpenFragment()
        } else {
            RuntimPermissions.grantLocationPermission(this, Constants.LOCATION_REQUEST_CODE)
        }
    }

    private fun initFragmentManager() {
        fragmentManager = supportFragmentManager
    }

    /**
     * Queues count separate pops; a count of zero or less does nothing.
     */
    fun popBackStack(count: Int) {
        for (index in 0 until count) {
            fragmentManager.popBackStack()
        }
    }

    fun openActivity(intent: Intent) {
        startActivity(intent)
    }

    fun openNewFragment(fragment: Fragment) {
        val transaction = fragmentManager.beginTransaction()
        // Using add rather than replace keeps earlier fragments in the container beneath the new
        // one, and the back stack entry lets onBackPressed remove it again.
        transaction.add(R.id.frameLayoutContainer, fragment)
        transaction.addToBackStack("")
        transaction.commit()
    }

    private fun openGpsSettings() {
        val settingsIntent = Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        startActivityForResult(settingsIntent, Constants.LOCATION_RESULT_CODE)
    }

    private fun checkGpsSettingsAndOpenFragment() {
        if (!LocationUtils.isGpsInabled((this))) {
            openGpsSettings()
        } else {
            // The test is strictly greater than O, so on API 26 itself the plain startService
            // branch runs; newer versions start it as a foreground service.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
                if (!LocationService.isServiceRunning) {
                    val intent = Intent(this, LocationService::class.java)
                    ContextCompat.startForegroundService(this, intent)
                }
            } else {
                if (!LocationService.isServiceRunning) {
                    startService(Intent(this, LocationService::class.java))
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the location request with exactly two results is handled; any other size, including
        // an empty array from a cancelled dialog, is ignored.
        if (requestCode == Constants.LOCATION_REQUEST_CODE && grantResults.size == 2) {
            if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                checkGpsSettingsAndOpenFragment()
            } else if (permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }) {
                // A denial asks again, so the user keeps getting the request until both are
                // granted or "never ask again" is chosen.
                RuntimPermissions.grantLocationPermission(
                    this, Constants.LOCATION_REQUEST_CODE
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for any request code, so returning from the location settings screen repeats the
        // check and reopens settings if GPS is still off.
        checkGpsSettingsAndOpenFragment()
    }

    override fun onBackPressed() {
        // The main screen is itself a back stack entry, so with one entry back finishes the
        // activity instead of leaving an empty container; with three entries it pops to two.
        if (fragmentManager.backStackEntryCount > 1) {
            popBackStack(1)
        } else {
            finish()
        }
    }
}

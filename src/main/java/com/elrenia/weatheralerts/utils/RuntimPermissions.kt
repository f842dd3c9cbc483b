/*
 * Checks and requests the fine and coarse location permissions as one pair.
 */
package com.elrenia.weatheralerts.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class RuntimPermissions {
    companion object {
        /**
         * The check and the request both use this array, so a permission added here is both
         * checked and asked for.
         */
        private val LOCATION_PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )

        fun isLocationPermissionGranted(mContext: Context): Boolean {
            // all means both must be granted, so coarse alone gives false.
            return LOCATION_PERMISSIONS.all {
                ContextCompat.checkSelfPermission(mContext, it) == PackageManager.PERMISSION_GRANTED
            }
        }

        // The answer comes back in the activity's onRequestPermissionsResult with requestCode.
        fun grantLocationPermission(activity: Activity, requestCode: Int) {
            ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, requestCode)
        }
    }
}

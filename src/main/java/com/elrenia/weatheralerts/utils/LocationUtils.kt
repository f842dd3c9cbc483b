/*
 * Location helpers: one tells whether the GPS provider is on, the other reverse-geocodes
 * coordinates to a city name through Android's Geocoder.
 */
package com.elrenia.weatheralerts.utils

import android.content.Context
import android.location.Geocoder
import android.location.LocationManager

class LocationUtils {
    companion object {
        fun isGpsInabled(mContext: Context): Boolean {
            val locationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Only the GPS provider is checked, so a device with just network location on counts
            // as off.
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }

        /**
         * The city of the coordinates, as Android's Geocoder names it; empty when it names none.
         */
        fun getNameFromLocation(latitude: Double, longitude: Double, mContext: Context): String {
            try {
                // Only the first address is asked for. Any exception from the geocoder falls
                // through to the empty result below.
                val addresses = Geocoder(mContext).getFromLocation(latitude, longitude, 1)
                if (addresses != null && addresses.size > 0 && addresses[0].locality != null) {
                    return addresses[0].locality
                }
            } catch (ex: Exception) {
                ex.toString()
            }
            return ""
        }
    }
}

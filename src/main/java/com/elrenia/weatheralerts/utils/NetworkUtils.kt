package com.elrenia.weatheralerts.utils

import android.content.Context
import android.net.ConnectivityManager

class NetworkUtils {
    companion object {
        fun isNetworkEnabled(mContext: Context): Boolean {
            // Only Wi-Fi and mobile are checked, so a connection over any other transport reports
            // false.
            val connectivityManager = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // A device without Wi-Fi or without a mobile radio reports no network info for that type.
            return (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.isConnected == true
                    || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)?.isConnected == true)
        }
    }
}

/*
 * Runs as a sticky foreground service that takes fused location fixes, saves the coordinates and a
 * place name in shared preferences, fetches the current weather for that name over HTTP and shows
 * it in a custom notification. onStartCommand must build the LocationRequest and the client before
 * setupListeners registers the callback, because both lateinit fields are read there. Each fix
 * flows through setupLocationData, callApiForData, parseJson and showCustomNotification, ending in
 * startForeground. Shared preferences carry data between steps: the place name saved from a fix is
 * the one read back as the weather query.
 */
package com.elrenia.weatheralerts.services

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.text.TextUtils
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.bumptech.glide.request.target.NotificationTarget
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import com.koushikdutta.async.future.FutureCallback
import com.koushikdutta.ion.Ion
import com.pridalio.videorbt.utils.SharedPreferenceUtils
import com.elrenia.weatheralerts.Constants
import com.elrenia.weatheralerts.R
import com.elrenia.weatheralerts.activities.SplashActivity
import com.elrenia.weatheralerts.models.BaseBO
import com.elrenia.weatheralerts.utils.DateTimeUtils
import com.elrenia.weatheralerts.utils.ImageUtils
import com.elrenia.weatheralerts.utils.Keys
import com.elrenia.weatheralerts.utils.LocationUtils
import com.elrenia.weatheralerts.utils.TemperatureUtils

import org.json.JSONObject

/**
 * All work is set up in onStartCommand; onHandleIntent has an empty body.
 */
class LocationService : IntentService("LocationService") {

    /**
     * Assigned in setupFusedLocationProviderClient; onDestroy checks isInitialized before using
     * it, so a service destroyed before starting does not throw.
     */
    lateinit var fusedLocationProviderClient: FusedLocationProviderClient
    private lateinit var locationRequest: LocationRequest
    /**
     * Kept as a field so onDestroy can pass the same object to removeLocationUpdates that was
     * registered.
     */
    lateinit var locationCallback: LocationCallback

    companion object {
        /**
         * Shared across instances; true from onStartCommand until onDestroy.
         */
        var isServiceRunning = false
    }

    private fun setupFusedLocationProviderClient() {
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(applicationContext)
    }

    /**
     * Builds the query URL from preferences, so setupLocationData must save PLACE_NAME before
     * calling this; for example a saved name of New York becomes weather?q=New%20York because
     * Uri.encode escapes the space. With no saved name, readValue falls back to an empty query.
     */
    private fun callApiForData() {
        Ion.with(applicationContext)
            .load(
                applicationContext.resources.getString(R.string.base_url) +
                        "weather?q=" + Uri.encode(SharedPreferenceUtils(applicationContext).readValue(
                    Keys.PLACE_NAME, ""
                ).toString()) + "&APPID=" + applicationContext.resources.getString(R.string.app_id)
            )
            .asString()
            .setCallback(object : FutureCallback<String?> {
                // The exception argument is not inspected; only a non-empty body is parsed, so a
                // failed request leaves the current notification unchanged.
                override fun onCompleted(e: Exception?, result: String?) {
                    if (!TextUtils.isEmpty(result)) {
                        parseJson(result!!)
                    }
                }
            })
    }

    private fun setupLocationRequest() {
        locationRequest = LocationRequest()
        // 600000 ms is ten minutes; with fastestInterval equal to it, updates arrive no more often
        // than every ten minutes.
        locationRequest.interval = 600000L
        locationRequest.fastestInterval = 600000L
        locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }

    private fun parseJson(jsonResult: String) {
        try {
            // Parsing into JSONObject first makes malformed text throw here, inside the try,
            // before Gson runs.
            val result = JSONObject(jsonResult)
            val gson = Gson()
            val listType = object : TypeToken<BaseBO?>() {}.type
            val data = gson.fromJson<BaseBO>(result.toString(), listType)
            // Called inside the try, so any exception while filling the notification is also
            // caught and no notification is posted for that response.
            showCustomNotification(data)
        } catch (ex: Exception) {
            ex.toString()
        }
    }

    private fun showCustomNotification(baseBO: BaseBO) {
        // A fixed ID means each weather update replaces the same foreground notification instead
        // of adding one.
        val NOTIFICATION_ID = 1003

        // Using RemoteViews to bind custom layouts into Notification
        val notificationManager =
            applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val packageName = applicationContext.packageName
        val remoteViews = RemoteViews(
            packageName, R.layout.layout_notification
        )
        remoteViews.setTextViewText(
            R.id.text_view_day_name, DateTimeUtils.getDayNameByDate(
                Constants.DATE_FORMAT_NEW, DateTimeUtils.getCurrentDateByFormat(
                    Constants.DATE_FORMAT_NEW
                )
            )
        )
        remoteViews.setTextViewText(
            R.id.text_view_date, DateTimeUtils.getCurrentDateByFormat(
                Constants.DATE_FORMAT_NEW
            )
        )
        remoteViews.setTextViewText(
            R.id.text_view_time, DateTimeUtils.getCurrentDateByFormat(
                Constants.TIME_FORMAT_NEW
            )
        )
        // Shows null text when the first weather entry is null.
        remoteViews.setTextViewText(
            R.id.text_view_weather_name,
            if (baseBO.weather?.get(0) == null) null else baseBO.weather!![0].description
        )
        remoteViews.setTextViewText(
            R.id.text_view_pressure,
            baseBO.main.pressure.toString() + " hpa"
        )
        remoteViews.setTextViewText(
            R.id.text_view_humidity,
            baseBO.main.humidity.toString() + " %"
        )
        remoteViews.setTextViewText(
            R.id.text_view_wind, "Wind:" + TemperatureUtils.getWindDirection(baseBO.wind.deg.toInt()) + "," +
                    baseBO.wind.speed + " m/s"
        )
        // toInt truncates toward zero, so a converted value of 20.9 is displayed as 20.
        remoteViews.setTextViewText(
            R.id.text_view_present_temperature,
            TemperatureUtils.convertKelvinToCelcius(baseBO.main.temp)
                .toInt().toString() + "\u2103"
        )
        remoteViews.setTextViewText(
            R.id.text_view_max_temperature,
            "Max:" + TemperatureUtils.convertKelvinToCelcius(baseBO.main.temp_max)
                .toInt() + "\u2103" + "~Min:" + TemperatureUtils.convertKelvinToCelcius(baseBO.main.temp_min).toInt() +
                    "\u2103"
        )
        // Placeholder image; the real icon is loaded later into this same view by the
        // NotificationTarget.
        remoteViews.setImageViewResource(
            R.id.image_view,
            R.drawable.ic_launcher_background
        )

        val builder = setupNotificationsInitials()
        val notification: Notification

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val NOTIFICATION_CHANNEL_ID = applicationContext.getString(
                R.string.app_name
            )
            // IMPORTANCE_HIGH is only applied through the channel, which exists only on Android O
            // and above.
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                applicationContext.getString(R.string.app_name), importance
            )
            // Creating a channel whose ID already exists does not add a duplicate, so repeating
            // this on every update is harmless.
            notificationManager.createNotificationChannel(notificationChannel)
            builder.setChannelId(NOTIFICATION_CHANNEL_ID)
        }

        builder.setCustomBigContentView(remoteViews)
        notification = builder.build()
        // The target needs the built notification and its ID so it can re-post notification 1003
        // once the image has loaded into image_view.
        val notificationTarget = NotificationTarget(
            applicationContext, R.id.image_view, remoteViews, notification,
            NOTIFICATION_ID
        )
        // The icon URL is base_url_image plus the first weather entry's icon code plus
        // image_extension, with ic_launcher_background passed as the fallback drawable.
        ImageUtils.downloadImageForNotification(applicationContext,
            notificationTarget, applicationContext.getString(R.string.base_url_image) +
                    (if (baseBO.weather?.get(0) == null) null else baseBO.weather!![0].icon) +
                    applicationContext.getString(
                        R.string.image_extension
                    ), R.drawable.ic_launcher_background
        )
        // Runs before the image download finishes; the target updates the posted notification
        // afterwards.
        startForeground(NOTIFICATION_ID, notification)
    }

    private fun setupNotificationsInitials(): NotificationCompat.Builder {
        val builder = NotificationCompat.Builder(applicationContext)
        builder.setSmallIcon(R.drawable.weather_app)
        builder.setContentTitle(applicationContext.getString(R.string.app_name))
        builder.setContentText(applicationContext.getString(R.string.running))
        // Ongoing and not auto-cancelled, so the user cannot swipe it away while the service runs.
        builder.setAutoCancel(false)
        builder.setOngoing(true)
        val notificationIntent =
            Intent(applicationContext, SplashActivity::class.java)
        val pendingIntent =
            PendingIntent.getActivity(applicationContext, 1, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        builder.setContentIntent(pendingIntent)
        return builder
    }

    private fun setupLocationData(location: Location) {
        // Coordinates are stored as Float, so they keep less precision than the Double values in
        // Location.
        SharedPreferenceUtils(applicationContext).saveValues(Keys.LATITUDE, location.latitude.toFloat())
        SharedPreferenceUtils(applicationContext).saveValues(Keys.LONGITUDE, location.longitude.toFloat())
        SharedPreferenceUtils(applicationContext).saveValues(
            Keys.PLACE_NAME, (LocationUtils.getNameFromLocation(
                location.latitude,
                location.longitude
                , applicationContext
            ))
        )
        // The request is asynchronous, so the broadcast below goes out as soon as the new place
        // name is saved, not after the weather arrives.
        callApiForData()
        applicationContext.sendBroadcast(Intent("updateLocationname"))
    }

    private fun setupListeners() {
        locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                super.onLocationResult(locationResult)
                // Only the most recent location in the batch is used; older fixes delivered
                // together are ignored.
                if (locationResult.lastLocation != null) {
                    setupLocationData(locationResult.lastLocation)
                }
            }

            override fun onLocationAvailability(locationAvailability: LocationAvailability) {
                super.onLocationAvailability(locationAvailability)
            }
        }
        // Callbacks run on the main looper, so setupLocationData and the geocoding lookup it calls
        // run on the main thread.
        fusedLocationProviderClient.requestLocationUpdates(
            locationRequest,
            locationCallback,
            Looper.getMainLooper()
        )
    }

    // Will be called asynchronously by Android
    override fun onHandleIntent(intent: Intent?) {

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        setupLocationRequest()
        setupFusedLocationProviderClient()
        setupListeners()
        isServiceRunning = true
        // START_STICKY asks the system to restart the service after it is killed, calling
        // onStartCommand again with a null intent and registering the callback anew.
        return START_STICKY
    }

    override fun onDestroy() {
        if (this::fusedLocationProviderClient.isInitialized && this::locationCallback.isInitialized)
            // Both fields must be initialized, because removeLocationUpdates needs the callback
            // that requestLocationUpdates registered.
            fusedLocationProviderClient.removeLocationUpdates(locationCallback)
        isServiceRunning = false
        super.onDestroy()
    }
}

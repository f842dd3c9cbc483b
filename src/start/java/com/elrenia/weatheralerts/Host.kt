package com.elrenia.weatheralerts

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.fragment.app.Fragment
import com.google.android.gms.location.LocationResult
import com.elrenia.weatheralerts.activities.MainActivity
import com.elrenia.weatheralerts.fragments.MainScreenFragment
import com.elrenia.weatheralerts.models.WeatherViewModel
import com.elrenia.weatheralerts.services.LocationService
import com.elrenia.weatheralerts.utils.Keys
import com.pridalio.videorbt.utils.SharedPreferenceUtils
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import stubserver.WeatherApi

/**
 * The host's part under Robolectric, shared by the start command and the tests: the device's
 * permissions, GPS and location fixes, and waiting while the main looper runs the app's callbacks.
 */
object Host {
    val app: Application
        get() = RuntimeEnvironment.getApplication()

    /**
     * Robolectric keeps one process for many runs: the app's process-wide state starts afresh.
     */
    fun reset() {
        WeatherViewModel::class.java.getDeclaredField("weatherViewMoel").apply { isAccessible = true }.set(null, null)
        LocationService.isServiceRunning = false
    }

    /**
     * A test's fresh start with the stub servers up and, when given, the place saved as after an
     * earlier location fix. The servers stop after the test.
     */
    class Stubs(private val place: String? = null) : ExternalResource() {
        lateinit var server: StubServer

        override fun before() {
            reset()
            if (place != null) SharedPreferenceUtils(app).saveValues(Keys.PLACE_NAME, place)
            server = StubServer().start(app)
        }

        override fun after() {
            server.stop()
        }
    }

    fun grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    }

    fun setGps(enabled: Boolean) {
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
            .setProviderEnabled(LocationManager.GPS_PROVIDER, enabled)
    }

    fun startLocationService(): LocationService {
        return Robolectric.buildService(LocationService::class.java).create().startCommand(0, 1).get()
    }

    /**
     * Plays the fused location provider: one fix at the city, handed to the service's callback.
     */
    fun playLocationFix(service: LocationService, city: WeatherApi.City) {
        val location = Location("fused")
        location.latitude = city.latitude
        location.longitude = city.longitude
        service.locationCallback.onLocationResult(LocationResult.create(listOf(location)))
    }

    /**
     * The page of the main screen's pager that holds a tab of the given class.
     */
    fun <T : Fragment> tab(activity: MainActivity, type: Class<T>): T {
        val mainScreen = activity.supportFragmentManager.fragments.first { it is MainScreenFragment }
        return type.cast(mainScreen.childFragmentManager.fragments.first { type.isInstance(it) })!!
    }

    /**
     * Runs the main looper until done() holds; the answers of the local server arrive on it.
     */
    fun waitFor(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }
}

/*
 * Checks that the map tab puts content in its MapView and registers one receiver for
 * "updateLocationname". Destroying the activity must unregister that receiver. Registrations are
 * counted through Robolectric's record of the application's receivers.
 */
package com.elrenia.weatheralerts.fragments

import android.content.Intent
import android.os.Looper
import com.elrenia.weatheralerts.Host
import com.elrenia.weatheralerts.R
import com.elrenia.weatheralerts.activities.MainActivity
import com.google.android.gms.maps.MapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FragmentMapTest {
    /**
     * Counts only registrations whose receiver class is nested in FragmentMap and that listen for
     * the action, so receivers of other screens are not counted.
     */
    private fun mapReceivers() = shadowOf(Host.app).registeredReceivers.count {
        it.broadcastReceiver.javaClass.enclosingClass == FragmentMap::class.java &&
                it.intentFilter.hasAction("updateLocationname")
    }

    // Play services can't draw a map here, so onMapReady and its marker never come.
    @Test
    fun startsItsMapViewAndListensForNewLocationsUntilDestroyed() {
        Host.reset()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val map = Host.tab(controller.get(), FragmentMap::class.java)
        assertTrue(map.requireView().findViewById<MapView>(R.id.mpMapView).childCount > 0)
        assertEquals(1, mapReceivers())

        // A broadcast is delivered while the map has no marker, and the test only goes on if
        // handling it doesn't throw.
        controller.get().sendBroadcast(Intent("updateLocationname"))
        shadowOf(Looper.getMainLooper()).idle()
        controller.destroy()
        assertEquals(0, mapReceivers())
    }
}

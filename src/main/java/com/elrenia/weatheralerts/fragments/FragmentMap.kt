/*
 * Shows a Google map with a single marker at the latitude and longitude kept in
 * SharedPreferenceUtils, and refreshes it whenever an "updateLocationname" broadcast arrives.
 * onViewCreated registers the receiver on the hosting activity, then starts the MapView and
 * requests the map asynchronously. onMapReady stores the map only once it has finished loading,
 * and draws the marker if a place name is saved. Broadcasts that arrive before then are ignored,
 * because setupUserLocation checks that googleMap is set. onDestroy unregisters the receiver.
 */
package com.elrenia.weatheralerts.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.pridalio.videorbt.utils.SharedPreferenceUtils
import com.elrenia.weatheralerts.R
import com.elrenia.weatheralerts.activities.MainActivity
import com.elrenia.weatheralerts.utils.Keys

class FragmentMap : Fragment(), OnMapReadyCallback
{

    // Set in onCreateView from the inflater. It is cast to MainActivity to register and unregister
    // the receiver, so the host must be that activity.
    private lateinit var mContext: Context
    // Assigned only in the map-loaded callback, so it stays uninitialized until the map has
    // rendered.
    private lateinit var googleMap:GoogleMap
    private lateinit var broadcastReceiver: BroadcastReceiver

    companion object {
        @JvmStatic
        fun newInstance(): FragmentMap {
            return FragmentMap().apply {
                arguments = Bundle().apply {

                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                               savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_map, container, false)
        mContext = inflater.context
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupBroadCastReceiver()
        setupMapView()
    }

    private fun setupMapView(){
        // The MapView lifecycle is driven by hand here: onCreate with no saved state, then
        // onResume, and only then getMapAsync, which later calls onMapReady.
        if (requireView().findViewById<MapView>(R.id.mpMapView) != null) {
            requireView().findViewById<MapView>(R.id.mpMapView).onCreate(null)
            requireView().findViewById<MapView>(R.id.mpMapView).onResume()
            requireView().findViewById<MapView>(R.id.mpMapView).getMapAsync(this)
        }
    }

    private fun setupBroadCastReceiver(){
        // The intent's contents are ignored; the new position is read back from preferences.
        broadcastReceiver = object: BroadcastReceiver(){
            override fun onReceive(context: Context, intent: Intent) {
                setupUserLocation()
            }
        }
        (mContext as MainActivity).registerReceiver(broadcastReceiver,IntentFilter("updateLocationname"))
    }

    private fun setupUserLocation(){
        if (this::googleMap.isInitialized) {
            // Clearing first keeps exactly one marker on the map after each update.
            googleMap.clear()
            // Each coordinate is read as a Float and converted through its string form, so 12.5f
            // becomes "12.5" and then 12.5. A missing key yields 0.0.
            val marker: Marker = googleMap.addMarker(
                MarkerOptions().position(
                    LatLng(
                        SharedPreferenceUtils(mContext)
                            .readValue(
                                Keys.LATITUDE,
                                0f
                            )
                            .toString().toDouble(),
                        SharedPreferenceUtils(mContext)
                            .readValue(
                                Keys.LONGITUDE,
                                0f
                            )
                            .toString().toDouble()
                    )
                )
            )
            marker.title = "You are here"
            // The preferences are read again to centre the camera on the marker, leaving the zoom
            // unchanged.
            googleMap.moveCamera(
                CameraUpdateFactory.newLatLng(
                    LatLng(
                        SharedPreferenceUtils(mContext)
                            .readValue(
                                Keys.LATITUDE,
                                0f
                            )
                            .toString().toDouble(),
                        SharedPreferenceUtils(mContext)
                            .readValue(
                                Keys.LONGITUDE,
                                0f
                            )
                            .toString().toDouble()
                    )
                )
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver()
    }

    private fun unregisterReceiver(){
        // Prevents a crash if the fragment is destroyed before onViewCreated has created the
        // receiver.
        if (this::broadcastReceiver.isInitialized) {
            (mContext as MainActivity).unregisterReceiver(broadcastReceiver)
        }
    }

    override fun onMapReady(map: GoogleMap) {
        // The marker is drawn only when a non-empty place name is stored; otherwise the map keeps
        // its default view until a broadcast arrives.
        map.setOnMapLoadedCallback {
            googleMap = map
            if(!TextUtils.isEmpty(SharedPreferenceUtils(mContext).readValue(Keys.PLACE_NAME,"").toString())) {
                setupUserLocation()
            }
        }
    }
}

/*
 * Builds the app's main screen: a tabbed pager, a side drawer of actions, the stored place name,
 * an exit dialog and an ad area. onCreateView keeps the inflater's context, and onViewCreated then
 * runs each setup step against the inflated view. Drawer entries go through one onClick
 * dispatcher, which closes the drawer and then shows the dialog or starts an intent built from
 * stored location values. A receiver registered in onViewCreated refreshes the place name until
 * onDestroyView unregisters it, so each view lifetime has exactly one registration.
 */
package com.elrenia.weatheralerts.fragments

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.ads.AdSize
import com.google.android.material.tabs.TabLayout
import com.pridalio.videorbt.utils.SharedPreferenceUtils
import com.elrenia.weatheralerts.R
import com.elrenia.weatheralerts.activities.MainActivity
import com.elrenia.weatheralerts.adapters.pageradapter.MainScreenPagerAdapter
import com.elrenia.weatheralerts.utils.AdmobAds
import com.elrenia.weatheralerts.utils.Keys

/**
 * Acting as the View.OnClickListener itself lets one onClick serve all six clickable views by
 * switching on their ids.
 */
class MainScreenFragment : Fragment(), View.OnClickListener {
    /**
     * Set in onCreateView and later cast to MainActivity, so the fragment must be hosted by that
     * activity or the casts throw ClassCastException.
     */
    private lateinit var mContext: Context
    /**
     * Built once per view by setupAlertDialoge, so exitApp can only be called after onViewCreated
     * or lateinit access throws.
     */
    private lateinit var alertDialog: AlertDialog
    private lateinit var broadcastReceiver: BroadcastReceiver
    private var isAdLoaded = false
    private lateinit var handler: Handler
    private lateinit var runnable: Runnable

    companion object {
        /**
         * Attaches an empty Bundle so that arguments is non-null on a fresh instance.
         */
        fun newInstance(): MainScreenFragment {
            val fragment = MainScreenFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Stored before onViewCreated runs, since every setup step there reads mContext.
        mContext = inflater.context
        return inflater.inflate(R.layout.fragment_main_screen, container, false)
    }

    /**
     * Each step calls requireView(), which only succeeds after onCreateView has returned the
     * layout, so this wiring lives here rather than in onCreateView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupBroadCastReceiver()
        setupUIData()
        setupViewPagerAdapter()
        setupListeners()
        setupAlertDialoge()
        setupAdmobAd()
    }

    private fun setupUIData() {
        // When no place name has been stored, the label shows the empty default passed to
        // readValue.
        requireView().findViewById<TextView>(R.id.tvName).text  = SharedPreferenceUtils(mContext).readValue(Keys.PLACE_NAME,"").toString()
    }

    /**
     * Stays registered for the "updateLocationname" action until onDestroyView unregisters it.
     */
    private fun setupBroadCastReceiver() {
        // Refreshes the shown place name when the location name is updated
        broadcastReceiver = object : BroadcastReceiver() {
            // Calls requireView() inside setupUIData, which is sound only because onDestroyView
            // unregisters this receiver before the view is gone.
            override fun onReceive(contxt: Context, intent: Intent) {
                setupUIData()
            }
        }
        (mContext as MainActivity).registerReceiver(
                broadcastReceiver, IntentFilter(
                "updateLocationname"
        )
        )
    }

    private fun setupHandler() {
        handler = Handler()
        runnable = Runnable {
            isAdLoaded = true
            handler.postDelayed(runnable, 10000)
        }
        handler.postDelayed(runnable, 10000)
    }

    private fun setupAdmobAd() {
        // The banner is placed inside llAdsLayout at the standard BANNER size.
        val llAdsLayout = requireView().findViewById<LinearLayout>(R.id.llAdsLayout)
        AdmobAds.setupBannerAndInterstitialAd(llAdsLayout, AdSize.BANNER, mContext)
    }

    /**
     * The OK button calls finishAffinity on the host activity, while Cancel only dismisses the
     * dialog.
     */
    private fun setupAlertDialoge() {
        val builder = AlertDialog.Builder(mContext)
        builder.setTitle("")
        builder.setMessage(resources.getString(R.string.do_you_want_exit))
        builder.setPositiveButton(
                resources.getString(R.string.ok_button),
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        (mContext as MainActivity).finishAffinity()
                    }
                })
        builder.setNegativeButton(resources.getString(R.string.cancel_button),
                object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, i: Int) {
                        di.dismiss()
                    }
                })
        alertDialog = builder.create()
        // Taps outside the dialog no longer dismiss it, so the user has to pick a button, or use
        // Back, which still cancels.
        alertDialog.setCanceledOnTouchOutside(false)
    }

    private fun setupListeners() {
        requireView().findViewById<AppCompatImageView>(R.id.ivMenuIcon).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.actvRateApp).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.actvShareApp).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.actvMoreApp).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.actvShareLocation).setOnClickListener(this)
        requireView().findViewById<AppCompatTextView>(R.id.actvExitApp).setOnClickListener(this)
    }

    /**
     * The null checks skip pager setup when the layout lacks either the pager or the tab strip.
     */
    private fun setupViewPagerAdapter() {
        if (requireView().findViewById<View>(R.id.viewPager) != null && requireView().findViewById<View>(
                        R.id.tabLayout
                ) != null
        ) {
            val adapter = MainScreenPagerAdapter(childFragmentManager)
            requireView().findViewById<ViewPager>(R.id.viewPager).adapter = adapter
            // Linking the tabs to the pager keeps tab selection and page swipes in step.
            requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
            requireView().findViewById<TabLayout>(R.id.tabLayout).setTabsFromPagerAdapter(adapter)
            // Keeps up to four pages on each side of the current one alive, so a pager with five
            // pages never recreates its fragments while swiping.
            requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 4
            requireView().findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(
                    object : TabLayout.OnTabSelectedListener {
                        override fun onTabSelected(tab: TabLayout.Tab) {
                        }

                        override fun onTabReselected(tab: TabLayout.Tab) {
                        }

                        override fun onTabUnselected(tab: TabLayout.Tab) {
                        }
                    }
            )

        }
    }

    /**
     * The menu icon only opens the drawer, while every other entry closes it first so the drawer
     * is not left open behind the dialog or the launched activity.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.ivMenuIcon -> openDrawer()

            R.id.actvRateApp -> {
                closeDrawer()
                rateApp()

            }

            R.id.actvShareApp -> {
                closeDrawer()
                shareApp()
            }
            R.id.actvMoreApp -> {
                closeDrawer()
                moreApps()
            }
            R.id.actvShareLocation -> {
                closeDrawer()
                shareLocation()
            }

            R.id.actvExitApp -> {
                closeDrawer()
                exitApp()
            }

        }
    }


    fun openDrawer() {
        requireView().findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.LEFT)
    }

    fun closeDrawer() {
        requireView().findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.START)
    }

    fun exitApp() {
        // The same dialog instance is shown again on each exit request.
        alertDialog.show()
    }

    /**
     * Sends the app's store-listing address as plain text, and the system resolves which app
     * receives it.
     */
    fun shareApp() {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        val shareBody = "https://play.google.com/store/apps/details?id=com.elrenia.weatheralerts"
        sharingIntent.action = Intent.ACTION_SEND
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        sharingIntent.type = "text/plain"
        startActivity(sharingIntent)
    }

    /**
     * Opens the developer's store page in whatever app handles the view action for that address.
     */
    fun moreApps() {
        startActivity(
                Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/developer?id=ExampleDeveloper")
                )
        )
    }

    /**
     * Opens the app's own store listing so the user can rate it.
     */
    fun rateApp() {
        startActivity(
                Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.elrenia.weatheralerts")
                )
        )
    }

    /**
     * Reads the stored coordinates with 0f defaults, so missing values give saddr=0.0,0.0, while
     * latitude 51.5 and longitude -0.12 give saddr=51.5,-0.12.
     */
    fun shareLocation() {
        val uri =
                "http://maps.google.com/maps?saddr=" + SharedPreferenceUtils(mContext).readValue(
                        Keys.LATITUDE,
                        0f
                ) + "," + SharedPreferenceUtils(mContext).readValue(Keys.LONGITUDE, 0f)
        val shareIntent = Intent(android.content.Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Here is my location")
        shareIntent.putExtra(Intent.EXTRA_TEXT, uri)
        // Wrapping the intent in a chooser makes the system show its app picker with this title on
        // every share.
        startActivity(Intent.createChooser(shareIntent, "Share via"))
    }


    private fun removeCallbacks() {
        handler.removeCallbacks(runnable)
    }

    private fun unregisterBroadcastReceiver() {
        (mContext as MainActivity).unregisterReceiver(broadcastReceiver)
    }

    /**
     * Unregisters before super so that the receiver, registered once per onViewCreated, is removed
     * exactly once while the view still exists.
     */
    override fun onDestroyView() {
        unregisterBroadcastReceiver()
        super.onDestroyView()
    }
}

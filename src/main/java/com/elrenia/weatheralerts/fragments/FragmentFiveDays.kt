/*
 * Shows a five-day forecast in one ViewPager and the three-hour slots of the selected day in a
 * second ViewPager. Both pagers start with empty adapters, then the fragment observes the five-day
 * LiveData of the shared WeatherViewModel: a non-empty list fills both pagers, while a null or
 * empty list shows a tappable retry text instead. If no place name is stored yet, the request
 * waits for an "updateLocationname" broadcast; otherwise it is sent right away when the network is
 * available. Selecting a day page swaps the three-hour pager's items and its heading.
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
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.pridalio.videorbt.utils.SharedPreferenceUtils
import com.elrenia.weatheralerts.Constants
import com.elrenia.weatheralerts.R
import com.elrenia.weatheralerts.activities.MainActivity
import com.elrenia.weatheralerts.adapters.pageradapter.FiveDaysPagerAdapter
import com.elrenia.weatheralerts.models.BaseBO
import com.elrenia.weatheralerts.models.WeatherViewModel
import com.elrenia.weatheralerts.utils.DateTimeUtils
import com.elrenia.weatheralerts.utils.DimensionUtils
import com.elrenia.weatheralerts.utils.Keys
import com.elrenia.weatheralerts.utils.NetworkUtils
import com.rd.PageIndicatorView
import kotlinx.android.synthetic.main.fragment_five_days.*
import java.util.concurrent.Future

class FragmentFiveDays : Fragment(), View.OnClickListener {

    // This Fragment is used to show the 5 days forecast as well as 3 hour per day forecast

    private lateinit var mContext: Context
    /**
     * Both adapters are assigned only in the setup methods below, and only when the matching pager
     * view exists; the observer and page listener read them, so they must be assigned before
     * either runs.
     */
    private lateinit var fiveDaysAdapter: FiveDaysPagerAdapter
    private lateinit var threeHoursAdapter: FiveDaysPagerAdapter

    private var future: Future<String>? = null
    lateinit var broadcastReceiver: BroadcastReceiver
    /**
     * Tracks whether the receiver is currently registered on the activity, because Android throws
     * an IllegalArgumentException when unregistering a receiver that is not registered.
     */
    private var isReceiverRegistered = false

    companion object {
        @JvmStatic
        fun newInstance(isShowToolbar: Boolean, moreThreeDayForecast: ArrayList<BaseBO>?): FragmentFiveDays {
            // Values go into the argument Bundle rather than a constructor, so the framework can
            // rebuild the fragment with them.
            val mFiveDaysFrag = FragmentFiveDays()
            val args = Bundle()
            args.putBoolean(Keys.IS_SHOW_TOOLBAR, isShowToolbar)
            args.putParcelableArrayList(Keys.BASE_ARRAY, moreThreeDayForecast)
            mFiveDaysFrag.arguments = args
            return mFiveDaysFrag
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var view = inflater.inflate(R.layout.fragment_five_days, container, false)
        // The inflater's context is later cast to MainActivity in several places, so this fragment
        // must be hosted by MainActivity or those casts throw ClassCastException.
        mContext = inflater.context
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set up the adapters once the view is created
        setupPagerAdapter(ArrayList())
        setupPagerAdapterForThreeHourWeatherForcast(ArrayList())
        setupListeners()
        val sharedPreferenceUtils = SharedPreferenceUtils(mContext)
        // An empty stored place name means the location is not known yet, so the request is
        // deferred until the broadcast arrives.
        if (TextUtils.isEmpty(sharedPreferenceUtils.readValue(Keys.PLACE_NAME, "").toString())) {
            setupBroadCastReceiver()
        } else {
            checkNetworkConnectivity()
        }
        setupUIData()
        setupViewPagerHeight()
    }

    private fun setupBroadCastReceiver() {
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(mContext: Context, intent: Intent) {
                // Unregistering first makes the receiver act on one broadcast only.
                unregisterReceiver()
                checkNetworkConnectivity()
            }
        }

        var intentFilter = IntentFilter("updateLocationname")
        val mainActivity = mContext as MainActivity
        // The receiver is registered on the activity, so it outlives this view unless
        // unregisterReceiver runs.
        mainActivity.registerReceiver(broadcastReceiver, intentFilter)
        isReceiverRegistered = true
    }

    private fun setupUIData() {
        tvNoResults.text = resources.getString(R.string.text_searching_results)
    }

    private fun checkNetworkConnectivity() {
        if (NetworkUtils.isNetworkEnabled(mContext)) {
            WeatherViewModel.getInstance(mContext as MainActivity).callGetFiveDaysWeatherApi(mContext)
        } else {
            setupViewsVisibility(false)
        }
    }

    private fun setupViewPagerHeight() {
        var paramsDays = vpDayForcastViewPager.layoutParams
        // Integer division of the screen height; for example, a 1920 px screen and a section value
        // of 4 would give 480 px for each pager.
        paramsDays.height = DimensionUtils.getScreenHeight(mContext as MainActivity) / Constants.SCREEN_HEIGHT_SECTION
        var paramHours = vpDayThreeHoursForcastViewPager.layoutParams
        paramHours.height = DimensionUtils.getScreenHeight(mContext as MainActivity) / Constants.SCREEN_HEIGHT_SECTION
    }

    private fun setupListeners() {
        tvNoResults.setOnClickListener(this)
        WeatherViewModel.getInstance(mContext as MainActivity).getFiveDaysWeatherData().observe(this, object : Observer<ArrayList<BaseBO>> {
            override fun onChanged(baseBO: ArrayList<BaseBO>?) {
                // A null list and an empty list are handled the same way, by showing the retry
                // text.
                if (baseBO != null && baseBO.size > 0) {
                    setupViewsVisibility(true)
                    setupFiveDaysWeatherData(baseBO)
                } else {
                    setupViewsVisibility(false)
                }
            }
        })

        vpDayForcastViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Keeps only the text before the first space of the selected day's dt_txt, which
                // is then reformatted and turned into a day name.
                var dt_txt = fiveDaysAdapter.getList()[position].dt_txt.split(" ")[0]
                tvThreeHourForcast.text = "3 hours forcast for " +
                        DateTimeUtils.convertOneToOtherFormat(
                            dt_txt,
                            Constants.DATE_FORMAT_OLD,
                            Constants.DATE_FORMAT_NEW
                        ) + ", " +
                        DateTimeUtils.getDayNameByDate(Constants.DATE_FORMAT_OLD, dt_txt)


                // Replaces the three-hour items with the selected day's slots, resizes the
                // indicator to match, and jumps back to the first slot.
                threeHoursAdapter.addItems(fiveDaysAdapter.getList()[position].arrayList)
                pagerIndicatorViewHours.count = fiveDaysAdapter.getList()[position].arrayList.size
                vpDayThreeHoursForcastViewPager.setCurrentItem(0, true)


            }

        })

    }

    // Set the weather info to the view pagers
    private fun setupFiveDaysWeatherData(tempArray: ArrayList<BaseBO>) {
        // Index 0 is reached only from the observer, after it checks the list is not empty. If a
        // later step throws, for example on dt_txt with an unexpected format, the updates already
        // made stay in place.
        try {
            fiveDaysAdapter.addItems(tempArray)
            // Setting Three hour weather forcasting data
            threeHoursAdapter.addItems(tempArray[0].arrayList)
            pagerIndicatorView.count = tempArray.size
            pagerIndicatorViewHours.count = tempArray[0].arrayList.size
            var dt_txt = tempArray[0].dt_txt.split(" ")[0]
            tvThreeHourForcast.text = "3 hours forcast for " +
                    DateTimeUtils.convertOneToOtherFormat(
                        dt_txt,
                        Constants.DATE_FORMAT_OLD,
                        Constants.DATE_FORMAT_NEW
                    ) + ", " +
                    DateTimeUtils.getDayNameByDate(Constants.DATE_FORMAT_OLD, dt_txt)

        } catch (e: Exception) {
            e.toString()
        }
    }

    // Attach Adapter to ViewPager
    private fun setupPagerAdapter(list: ArrayList<BaseBO>) {
        // The synthetic view lookup can return null when no view is inflated. In that case the
        // adapter field stays unassigned.
        val viewPagerExists = vpDayForcastViewPager != null
        if (viewPagerExists) {
            fiveDaysAdapter = FiveDaysPagerAdapter(mContext, list)
            vpDayForcastViewPager.adapter = fiveDaysAdapter
        }
    }


    // Attach Adapter to the three hours ViewPager
    private fun setupPagerAdapterForThreeHourWeatherForcast(list: ArrayList<BaseBO>) {
        val viewPagerExists = vpDayThreeHoursForcastViewPager != null
        if (viewPagerExists) {
            threeHoursAdapter = FiveDaysPagerAdapter(mContext, list)
            vpDayThreeHoursForcastViewPager.adapter = threeHoursAdapter
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Tapping the retry text shows the searching message, then either repeats the request
            // or, when offline, hides the pagers and restores the no-results message.
            R.id.tvNoResults -> {
                tvNoResults.text = resources.getString(R.string.text_searching_results)
                if (NetworkUtils.isNetworkEnabled(mContext)) {
                    WeatherViewModel.getInstance(mContext as MainActivity).callGetFiveDaysWeatherApi(mContext)
                } else {
                    setupViewsVisibility(false)
                    tvNoResults.text = resources.getString(R.string.text_no_results_reload_data)
                }
            }
        }
    }

    /**
     * Switches between two states: the retry text alone, or both pagers with their indicators and
     * the three-hour heading. The hidden state also resets the retry text.
     */
    private fun setupViewsVisibility(isShow: Boolean) {
        if (isShow) {
            tvNoResults.visibility = View.GONE
            vpDayForcastViewPager.visibility = View.VISIBLE
            pagerIndicatorView.visibility = View.VISIBLE
            tvThreeHourForcast.visibility = View.VISIBLE
            vpDayThreeHoursForcastViewPager.visibility = View.VISIBLE
            pagerIndicatorViewHours.visibility = View.VISIBLE
        } else {
            tvNoResults.text = resources.getString(R.string.text_no_results_reload_data)
            tvNoResults.visibility = View.VISIBLE
            vpDayForcastViewPager.visibility = View.GONE
            pagerIndicatorView.visibility = View.GONE
            tvThreeHourForcast.visibility = View.GONE
            vpDayThreeHoursForcastViewPager.visibility = View.GONE
            pagerIndicatorViewHours.visibility = View.GONE
        }
    }

    private fun unregisterReceiver() {
        // The isInitialized check is needed because the receiver is only created when no place
        // name was stored, and the flag prevents a second unregistration after the broadcast has
        // already removed it.
        if (this::broadcastReceiver.isInitialized && isReceiverRegistered) {
            val mainActivity = mContext as MainActivity
            mainActivity.unregisterReceiver(broadcastReceiver)
            isReceiverRegistered = false
        }
    }

    /**
     * This removes a receiver that is still waiting when the fragment's view is destroyed, so the
     * activity does not keep a reference to it.
     */
    override fun onDestroyView() {
        unregisterReceiver()
        super.onDestroyView()
    }


}

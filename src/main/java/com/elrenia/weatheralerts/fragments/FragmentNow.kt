/*
 * Shows the current weather for a place and lets the user refresh it. When no place name is saved
 * yet, it registers a receiver for the "updateLocationname" broadcast and fetches only once that
 * arrives; otherwise it fetches at once. The weather view model's LiveData drives setupVisibility
 * and setupWeatherData. mContext is set in onCreateView and cast to MainActivity, so every later
 * call needs that host activity.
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
import com.google.android.gms.ads.AdSize
import com.pridalio.videorbt.utils.SharedPreferenceUtils
import com.elrenia.weatheralerts.Constants
import com.elrenia.weatheralerts.R
import com.elrenia.weatheralerts.activities.MainActivity
import com.elrenia.weatheralerts.models.BaseBO
import com.elrenia.weatheralerts.models.WeatherViewModel
import com.elrenia.weatheralerts.utils.AdmobAds
import com.elrenia.weatheralerts.utils.DateTimeUtils
import com.elrenia.weatheralerts.utils.ImageUtils
import com.elrenia.weatheralerts.utils.Keys
import com.elrenia.weatheralerts.utils.NetworkUtils
import com.elrenia.weatheralerts.utils.TemperatureUtils
import kotlinx.android.synthetic.main.fragment_now.*

class FragmentNow : Fragment(), View.OnClickListener {
    // Assigned in onCreateView from the inflater, so onViewCreated and every later method can rely
    // on it.
    private lateinit var mContext: Context
    // Assigned only when no place name is stored; unregisterReceiver checks isInitialized before
    // touching it.
    private lateinit var broadcastReceiver: BroadcastReceiver

    // Tracks whether the receiver is currently registered, so it is unregistered only once
    private var isReceiverRegistered = false

    companion object {
        @JvmStatic
        fun newInstance(): FragmentNow {
            // The arguments bundle is empty, so the fragment takes no parameters.
            return FragmentNow().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        var view = inflater.inflate(R.layout.fragment_now, container, false);
        mContext = inflater.context
        return view;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // readValue falls back to "" when the key is absent, so an empty string means no place has
        // been saved yet.
        if (TextUtils.isEmpty(
                SharedPreferenceUtils(mContext).readValue(
                    Keys.PLACE_NAME,
                    ""
                ).toString()
            )
        ) {
            // With no place yet, fetching is deferred until the location broadcast arrives.
            setupBroadCastReceiver()
        } else {
            getApiData()
        }
        setupListeners()
        setupAdmobAd()

    }

    // Without a network, only the hint text changes and no request is made.
    private fun getApiData() {
        if (NetworkUtils.isNetworkEnabled(mContext)) {
            WeatherViewModel.getInstance(mContext as MainActivity)
                .callGetCurrentTemperatureApi(mContext)
            tvNoResults.text = resources.getString(R.string.text_searching_results)
        } else {
            tvNoResults.text = resources.getString(R.string.text_searching_results_turn_on)
        }
    }

    private fun setupBroadCastReceiver() {
        broadcastReceiver = object : BroadcastReceiver() {
            // Unregisters itself before fetching, so the receiver acts on only the first
            // broadcast.
            override fun onReceive(mContext: Context, intent: Intent) {
                unregisterReceiver()
                getApiData()
            }

        }
        (mContext as MainActivity).registerReceiver(
            broadcastReceiver, IntentFilter(
                "updateLocationname"
            )
        );
        // Lets unregisterReceiver know there is something to remove.
        isReceiverRegistered = true
    }

    private fun setupAdmobAd() {
        AdmobAds.setupBannerAndInterstitialAd(
            llAdsLayout,
            AdSize.MEDIUM_RECTANGLE,
            mContext
        )
    }


    private fun setupListeners() {
        ivRefresh.setOnClickListener(this)
        // The observer is tied to this fragment's lifecycle. A null result or an empty weather
        // list switches to the no-results state.
        WeatherViewModel.getInstance(mContext as MainActivity).getCurrentWeatherData().observe(
        this, object : Observer<BaseBO> {
            override fun onChanged(baseBO: BaseBO?) {
                if (baseBO != null) {
                    // setupWeatherData reads weather[0], so this non-empty check protects that
                    // index.
                    if (baseBO.weather != null && baseBO.weather.size > 0) {
                        setupVisibility(true)
                        setupWeatherData(baseBO)
                    } else {
                        setupVisibility(false)
                    }
                } else {
                    setupVisibility(false)
                }
            }

        })
    }

    private fun setupWeatherData(baseBO: BaseBO) {
        // Day, date and time come from the device clock, not from the weather data.
        tvDay.text =
            DateTimeUtils.getDayNameByDate(
                Constants.DATE_FORMAT_NEW,
                DateTimeUtils.getCurrentDateByFormat(Constants.DATE_FORMAT_NEW)
            )
        tvDate.text = DateTimeUtils.getCurrentDateByFormat(Constants.DATE_FORMAT_NEW)
        tvTime.text = DateTimeUtils.getCurrentDateByFormat(Constants.TIME_FORMAT_NEW)
        tvDescription.text = baseBO.weather[0].description
        tvPressure.text = baseBO.main.pressure.toString() + " hpa"
        tvHumidity.text = baseBO.main.humidity.toString() + " %"
        tvDirection.text =
            "Wind:" + TemperatureUtils.getWindDirection(baseBO.wind.deg.toInt()) + "," + baseBO.wind.speed + " m/s"
        // toInt truncates toward zero, so a converted value of 20.7 shows as "20℃".
        tvTemperature.text =
            TemperatureUtils.convertKelvinToCelcius(baseBO.main.temp).toInt().toString() + "℃"
        tvTemp.text =
            "Max:" + TemperatureUtils.convertKelvinToCelcius(baseBO.main.temp_max)
                .toInt().toString() + "℃" +
                    "~Min:" + TemperatureUtils.convertKelvinToCelcius(baseBO.main.temp_min)
                .toInt().toString() + "℃"

        // The icon URL joins the base URL string, the icon code and the extension string. For
        // example, code "10d" goes between those two resources.
        var iconUrl =
            resources.getString(R.string.base_url_image) + baseBO.weather[0].icon + resources.getString(
                R.string.image_extension
            )
        ImageUtils.loadImageFromUrl(mContext, iconUrl, ivWeatherIcon)
    }


    // true shows the weather views. false hides them and resets the message. The refresh icon
    // stays visible in both cases.
    private fun setupVisibility(boolean: Boolean) {
        if (boolean) {
            tvNoResults.visibility = View.GONE
            ivRefresh.visibility = View.VISIBLE
            llLayout.visibility = View.VISIBLE
            ivWeatherIcon.visibility = View.VISIBLE
            tvDate.visibility = View.VISIBLE
            tvDay.visibility = View.VISIBLE
            tvTime.visibility = View.VISIBLE
            tvTemp.visibility = View.VISIBLE
            tvTemperature.visibility = View.VISIBLE
            tvDirection.visibility = View.VISIBLE
            tvDescription.visibility = View.VISIBLE
        } else {
            // This overwrites any earlier message, so callers wanting different text must set it
            // after this call.
            tvNoResults.text = resources.getString(R.string.text_no_results)
            tvNoResults.visibility = View.VISIBLE
            llLayout.visibility = View.GONE
            ivRefresh.visibility = View.VISIBLE
            tvDate.visibility = View.GONE
            tvDay.visibility = View.GONE
            tvTime.visibility = View.GONE
            ivWeatherIcon.visibility = View.GONE
            tvTemp.visibility = View.GONE
            tvTemperature.visibility = View.GONE
            tvDirection.visibility = View.GONE
            tvDescription.visibility = View.GONE
        }
    }

    private fun unregisterReceiver() {
        // Both checks are needed because this runs from onReceive and from onDestroyView. If the
        // place was already known, the receiver was never created and nothing happens.
        if (this::broadcastReceiver.isInitialized && isReceiverRegistered) {
            (mContext as MainActivity).unregisterReceiver(broadcastReceiver)
            isReceiverRegistered = false

        }
    }

    override fun onDestroyView() {
        // Unregistering here stops a later broadcast from reaching a fragment whose views are
        // gone.
        unregisterReceiver()
        super.onDestroyView()
    }

    override fun onClick(v: View) {

        when (v.id) {
            R.id.ivRefresh -> {
                if (NetworkUtils.isNetworkEnabled(mContext)) {
                    // setupVisibility(false) sets the no-results text, so the searching message
                    // must be written after it to be the one shown.
                    setupVisibility(false)
                    tvNoResults.text = resources.getString(R.string.text_searching_results)
                    WeatherViewModel.getInstance(mContext as MainActivity)
                        .callGetCurrentTemperatureApi(mContext)
                } else {
                    setupVisibility(false)
                    tvNoResults.text =
                        resources.getString(R.string.text_searching_results_turn_on)
                }
            }
        }
    }


}

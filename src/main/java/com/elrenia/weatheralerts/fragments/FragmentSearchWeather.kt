/*
 * Looks up the current weather of a typed city on the weather API and fills the fragment's result
 * layout with it. A click on btnSearch runs searchWeather, which checks the input, puts a status
 * text in tvNoResults and starts an asynchronous Ion request. Its callback passes the body, or
 * null on failure, to showWeather, which parses it with Gson into BaseBO and writes the day, date,
 * time, description, pressure, humidity, temperatures, wind and icon. Each search hides llLayout
 * first, so an earlier result never stays beside a new status text.
 */
package com.elrenia.weatheralerts.fragments

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.koushikdutta.ion.Ion
import com.elrenia.weatheralerts.Constants
import com.elrenia.weatheralerts.R
import com.elrenia.weatheralerts.models.BaseBO
import com.elrenia.weatheralerts.utils.DateTimeUtils
import com.elrenia.weatheralerts.utils.ImageUtils
import com.elrenia.weatheralerts.utils.TemperatureUtils
import kotlinx.android.synthetic.main.fragment_search_weather.*

/**
 * The current weather of a city the user types. The saved place is left as it is.
 */
class FragmentSearchWeather : Fragment(), View.OnClickListener {

    companion object {
        @JvmStatic
        fun newInstance(): FragmentSearchWeather {
            // The arguments bundle stays empty, since the fragment needs no input to start.
            return FragmentSearchWeather().apply {
                arguments = Bundle().apply {
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_search_weather, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The synthetic btnSearch lookup needs the fragment's view, which exists only after
        // onCreateView has returned. That is why the listener is set here.
        btnSearch.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnSearch -> searchWeather()
        }
    }

    private fun searchWeather() {
        // Trimming makes an input of only spaces count as empty, so it shows the prompt instead of
        // sending a request.
        val city = etCity.text.toString().trim()
        llLayout.visibility = View.GONE
        if (TextUtils.isEmpty(city)) {
            tvNoResults.text = resources.getString(R.string.text_enter_city)
        } else {
            tvNoResults.text = resources.getString(R.string.text_searching_results)
            Ion.with(requireContext()).load(
                resources.getString(R.string.base_url) + "weather?q=" + Uri.encode(city) +
                        "&APPID=" + resources.getString(R.string.app_id)
            ).asString().setCallback { exception, result ->
                // The view is gone when the answer comes after the user has left the tab.
                if (view != null) {
                    // A failed request and an empty body both reach showWeather as null, so both
                    // end in the same no-results text.
                    showWeather(if (exception == null && !TextUtils.isEmpty(result)) result else null)
                }
            }
        }
    }

    /**
     * An unknown city comes back as an error body without a weather list.
     */
    private fun showWeather(jsonResult: String?) {
        val baseBO = try {
            // Gson returns null for a null input. A body that is not JSON of this shape throws and
            // is also turned into null.
            Gson().fromJson(jsonResult, BaseBO::class.java)
        } catch (ex: Exception) {
            null
        }
        // An error body parses without a weather array, so weather keeps its empty default and
        // this check sends it to the no-results text. The weather[0] reads below rely on this
        // check.
        if (baseBO == null || baseBO.weather.isEmpty()) {
            tvNoResults.text = resources.getString(R.string.text_no_results)
            return
        }
        tvNoResults.text = ""
        llLayout.visibility = View.VISIBLE
        // The date and time come from the phone's clock at display time, not from the answer.
        val today = DateTimeUtils.getCurrentDateByFormat(Constants.DATE_FORMAT_NEW)
        llLayout.findViewById<TextView>(R.id.tvDay).text = DateTimeUtils.getDayNameByDate(Constants.DATE_FORMAT_NEW, today)
        llLayout.findViewById<TextView>(R.id.tvDate).text = today
        llLayout.findViewById<TextView>(R.id.tvTime).text = DateTimeUtils.getCurrentDateByFormat(Constants.TIME_FORMAT_NEW)
        llLayout.findViewById<TextView>(R.id.tvDescription).text = baseBO.weather[0].description
        llLayout.findViewById<TextView>(R.id.tvPressure).text = baseBO.main.pressure.toString() + " hpa"
        llLayout.findViewById<TextView>(R.id.tvHumidity).text = baseBO.main.humidity.toString() + " %"
        // toInt cuts the fraction toward zero. For example, 293.9 K is 20.75 ℃ and shows as 20℃.
        llLayout.findViewById<TextView>(R.id.tvTemperature).text =
            TemperatureUtils.convertKelvinToCelcius(baseBO.main.temp).toInt().toString() + "℃"
        // For example, temp_max 295.15 K, temp_min 290.15 K and wind at 200° and 3.1 m/s give
        // Max:22℃~Min:17℃ / Wind:S,3.1 m/s, because 200 / 45 = 4.44 rounds to index 4, which is S.
        llLayout.findViewById<TextView>(R.id.tvTemp).text =
            "Max:" + TemperatureUtils.convertKelvinToCelcius(baseBO.main.temp_max).toInt() + "℃" +
                    "~Min:" + TemperatureUtils.convertKelvinToCelcius(baseBO.main.temp_min).toInt() + "℃" +
                    " / Wind:" + TemperatureUtils.getWindDirection(baseBO.wind.deg.toInt()) + "," + baseBO.wind.speed + " m/s"
        // The icon URL joins base_url_image, the icon code from the answer and image_extension, in
        // that order.
        ImageUtils.loadImageFromUrl(
            requireContext(),
            resources.getString(R.string.base_url_image) + baseBO.weather[0].icon + resources.getString(R.string.image_extension),
            llLayout.findViewById(R.id.ivWeatherIcon)
        )
    }
}

/*
 * Fetches current weather and the forecast for the place name stored in shared preferences, and
 * publishes the parsed results through two LiveData holders. Both request methods build their URL
 * from string resources and pass any non-empty response to one shared parser. That parser treats a
 * response with a list key as a forecast and groups its entries by calendar day; any other
 * response becomes the current-weather object.
 */
package com.elrenia.weatheralerts.models

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.koushikdutta.ion.Ion
import com.pridalio.videorbt.utils.SharedPreferenceUtils
import com.elrenia.weatheralerts.R
import com.elrenia.weatheralerts.activities.MainActivity
import com.elrenia.weatheralerts.utils.Keys
import org.json.JSONObject

class WeatherViewModel : ViewModel() {
    companion object {
        private lateinit var weatherViewMoel: WeatherViewModel
        /**
         * Caches the instance from the first activity passed; later calls return that instance and
         * ignore their argument.
         */
        fun getInstance(mContext: MainActivity): WeatherViewModel {
            if (!::weatherViewMoel.isInitialized) {
                weatherViewMoel= ViewModelProviders.of(mContext).get(WeatherViewModel::class.java)
            }
            return weatherViewMoel

        }
    }
    /**
     * Holds the forecast day groups, and is set to null when the forecast request fails.
     */
    private val mutableLiveData = MutableLiveData<ArrayList<BaseBO>>()
    private val mutableLiveDataCurrentWeather = MutableLiveData<BaseBO>()
    private val apiResponseList = ArrayList<BaseBO>()

    fun callGetCurrentTemperatureApi(mContext: Context) {
        // The place name is URL-encoded so that spaces and symbols survive in the q parameter.
        Ion.with(mContext).load(mContext.resources.getString(R.string.base_url) + "weather?q=" + Uri.encode(SharedPreferenceUtils(
            mContext
        ).readValue(Keys.PLACE_NAME, "").toString()) + "&APPID=" + mContext.resources.getString(R.string.app_id))
            .asString().setCallback { exception, result ->
            when {
                // A failed request posts null, while an empty result posts nothing and leaves the
                // previous value in place.
                exception != null -> mutableLiveDataCurrentWeather.postValue(null)
                !TextUtils.isEmpty(result) -> parseJson(result)
            }
        }
    }

    fun callGetFiveDaysWeatherApi(mContext: Context) {
        Ion.with(mContext).load(mContext.resources.getString(R.string.base_url) + "forecast?q=" + Uri.encode(SharedPreferenceUtils(
            mContext
        ).readValue(Keys.PLACE_NAME, "").toString()) + "&APPID=" + mContext.resources.getString(R.string.app_id))
            .asString().setCallback { exception, result ->
            when {
                exception != null -> mutableLiveData.postValue(null)
                !TextUtils.isEmpty(result) -> parseJson(result)
            }
        }
    }

    private fun parseJson(jsonResult: String) {
        try {
            val receivedData = JSONObject(jsonResult)
            if (receivedData.has("list")) {
                val responseList = Gson().fromJson<ArrayList<BaseBO>>(
                    JSONObject(
                        jsonResult
                    ).getJSONArray(
                        "list"
                    ).toString(), object : TypeToken<ArrayList<BaseBO>>() {}.type
                )
                val fiveWeeklyList = ArrayList<BaseBO>()
                // One entry per following day, holding all of that day's entries; the first day is skipped
                var timeSelected: String = responseList[0].dt_txt.split(" ")[0]
                for (baseBo in responseList) {
                    // For example, dates D1, D1, D2, D2, D3 give two items: the first D2 entry
                    // holding both D2 entries, and the D3 entry holding only itself.
                    if (timeSelected != baseBo.dt_txt.split(" ")[0]) {
                        val dayEntries = ArrayList<BaseBO>()
                        for (timeItem in responseList)
                            if (null != timeItem && timeItem.dt_txt.split(" ")[0] == baseBo.dt_txt.split(" ")[0])
                                dayEntries.add(timeItem)

                        // The representative entry is itself one of its day's entries, so its list
                        // contains itself.
                        baseBo.arrayList = ArrayList()
                        baseBo.arrayList.addAll(dayEntries)
                        fiveWeeklyList.add(baseBo)
                        // A group starts only when the date changes from the previous group's
                        // date, so a date that comes back after another date is grouped again.
                        timeSelected = baseBo.dt_txt.split(" ")[0]
                    }
                }
                mutableLiveData.postValue(fiveWeeklyList)
            } else {
                mutableLiveDataCurrentWeather.postValue(
                    Gson().fromJson(
                        receivedData.toString(),
                        BaseBO::class.java
                    )
                )
            }
        } catch (exception: Exception) {
            // Parse errors are swallowed here, and neither holder is updated.
            exception.toString()
        }
    }

    /**
     * Returns the mutable holder itself, so callers can also set values on it.
     */
    fun getFiveDaysWeatherData(): MutableLiveData<ArrayList<BaseBO>> {
        return mutableLiveData
    }

    fun getCurrentWeatherData(): MutableLiveData<BaseBO> {
        return mutableLiveDataCurrentWeather
    }
}

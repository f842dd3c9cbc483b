package com.elrenia.weatheralerts.models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * One weather answer, or one entry of a forecast list. Gson fills it from the API's JSON.
 * arrayList holds the entries of the same day once WeatherViewModel has grouped a forecast.
 */
class BaseBO : Parcelable {
    var weather: ArrayList<WeatherBO> = ArrayList()
    var main: MainBO = MainBO()
    var wind: WindBO = WindBO()
    var dt_txt: String = ""
    var arrayList: ArrayList<BaseBO> = ArrayList()

    // The object travels as the same JSON that Gson reads it from.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(Gson().toJson(this))
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BaseBO> {
        override fun createFromParcel(parcel: Parcel): BaseBO {
            return Gson().fromJson(parcel.readString(), BaseBO::class.java)
        }

        override fun newArray(size: Int): Array<BaseBO?> {
            return arrayOfNulls(size)
        }
    }
}

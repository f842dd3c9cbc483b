/*
 * Builds one ViewPager page per forecast entry, filling a layout with description, pressure,
 * humidity, date, weekday, temperatures, wind and a weather icon. The adapter owns a mutable list
 * that addItems replaces in place. Because getItemPosition always reports POSITION_NONE, each
 * notify rebuilds every page from that list. Each page's key object is its root view, which
 * isViewFromObject compares by identity and destroyItem removes.
 */
package com.elrenia.weatheralerts.adapters.pageradapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.elrenia.weatheralerts.Constants
import com.elrenia.weatheralerts.R
import com.elrenia.weatheralerts.models.BaseBO
import com.elrenia.weatheralerts.utils.DateTimeUtils
import com.elrenia.weatheralerts.utils.ImageUtils
import com.elrenia.weatheralerts.utils.TemperatureUtils

class FiveDaysPagerAdapter( private var context: Context, private var arrayList: ArrayList<BaseBO>): PagerAdapter() {
    override fun getCount(): Int {
        return arrayList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int):Any {
        // Inflated without a parent and added to the container by hand; destroyItem casts it to
        // LinearLayout, so the layout's root must be one.
        val view=LayoutInflater.from(context).inflate(R.layout.layout_recycler,null)
        container.addView(setupWeatherData(view, position))
        return view;
    }

    private fun setupWeatherData(view: View, position: Int): View {
        view.findViewById<TextView>(R.id.tvDescription).text=arrayList[position].weather[0].description
        view.findViewById<TextView>(R.id.tvPressure).text=arrayList[position].main.pressure.toString()+" hpa"
        view.findViewById<TextView>(R.id.tvHumidity).text=arrayList[position].main.humidity.toString()+" %"
        // dt_txt is split on a space: index 1 is the time part and index 0 the date part, and each
        // is reformatted from the old pattern to the new one.
        view.findViewById<TextView>(R.id.tvTime).text=DateTimeUtils.convertOneToOtherFormat(arrayList[position].dt_txt.split(" ")[1],Constants.TIME_FORMAT_OLD,Constants.TIME_FORMAT_NEW)
        view.findViewById<TextView>(R.id.tvDate).text=DateTimeUtils.convertOneToOtherFormat(arrayList[position].dt_txt.split(" ")[0],Constants.DATE_FORMAT_OLD,Constants.DATE_FORMAT_NEW)
        view.findViewById<TextView>(R.id.tvDay).text=DateTimeUtils.getDayNameByDate(Constants.DATE_FORMAT_OLD,arrayList[position].dt_txt.split(" ")[0])
        // toInt truncates toward zero, so a converted 21.8 shows as 21 and -0.6 shows as 0.
        view.findViewById<TextView>(R.id.tvTemp).text="Max:"+TemperatureUtils.convertKelvinToCelcius(arrayList[position].main.temp_max).toInt()+"℃~Min:"+TemperatureUtils.convertKelvinToCelcius(arrayList[position].main.temp_min).toInt()+"℃"+" / Wind:"+TemperatureUtils.getWindDirection(arrayList[position].wind.deg.toInt())+","+arrayList[position].wind.speed+" m/s"
        view.findViewById<TextView>(R.id.tvTemperature).text=TemperatureUtils.convertKelvinToCelcius(arrayList[position].main.temp).toInt().toString()+"℃"
        // The icon URL is base_url_image, then the entry's icon code, then image_extension.
        ImageUtils.loadImageFromUrl(context,context.resources.getString(R.string.base_url_image)+arrayList[position].weather[0].icon+ context.resources.getString(R.string.image_extension),view.findViewById(R.id.ivWeatherIcon))
        return view
    }

    fun clear(){
        arrayList.clear()
    }

    fun updateData(){
        notifyDataSetChanged()
    }

    /**
     * The argument must not be the backing list itself, as returned by getList: clear runs first
     * and would empty both.
     */
    fun addItems(list:ArrayList<BaseBO>){
        clear()
        arrayList.addAll(list)
        updateData()
    }

    /**
     * Returns the live list, not a copy; changes made through it appear on screen only after
     * updateData.
     */
    fun getList():ArrayList<BaseBO>{
        return arrayList
    }

    /**
     * addItems replaces the data, so every page is built again.
     */
    override fun getItemPosition(objectDisplay: Any): Int {
        return POSITION_NONE
    }

    override fun isViewFromObject(view: View, objectDisplay: Any): Boolean {
        return (view==objectDisplay)
    }

    override fun destroyItem(container: ViewGroup, position: Int, objectDisplay:Any)  {
        container.removeView(objectDisplay as LinearLayout)
    }
}

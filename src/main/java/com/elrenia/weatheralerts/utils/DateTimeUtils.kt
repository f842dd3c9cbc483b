/*
 * Holds static helpers that format the current time, convert date strings between patterns,
 * compare parsed dates and times, and count day differences and week starts from today. Each
 * pattern comes from the caller and goes to SimpleDateFormat, which uses the JVM default locale
 * and time zone. Failures are caught and turned into an empty string or false, so callers cannot
 * tell bad input from a real result. Several helpers reuse getCurrentDateByFormat and
 * convertOneToOtherFormat. setTimeZone changes the default zone for the whole process, so later
 * calls format in the new zone.
 */
package com.elrenia.weatheralerts.utils

import android.util.Log
import com.elrenia.weatheralerts.Constants
import java.sql.Timestamp
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class DateTimeUtils {
    companion object {
        /**
         * Formats the present moment with the caller's pattern and also logs the result. An
         * invalid pattern gives an empty string.
         */
        public fun getCurrentDateByFormat(dateFormat : String): String {
            var strDate: String = ""
            try {
                val date = Calendar.getInstance().time
                var dateFormat: SimpleDateFormat = SimpleDateFormat(dateFormat)
                strDate = dateFormat.format(date)
                Log.i("TAG", strDate)
            }
            catch (ex : Exception){
                ex.toString()
            }

            return strDate
        }

        /**
         * Today is formatted with `format` and then parsed as MM/dd/yyyy, so `format` must begin
         * with text in that layout. parse ignores trailing text such as a time part; any other
         * layout fails and gives an empty string.
         */
        public fun getDatesDifferene(secondDate : String, format: String): String{

            var differenceDays : String = ""
            try {
                val simpleDateFormat = SimpleDateFormat("MM/dd/yyyy")
                val date1 = simpleDateFormat.parse(getCurrentDateByFormat(format))
                val myFormat = SimpleDateFormat("MM/dd/yyyy")
                val date2 = myFormat.parse(secondDate)

                val diff = date2.time - date1.time
                // Rounding to whole days absorbs a daylight-saving hour, so 23 or 25 hours give 1;
                // the sign is dropped, so past and future dates give the same count.
                val days = Math.abs(Math.round(diff / (24 * 60 * 60 * 1000.0)))
                // For example, a secondDate two days before or two days after today both give "2".
                differenceDays = days.toString()
            }
            catch (ex : Exception){

            }

            return differenceDays

        }

        /**
         * Returns an empty string when either pattern is invalid or the date does not match
         * firstFormat. Trailing text after a match is ignored.
         */
        public fun convertOneToOtherFormat(date : String, firstFormat: String, secondFormat: String) : String{
            try {
                val originalFormatter  = SimpleDateFormat(firstFormat)
                val requiredFormatter  = SimpleDateFormat(secondFormat)
                return requiredFormatter.format(originalFormatter.parse(date))
            }
            catch (e: Exception) {
                e.toString()
            }
            return ""
        }



        /**
         * Parses with the caller's pattern, then renders the full weekday name in the default
         * locale through android's DateFormat.
         */
        public fun getDayNameByDate(dateFormat : String, date : String): String {

            try {
                val inputFormat = SimpleDateFormat(dateFormat)

                val dateObj = inputFormat.parse(date)
                val outputdate = android.text.format.DateFormat.format("EEEE", dateObj)
                return outputdate.toString()
            }
            catch (ex : Exception){
                ex.toString()
            }
            return "";
        }

        /**
         * True when secondDate is the same instant as firstDate or later. A parse failure also
         * gives false, the same as an earlier secondDate.
         */
        public fun checkDateIsGreaterOrEqual(dateformat : String, firstDate: String, secondDate : String): Boolean{
            var isDateGreaterOrEqual: Boolean = false
            try {
                val sdf = SimpleDateFormat(dateformat)
                val date1: Date = sdf.parse(firstDate)
                val date2: Date = sdf.parse(secondDate)
                if (date1.equals(date2) || date2.after(date1)) {
                    isDateGreaterOrEqual = true
                }
            }
            catch (ex : Exception){
                ex.toString()
            }

            return isDateGreaterOrEqual
        }

        /**
         * Strict comparison: equal dates give false.
         */
        public fun checkDateIsGreater(dateformat : String, firstDate: String, secondDate : String): Boolean{
            var isDateGreater: Boolean = false
            try {
                val sdf = SimpleDateFormat(dateformat)
                val date1: Date = sdf.parse(firstDate)
                val date2: Date = sdf.parse(secondDate)
                if (date2.after(date1)) {
                    isDateGreater = true
                }
            }
            catch (ex : Exception){
                ex.toString()
            }

            return isDateGreater
        }

        /**
         * Compares the parsed instants to the millisecond, so two strings written differently are
         * equal if they parse to the same moment.
         */
        public fun checkDateIsEqual(dateformat : String, firstDate: String, secondDate : String): Boolean{
            var isDateEqual: Boolean = false
            try {
                val sdf = SimpleDateFormat(dateformat)
                val date1: Date = sdf.parse(firstDate)
                val date2: Date = sdf.parse(secondDate)
                if (date1.equals(date2)) {
                    isDateEqual = true
                }
            }
            catch (ex : Exception){
                ex.toString()
            }

            return isDateEqual
        }

        /**
         * True only when secondTime is strictly later. Times parsed without date fields land on
         * the same base day, so the comparison does not wrap at midnight: 23:00 then 01:00 gives
         * false.
         */
        public fun checkTimeIsGreater(timeformat : String, firstTime: String, secondTime : String): Boolean{
            var isLessTime: Boolean = false
            try {
                val sdf = SimpleDateFormat(timeformat)

                val time1 = sdf.parse(firstTime)
                val time2 = sdf.parse(secondTime)

                if(time2.after(time1))
                {
                    isLessTime = true
                }


            }
            catch (ex : Exception){
                ex.toString()
            }

            return isLessTime
        }

        /**
         * The round trip through the pattern drops any fields the pattern lacks. Setting
         * DAY_OF_WEEK to the locale's first day then moves back within the same week; with Monday
         * first, a Thursday goes back three days. Only ParseException is caught, so an invalid
         * pattern throws.
         */
        public fun getFirstDayOfWeek(dateFormat : String): String{
            try {
                val sdf: SimpleDateFormat = SimpleDateFormat(dateFormat)
                val d: Date = sdf.parse(getCurrentDateByFormat(dateFormat))
                val c: Calendar = Calendar.getInstance()
                c.time = d
                c.set(Calendar.DAY_OF_WEEK, c.firstDayOfWeek)
                val date = c.time.toLocaleString()

                // The round trip through toLocaleString needs LOCALE_STRING_FORMAT to match that
                // string, or an empty string comes back.
                return  convertOneToOtherFormat(date, Constants.LOCALE_STRING_FORMAT, dateFormat)
            }
            catch (ex: ParseException) {
                println("Error")
            }
            return ""
        }

        /**
         * Calendar.add rolls over months and years, so the first day of a month gives the last day
         * of the previous one.
         */
        public fun getYesterdayDate(dateFormat : String): String{
            try {
                val calendar: Calendar = Calendar.getInstance()
                calendar.add(Calendar.DATE, -1)
                val dateFormat: SimpleDateFormat = SimpleDateFormat(dateFormat)
                return dateFormat.format(calendar.time)
            }
            catch (ex : Exception){
                ex.toString()
            }
            return ""
        }

        /**
         * Timestamp.toString renders the present moment in the default zone, with fractional
         * seconds.
         */
        public fun getCurrentDateTimeStamp(): String {

            try {
                return Timestamp(System.currentTimeMillis()).toString()
            }
            catch (ex : Exception){
                ex.toString()
            }
            return ""
        }

        /**
         * For example, 90 gives 90000; an overflowing value saturates at Long.MAX_VALUE or
         * Long.MIN_VALUE.
         */
        public fun convertSecondsToMillis(seconds: Long): Long {
            return TimeUnit.SECONDS.toMillis(seconds)
        }

        /**
         * An unknown id makes TimeZone.getTimeZone return GMT, which then becomes the default for
         * every later formatter in this process.
         */
        public fun setTimeZone(string: String) {
            TimeZone.setDefault(TimeZone.getTimeZone(string));
        }



        // The city name is used as a time zone id, and the date is given in that zone.
        public fun getDateByCityName(cityName: String): String {

            // Locale.US keeps month abbreviations in English whatever the device locale is; an
            // unknown zone id falls back to GMT.
            val cityFormat = SimpleDateFormat("d MMM yyyy HH:mm:ss", Locale.US)
            cityFormat.timeZone = TimeZone.getTimeZone(cityName)
            val timeString = cityFormat.format(Calendar.getInstance().time)
            // Keeps the first 11 characters. A two-digit day fills them with the full date; a
            // one-digit day gives the date plus a trailing space.
            return timeString.substring(0, 11)
        }
    }

}

/*
 * Checks the five-day tab. The day pager should have one page for each date after the first in the
 * forecast. Picking a day should fill the three-hour pager, its indicator and the heading label
 * with that day's entries only. The test rebuilds the expected dates from the current clock, so it
 * relies on the forecast served under the Host.Stubs rule. That forecast must start at the last
 * 3-hour mark in UTC and hold 40 entries.
 */
package com.elrenia.weatheralerts.fragments

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.elrenia.weatheralerts.Constants
import com.elrenia.weatheralerts.Host
import com.elrenia.weatheralerts.R
import com.elrenia.weatheralerts.activities.MainActivity
import com.rd.PageIndicatorView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class FragmentFiveDaysTest {
    @get:Rule
    val stubs = Host.Stubs("Paris")

    @Test
    fun showsOnePagePerFollowingDayAndThatDaysThreeHourEntries() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val view = Host.tab(activity, FragmentFiveDays::class.java).requireView()
        val dayPager = view.findViewById<ViewPager>(R.id.vpDayForcastViewPager)
        val hourPager = view.findViewById<ViewPager>(R.id.vpDayThreeHoursForcastViewPager)
        val label = view.findViewById<TextView>(R.id.tvThreeHourForcast)
        // The forecast arrives asynchronously, so no count is read until the day pager's adapter
        // has pages.
        Host.waitFor("the forecast") { dayPager.adapter!!.count > 0 }

        // The stub's forecast: 40 entries three hours apart from the last 3-hour mark, dated in UTC.
        val utcDate = SimpleDateFormat(Constants.DATE_FORMAT_OLD, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // Integer division rounds the clock down to a multiple of 10,800,000 ms, which is three
        // hours; for example, 10:40 UTC becomes 09:00 UTC.
        val first = System.currentTimeMillis() / 10800000 * 10800000
        val dates = (0 until 40).map { utcDate.format(first + it * 10800000L) }
        // The first date is dropped because the pager starts at the day after the first entry.
        // With a first entry at 21:00, the 40 entries cover six dates: one, then four full days of
        // eight, then seven. That leaves five expected pages.
        val days = dates.distinct().drop(1)

        assertEquals(days.size, dayPager.adapter!!.count)
        assertEquals(days.size, view.findViewById<PageIndicatorView>(R.id.pagerIndicatorView).count)
        for (page in 0..1) {
            dayPager.currentItem = page
            Host.waitFor("page $page") { true }
            val shown = SimpleDateFormat(Constants.DATE_FORMAT_OLD).parse(days[page])!!
            // The expected three-hour count is the number of entries on that date; with a first
            // entry at 21:00, page 0 holds 8.
            assertEquals(dates.count { it == days[page] }, hourPager.adapter!!.count)
            assertEquals(hourPager.adapter!!.count, view.findViewById<PageIndicatorView>(R.id.pagerIndicatorViewHours).count)
            // Every three-hour page shown belongs to the selected day, none left from the last one.
            assertEquals(
                setOf(SimpleDateFormat(Constants.DATE_FORMAT_NEW).format(shown)),
                (0 until hourPager.childCount).map { hourPager.getChildAt(it).findViewById<TextView>(R.id.tvDate).text.toString() }.toSet()
            )
            assertEquals(
                "3 hours forcast for " + SimpleDateFormat(Constants.DATE_FORMAT_NEW).format(shown) + ", " +
                        SimpleDateFormat("EEEE").format(shown),
                label.text.toString()
            )
        }

        // A day page shows its maximum and its minimum, three degrees apart in the stub's data.
        val temp = Regex("Max:(-?\\d+)℃~Min:(-?\\d+)℃").find(dayPager.getChildAt(0).findViewById<TextView>(R.id.tvTemp).text)!!
        // Only the order of the two values is checked, not the numbers themselves.
        assertTrue(temp.groupValues[1].toInt() > temp.groupValues[2].toInt())
    }
}

/*
 * Supplies the five main-screen tabs to a ViewPager, pairing each position with a newly created
 * fragment and a title.
 */
package com.elrenia.weatheralerts.adapters.pageradapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.elrenia.weatheralerts.fragments.FragmentFiveDays
import com.elrenia.weatheralerts.fragments.FragmentMap
import com.elrenia.weatheralerts.fragments.FragmentNews
import com.elrenia.weatheralerts.fragments.FragmentNow
import com.elrenia.weatheralerts.fragments.FragmentSearchWeather

class MainScreenPagerAdapter(fm:FragmentManager) : FragmentStatePagerAdapter(fm) {
    /**
     * Only positions 0 to 4 set a fragment; any other position leaves it null and the assertion
     * below throws, which a getCount of 5 prevents.
     */
    override fun getItem(position: Int): Fragment {
        var fragment: Fragment? = null
        when (position) {
            0 -> {
                fragment = FragmentNow.newInstance()
            }
            1 -> {
                fragment = FragmentFiveDays.newInstance(false, null)
            }
            2 -> {
                fragment = FragmentSearchWeather.newInstance()
            }
            3 -> {
                fragment = FragmentNews.newInstance()
            }
            4 -> {
                fragment = FragmentMap.newInstance()
            }
        }
        return fragment!!
    }

    /**
     * Titles follow the same position order as getItem; a position out of range gets an empty
     * title.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        when (position) {
            0 -> return "NOW"
            1 -> return "5 DAYS"
            2 -> return "SEARCH"
            3 -> return "NEWS"
            4 -> return "Map"
        }
        return ""
    }

    override fun getCount(): Int {
        return 5
    }
}

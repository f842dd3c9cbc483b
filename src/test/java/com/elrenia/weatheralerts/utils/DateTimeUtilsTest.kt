package com.elrenia.weatheralerts.utils

import com.elrenia.weatheralerts.Constants
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DateTimeUtilsTest {
    @Test
    fun convertsTheApisDateAndTimeToTheShownFormats() {
        assertEquals("17 Dec 2026", DateTimeUtils.convertOneToOtherFormat("2026-12-17", Constants.DATE_FORMAT_OLD, Constants.DATE_FORMAT_NEW))
        assertEquals("09:00 PM", DateTimeUtils.convertOneToOtherFormat("21:00:00", Constants.TIME_FORMAT_OLD, Constants.TIME_FORMAT_NEW))
        assertEquals("Thursday", DateTimeUtils.getDayNameByDate(Constants.DATE_FORMAT_NEW, "17 Dec 2026"))
    }

    @Test
    fun givesEmptyTextForADateThatDoesNotMatchItsFormat() {
        assertEquals("", DateTimeUtils.convertOneToOtherFormat(Constants.DATE_FORMAT_OLD, Constants.DATE_FORMAT_OLD, Constants.DATE_FORMAT_NEW))
        assertEquals("", DateTimeUtils.getDayNameByDate(Constants.DATE_FORMAT_OLD, ""))
    }
}

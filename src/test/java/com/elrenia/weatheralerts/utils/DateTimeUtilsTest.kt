/*
 * Checks DateTimeUtils' conversions between the API's date and time formats and the shown ones,
 * and that input which doesn't parse gives empty text. It also checks whole-day differences across
 * a daylight-saving jump and today's date in a named zone. Tests that change the JVM default zone
 * restore it in finally, or later tests would run in that zone.
 */
package com.elrenia.weatheralerts.utils

import com.elrenia.weatheralerts.Constants
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Date
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class DateTimeUtilsTest {
    @Test
    fun convertsTheApisDateAndTimeToTheShownFormats() {
        assertEquals("17 Dec 2026", DateTimeUtils.convertOneToOtherFormat("2026-12-17", Constants.DATE_FORMAT_OLD, Constants.DATE_FORMAT_NEW))
        // The 24-hour "21:00:00" becomes the 12-hour "09:00 PM".
        assertEquals("09:00 PM", DateTimeUtils.convertOneToOtherFormat("21:00:00", Constants.TIME_FORMAT_OLD, Constants.TIME_FORMAT_NEW))
        assertEquals("Thursday", DateTimeUtils.getDayNameByDate(Constants.DATE_FORMAT_NEW, "17 Dec 2026"))
    }

    @Test
    fun givesEmptyTextForADateThatDoesNotMatchItsFormat() {
        // The date format's own pattern text is passed as the date, which doesn't match that
        // pattern, so the result is empty.
        assertEquals("", DateTimeUtils.convertOneToOtherFormat(Constants.DATE_FORMAT_OLD, Constants.DATE_FORMAT_OLD, Constants.DATE_FORMAT_NEW))
        assertEquals("", DateTimeUtils.getDayNameByDate(Constants.DATE_FORMAT_OLD, ""))
    }

    @Test
    fun countsCalendarDaysAcrossASpringForward() {
        val zone = TimeZone.getDefault()
        // With New York as default, the span between today and the chosen day holds the
        // daylight-saving jump.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            // A day on the far side of the nearest spring-forward, with no other change between.
            val rules = ZoneId.of("America/New_York").rules
            val next = rules.nextTransition(Instant.now())
            // If the next transition is a spring-forward gap, the day after it is taken; otherwise
            // the last transition was the spring-forward and the day before it is taken. For
            // example, in January the next transition is the March gap, so the day after it is
            // used.
            val other = if (next.isGap) next.dateTimeAfter.toLocalDate().plusDays(1)
            else rules.previousTransition(Instant.now()).dateTimeBefore.toLocalDate().minusDays(1)
            // The absolute value is used because the chosen day may fall before or after today.
            // The 23-hour day must still count as one whole calendar day.
            val days = Math.abs(ChronoUnit.DAYS.between(LocalDate.now(), other))
            assertEquals(days.toString(), DateTimeUtils.getDatesDifferene(other.format(DateTimeFormatter.ofPattern("MM/dd/yyyy")), "MM/dd/yyyy"))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun givesTodaysDateInTheCitysZoneAndKeepsTheDefaultZone() {
        val zone = TimeZone.getDefault()
        // At any hour one of these two zones is on another day than GMT.
        for (id in listOf("Pacific/Kiritimati", "Pacific/Pago_Pago")) {
            val today = SimpleDateFormat("d MMM yyyy", Locale.US).apply { timeZone = TimeZone.getTimeZone(id) }.format(Date())
            // trim lets the result carry surrounding spaces.
            assertEquals(today, DateTimeUtils.getDateByCityName(id).trim())
        }
        // getDateByCityName must leave the JVM default zone as it found it.
        assertEquals(zone, TimeZone.getDefault())
    }
}

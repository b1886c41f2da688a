/*
 * Date helpers that snap start times down to 5-second steps, cap stop times at now, format
 * durations and dates, and pick a relative label for a day. The label can be today, yesterday,
 * weekday, date or date with year, and all of it uses the device's default time zone and locale.
 */
package com.zalvono.svslib.core.util

import android.text.format.DateUtils
import com.zalvono.svslib.core.R
import com.zalvono.svslib.core.model.SVSManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.min

object SVSDateUtils {

	fun alignStartDate(startDate: Date) = Date(alignStartTime(startDate.time))
	/**
	 * Integer division floors to a multiple of 5000 ms, e.g. 12,345 gives 10,000.
	 */
	fun alignStartTime(timeMs: Long) = timeMs / 5000L * 5000L

    fun cropToCurrentDate(stopDate: Date) = Date(cropToCurrentTime(stopDate.time))

    /**
     * Future times become the current time; past times pass through unchanged.
     */
    fun cropToCurrentTime(timeMs: Long) = min(timeMs, System.currentTimeMillis())


	// ********************************************************************
	// Convert milliseconds to reading friendly string
	// e.g. 00:24, 01:00:20
	// **********************************************************************
	fun convertMilliSecToDurationStr(totalMilliSec: Long): String {
		// Hours are not wrapped at 24, e.g. 90,061,000 ms gives 25:01:01, while 84,000 ms gives
		// 01:24.
		val hour = totalMilliSec / DateUtils.HOUR_IN_MILLIS
		val minutes = totalMilliSec % DateUtils.HOUR_IN_MILLIS / DateUtils.MINUTE_IN_MILLIS
		val seconds = totalMilliSec % DateUtils.MINUTE_IN_MILLIS / DateUtils.SECOND_IN_MILLIS

		return if (0L == hour) {
			String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
		} else {
			String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minutes, seconds)
		}
	}

	fun isSameDay(date1: Date, date2: Date): Boolean {
		// SimpleDateFormat("yyyyddMM") and compare string is another way to do sameDate
		val cal1 = Calendar.getInstance()
		val cal2 = Calendar.getInstance()
		cal1.time = date1
		cal2.time = date2

		return isSameDay(cal1, cal2)
	}

	/**
	 * A null on either side gives false; only day of month, month and year are compared, so the
	 * time of day is ignored.
	 */
	fun isSameDay(c1: Calendar?, c2: Calendar?): Boolean {
		return if (c1 != null && c2 != null) {
			// 2001.07.04 04:05:06 Eastern Daylight Time
			// and
			// 2001.07.04 00:00:00 EDT
			(c1[Calendar.DATE] == c2[Calendar.DATE]
					&& c1[Calendar.MONTH] == c2[Calendar.MONTH]
					&& c1[Calendar.YEAR] == c2[Calendar.YEAR])
		} else {
			false
		}
	}

    fun timestampToDateFmtString(timestampMs: Long, fmt: String) = dateToDateFmtString(Date(timestampMs), fmt)

	fun dateToDateFmtString(date: Date, fmt: String): String = SimpleDateFormat(fmt, Locale.getDefault()).format(date)

	// ******************************************
	// Get date string to display
	// ******************************************
	fun getDateText(date: Date): String = when {
		// The branches are checked in order, so each one only sees dates the earlier ones
		// rejected.
		DateUtils.isToday(date.time) -> SVSStringUtils.getString(R.string.today)
		isYesterday(date) -> SVSStringUtils.getString(R.string.yesterday)
		isInAWeek(date) -> getFormatDate(date, DateUtils.FORMAT_SHOW_WEEKDAY)
		isInAYear(date) -> getFormatDate(date, DateUtils.FORMAT_SHOW_DATE)
		else -> getFormatDate(date, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_ABBREV_MONTH)
	}

	fun getDateTextWithTime(date: Date): String = getDateText(date) + " " + dateToDateFmtString(date, "HH:mm:ss")

	/**
	 * Adding one day lands on today exactly when the date falls on yesterday.
	 */
	private fun isYesterday(date: Date): Boolean = DateUtils.isToday(date.time + DateUtils.DAY_IN_MILLIS)

	private fun isInAWeek(date: Date): Boolean {
		val currentCalendar = Calendar.getInstance()
		val recordCalendar = Calendar.getInstance()
		recordCalendar.time = date

		// Needs the same year and month and a day gap under 7, e.g. the 10th against the 4th
		// passes (6) but the 3rd does not; days in an earlier month never pass.
		return (
				currentCalendar[Calendar.YEAR] == recordCalendar[Calendar.YEAR] &&
						currentCalendar[Calendar.MONTH] == recordCalendar[Calendar.MONTH] &&
						currentCalendar[Calendar.DATE] - recordCalendar[Calendar.DATE] < 7
				)
	}

	private fun isInAYear(date: Date): Boolean {
		val currentCalendar = Calendar.getInstance()
		val recordCalendar = Calendar.getInstance()
		recordCalendar.time = date

		return (currentCalendar[Calendar.YEAR] == recordCalendar[Calendar.YEAR])
	}

	private fun getFormatDate(date: Date, flags: Int): String = DateUtils.formatDateTime(SVSManager.context, date.time, flags)
}

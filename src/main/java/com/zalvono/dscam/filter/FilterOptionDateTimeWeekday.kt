/*
 * Shows a filter row with three entries for a date range, a time-of-day range and a set of
 * weekdays, all held in one DateTimeWeekParam in mData. Tapping an entry opens a picker activity,
 * passing it the current values and a request code of its own. The picker's result comes back
 * through parse, which copies the current values and replaces only the fields that belong to that
 * request code. updateOptionValue then renders each entry's second line as "Any" or a formatted
 * value, and isTheSameRequestCode tells the caller which result codes this row handles.
 */
package com.zalvono.dscam.filter

import android.app.Activity
import android.content.Intent
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.DateTimePeriodPickerActivity
import com.zalvono.dscam.activities.WeekdayPickerActivity
import com.zalvono.dscam.databinding.ItemFilterDateTimeWeekdayBinding
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSDateUtils
import com.zalvono.svslib.core.util.str
import java.util.Calendar
import java.util.Date

class FilterOptionDateTimeWeekday(activity: Activity, code: FilterOptionBase.optionRequestCode) :
    FilterOptionBase<FilterOptionDateTimeWeekday.DateTimeWeekParam>(activity, code) {
    /**
     * init reads this right away, so the first child view must already exist once the base
     * constructor has finished.
     */
    private val binding by lazy { ItemFilterDateTimeWeekdayBinding.bind(getChildAt(0)) }

    init {
        with(binding) {
            dateFilter.textFirstLine.setText(R.string.str_date)
            timeFilter.textFirstLine.setText(R.string.event_filter_time)
            weekdayFilter.textFirstLine.setText(R.string.filter_week)
        }
    }

    override fun addClickListener() {
        with(ItemFilterDateTimeWeekdayBinding.bind(getChildAt(0))) {
            dateFilter.root.setOnClickListener {
                // If mData is still null, the tap does nothing and no picker opens.
                mData?.apply {
                    val intent = Intent(mFilterActivity, DateTimePeriodPickerActivity::class.java)
                    // The date page is given the any-flag and both range ends as millisecond
                    // timestamps, and it returns its result under these same keys.
                    intent.putExtra(DateTimePeriodPickerActivity.DATE_TIME_PERIOD_ANY, isDateAny)
                    intent.putExtra(
                        DateTimePeriodPickerActivity.DATE_TIME_WHICH_PAGE,
                        DateTimePeriodPickerActivity.Page.DATE.ordinal
                    )
                    intent.putExtra(DateTimePeriodPickerActivity.DATE_TIME_PERIOD_FROM, dateFrom)
                    intent.putExtra(DateTimePeriodPickerActivity.DATE_TIME_PERIOD_TO, dateTo)
                    // The REQ_DATE ordinal is what lets parse know that the returned FROM/TO/ANY
                    // extras belong to the date fields.
                    SynoUtils.startActivityForResultWithFlag(
                        TAG,
                        mFilterActivity,
                        intent,
                        FilterOptionBase.optionRequestCode.REQ_DATE.ordinal
                    )
                }
            }


            // This reuses the date picker's FROM/TO/ANY keys but opens the TIME page, so only the
            // request code tells the two results apart in parse.
            timeFilter.root.setOnClickListener {
                mData?.apply {
                    val intent = Intent(mFilterActivity, DateTimePeriodPickerActivity::class.java)
                    intent.putExtra(DateTimePeriodPickerActivity.DATE_TIME_PERIOD_ANY, isTimeAny)
                    intent.putExtra(
                        DateTimePeriodPickerActivity.DATE_TIME_WHICH_PAGE,
                        DateTimePeriodPickerActivity.Page.TIME.ordinal
                    )
                    intent.putExtra(DateTimePeriodPickerActivity.DATE_TIME_PERIOD_FROM, hourFrom)
                    intent.putExtra(DateTimePeriodPickerActivity.DATE_TIME_PERIOD_TO, hourTo)
                    SynoUtils.startActivityForResultWithFlag(
                        TAG,
                        mFilterActivity,
                        intent,
                        FilterOptionBase.optionRequestCode.REQ_TIME.ordinal
                    )
                }
            }

            weekdayFilter.root.setOnClickListener {
                mData?.apply {
                    val intent = Intent(mFilterActivity, WeekdayPickerActivity::class.java)
                    // Each list entry is an index into WeekdayPickerActivity.Weekdays.values(),
                    // and an empty list means any day.
                    intent.putExtra(WeekdayPickerActivity.WEEKDAY_CHECKED, weekdayChecked)

                    SynoUtils.startActivityForResultWithFlag(
                        TAG,
                        mFilterActivity,
                        intent,
                        FilterOptionBase.optionRequestCode.REQ_WEEKDAY.ordinal
                    )
                }
            }
        }
    }

    /**
     * Both ends are formatted with the same pattern and joined by sep, so "HH:mm" and " ~ " give a
     * result like "08:00 ~ 17:30".
     */
    private fun createTimePeriodFmtString(
        timestampFrom: Long,
        timestampTo: Long,
        fmt: String,
        sep: String
    ): String {
        return SVSDateUtils.timestampToDateFmtString(
            timestampFrom,
            fmt
        ) + sep + SVSDateUtils.timestampToDateFmtString(timestampTo, fmt)
    }

    override fun updateOptionValue() {
        mData?.apply {
            // When a range is shown, the date line uses only the day part of dateFrom/dateTo and
            // the time line below uses only hours and minutes of hourFrom/hourTo.
            binding.dateFilter.textSecondLine.text =
                if (isDateAny) R.string.str_any.str(context) else createTimePeriodFmtString(
                    dateFrom,
                    dateTo,
                    "yyyy/MM/dd",
                    " - "
                )
            binding.timeFilter.textSecondLine.text =
                if (isTimeAny) R.string.str_any.str(context) else createTimePeriodFmtString(
                    hourFrom,
                    hourTo,
                    "HH:mm",
                    " ~ "
                )
            // Names appear in list order, so [0, 2] shows the first and third Weekdays entries
            // joined by ", ", and every index must be below Weekdays.values().size.
            binding.weekdayFilter.textSecondLine.text =
                if (weekdayChecked.isEmpty()) R.string.str_any.str(context) else weekdayChecked.joinToString(
                    ", "
                ) { n -> WeekdayPickerActivity.Weekdays.values()[n].stringId.str(context) }

        }
    }

    override fun getLayoutId() = R.layout.item_filter_date_time_weekday

    /**
     * Returns true for the row's own code and for each of the three picker codes, so every picker
     * result is routed back here.
     */
    override fun isTheSameRequestCode(code: Int): Boolean {
        return super.isTheSameRequestCode(code)
                || FilterOptionBase.optionRequestCode.REQ_DATE.ordinal == code
                || FilterOptionBase.optionRequestCode.REQ_TIME.ordinal == code
                || FilterOptionBase.optionRequestCode.REQ_WEEKDAY.ordinal == code
    }

    /**
     * A field takes its value from data only when code matches that field's picker and data is
     * non-null, and otherwise it keeps its current value; a REQ_TIME result, for example, changes
     * hourFrom, hourTo and isTimeAny and copies everything else.
     */
    override fun parse(data: Intent?, code: Int): DateTimeWeekParam {
        mData?.apply {
            val newDateFromTimestamp =
                if (FilterOptionBase.optionRequestCode.REQ_DATE.ordinal != code || data == null) dateFrom else data.getLongExtra(
                    DateTimePeriodPickerActivity.DATE_TIME_PERIOD_FROM,
                    dateFrom
                )
            val newDateToTimestamp =
                if (FilterOptionBase.optionRequestCode.REQ_DATE.ordinal != code || data == null) dateTo else data.getLongExtra(
                    DateTimePeriodPickerActivity.DATE_TIME_PERIOD_TO,
                    dateTo
                )
            val newHourFromTimestamp =
                if (FilterOptionBase.optionRequestCode.REQ_TIME.ordinal != code || data == null) hourFrom else data.getLongExtra(
                    DateTimePeriodPickerActivity.DATE_TIME_PERIOD_FROM, hourFrom
                )
            val newHourToTimestamp =
                if (FilterOptionBase.optionRequestCode.REQ_TIME.ordinal != code || data == null) hourTo else data.getLongExtra(
                    DateTimePeriodPickerActivity.DATE_TIME_PERIOD_TO, hourTo
                )
            // A missing any-flag extra reads as false, unlike the long extras above, which fall
            // back to the current value.
            val newIsDateAny =
                if (FilterOptionBase.optionRequestCode.REQ_DATE.ordinal != code || data == null) isDateAny else data.getBooleanExtra(
                    DateTimePeriodPickerActivity.DATE_TIME_PERIOD_ANY,
                    false
                )
            val newIsTimeAny =
                if (FilterOptionBase.optionRequestCode.REQ_TIME.ordinal != code || data == null) isTimeAny else data.getBooleanExtra(
                    DateTimePeriodPickerActivity.DATE_TIME_PERIOD_ANY,
                    false
                )
            // The weekday picker returns the list as a Serializable extra under the same key it
            // was sent with.
            val newWeekdayChecked =
                if (FilterOptionBase.optionRequestCode.REQ_WEEKDAY.ordinal != code || data == null) weekdayChecked else data.getSerializableExtra(
                    WeekdayPickerActivity.WEEKDAY_CHECKED
                ) as ArrayList<Int>
            return DateTimeWeekParam(
                newDateFromTimestamp,
                newDateToTimestamp,
                newHourFromTimestamp,
                newHourToTimestamp,
                newIsDateAny,
                newIsTimeAny,
                newWeekdayChecked
            )
        }
        // This is reached only when mData is null, and the default it returns, with both any-flags
        // true and no weekdays, puts no restriction in place.
        LogUtility.e(javaClass.simpleName, "You have to call setData before updating values")
        return DateTimeWeekParam(0, 0, 0, 0, true, true, ArrayList())
    }

    companion object {
        private const val TAG = "FilterOptionDateTimeWeekday"
    }

    /**
     * All four timestamps are epoch milliseconds, and the any-flags decide whether the matching
     * range is used or shown at all.
     */
    class DateTimeWeekParam(
        dateFromTimestamp: Long,
        dateToTimestamp: Long,
        hourFromTimestamp: Long,
        hourToTimestamp: Long,
        val isDateAny: Boolean,
        val isTimeAny: Boolean,
        val weekdayChecked: ArrayList<Int>
    ) {
        /**
         * A null Date falls back to the current time, a null hourFrom to today at 00:00, a null
         * hourTo to today at 00:15, and a null weekday list to an empty one. HOUR_OF_DAY is set
         * last, so it decides the hour, and the milliseconds that are left are removed by
         * alignToSecond.
         */
        constructor(
            dateFrom: Date?,
            dateTo: Date?,
            hourFrom: Date?,
            hourTo: Date?,
            isDateAny: Boolean,
            isTimeAny: Boolean,
            weekdayChecked: ArrayList<Int>?
        ) : this(
            dateFrom?.time ?: Calendar.getInstance().timeInMillis,
            dateTo?.time ?: Calendar.getInstance().timeInMillis,
            hourFrom?.time ?: Calendar.getInstance().apply {
                set(Calendar.SECOND, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.HOUR, 0)
                set(Calendar.HOUR_OF_DAY, 0)
            }.timeInMillis,
            hourTo?.time ?: Calendar.getInstance().apply {
                set(Calendar.SECOND, 0)
                set(Calendar.MINUTE, 15)
                set(Calendar.HOUR, 0)
                set(Calendar.HOUR_OF_DAY, 0)
            }.timeInMillis,
            isDateAny,
            isTimeAny,
            weekdayChecked ?: ArrayList()
        )

        /**
         * Only these initial values are truncated to whole seconds, so later assignments are
         * stored as given. Because % keeps the sign, a negative value such as -1500 becomes -1000.
         */
        var dateFrom = alignToSecond(dateFromTimestamp)
        var dateTo = alignToSecond(dateToTimestamp)
        var hourFrom = alignToSecond(hourFromTimestamp)
        var hourTo = alignToSecond(hourToTimestamp)

        /** Drops the milliseconds, so 12:00:05.750 becomes 12:00:05.000. */
        private fun alignToSecond(timestamp: Long): Long = timestamp - timestamp % 1000
    }
}

/*
 * Lets the user pick a start and an end date and time on a preference screen, holding each end in
 * its own Calendar. Tapping one of four entries opens a date or time dialog seeded from the
 * matching calendar. The dialog's callback writes the chosen fields and runs onDateTimeChanged,
 * which pulls both ends back to no later than now, keeps the span between the subclass's min and
 * max by moving the other end, refreshes the summaries and notifies listeners. setStartTime and
 * setStopTime run the same path but send no correction callbacks.
 */
package com.zalvono.dscam.fragments

import android.app.DatePickerDialog
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.ikovac.timepickerwithseconds.MyTimePickerDialog
import com.zalvono.dscam.R
import com.zalvono.dscam.timeline.TimelineRangeTimeChangedListener
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSDateUtils
import java.util.Calendar

abstract class FromToTimePickerFragment : PreferenceFragmentCompat(), TagName {

    /**
     * Upper bound on toTimeMs - fromTimeMs, enforced with coerceIn in dateTimeCorrection, which
     * throws if this is smaller than minTimePeriodMs.
     */
    protected abstract val maxTimePeriodMs: Long
    /**
     * Lower bound on the span. The start is also kept at least this far before the current time
     * when the start is edited.
     */
    protected abstract val minTimePeriodMs: Long

    private var timePickerDialog: AlertDialog? = null
    /**
     * Both calendars start at the moment of first access in the default time zone and hold the
     * whole selection state. The getters, dialogs and summaries all read them.
     */
    private val calendarFromTime: Calendar by lazy { Calendar.getInstance() }
    private val calendarToTime: Calendar by lazy { Calendar.getInstance() }
    /**
     * Filled only through the add methods below, which skip null and any listener already present
     * by equals, so each listener is called once per change.
     */
    private val selectTimeChangedListeners: ArrayList<TimelineRangeTimeChangedListener> by lazy { ArrayList() }
    private val selectTimeCorrectedListeners: ArrayList<SelectTimeCorrectedListener> by lazy { ArrayList() }

    /**
     * Set on every entry click but read only by onConfigurationChanged.
     */
    private var dialogMode = Mode.FROM

    /**
     * Lazy lookups with !! throw if the XML loaded in onCreatePreferences lacks the key, so they
     * must not be touched before that XML is added.
     */
    private val layoutFromDay: Preference by lazy { findPreference<Preference>(FROM_DATE)!! }
    private val layoutFromTime: Preference by lazy { findPreference<Preference>(FROM_TIME)!! }
    private val layoutToDay: Preference by lazy { findPreference<Preference>(TO_DATE)!! }
    private val layoutToTime: Preference by lazy { findPreference<Preference>(TO_TIME)!! }

    lateinit var intent: Intent

    enum class Mode {
        FROM, TO
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // The loaded resource must contain preferences keyed by the four companion constants.
        addPreferencesFromResource(R.xml.fragment_time_picker)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each handler records the side being edited, opens the dialog for it and returns true to
        // mark the click as handled.
        layoutFromDay.setOnPreferenceClickListener {
            dialogMode = Mode.FROM
            openDatePickerDialog(Mode.FROM)
            true
        }

        layoutFromTime.setOnPreferenceClickListener {
            dialogMode = Mode.FROM
            openTimePickerDialog(Mode.FROM)
            true
        }

        layoutToDay.setOnPreferenceClickListener {
            dialogMode = Mode.TO
            openDatePickerDialog(Mode.TO)
            true
        }

        layoutToTime.setOnPreferenceClickListener {
            dialogMode = Mode.TO
            openTimePickerDialog(Mode.TO)
            true
        }

        // Fills the four summaries from the calendars, which still show the moment of creation
        // until a start or stop time is set.
        updateDateTimeDesc()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (timePickerDialog?.isShowing == true) {
            openTimePickerDialog(dialogMode)
        }
    }

    var fromTimeMs: Long
        get() = calendarFromTime.timeInMillis
        /**
         * Private, so outside code changes the range only through setStartTime and setStopTime.
         * Writing timeInMillis recomputes every calendar field.
         */
        private set(value) {
            if (value == calendarFromTime.timeInMillis) return
            calendarFromTime.timeInMillis = value
        }

    var toTimeMs: Long
        get() = calendarToTime.timeInMillis
        private set(value) {
            if (value == calendarToTime.timeInMillis) return
            calendarToTime.timeInMillis = value
        }

    fun addSelectTimeChangedListener(listener: TimelineRangeTimeChangedListener?) {
        if (listener == null || selectTimeChangedListeners.contains(listener)) return
        selectTimeChangedListeners.add(listener)
    }

    fun addSelectTimeCorrectedListeners(listener: SelectTimeCorrectedListener?) {
        if (listener == null || selectTimeCorrectedListeners.contains(listener)) return
        selectTimeCorrectedListeners.add(listener)
    }

    /**
     * Splits the timestamp into fields in the default time zone. The date must be saved before the
     * time because saveTime reads year, month and day back from the stored calendar. Milliseconds
     * are not copied, so calendarFromTime keeps its own millisecond value.
     */
    fun setStartTime(fromTimeMs: Long, updateTimeDesc: Boolean = true) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = fromTimeMs
        saveDate(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
            Mode.FROM
        )
        saveTime(
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            calendar.get(Calendar.SECOND),
            Mode.FROM
        )

        // Corrections are still applied and change listeners still notified, but correction
        // listeners are not called.
        onDateTimeChanged(Mode.FROM, updateTimeDesc, false)
    }

    /**
     * Same steps as setStartTime applied to the end calendar, so any correction moves the start
     * instead.
     */
    fun setStopTime(toTimeMs: Long, updateTimeDesc: Boolean = true) {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = toTimeMs
        saveDate(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
            Mode.TO
        )
        saveTime(
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            calendar.get(Calendar.SECOND),
            Mode.TO
        )

        onDateTimeChanged(Mode.TO, updateTimeDesc, false)
    }

    private fun initAndShowTimePicker(
        mode: Mode,
        calendarHour: Int,
        calendarMinute: Int,
        calendarSecond: Int
    ) {
        // The final true asks for a 24-hour picker. On confirm, the new time replaces only the
        // hour, minute and second of the chosen side before the full change path runs with
        // notifications.
        MyTimePickerDialog(
            activity, MyTimePickerDialog.OnTimeSetListener { _, hour, minute, second ->
                //save time
                saveTime(hour, minute, second, mode)
                //change time
                onDateTimeChanged(mode)
            },
            calendarHour, calendarMinute, calendarSecond, true
        ).show()
    }

    private fun initAndShowDatePicker(
        mode: Mode,
        calendarYear: Int,
        calendarMonth: Int,
        calendarDate: Int
    ) {
        // On confirm, the new date replaces only the date fields of the chosen side and keeps its
        // time of day.
        DatePickerDialog(
            requireActivity(),
            { _, year, month, day ->
                //save date
                saveDate(year, month, day, mode)
                //change date
                onDateTimeChanged(mode)
            },
            calendarYear, calendarMonth, calendarDate
        ).apply {
            val datePicker = datePicker
            //Not allow select future
            val current = Calendar.getInstance()
            // Caps the picker at the moment the dialog opens, so no future day can be chosen.
            // Today with a later time of day is still caught by dateTimeCorrection.
            datePicker.maxDate = current.timeInMillis
        }.show()
    }

    /**
     * Correction runs first, so both the summaries and the change listeners see the corrected
     * values.
     */
    private fun onDateTimeChanged(mode: Mode, updateTimeDesc: Boolean = true, notifyCorrection: Boolean = true) {
        val fromTimeMs = fromTimeMs
        val toTimeMs = toTimeMs
        // Correction callbacks fire only if the start was not after the end before correcting.
        // Example: from 12:00 and to 11:00 are still corrected, but silently.
        dateTimeCorrection(mode, notifyCorrection && fromTimeMs <= toTimeMs)
        if (updateTimeDesc) updateDateTimeDesc()
        notifyTimeChanged()
    }

    private fun saveTime(hourOfDay: Int, minutes: Int, seconds: Int, mode: Mode) {
        when (mode) {
            // The six-argument set rewrites hour, minute and second and keeps the date. It leaves
            // MILLISECOND untouched.
            Mode.FROM -> calendarFromTime.set(
                calendarFromTime.get(Calendar.YEAR),
                calendarFromTime.get(Calendar.MONTH),
                calendarFromTime.get(Calendar.DAY_OF_MONTH),
                hourOfDay,
                minutes,
                seconds
            )
            Mode.TO -> calendarToTime.set(
                calendarToTime.get(Calendar.YEAR),
                calendarToTime.get(Calendar.MONTH),
                calendarToTime.get(Calendar.DAY_OF_MONTH),
                hourOfDay,
                minutes,
                seconds
            )
        }
    }

    private fun saveDate(year: Int, month: Int, day: Int, mode: Mode) {
        when (mode) {
            // The month is zero-based, as both Calendar and DatePickerDialog supply it. The time
            // of day is kept.
            Mode.FROM -> calendarFromTime.set(year, month, day)
            Mode.TO -> calendarToTime.set(year, month, day)
        }
    }

    private fun updateDateTimeDesc() {
        layoutFromDay.summary = SVSDateUtils.dateToDateFmtString(
            calendarFromTime.time,
            "EEE, MMM d, yyyy"
        )
        layoutFromTime.summary =
            SVSDateUtils.timestampToDateFmtString(
                calendarFromTime.timeInMillis,
                "HH:mm:ss"
            )
        layoutToDay.summary = SVSDateUtils.dateToDateFmtString(
            calendarToTime.time,
            "EEE, MMM d, yyyy"
        )
        layoutToTime.summary = SVSDateUtils.timestampToDateFmtString(
            calendarToTime.timeInMillis,
            "HH:mm:ss"
        )
    }

    /**
     * Steps run in a fixed order. Example with min 60,000, max 3,600,000 and now N, editing the
     * start to N - 30,000: the start moves to N - 60,000, then the end is coerced into [N, N +
     * 3,540,000].
     */
    private fun dateTimeCorrection(mode: Mode, notifyCorrection: Boolean) {
        //get current
        val currentTimeMs = System.currentTimeMillis()
        //check timeMs are not in the future(fromTime and toTime)
        if (currentTimeMs < toTimeMs) {
            LogUtility.d(tagName, "ToTime changed from $toTimeMs to current time")
            // The callback runs before the assignment, so before is still the old value. An after
            // of -1 stands for the current time.
            if (notifyCorrection) notifyTimeCorrected(Mode.TO, toTimeMs, -1)
            toTimeMs = currentTimeMs
        }
        if (currentTimeMs < fromTimeMs) {
            LogUtility.d(tagName, "FromTime changed from $fromTimeMs to current time")
            if (notifyCorrection) notifyTimeCorrected(Mode.FROM, fromTimeMs, -1)
            fromTimeMs = currentTimeMs
        }

        //keep minTimePeriodMs <= toTime - fromTime <= maxTimePeriodMs by moving the side not changed
        when (mode) {
            Mode.FROM -> {
                // Keeps room for at least minTimePeriodMs between the start and now, so the end
                // can later be coerced without passing the current time.
                if (fromTimeMs > currentTimeMs - minTimePeriodMs) {
                    if (notifyCorrection) notifyTimeCorrected(Mode.FROM, fromTimeMs, currentTimeMs - minTimePeriodMs)
                    fromTimeMs = currentTimeMs - minTimePeriodMs
                }
                val correctToTime =
                    toTimeMs.coerceIn(fromTimeMs + minTimePeriodMs, fromTimeMs + maxTimePeriodMs)
                if (toTimeMs != correctToTime) {
                    LogUtility.d(tagName, "FromTime changed from $toTimeMs to $correctToTime")
                    if (notifyCorrection) notifyTimeCorrected(Mode.TO, toTimeMs, correctToTime)
                    toTimeMs = correctToTime
                }
            }
            Mode.TO -> {
                // When the end was edited, only the start moves. It lands between toTimeMs - max
                // and toTimeMs - min. Example: to = T with from = T - 2h and max = 1h gives from =
                // T - 1h.
                val correctFromTime =
                    fromTimeMs.coerceIn(toTimeMs - maxTimePeriodMs, toTimeMs - minTimePeriodMs)
                if (fromTimeMs != correctFromTime) {
                    LogUtility.d(tagName, "ToTime changed from $toTimeMs to $correctFromTime")
                    if (notifyCorrection) notifyTimeCorrected(Mode.FROM, fromTimeMs, correctFromTime)
                    fromTimeMs = correctFromTime
                }
            }
        }
    }

    /**
     * Sends one callback per listener, chosen by which end moved.
     */
    private fun notifyTimeCorrected(correctedMode: Mode, before: Long, after: Long) {
        when (correctedMode) {
            Mode.FROM -> selectTimeCorrectedListeners.forEach {
                it.onFromTimeCorrected(before, after)
            }
            Mode.TO -> selectTimeCorrectedListeners.forEach {
                it.onToTimeCorrected(before, after)
            }
        }
    }

    private fun notifyTimeChanged() {
        // Each listener gets both callbacks with the same pair, whichever side changed.
        selectTimeChangedListeners.forEach {
            it.onStartTimeChanged(fromTimeMs, toTimeMs)
            it.onStopTimeChanged(fromTimeMs, toTimeMs)
        }
    }

    private fun openDatePickerDialog(mode: Mode) {
        // Any exception from reading the calendar or showing the dialog is only logged, so the
        // selection stays unchanged.
        try {
            val (calendarYear, calendarMonth, calendarDate) = getCurrentDateData(mode)
            initAndShowDatePicker(mode, calendarYear, calendarMonth, calendarDate)
        } catch (exc: Exception) {
            LogUtility.e(tagName, "Open date picker dialog failed Exception", exc)
        }
    }

    private fun openTimePickerDialog(mode: Mode) {
        try {
            val (calendarHour, calendarMinute, calendarSecond) = getCurrentTimeData(mode)
            initAndShowTimePicker(
                mode,
                calendarHour,
                calendarMinute,
                calendarSecond
            )
        } catch (exc: Exception) {
            LogUtility.e(tagName, "Open time picker dialog failed Exception", exc)
        }
    }

    /**
     * Reads the current hour (0 to 23), minute and second of the chosen side to seed the time
     * dialog.
     */
    private fun getCurrentTimeData(mode: Mode): Triple<Int, Int, Int> {
        val currentCalendar = when (mode) {
            Mode.FROM -> calendarFromTime
            Mode.TO -> calendarToTime
        }

        return Triple(
            currentCalendar.get(Calendar.HOUR_OF_DAY),
            currentCalendar.get(Calendar.MINUTE),
            currentCalendar.get(Calendar.SECOND)
        )
    }

    /**
     * Reads the current year, zero-based month and day of the chosen side to seed the date dialog.
     */
    private fun getCurrentDateData(mode: Mode): Triple<Int, Int, Int> {
        val currentCalendar = when (mode) {
            Mode.FROM -> calendarFromTime
            Mode.TO -> calendarToTime
        }

        return Triple(
            currentCalendar.get(Calendar.YEAR),
            currentCalendar.get(Calendar.MONTH),
            currentCalendar.get(Calendar.DAY_OF_MONTH)
        )
    }

    companion object {
        /**
         * These keys must match those in R.xml.fragment_time_picker, or the lazy lookups throw.
         */
        const val FROM_DATE = "from_date"
        const val FROM_TIME = "from_time"
        const val TO_DATE = "to_date"
        const val TO_TIME = "to_time"
    }

    /**
     * Receives each automatic move of one end with its old and new millisecond values, where after
     * is -1 when the end was pulled back to the current time.
     */
    interface SelectTimeCorrectedListener {
        fun onFromTimeCorrected(before: Long, after: Long)
        fun onToTimeCorrected(before: Long, after: Long)
    }
}

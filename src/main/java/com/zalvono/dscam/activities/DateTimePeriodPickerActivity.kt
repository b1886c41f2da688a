/*
 * Lets the user pick a from/to range, either of dates or of times of day, or switch on "any time"
 * instead. The launching intent supplies the page, the two start values in epoch millis and the
 * any-time flag. The two values live in lazily built Calendars that the date dialog or an
 * AlertDialog holding a TimePicker edits in place. After each pick, dateTimeCorrection keeps the
 * range ordered and updateDateTimeDesc redraws it. finish() writes the values back into the same
 * intent and returns it.
 */
package com.zalvono.dscam.activities

import android.app.Activity
import android.app.DatePickerDialog
import android.content.res.Configuration
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalvono.dscam.R
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.util.Common
import com.zalvono.svslib.core.util.SVSDateUtils
import com.zalvono.svslib.core.util.SVSUtils
import java.util.Calendar

class DateTimePeriodPickerActivity : ToolbarActivity() {
    companion object {
        /**
         * Minimum from/to gap enforced by dateTimeCorrection, but only on the TIME page. The DATE
         * page uses 0.
         */
        private const val TIME_PERIOD_MIN_MILLIS = 15 * 60 * 1000L        // 15 min
        private const val TIME_PICKER_MIN_WIDTH = 1500

        /**
         * Each key except DATE_TIME_WHICH_PAGE is read from the launching intent and written back
         * to it in finish().
         */
        const val DATE_TIME_WHICH_PAGE = "date_time_which_page"
        const val DATE_TIME_PERIOD_ANY = "date_time_period_any"
        const val DATE_TIME_PERIOD_FROM = "date_time_period_from"
        const val DATE_TIME_PERIOD_TO = "date_time_period_to"
    }

    private var timePickerDialog: AlertDialog? = null
    private var timePicker: TimePicker? = null

    enum class Mode {
        FROM, TO;

        companion object {
            fun get(type: Int): Mode = Common.getEnum(type, FROM) as Mode
        }
    }

    enum class Page(private val titleId: Int) {
        DATE(R.string.str_date),
        TIME(R.string.str_time);

        val title: String
            get() = SVSUtils.getString(titleId)

        companion object {
            fun get(type: Int): Page = Common.getEnum(type, DATE) as Page
        }
    }

    /**
     * A missing extra passes -1 to Page.get.
     */
    private val currentPage: Page by lazy { Page.get(intent.getIntExtra(DATE_TIME_WHICH_PAGE, -1)) }
    /**
     * A missing extra sets timeInMillis to -1, one millisecond before the epoch, not to the
     * current time.
     */
    private val calendarFrom: Calendar by lazy { Calendar.getInstance().apply { timeInMillis = intent.getLongExtra(DATE_TIME_PERIOD_FROM, -1) } }
    private val calendarTo: Calendar by lazy { Calendar.getInstance().apply { timeInMillis = intent.getLongExtra(DATE_TIME_PERIOD_TO, -1) } }
    /**
     * Remembers which end was opened last, so onConfigurationChanged can rebuild the time dialog
     * for the same end.
     */
    private var dialogMode: Mode = Mode.FROM

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initView()
        // Runs before the switch is restored. If restoring changes the switch state, its listener
        // from initView calls this again and hides the rows.
        updateDateTimeDesc()
        findViewById<Switch>(R.id.switch_any_time).isChecked = intent.getBooleanExtra(DATE_TIME_PERIOD_ANY, false)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Rebuilding the dialog keeps unsaved edits, because openTimePickerDialog copies hour and
        // minute from the still-existing timePicker before replacing it.
        timePickerDialog?.let {
            if (it.isShowing) {
                openTimePickerDialog(dialogMode)
            }
        }
    }

    override fun finish() {
        intent.run {
            // Results go into the launching intent itself. Every exit through finish() returns
            // RESULT_OK with the current values.
            findViewById<Switch>(R.id.switch_any_time).let { putExtra(DATE_TIME_PERIOD_ANY, it.isChecked) }
            putExtra(DATE_TIME_PERIOD_FROM, calendarFrom.timeInMillis)
            putExtra(DATE_TIME_PERIOD_TO, calendarTo.timeInMillis)
        }

        setResult(Activity.RESULT_OK, intent)

        super.finish()
    }

    private fun initView() {
        setContentView(R.layout.activity_container)

        setToolBar(com.zalvono.svslib.core.R.id.toolbar)
        setDisplayHomeAsUpEnabled(true)

        title = Page.get(intent.getIntExtra(DATE_TIME_WHICH_PAGE, -1)).title

        LayoutInflater.from(this).inflate(R.layout.activity_date_time_period_picker, findViewById<FrameLayout>(R.id.container))

        // Tapping the whole row toggles the switch, which fires the checked-change listener below.
        findViewById<ConstraintLayout>(R.id.layout_any_time)
            .setOnClickListener {
                findViewById<Switch>(R.id.switch_any_time).let { it.isChecked = !it.isChecked }
            }

        findViewById<Switch>(R.id.switch_any_time)
            .setOnCheckedChangeListener { _, _ -> updateDateTimeDesc() }

        findViewById<ConstraintLayout>(R.id.layout_period_from)
            .setOnClickListener {
                // Set before opening the dialog so a later configuration change reopens the same
                // end.
                dialogMode = Mode.FROM
                when (currentPage) {
                    Page.DATE -> openDatePickerDialog(Mode.FROM)
                    Page.TIME -> openTimePickerDialog(Mode.FROM)
                }
            }
        findViewById<ConstraintLayout>(R.id.layout_period_to)
            .setOnClickListener {
                dialogMode = Mode.TO
                when (currentPage) {
                    Page.DATE -> openDatePickerDialog(Mode.TO)
                    Page.TIME -> openTimePickerDialog(Mode.TO)
                }
            }
    }

    private fun updateDateTimeDesc() {
        // With "any time" on, both rows are hidden and the calendars are neither shown nor
        // changed.
        if (findViewById<Switch>(R.id.switch_any_time).isChecked) {
            findViewById<ConstraintLayout>(R.id.layout_period_from).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.layout_period_to).visibility = View.GONE
            return
        }

        findViewById<ConstraintLayout>(R.id.layout_period_from).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.layout_period_to).visibility = View.VISIBLE
        // The DATE page renders, for example, "Tue, Mar 5, 2024". The TIME page uses 24-hour
        // "HH:mm" even though the picker shows 12-hour.
        when (currentPage) {
            Page.DATE -> {
                findViewById<TextView>(R.id.period_from).text = SVSDateUtils.dateToDateFmtString(calendarFrom.time, "EEE, MMM d, yyyy")
                findViewById<TextView>(R.id.period_to).text = SVSDateUtils.dateToDateFmtString(calendarTo.time, "EEE, MMM d, yyyy")
            }
            Page.TIME -> {
                findViewById<TextView>(R.id.period_from).text = SVSDateUtils.timestampToDateFmtString(calendarFrom.timeInMillis, "HH:mm")
                findViewById<TextView>(R.id.period_to).text = SVSDateUtils.timestampToDateFmtString(calendarTo.timeInMillis, "HH:mm")
            }
            else -> {}
        }
    }

    /**
     * Moves the other end, never the end just edited. Example on the TIME page: from set to 10:00
     * while to is 10:05 gives to = max(10:15, 10:05) = 10:15. On the DATE page the gap is 0, so to
     * only moves when it is earlier than from. The comparison includes each calendar's retained
     * time of day.
     */
    private fun dateTimeCorrection(mode: Mode) {
        if (mode == Mode.FROM) {
            val gap = if (currentPage != Page.DATE) TIME_PERIOD_MIN_MILLIS else 0L
            calendarTo.timeInMillis = (calendarFrom.timeInMillis + gap)
                .coerceAtLeast(calendarTo.timeInMillis)
        } else {
            val gap = if (currentPage != Page.DATE) TIME_PERIOD_MIN_MILLIS else 0L
            calendarFrom.timeInMillis = (calendarTo.timeInMillis - gap)
                .coerceAtMost(calendarFrom.timeInMillis)
        }
    }

    private fun openDatePickerDialog(mode: Mode) {
        val calendar = if (mode == Mode.FROM) calendarFrom else calendarTo

        DatePickerDialog(
            this,
            { _, year, monthOfYear, dayOfMonth ->
                saveDateTime(year, monthOfYear, dayOfMonth, mode)
                dateTimeCorrection(mode)
                updateDateTimeDesc()
            },
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).apply {
            // Dates after the moment the dialog opens cannot be chosen. Times have no such cap.
            datePicker.maxDate = Calendar.getInstance().timeInMillis
        }
            .show()
    }

    private fun openTimePickerDialog(mode: Mode) {
        val calendar = if (mode == Mode.FROM) calendarFrom else calendarTo
        // These defaults come from the calendar. They are overridden by a picker that still
        // exists, which happens when the dialog is rebuilt rather than closed.
        var hour = calendar.get(Calendar.HOUR_OF_DAY)
        var minute = calendar.get(Calendar.MINUTE)
        timePickerDialog?.dismiss()
        timePicker?.let {
            hour = it.currentHour
            minute = it.currentMinute
        }

        timePicker = TimePicker(this).apply {
            // The picker shows 12-hour format, while updateDateTimeDesc shows 24-hour format.
            setIs24HourView(false)
            currentHour = hour
            currentMinute = minute
        }

        timePickerDialog = timePicker?.let {
            AlertDialog.Builder(this).apply {
                // Only OK changes the calendar, keeping its date and replacing hour and minute.
                // Every close path clears both references, so the next open starts from the
                // calendar again.
                setPositiveButton(android.R.string.ok) { _, _ ->
                    timePicker?.let { tp ->
                        saveDateTime(tp.currentHour, tp.currentMinute, mode)
                    }

                    dateTimeCorrection(mode)
                    updateDateTimeDesc()
                    timePickerDialog = null
                    timePicker = null
                }
                setNegativeButton(android.R.string.cancel) { dialog, _ ->
                    dialog.dismiss()
                    timePickerDialog = null
                    timePicker = null
                }
                setOnCancelListener {
                    it.dismiss()
                    timePickerDialog = null
                    timePicker = null
                }

                setView(timePicker)
            }
                .create()
        }?.also {
            // The decor view's width is only meaningful once the window is shown, so the width
            // check runs in the show listener.
            it.setOnShowListener { checkTimePickerWidth() }
            it.show()
        }
    }

    // In portrait, widen the time picker dialog to TIME_PICKER_MIN_WIDTH
    //    when the screen is wider than that
    private fun checkTimePickerWidth() {
        if (!SVSUtils.isPortrait()) {
            return
        }

        // The measured width gets 1 added before the comparison. Example: a decor width of 1499
        // gives 1500, which is ≤ 1500, so on a display wider than 1500 pixels the dialog is set to
        // 1500 wide at its current height. A width of 1500 gives 1501 and is left alone.
        timePickerDialog?.also { dialog ->
            dialog.window?.decorView?.width?.plus(1)?.let { timePickerWidth ->
                dialog.window?.decorView?.height?.let { dialogHeight ->
                    Point().also { size ->
                        SynoUtils.getMainActivity()?.windowManager?.defaultDisplay?.getSize(size)
                        when {
                            timePickerWidth <= TIME_PICKER_MIN_WIDTH &&
                                size.x > TIME_PICKER_MIN_WIDTH ->
                                dialog.window?.setLayout(TIME_PICKER_MIN_WIDTH, dialogHeight)
                        }
                    }
                }
            }
        }
    }

    /**
     * Seconds and milliseconds are left untouched, so they carry over into the saved result.
     */
    private fun saveDateTime(hourOfDay: Int, minute: Int, mode: Mode) {
        val calendar = if (mode == Mode.FROM) calendarFrom else calendarTo

        calendar.set(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
            hourOfDay,
            minute
        )
    }

    /**
     * Only the date fields change. The calendar's hour and minute stay as they were.
     */
    private fun saveDateTime(year: Int, month: Int, dayOfMonth: Int, mode: Mode) {
        if (mode == Mode.FROM) {
            calendarFrom.set(year, month, dayOfMonth)
        } else {
            calendarTo.set(year, month, dayOfMonth)
        }
    }
}

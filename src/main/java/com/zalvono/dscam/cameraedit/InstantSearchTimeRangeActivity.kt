/*
 * The view model holds the mode and both times, and the activity observes them to redraw the radio
 * group and the two time labels. Starting values come from the intent only on first creation, so a
 * recreated activity keeps the user's picks. Tapping a time label opens DateTimePickerActivity
 * with epoch seconds and turns its answer back into a Date. Apply rejects a start later than the
 * stop, and otherwise returns the range and finishes.
 */
package com.zalvono.dscam.cameraedit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.viewModels
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.ActivityWithLifecycleLog
import com.zalvono.dscam.activities.DateTimePickerActivity
import com.zalvono.dscam.cameraedit.InstantSearchTimeRangeViewModel.TimeMode
import java.util.Date

/**
 * Picks the time range of an instant search: the last 30 or 7 days, or a custom start and stop.
 * Started with extras camId, START and STOP (Date) and MODE (a TimeMode ordinal); applying returns
 * START, STOP and MODE the same way.
 */
class InstantSearchTimeRangeActivity : ActivityWithLifecycleLog() {
    private val viewModel: InstantSearchTimeRangeViewModel by viewModels()

    /**
     * Used in both directions: mode to radio id when redrawing, and checked id back to mode in the
     * change listener.
     */
    private val modeButtons by lazy {
        mapOf(
            TimeMode.LAST_THIRTY_DAYS to R.id.time_range_last_thirty_days,
            TimeMode.LAST_SEVEN_DAYS to R.id.time_range_last_seven_days,
            TimeMode.CUSTOM to R.id.time_range_custom
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instant_search_time_range)
        title = getString(R.string.time_range)
        // The day counts are filled into the shared label as a format argument.
        findViewById<RadioButton>(R.id.time_range_last_thirty_days).text = getString(R.string.last_num_days, 30)
        findViewById<RadioButton>(R.id.time_range_last_seven_days).text = getString(R.string.last_num_days, 7)

        // Extras are read only on first creation, because after recreation the view model already
        // holds the current values.
        if (savedInstanceState == null) {
            // A missing MODE extra falls back to the last-thirty-days ordinal.
            viewModel.updateMode(TimeMode.get(intent.getIntExtra(MODE, TimeMode.LAST_THIRTY_DAYS.ordinal)))
            // A custom range comes back as it was picked; the other modes end now.
            if (viewModel.selectedMode == TimeMode.CUSTOM) {
                (intent.getSerializableExtra(START) as? Date)?.let { viewModel.updateStartTime(it) }
                (intent.getSerializableExtra(STOP) as? Date)?.let { viewModel.updateStopTime(it) }
            }
        }

        val modeGroup = findViewById<RadioGroup>(R.id.time_range_mode)
        // Checking the radio button here also fires the check-change listener below, which is why
        // that listener compares with the current mode first.
        viewModel.observeSelected { mode ->
            modeGroup.check(modeButtons.getValue(mode))
            // The start and stop labels can be tapped only in custom mode.
            findViewById<TextView>(R.id.time_range_start).isEnabled = mode == TimeMode.CUSTOM
            findViewById<TextView>(R.id.time_range_stop).isEnabled = mode == TimeMode.CUSTOM
        }
        viewModel.observeStartTime { showTime(R.id.time_range_start, R.string.str_time_from, it) }
        viewModel.observeStopTime { showTime(R.id.time_range_stop, R.string.str_time_to, it) }

        modeGroup.setOnCheckedChangeListener { _, checkedId ->
            modeButtons.entries.firstOrNull { it.value == checkedId }?.let {
                // Skips the call when the change came from the observer above, so the same mode is
                // not set again.
                if (it.key != viewModel.selectedMode) {
                    viewModel.updateMode(it.key)
                }
            }
        }
        findViewById<TextView>(R.id.time_range_start).setOnClickListener {
            pickTime(viewModel.startTime, R.string.str_time_from, REQUEST_START)
        }
        findViewById<TextView>(R.id.time_range_stop).setOnClickListener {
            pickTime(viewModel.stopTime, R.string.str_time_to, REQUEST_STOP)
        }
        findViewById<Button>(R.id.time_range_apply).setOnClickListener {
            // Only a start strictly after the stop is rejected; equal times pass. The error shows
            // on the start label and no result is set.
            if (viewModel.startTime.after(viewModel.stopTime)) {
                findViewById<TextView>(R.id.time_range_start).error = getString(R.string.str_invalid_date_time_range)
                return@setOnClickListener
            }
            // The Dates travel as Serializable extras, and the mode travels as its ordinal, the
            // same form the MODE extra has on the way in.
            setResult(
                Activity.RESULT_OK, Intent()
                    .putExtra(START, viewModel.startTime)
                    .putExtra(STOP, viewModel.stopTime)
                    .putExtra(MODE, viewModel.selectedMode.ordinal)
            )
            finish()
        }
    }

    private fun showTime(viewId: Int, labelId: Int, date: Date) {
        val time = DateUtils.formatDateTime(
            this, date.time,
            DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR or DateUtils.FORMAT_SHOW_TIME
        )
        // Produces text such as "label: formatted date and time", using the device's date format.
        findViewById<TextView>(viewId).text = "${getString(labelId)}: $time"
    }

    /**
     * Passes whole epoch seconds, dropping milliseconds; for example, 90,500 ms is sent as 90.
     */
    private fun pickTime(date: Date, titleId: Int, requestCode: Int) {
        @Suppress("DEPRECATION")
        startActivityForResult(
            Intent(this, DateTimePickerActivity::class.java)
                .putExtra(DateTimePickerActivity.DATE_TIME_SEC, (date.time / 1000L).toInt())
                .putExtra(DateTimePickerActivity.DATE_TIME_TITLE, getString(titleId)),
            requestCode
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker answers 0 for "any time", which leaves the range as it is.
        val seconds = data?.getIntExtra(DateTimePickerActivity.DATE_TIME_SEC, 0) ?: 0
        // Also ignores a cancelled picker and any negative answer.
        if (resultCode != Activity.RESULT_OK || seconds <= 0) {
            return
        }
        when (requestCode) {
            // Multiplying by 1000L makes the product a Long; for example, 90 seconds becomes
            // Date(90,000 ms).
            REQUEST_START -> viewModel.updateStartTime(Date(seconds * 1000L))
            REQUEST_STOP -> viewModel.updateStopTime(Date(seconds * 1000L))
        }
    }

    companion object {
        /**
         * The same keys are used for the incoming extras and for the result.
         */
        const val START = "START"
        const val STOP = "STOP"
        const val MODE = "MODE"
        /**
         * Tell onActivityResult which label the picked time belongs to.
         */
        private const val REQUEST_START = 1
        private const val REQUEST_STOP = 2
    }
}

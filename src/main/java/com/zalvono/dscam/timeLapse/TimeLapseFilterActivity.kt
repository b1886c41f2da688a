/*
 * Hosts a filter screen for time-lapse recordings: it builds a TimeLapseFilterFragment from the
 * controller passed in the starting intent, checks dates coming back from a date-time picker, and
 * returns the chosen filter to its caller. Picker results arrive under request codes equal to the
 * fragment's OptionRequestCode ordinals and are written back into the fragment. Finish returns
 * RESULT_OK with date bounds in milliseconds plus the locked and lapse-name choices as Ints;
 * cancel returns RESULT_CANCELED with no data.
 */
package com.zalvono.dscam.timeLapse

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.DateTimePickerActivity
import com.zalvono.dscam.activities.ToolbarActivity
import com.zalvono.dscam.databinding.ActivityBaseFilterBinding
import com.zalvono.dscam.misc.App
import com.zalvono.svslib.core.util.SVSStringUtils
import com.zalvono.svslib.ui.preference.base.SVSListPreference
import com.zalvono.sylibx.ui.style.InsetsHelper

class TimeLapseFilterActivity : ToolbarActivity() {

    companion object {
        const val REQUEST_FILTER = 2001

        const val CONTROLLER = "controller"
        const val DATE_FROM = "dateFrom"
        const val DATE_TO = "dateTo"
        const val LOCKED = "locked"
        const val LAPSE_NAME = "lapseName"

        /**
         * Resolved once, when the companion is first used, not per activity instance.
         */
        val DEFAULT_LAPSE_NAME: String = SVSStringUtils.getString(R.string.time_lapse_task_all)
        val DEFAULT_DATE_TEXT: String = SVSStringUtils.getString(R.string.str_any)
    }

    private val binding: ActivityBaseFilterBinding by lazy {
        ActivityBaseFilterBinding.inflate(layoutInflater)
    }

    private var fragment: TimeLapseFilterFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)

        // If the intent has no TimeLapseController under CONTROLLER, no fragment is made, so every
        // fragment-dependent step below does nothing and Finish returns an intent with no extras.
        intent?.getSerializableExtra(CONTROLLER)?.let { controller ->
            (controller as? TimeLapseController)?.let {
                fragment = TimeLapseFilterFragment(it)
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment!!)
                    .commitAllowingStateLoss()

            }
        }

        setToolBar(R.id.toolbar)
        supportActionBar?.setTitle(null)

        addOnClickListeners()
    }

    override fun setContentView(view: View?) {
        // Window insets are applied on every edge of the content before it is attached.
        view?.let { InsetsHelper.applyWindowInsets(view = it, enabledEdges = InsetsHelper.Direction.ALL) }
        super.setContentView(view)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == TimeLapseFilterFragment.OptionRequestCode.DATE_TIME_FROM.ordinal) {
                fragment?.let { fragment ->
                    var dateFrom: Long = data.getIntExtra(DateTimePickerActivity.DATE_TIME_SEC, 0) * 1000L
                    val dateTo = fragment.dateTo
                    // An invalid start is clamped to the current end. Example: picking a start of
                    // 9,000,000 ms while the end is 5,000,000 ms shows a toast and sets the start
                    // to 5,000,000.
                    if (isDateTimeInvalid(dateFrom, dateTo)) {
                        Toast.makeText(App.getContext(), R.string.str_invalid_date_time_range, Toast.LENGTH_SHORT).show()
                        dateFrom = dateTo
                    }
                    fragment.setDate(dateFrom)
                }
            } else if (requestCode == TimeLapseFilterFragment.OptionRequestCode.DATE_TIME_TO.ordinal) {
                fragment?.let { fragment ->
                    var dateTo: Long = fragment.dateFrom
                    val selectedDateTo = data.getIntExtra(DateTimePickerActivity.DATE_TIME_SEC, 0) * 1000L
                    if (isDateTimeInvalid(fragment.dateFrom, selectedDateTo)) {
                        Toast.makeText(App.getContext(), R.string.str_invalid_date_time_range, Toast.LENGTH_SHORT).show()
                    } else {
                        dateTo = selectedDateTo
                    }
                    fragment.setDate(to = dateTo)
                }
            }
        }
    }

    private fun addOnClickListeners() {
        binding.textReset.setOnClickListener { resetFilterOptions() }
        binding.toolbarFinish.setOnClickListener { finishWithResult(RESULT_OK) }
        binding.toolbarCancel.setOnClickListener { finishWithResult(RESULT_CANCELED) }
    }

    private fun finishWithResult(resultCode: Int) {
        setResult(resultCode, if (resultCode == RESULT_OK) buildFilterModelIntent() else null)
        finish()
    }

    private fun buildFilterModelIntent(): Intent {
        return Intent().apply {
            fragment?.let { fragment ->
                putExtra(DATE_FROM, fragment.dateFrom)
                putExtra(DATE_TO, fragment.dateTo)
                // The locked and lapse-name choices are read from their list preferences and sent
                // as Ints.
                putExtra(LOCKED, (fragment.getOption(LOCKED) as? SVSListPreference)?.value?.toInt())
                putExtra(LAPSE_NAME, (fragment.getOption(LAPSE_NAME) as? SVSListPreference)?.value?.toInt())
            }
        }
    }

    private fun resetFilterOptions() {
        fragment?.resetFilter()
    }

    private fun isDateTimeInvalid(from: Long, to: Long): Boolean {
        // A 0 on either side counts as unset and never makes the range invalid; otherwise only a
        // start after the end fails, so equal times pass.
        return from != 0L && to != 0L && from > to
    }
}

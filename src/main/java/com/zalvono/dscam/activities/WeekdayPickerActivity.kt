/*
 * Lets the user restrict a filter to chosen weekdays, or to any day, and hands the choice back to
 * the caller. The caller passes a list of weekday ordinals under WEEKDAY_CHECKED, where an empty
 * list means any day, and finish writes a list of the same kind back with RESULT_OK. Checkbox
 * listeners copy each box's state into the mutable isChecked flags of the Weekdays enum. Those
 * flags, not the views, are what the at-least-one rule and the result read. Enum entries live for
 * the whole process, so the flags are reset before the incoming selection is applied.
 */
package com.zalvono.dscam.activities

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Switch

import androidx.constraintlayout.widget.ConstraintLayout

import com.zalvono.dscam.R
import com.zalvono.svslib.core.util.Common
import com.zalvono.svslib.core.util.SVSUtils

import java.util.ArrayList

class WeekdayPickerActivity : ToolbarActivity() {
    /**
     * initView must run first so the checkbox listeners exist before updateDataFromFilterModel
     * checks boxes in code; otherwise the enum flags would not follow those programmatic changes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        updateDataFromFilterModel()
        updateWeekdayDesc()
    }

    private fun updateDataFromFilterModel() {
        // The extra is required: a missing extra casts null to a non-null List and throws.
        val weekdayChecked = intent.getSerializableExtra(WEEKDAY_CHECKED) as List<*>
        // An empty list stands for any day. reset clears flags that a previous use of this screen
        // left in the shared enum.
        if (weekdayChecked.isEmpty()) {
            findViewById<Switch>(R.id.switch_any_day).isChecked = true
            Weekdays.reset()
        } else {
            Weekdays.reset()
            findViewById<Switch>(R.id.switch_any_day).isChecked = false
            // Each int is passed to Weekdays.get, and that entry's checkbox is checked, which sets
            // its enum flag through the listener. For example, [1, 3] checks the Monday and
            // Wednesday boxes.
            weekdayChecked.map { Weekdays.get(it as Int).id }.forEach {
                findViewById<CheckBox>(it).isChecked = true
            }
        }
    }

    /**
     * The result is attached inside finish, so it is set whenever finish is called. The launching
     * intent is reused as the result intent.
     */
    override fun finish() {
        val selectedWeekday = intent
        val anyDay = findViewById<Switch>(R.id.switch_any_day)
        if (!anyDay.isChecked) {
            val bundle = Bundle()
            // Ordinals follow declaration order, SUNDAY = 0 to SATURDAY = 6. With Saturday and
            // Sunday checked, the list is [0, 6].
            val checkedDays = Weekdays.values().filter { it.isChecked }.map { it.ordinal }
            bundle.putSerializable(WEEKDAY_CHECKED, ArrayList(checkedDays))
            selectedWeekday.putExtras(bundle)
        } else {
            val bundle = Bundle()
            // Any day is reported as an empty list, the same form updateDataFromFilterModel reads
            // as any day.
            bundle.putSerializable(WEEKDAY_CHECKED, ArrayList<Int>())
            selectedWeekday.putExtras(bundle)
        }
        setResult(Activity.RESULT_OK, selectedWeekday)
        super.finish()
    }

    private fun initView() {
        setContentView(R.layout.activity_container)
        setToolBar(com.zalvono.svslib.core.R.id.toolbar)
        setDisplayHomeAsUpEnabled(true)
        title = SVSUtils.getString(R.string.filter_week)

        // The picker layout is inflated into, and attached to, the shared container frame.
        LayoutInflater.from(this)
            .inflate(
                R.layout.activity_weekday_picker, findViewById<FrameLayout>(R.id.container)
            )
        initOnClickListeners()
    }

    /**
     * Keeps the rule that, with the any-day switch off, at least one weekday stays checked. It
     * reads the enum flags, so it relies on the listeners having already updated them. If only
     * Monday is checked and the user unchecks it, MONDAY becomes false, every flag is false, and
     * Sunday is re-checked.
     */
    private fun makeAtLeastOneWeekdayChecked() {
        val anyDay = findViewById<Switch>(R.id.switch_any_day)
        if (!anyDay.isChecked && Weekdays.values().all { !it.isChecked }) {
            // Keep at least one weekday selected by falling back to Sunday
            findViewById<CheckBox>(R.id.checkbox_sunday).isChecked = true
        }
    }

    private fun initOnClickListeners() {
        /* any day */
        findViewById<ConstraintLayout>(R.id.layout_any_day).setOnClickListener {
            // Tapping the row flips the switch, so its change listener runs as if the switch
            // itself were tapped.
            findViewById<Switch>(R.id.switch_any_day).isChecked =
                !findViewById<Switch>(R.id.switch_any_day).isChecked
        }
        // Turning any day off shows the day list again, and checks Sunday if no day is selected.
        findViewById<Switch>(R.id.switch_any_day).setOnCheckedChangeListener { _, _ ->
            updateWeekdayDesc()
            makeAtLeastOneWeekdayChecked()
        }
        /* weekend */
        findViewById<ConstraintLayout>(R.id.layout_weekend).setOnClickListener {
            // Set weekend to true
            findViewById<CheckBox>(R.id.checkbox_saturday).isChecked = true
            // Both weekend boxes are set before any workday box is cleared. That way the
            // at-least-one check never sees all days unchecked part way through and re-checks
            // Sunday by itself.
            findViewById<CheckBox>(R.id.checkbox_sunday).isChecked = true
            // Set workday to false
            findViewById<CheckBox>(R.id.checkbox_monday).isChecked = false
            findViewById<CheckBox>(R.id.checkbox_tuesday).isChecked = false
            findViewById<CheckBox>(R.id.checkbox_wednesday).isChecked = false
            findViewById<CheckBox>(R.id.checkbox_thursday).isChecked = false
            findViewById<CheckBox>(R.id.checkbox_friday).isChecked = false
        }
        /* workday */
        findViewById<ConstraintLayout>(R.id.layout_workday).setOnClickListener {
            // Set workday to true
            findViewById<CheckBox>(R.id.checkbox_monday).isChecked = true
            // All five workday boxes are checked before Saturday and Sunday are cleared. Clearing
            // Sunday while it was the only checked day would otherwise trigger the Sunday
            // fallback.
            findViewById<CheckBox>(R.id.checkbox_tuesday).isChecked = true
            findViewById<CheckBox>(R.id.checkbox_wednesday).isChecked = true
            findViewById<CheckBox>(R.id.checkbox_thursday).isChecked = true
            findViewById<CheckBox>(R.id.checkbox_friday).isChecked = true
            // Set weekend to false
            findViewById<CheckBox>(R.id.checkbox_saturday).isChecked = false
            findViewById<CheckBox>(R.id.checkbox_sunday).isChecked = false
        }
        /* Sunday */
        findViewById<ConstraintLayout>(R.id.layout_weekday_list_sunday).setOnClickListener {
            // The row toggles the checkbox instead of the enum directly, so the change goes
            // through the checkbox listener below.
            findViewById<CheckBox>(R.id.checkbox_sunday).isChecked =
                !findViewById<CheckBox>(R.id.checkbox_sunday).isChecked
        }
        // Mirrors the box into the enum flag, then re-applies the at-least-one rule. Every day
        // from here to Saturday uses the same pattern.
        findViewById<CheckBox>(R.id.checkbox_sunday).setOnCheckedChangeListener { _, isChecked ->
            Weekdays.SUNDAY.isChecked = isChecked
            makeAtLeastOneWeekdayChecked()
        }
        /* Monday */
        findViewById<ConstraintLayout>(R.id.layout_weekday_list_monday).setOnClickListener {
            findViewById<CheckBox>(R.id.checkbox_monday).isChecked =
                !findViewById<CheckBox>(R.id.checkbox_monday).isChecked
        }
        findViewById<CheckBox>(R.id.checkbox_monday).setOnCheckedChangeListener { _, isChecked ->
            Weekdays.MONDAY.isChecked = isChecked
            makeAtLeastOneWeekdayChecked()
        }
        /* Tuesday */
        findViewById<ConstraintLayout>(R.id.layout_weekday_list_tuesday).setOnClickListener {
            findViewById<CheckBox>(R.id.checkbox_tuesday).isChecked =
                !findViewById<CheckBox>(R.id.checkbox_tuesday).isChecked
        }
        findViewById<CheckBox>(R.id.checkbox_tuesday).setOnCheckedChangeListener { _, isChecked ->
            Weekdays.TUESDAY.isChecked = isChecked
            makeAtLeastOneWeekdayChecked()
        }
        /* Wednesday */
        findViewById<ConstraintLayout>(R.id.layout_weekday_list_wednesday).setOnClickListener {
            findViewById<CheckBox>(R.id.checkbox_wednesday).isChecked =
                !findViewById<CheckBox>(R.id.checkbox_wednesday).isChecked
        }
        findViewById<CheckBox>(R.id.checkbox_wednesday).setOnCheckedChangeListener { _, isChecked ->
            Weekdays.WEDNESDAY.isChecked = isChecked
            makeAtLeastOneWeekdayChecked()
        }
        /* Thursday */
        findViewById<ConstraintLayout>(R.id.layout_weekday_list_thursday).setOnClickListener {
            findViewById<CheckBox>(R.id.checkbox_thursday).isChecked =
                !findViewById<CheckBox>(R.id.checkbox_thursday).isChecked
        }
        findViewById<CheckBox>(R.id.checkbox_thursday).setOnCheckedChangeListener { _, isChecked ->
            Weekdays.THURSDAY.isChecked = isChecked
            makeAtLeastOneWeekdayChecked()
        }
        /* Friday */
        findViewById<ConstraintLayout>(R.id.layout_weekday_list_friday).setOnClickListener {
            findViewById<CheckBox>(R.id.checkbox_friday).isChecked =
                !findViewById<CheckBox>(R.id.checkbox_friday).isChecked
        }
        findViewById<CheckBox>(R.id.checkbox_friday).setOnCheckedChangeListener { _, isChecked ->
            Weekdays.FRIDAY.isChecked = isChecked
            makeAtLeastOneWeekdayChecked()
        }
        /* Saturday */
        findViewById<ConstraintLayout>(R.id.layout_weekday_list_saturday).setOnClickListener {
            findViewById<CheckBox>(R.id.checkbox_saturday).isChecked =
                !findViewById<CheckBox>(R.id.checkbox_saturday).isChecked
        }
        findViewById<CheckBox>(R.id.checkbox_saturday).setOnCheckedChangeListener { _, isChecked ->
            Weekdays.SATURDAY.isChecked = isChecked
            makeAtLeastOneWeekdayChecked()
        }
    }

    /**
     * Hides the day list and the weekend/workday shortcuts while any day is on, and shows them
     * otherwise.
     */
    private fun updateWeekdayDesc() {
        val anyDay = findViewById<Switch>(R.id.switch_any_day)
        if (anyDay.isChecked) {
            findViewById<LinearLayout>(R.id.layout_weekday_list).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_weekend_workday).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.layout_weekday_list).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_weekend_workday).visibility = View.VISIBLE
        }
    }

    /**
     * isChecked is a mutable property on enum constants, so it is state shared by every instance
     * of this activity in the process. id is the checkbox view id used to restore a selection.
     */
    enum class Weekdays(var isChecked: Boolean, val id: Int, val stringId: Int) {
        SUNDAY(false, R.id.checkbox_sunday, R.string.event_filter_sunday),
        MONDAY(false, R.id.checkbox_monday, R.string.event_filter_monday),
        TUESDAY(false, R.id.checkbox_tuesday, R.string.event_filter_tuesday),
        WEDNESDAY(false, R.id.checkbox_wednesday, R.string.event_filter_wednesday),
        THURSDAY(false, R.id.checkbox_thursday, R.string.event_filter_thursday),
        FRIDAY(false, R.id.checkbox_friday, R.string.event_filter_friday),
        SATURDAY(false, R.id.checkbox_saturday, R.string.event_filter_saturday);

        companion object {
            /**
             * Indexed with the ints received from the caller, which finish produces as ordinals.
             */
            operator fun get(type: Int) = Common.getEnum(type, SUNDAY) as Weekdays
            fun reset() {
                // Clears only the flags. Checkbox views are not touched.
                values().forEach { it.isChecked = false }
            }
        }
    }

    companion object {
        /**
         * Key for both the incoming selection and the returned result.
         */
        const val WEEKDAY_CHECKED = "weekday_checked"
    }
}

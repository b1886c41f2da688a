/*
 * Builds the time-lapse filter screen from an XML preference resource. Each preference it finds is
 * stored in a map keyed by the activity's constants and seeded from controller.filterModel. The
 * two date preferences open a date-time picker. Picked values come back through setDate, which
 * stores the timestamp and redraws the summary, and resetFilter returns every option to its first
 * or "any" state. onCreatePreferences must run first: until initPreferences fills the map,
 * getOption returns null and setDate only updates the fields.
 */
package com.zalvono.dscam.timeLapse

import android.content.Intent
import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.DateTimePickerActivity
import com.zalvono.dscam.misc.App
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.SVSDateUtils
import com.zalvono.svslib.core.util.SVSUtils

class TimeLapseFilterFragment(private val controller: TimeLapseController = TimeLapseController) : PreferenceFragmentCompat(), TagName {

    /**
     * The ordinals, 0 for DATE_TIME_FROM and 1 for DATE_TIME_TO, are used as activity request
     * codes, so reordering the constants changes the codes that any result handler has to match.
     */
    enum class OptionRequestCode {
        DATE_TIME_FROM,
        DATE_TIME_TO,
    }

    private val dateFormat = "yyyy/MM/dd HH:mm"

    /**
     * Only preferences actually found in the XML are added, so every lookup here can miss and
     * callers must handle null.
     */
    private val filterOptions = mutableMapOf<String, Preference>()
    /**
     * Milliseconds, where 0 means no bound; the public getter is read-only and the value changes
     * only through setDate or resetFilter.
     */
    var dateFrom: Long = 0L
        private set
    var dateTo: Long = 0L
        private set

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.timelapse_filter_fragment)
        initPreferences()
    }

    fun getOption(optionName: String): Preference? {
        return filterOptions[optionName]
    }

    /**
     * List preferences fall back to their first entry value, which shows the selected entry; any
     * other preference gets an "any" summary instead.
     */
    fun resetFilter() {
        filterOptions.forEach { entry ->
            var hasSummary = false
            (entry.value as? ListPreference)?.let { listPreference ->
                listPreference.value = listPreference.entryValues[0].toString()
                hasSummary = true
            }
            if (!hasSummary) {
                entry.value.summary = SVSUtils.getString(R.string.str_any)
            }
            dateFrom = 0L
            dateTo = 0L
        }
    }

    /**
     * A null argument leaves that bound and its summary untouched, so one side can be updated
     * alone; passing 0 clears it and shows DEFAULT_DATE_TEXT.
     */
    fun setDate(from: Long? = null, to: Long? = null) {
        from?.let {
            dateFrom = it
            filterOptions[TimeLapseFilterActivity.DATE_FROM]?.summary =
                if (dateFrom == 0L) TimeLapseFilterActivity.DEFAULT_DATE_TEXT
                else SVSDateUtils.timestampToDateFmtString(dateFrom, dateFormat)
        }
        to?.let {
            dateTo = it
            filterOptions[TimeLapseFilterActivity.DATE_TO]?.summary =
                if (dateTo == 0L) TimeLapseFilterActivity.DEFAULT_DATE_TEXT
                else SVSDateUtils.timestampToDateFmtString(dateTo, dateFormat)
        }
    }

    private fun initPreferences() {
        val filterFrom = findPreference<Preference>(TimeLapseFilterActivity.DATE_FROM)
        if (filterFrom != null) {
            filterOptions[TimeLapseFilterActivity.DATE_FROM] = filterFrom
            // Seeding from the controller's model makes a reopened screen show the filter already
            // in effect.
            setDate(from = controller.filterModel.dateFrom)
            filterFrom.setOnPreferenceClickListener {
                // The picker receives seconds as an Int: a dateFrom of 1_600_000_000_000 ms is
                // sent as 1_600_000_000.
                SynoUtils.startActivityForResultWithFlag(
                    tagName,
                    activity,
                    Intent(App.getContext(), DateTimePickerActivity::class.java)
                        .putExtra(DateTimePickerActivity.DATE_TIME_SEC, (dateFrom / 1000L).toInt())
                        .putExtra(
                            DateTimePickerActivity.DATE_TIME_TITLE,
                            SynoUtils.getString(R.string.str_time_from)
                        ),
                    OptionRequestCode.DATE_TIME_FROM.ordinal
                )
                // Returning true marks the click as handled by this listener.
                return@setOnPreferenceClickListener true
            }
        }

        val filterTo = findPreference<Preference>(TimeLapseFilterActivity.DATE_TO)
        if (filterTo != null) {
            filterOptions[TimeLapseFilterActivity.DATE_TO] = filterTo
            setDate(to = controller.filterModel.dateTo)
            filterTo.setOnPreferenceClickListener {
                SynoUtils.startActivityForResultWithFlag(
                    tagName,
                    activity,
                    Intent(App.getContext(), DateTimePickerActivity::class.java)
                        .putExtra(DateTimePickerActivity.DATE_TIME_SEC, (dateTo / 1000L).toInt())
                        .putExtra(
                            DateTimePickerActivity.DATE_TIME_TITLE,
                            SynoUtils.getString(R.string.str_time_to)
                        ),
                    OptionRequestCode.DATE_TIME_TO.ordinal
                )
                return@setOnPreferenceClickListener true
            }
        }

        // The safe cast yields null for a non-list preference, which is then skipped like a
        // missing one.
        val lapseName = findPreference<Preference>(TimeLapseFilterActivity.LAPSE_NAME) as? ListPreference
        lapseName?.let {
            filterOptions[TimeLapseFilterActivity.LAPSE_NAME] = it
            val lapseMap = controller.lapseMap
            // Labels and values come from the same map, so the n-th name lines up with the n-th
            // id.
            lapseName.entries = lapseMap.values.toTypedArray<CharSequence>()
            lapseName.entryValues = lapseMap.keys.map { it.toString() }.toTypedArray<CharSequence>()
            lapseName.value = controller.filterModel.lapseId.toString()
        }

        val locked = findPreference<Preference>(TimeLapseFilterActivity.LOCKED) as? ListPreference
        locked?.let {
            filterOptions[TimeLapseFilterActivity.LOCKED] = it
            // Entry values are ordinal strings ("0" ANY, "1" UNLOCKED, "2" LOCKED), matching how
            // the model's current lockFilter is selected below.
            locked.entries = TimeLapseFilterModel.LockFilter.values().map { it.string }.toTypedArray<CharSequence>()
            locked.entryValues = TimeLapseFilterModel.LockFilter.values().map { it.ordinal.toString() }.toTypedArray<CharSequence>()
            locked.value = controller.filterModel.lockFilter.ordinal.toString()
        }
    }
}

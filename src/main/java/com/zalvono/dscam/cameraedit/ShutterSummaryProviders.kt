/*
 * Four summary providers use each slider value as an index into values() of one shutter enum and
 * print that entry with getFractionString. The range providers join the low and high entries with
 * " - ". Each slider's values must stay within its table's size.
 */
package com.zalvono.dscam.cameraedit

import androidx.preference.Preference
import com.zalvono.dscam.cameraedit.CamEditDefine.Shutter50HzSettings
import com.zalvono.dscam.cameraedit.CamEditDefine.Shutter60HzSettings
import com.zalvono.dscam.cameraedit.CamEditDefine.ShutterOutDoorSettings
import com.zalvono.svslib.ui.preference.SVSRangeSliderPreference
import com.zalvono.svslib.ui.preference.SVSSliderPreference

/*
 * Summaries of the light page's shutter sliders. Slider positions are indices into the active
 * mode's shutter table; the summary shows the shutter speeds as fractions.
 */

/** Manual shutter: one outdoor setting. */
object ShutterSummaryProvider : Preference.SummaryProvider<SVSSliderPreference> {
    /**
     * Uses the outdoor table, so the slider must run from 0 to one less than that table's size.
     */
    override fun provideSummary(preference: SVSSliderPreference): CharSequence =
        ShutterOutDoorSettings.values()[preference.value].getFractionString()
}

object Shutter50HzRangeSummaryProvider : Preference.SummaryProvider<SVSRangeSliderPreference> {
    /**
     * values.first indexes the low end and values.last the high end; a range from 2 to 5 shows
     * entry 2's fraction, " - ", then entry 5's.
     */
    override fun provideSummary(preference: SVSRangeSliderPreference): CharSequence =
        Shutter50HzSettings.values().let { "${it[preference.values.first].getFractionString()} - ${it[preference.values.last].getFractionString()}" }
}

object Shutter60HzRangeSummaryProvider : Preference.SummaryProvider<SVSRangeSliderPreference> {
    /**
     * Same format as the 50 Hz provider, indexed into the 60 Hz table.
     */
    override fun provideSummary(preference: SVSRangeSliderPreference): CharSequence =
        Shutter60HzSettings.values().let { "${it[preference.values.first].getFractionString()} - ${it[preference.values.last].getFractionString()}" }
}

object ShutterOutDoorRangeSummaryProvider : Preference.SummaryProvider<SVSRangeSliderPreference> {
    /**
     * Same format, indexed into the outdoor table that the manual slider also uses.
     */
    override fun provideSummary(preference: SVSRangeSliderPreference): CharSequence =
        ShutterOutDoorSettings.values().let { "${it[preference.values.first].getFractionString()} - ${it[preference.values.last].getFractionString()}" }
}

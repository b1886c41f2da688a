/*
 * Holds the time-lapse filter criteria, each starting at a companion default, and isModified
 * reports whether any of them differs from its default. LockFilter gives the three lock choices a
 * display string from a string resource.
 */
package com.zalvono.dscam.timeLapse

import com.zalvono.dscam.R
import com.zalvono.dscam.models.BasicModel
import com.zalvono.svslib.core.util.Common
import com.zalvono.svslib.core.util.SVSUtils

class TimeLapseFilterModel: BasicModel() {
    var dateFrom = DEFAULT_DATE_FROM
    var dateTo = DEFAULT_DATE_TO
    var lapseId = DEFAULT_LAPSE_ID
    var lockFilter = DEFAULT_LOCKED

    /**
     * With dateFrom and dateTo at 0, lapseId at -1 and lockFilter at ANY, this returns false;
     * changing any single field makes it true.
     */
    fun isModified(): Boolean {
        return (dateFrom != DEFAULT_DATE_FROM
                || dateTo != DEFAULT_DATE_TO
                || lapseId != DEFAULT_LAPSE_ID
                || lockFilter != DEFAULT_LOCKED)
    }

    companion object {
        const val DEFAULT_DATE_FROM = 0L
        const val DEFAULT_DATE_TO = 0L
        const val DEFAULT_LAPSE_ID = -1
        val DEFAULT_LOCKED = LockFilter.ANY
    }

    enum class LockFilter(val resId: Int) {
        ANY(R.string.str_any),
        UNLOCKED(R.string.str_no),
        LOCKED(R.string.str_yes);

        val string: String
            get() = SVSUtils.getString(resId)

        companion object {
            // Passes ANY to Common.getEnum together with the given integer.
            fun get(filter: Int): LockFilter {
                return Common.getEnum(filter, ANY)
            }
        }
    }
}

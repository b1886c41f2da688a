/*
 * Holds the start time, stop time and preset mode of a time range as LiveData. Setting a mode
 * through updateMode fires an internal observer that resets the stop time to now and the start
 * time to thirty, seven or one day earlier, setting stop before start. The getters fall back to
 * the current time and LAST_THIRTY_DAYS while a field holds no value, and views subscribe through
 * the three observe function references.
 */
package com.zalvono.dscam.cameraedit

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zalvono.svslib.core.util.Common
import com.zalvono.svslib.ui.utils.updateField
import java.util.Date

class InstantSearchTimeRangeViewModel : ViewModel() {

    /**
     * Both fields start at roughly construction time, so start and stop nearly match until a mode
     * or time is set.
     */
    private val startTimeField = MutableLiveData(Date())
    private val stopTimeField = MutableLiveData(Date())
    private val selectedModeField = MutableLiveData<TimeMode>().apply {
        observeForever { mode ->
            if (mode == null) return@observeForever

            when (mode) {
                TimeMode.LAST_THIRTY_DAYS -> {
                    updateStopTime(Date())
                    // 30L forces Long math: thirty days is 2,592,000,000 ms, above Int's maximum
                    // of 2,147,483,647, while seven days at 604,800,000 ms still fits in Int.
                    updateStartTime(Date(Date().time - 30L * 24 * 60 * 60 * 1000))
                }
                TimeMode.LAST_SEVEN_DAYS -> {
                    updateStopTime(Date())
                    updateStartTime(Date(Date().time - 7 * 24 * 60 * 60 * 1000))
                }
                TimeMode.CUSTOM -> {
                    updateStopTime(Date())
                    // CUSTOM starts as a one-day range of 86,400,000 ms, which can then be changed
                    // through updateStartTime and updateStopTime.
                    updateStartTime(Date(Date().time - 1 * 24 * 60 * 60 * 1000))
                }
            }
        }
    }

    val startTime: Date
        get() = startTimeField.value ?: Date()
    val stopTime: Date
        get() = stopTimeField.value ?: Date()
    val selectedMode: TimeMode
        get() = selectedModeField.value ?: TimeMode.LAST_THIRTY_DAYS

    /**
     * Bound references let callers pass an Observer straight to each field's observeForever
     * without reaching the private LiveData.
     */
    val observeSelected = selectedModeField::observeForever
    val observeStartTime = startTimeField::observeForever
    val observeStopTime = stopTimeField::observeForever

    fun updateMode(mode: TimeMode) = selectedModeField.updateField(mode)
    fun updateStartTime(date: Date) = startTimeField.updateField(date)
    fun updateStopTime(date: Date) = stopTimeField.updateField(date)

    enum class TimeMode {
        LAST_THIRTY_DAYS,
        LAST_SEVEN_DAYS,
        CUSTOM,
        ; // delimiter

        companion object {
            fun get(type: Int): TimeMode = Common.getEnum(type, LAST_THIRTY_DAYS)
        }
    }
}

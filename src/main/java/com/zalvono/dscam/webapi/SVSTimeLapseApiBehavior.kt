/*
 * Lists the time-lapse actions that TimeLapseApiManager turns into network tasks.
 */
package com.zalvono.dscam.webapi

internal enum class SVSTimeLapseApiBehavior {
    TASK_LIST,
    RECORDING_COUNT_BY_CATEGORY,
    RECORDING_LIST,
    RECORDING_DELETE,
    RECORDING_LOCK,
    RECORDING_UNLOCK
}

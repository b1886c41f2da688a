/*
 * Lists the recording actions that RecordingRangeExportApiManager turns into network tasks.
 */
package com.zalvono.dscam.webapi

internal enum class SVSRecordingApiBehavior {
    RANGE_EXPORT,
    GET_RANGE_EXPORT_PROGRESS,
    ON_RANGE_EXPORT_DONE,
    GET_THUMBNAIL
}

/*
 * Lets the user adjust an export time range and the cameras for recording download, with a player
 * timeline and a time picker showing the same range. The camera ids, the start and end dates and
 * times, and the play mode all come from intent extras. Confirming first asks about privacy masks
 * and then calls RecordingDownloadManager.doDownload. The manager's result listeners are attached
 * in onResume and cleared in onPause. finish resets the manager's download data.
 */
package com.zalvono.dscam.activities

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentTransaction
import com.zalvono.dscam.R
import com.zalvono.dscam.databinding.ActivityRangeExportTimePickerBinding
import com.zalvono.dscam.download.RecordingDownloadManager
import com.zalvono.dscam.fragments.FromToTimePickerFragment
import com.zalvono.dscam.fragments.MultiPlayerFragment
import com.zalvono.dscam.fragments.RangeExportTimePickerFragment
import com.zalvono.dscam.net.SVSApiErrorInfo
import com.zalvono.dscam.timeline.TimelineController
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.util.synoStr
import com.zalvono.svslib.ui.component.activity.SVSCancelableActivity
import com.zalvono.svslib.ui.utils.svsSnackbar

class RangeExportTimePickerActivity : SVSCancelableActivity() {
    override val titleResId = R.string.str_download
    override val finishStringId = com.zalvono.sylib.core.R.string.str_done
    override val isLoadingBlocking = true

    override val binding by lazy { ActivityRangeExportTimePickerBinding.inflate(layoutInflater) }

    /**
     * Counts failures that reported an empty event range; it is reset together with failCount once
     * every selected camera has failed.
     */
    private var emptyCount = 0

    private var failCount = 0
    
    /**
     * The first resume seeds the picker and timeline from the intent, and later resumes re-apply
     * the picker's own current times.
     */
    private var isFirstLoading = true

    private val fragmentSelectTimeCorrectedListener by lazy {
        object : FromToTimePickerFragment.SelectTimeCorrectedListener {
            override fun onFromTimeCorrected(originTime: Long, correctTime: Long) {
                // A correction of -1 shows nothing; otherwise the direction picks the message, for
                // example a start moved later (correct > origin) shows the max-range error.
                if(correctTime == -1L) Unit else if (correctTime > originTime) getRangeErrorMessageToast(isMinError = false, isStartTimeChanged = true).show()
                else getRangeErrorMessageToast(isMinError = true, isStartTimeChanged = true).show()
            }

            override fun onToTimeCorrected(originTime: Long, correctTime: Long) {
                // For the end time the mapping is mirrored, so an end moved later shows the
                // min-range error.
                if(correctTime == -1L) Unit else if (correctTime > originTime) getRangeErrorMessageToast(isMinError = true, isStartTimeChanged = false).show()
                else getRangeErrorMessageToast(isMinError = false, isStartTimeChanged = false).show()
            }

            /**
             * Returns the snackbar without showing it; the message is formatted with either the
             * start-time or the end-time label.
             */
            private fun getRangeErrorMessageToast(isMinError: Boolean, isStartTimeChanged: Boolean) =
               findViewById<View>(android.R.id.content).svsSnackbar {
                    message = synoStr(if (isMinError) R.string.rec_download_range_min_error else R.string.rec_download_range_max_error
                    , this@RangeExportTimePickerActivity
                    , this@RangeExportTimePickerActivity.getString(if (isStartTimeChanged) R.string.rec_download_error_start_time else R.string.rec_download_error_end_time)).toString()
                }
        }
    }

    /**
     * super.onComplete runs the base completion, not this class's override, so the privacy check
     * and download are not started again.
     */
    private val onRangeExportSuccessListener = {
        super.onComplete()
        Unit
    }
    private val onSingleDownloadStartListener = {
        super.onComplete()
        Unit
    }
    /**
     * Runs once per failed camera and only reacts after every selected camera has failed; for
     * example, with 3 cameras and 2 failures nothing is shown and loading stays on.
     */
    private val onRangeExportFailListener = { errorCode: Int ->
        failCount++
        if(errorCode == SVSApiErrorInfo.WEBAPI_ERR_RANGE_EXPORT_EMPTY_EVENT.errorCode) {
            emptyCount++
        }
        if(failCount == timePickerFragment.selectedCamIds.size) {
            // A single empty-event failure among them is enough to show the empty-range tip
            // instead of the unknown error.
            if(emptyCount != 0) {
                SynoUtils.getPlaintAlertDialogBuilder(this, R.string.range_download_empty_tip, null).show()
            } else {
                SynoUtils.getPlaintAlertDialogBuilder(this, com.zalvono.sylib.core.R.string.error_unknown, null).show()
            }
            emptyCount = 0
            failCount = 0
            setLoading(false)
        }
        Unit
    }

    private val fragmentSelectTimeChangedListener by lazy { FragmentSelectTimeChangedListener(this) }
    private val timelineSelectTimeChangedListener by lazy { TimelineSelectTimeChangedListener(this) }
    private val timelineHandleRangeTimeSelectEndListener by lazy { TimelineHandleRangeTimeSelectEndListener(this) }

    /**
     * Lazy, so the camera count is read from the intent only on first use, after onCreate.
     */
    internal val playerFragment by lazy { MultiPlayerFragment(camIds.size) }
    internal val timePickerFragment = RangeExportTimePickerFragment()

    /**
     * The cast is unchecked and the intent is read again on each access; "cam_id" must hold an
     * ArrayList of Int.
     */
    val camIds: ArrayList<Int> @Suppress("UNCHECKED_CAST")
        get() = intent.getSerializableExtra("cam_id") as ArrayList<Int>
    private val fromDate: Long
        get() = intent.getLongExtra("from_date",-1L)
    private val fromTime: Long
        get() = intent.getLongExtra("from_time",-1L)
    private val toDate: Long
        get() = intent.getLongExtra("to_date",-1L)
    private val toTime: Long
        get() = intent.getLongExtra("to_time",-1L)
    private val playMode: TimelineController.PlayMode
        get() = TimelineController.PlayMode.get(intent.getIntExtra("play_mode",-1))!!
    /**
     * Each bound is the date extra plus the time extra, and a missing extra adds -1 to the sum.
     */
    private val fromTimeMs: Long
        get() = fromDate + fromTime
    private val toTimeMs: Long
        get() = toDate + toTime

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The picker gets this activity's intent and its change listener before initView places it
        // in the layout.
        timePickerFragment.apply {
            intent = this@RangeExportTimePickerActivity.intent
            addSelectTimeChangedListener(fragmentSelectTimeChangedListener)
        }
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        initView()
        // The timeline listeners are set after initView has queued the player fragment.
        playerFragment.apply{
            timelineRangeTimeChangedListener = timelineSelectTimeChangedListener
            timelineRangeTimeSelectEndListener = timelineHandleRangeTimeSelectEndListener
        }
    }

    override fun onResume() {
        super.onResume()
        // These listeners are global on the manager, so they are set here and cleared in onPause,
        // which keeps a paused screen from reacting to download results.
        RecordingDownloadManager.onRangeExportFailedListener = onRangeExportFailListener
        RecordingDownloadManager.onRangeExportSuccessListener = onRangeExportSuccessListener
        RecordingDownloadManager.onSingleDownloadStartListener = onSingleDownloadStartListener

        if (isFirstLoading) {
            isFirstLoading = false
            updateTimePickerFragment(fromTimeMs, toTimeMs)
            setTimelineSpan(fromTimeMs, toTimeMs)
            playerFragment.timelinePlayerManager.playMode = playMode
        } else {
            updateTimePickerFragment()
        }
    }

    override fun onPause() {
        super.onPause()
        RecordingDownloadManager.onRangeExportFailedListener = null
        RecordingDownloadManager.onRangeExportSuccessListener = null
        RecordingDownloadManager.onSingleDownloadStartListener = null
    }

    /**
     * Loading is shown and the download starts only after the privacy-mask check lets it through.
     */
    override fun onComplete() {
        checkContainPrivacyMaskCam {
            setLoading(true)
            doDownload()
        }
    }

    override fun finish() {
        super.finish()
        // Download data is reset after the activity finishes, whether or not a download ran.
        RecordingDownloadManager.resetDownloadRelatedData()
    }

    private fun checkContainPrivacyMaskCam(onConfirm: () -> Unit) {
        val hasSynoCamContainPrivacyMask = timePickerFragment.hasSynoCamContainPrivacyMask
        val has3PartyCamContainPrivacyMask = timePickerFragment.has3PartyCamContainPrivacyMask
        // With no masked camera, onConfirm runs at once and no dialog appears.
        val messageId = when {
            hasSynoCamContainPrivacyMask && has3PartyCamContainPrivacyMask -> R.string.download_remove_privacy_mask_hint_both
            hasSynoCamContainPrivacyMask -> R.string.download_remove_privacy_mask_hint_synocam
            has3PartyCamContainPrivacyMask -> R.string.download_remove_privacy_mask_hint
            else -> {
                onConfirm()
                return
            }
        }
        AlertDialog.Builder(this).setMessage(messageId)
            .setPositiveButton(R.string.str_download) { _, _ -> onConfirm() }
            .setNegativeButton(R.string.str_cancel, null)
            .show()
    }

    private fun initView() {
        // The player's camera list is replaced by the intent's cameras, not appended to.
        playerFragment.camIds.clear()
        playerFragment.camIds.addAll(camIds)
        playerFragment.fromTimeMs = fromTimeMs

        val flPlayer = R.id.player_container
        val flPicker = R.id.time_picker_container
        supportFragmentManager.beginTransaction().replace(flPlayer, playerFragment).commit()
        val bindPickerAction: FragmentTransaction.() -> Unit = {
            replace(flPicker, timePickerFragment)
        }
        // The picker is committed synchronously, unlike the player, so it is attached before the
        // corrected-time listener is added.
        supportFragmentManager.beginTransaction().apply(bindPickerAction).commitNowAllowingStateLoss()
        timePickerFragment.addSelectTimeCorrectedListeners(fragmentSelectTimeCorrectedListener)
    }

    /**
     * A null argument keeps the picker's current value; the no-argument call in onResume just
     * re-applies the existing range.
     */
    private fun updateTimePickerFragment(fromTime: Long? = null, toTime: Long? = null) {
        timePickerFragment.apply {
            setStartTime(fromTime ?: timePickerFragment.fromTimeMs)
            setStopTime(toTime ?: timePickerFragment.toTimeMs)
        }
    }

    private fun doDownload() {
        // The selected camera ids are converted to a HashSet, which removes duplicates.
        RecordingDownloadManager.doDownload(timePickerFragment.fromTimeMs, timePickerFragment.toTimeMs, timePickerFragment.selectedCamIds.toHashSet())
    }

    // Timeline span is 2.2 times the selected range
    internal fun setTimelineSpan(from: Long, to: Long) = setTimelineSpan(((to - from) * 2.2f).toLong())

    /**
     * Receives the span already scaled, so a 600000 ms range arrives as 1320000 ms.
     */
    private fun setTimelineSpan(span: Long) {
        playerFragment.timelinePlayerManager.setTimelineSpan(span)
    }
}

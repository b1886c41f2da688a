/*
 * A FrameLayout overlay that shows one message at a time for a floating player: a recording's
 * details, a notification, or nothing at all for a camera model. Each showMessage first calls
 * hideAll, which hides the whole view and both panels, and then reveals only the panel it fills.
 * The notification panel starts collapsed at three lines. After layout, a posted check shows the
 * expand button only when the text is cut off, and that button toggles isNotificationExpand and
 * the line limit.
 */
package com.zalvono.dscam.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.zalvono.dscam.R
import com.zalvono.dscam.databinding.WidgetFloatingPlayerMessageBinding
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.models.CameraDataManager
import com.zalvono.dscam.models.NotificationModel
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.model.RecModel
import com.zalvono.svslib.core.util.SVSDateUtils
import com.zalvono.svslib.core.util.str
import com.zalvono.svslib.ui.utils.inflater

class FloatingPlayerMessageView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
  private val binding = WidgetFloatingPlayerMessageBinding.inflate(inflater, this)
  /**
   * True while the notification text shows every line; each new notification resets it to false.
   */
  private var isNotificationExpand = false

  fun showMessage(camModel: CamModel) {
    // hideAll leaves the whole view GONE, so a camera model clears the overlay instead of showing
    // anything.
    hideAll()
  }

  fun showMessage(recModel: RecModel) {
    val camera = CameraDataManager.getInstance().getCameraById(recModel.cameraId)
    // Falls back to the name stored on the recording when the camera manager returns no camera for
    // that id.
    val cameraName = camera?.name ?: recModel.cameraName
    val startTimeText = SynoUtils.getDateTextWithTime(recModel.startDate)
    val duration = SVSDateUtils.convertMilliSecToDurationStr(recModel.duration)

    hideAll()
    this.visibility = VISIBLE
    binding.floatingPlayerMessageRecording.visibility = View.VISIBLE
    binding.floatingPlayerMessageRecordingStartTime.text = startTimeText
    binding.floatingPlayerMessageRecordingCamera.text = "${str(R.string.str_camera, context)}:"
    binding.floatingPlayerMessageRecordingCameraName.text = cameraName
    binding.floatingPlayerMessageRecordingDuration.text = "${str(R.string.str_duration, context)}:"
    binding.floatingPlayerMessageRecordingDurationLength.text = duration

    showHideMessageRecordingLock(recModel.isLocked)
    showHideMessageDualRecording(recModel.isDualRec, recModel.isC2Rec)
  }

  fun showHideMessageRecordingLock(isLocked: Boolean) {
    val resId = if (isLocked) View.VISIBLE else View.GONE
    binding.floatingPlayerMessageRecordingLock.visibility = resId
  }

  private fun showHideMessageDualRecording(isDualRec: Boolean, isC2Rec: Boolean) {
    binding.floatingPlayerMessageDualRecording.apply {
      visibility = if (isDualRec) View.VISIBLE else View.GONE
      // The icon is set even when the view is hidden: the cloud icon when isC2Rec is true,
      // otherwise the dual-record icon.
      val dualRecID = if (isC2Rec) R.drawable.icon_cloud_record else R.drawable.icon_dual_record
      setImageResource(dualRecID)
    }
  }

  fun showMessage(notificationModel: NotificationModel) {
    hideAll()
    this.visibility = VISIBLE

    // Resetting here stops an expanded state from a previous notification carrying over to the new
    // text.
    isNotificationExpand = false
    binding.floatingPlayerNotficationImage.setImageResource(R.drawable.bt_expand)
    binding.floatingPlayerMessageNotification.visibility = View.VISIBLE
    binding.floatingPlayerMessageNotificationTime.text =
      SynoUtils.getDateTextWithTime(notificationModel.eventTime)
    binding.floatingPlayerMessageNotificationContent.maxLines = MESSAGE_MAX_LINE
    binding.floatingPlayerMessageNotificationContent.text = notificationModel.messageText

    // Wait for layout before checking whether the text is truncated
    post {
      updateNotificationExpandability()
    }
  }

  private fun hideAll() {
    this.visibility = View.GONE
    binding.floatingPlayerMessageRecording.visibility = View.GONE
    binding.floatingPlayerMessageNotification.visibility = View.GONE
  }

  private fun updateNotificationExpandability() {
    val content = binding.floatingPlayerMessageNotificationContent

    // Check if text has ellipsized
    val layout = content.layout
    // Compares the text the layout holds with the full text. Before the first layout the layout is
    // null, so the left side becomes the string "null", and the text counts as ellipsized unless
    // it reads exactly "null".
    val isEllipsized = layout?.text.toString() != content.text.toString()

    // Only show button if text is actually ellipsized or can expand
    binding.floatingPlayerNotficationImage.apply {
      visibility = if (isEllipsized) View.VISIBLE else View.GONE
      // The listener is replaced on every check, and each click flips the shared
      // isNotificationExpand flag.
      setOnClickListener {
        isNotificationExpand = !isNotificationExpand
        binding.floatingPlayerNotficationImage.setImageResource(
          if (isNotificationExpand) R.drawable.bt_collapse else R.drawable.bt_expand
        )
        // Integer.MAX_VALUE lifts the line limit. Collapsing restores MESSAGE_MAX_LINE, so three
        // lines show again.
        binding.floatingPlayerMessageNotificationContent.maxLines =
          if (isNotificationExpand) Integer.MAX_VALUE else MESSAGE_MAX_LINE
      }
    }
  }

  companion object {
    private const val MESSAGE_MAX_LINE = 3
  }
}

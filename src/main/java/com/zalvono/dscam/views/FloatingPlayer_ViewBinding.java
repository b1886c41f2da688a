/*
 * Binds the child views of a FloatingPlayer layout to the player's fields through ButterKnife's
 * Utils lookups, and clears those fields again on unbind. The constructor searches the tree under
 * source once per field, resolving each resource id and checking the result against the field's
 * widget type. A missing id or a wrong type throws and stops binding at that point. The binding
 * holds the target until unbind, which clears the stored target first and then nulls each field,
 * so unbind works exactly once. The constructor and unbind must list the same fields for unbind to
 * clear everything that was bound.
 */
package com.zalvono.dscam.views;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;
import com.zalvono.svslib.ui.TimelineView;

public class FloatingPlayer_ViewBinding implements Unbinder {
  /**
   * Player whose fields are filled in. It stays set from construction until unbind, and null here
   * means the bindings were already cleared, which unbind checks so that it refuses a second call.
   */
  private FloatingPlayer target;

  /**
   * Uses the player itself as the root to search, so FloatingPlayer must be a View whose own
   * subtree holds every id below.
   */
  public FloatingPlayer_ViewBinding(FloatingPlayer target) {
    this(target, target);
  }

  /**
   * Binds against an explicit source view, so the player's fields can point into a hierarchy other
   * than the player itself. Lookups run in the written order. If one throws, the fields already
   * assigned keep their views, and this binding is never returned to the caller, so no unbind can
   * follow for it.
   */
  public FloatingPlayer_ViewBinding(FloatingPlayer target, View source) {
    this.target = target;

    // Each findRequiredViewAsType call looks up the id under source and throws
    // IllegalStateException naming the quoted field if the view is absent or not of the given
    // class. The quoted string only labels that message, so a renamed field should have its string
    // updated too.
    target.mDragView = Utils.findRequiredViewAsType(source, R.id.drag_view, "field 'mDragView'", ConstraintLayout.class);
    target.mDragViewPlayerContainer = Utils.findRequiredViewAsType(source, R.id.drag_view_display_container, "field 'mDragViewPlayerContainer'", FrameLayout.class);
    target.mDragViewControllerContainer = Utils.findRequiredViewAsType(source, R.id.drag_view_controller_container, "field 'mDragViewControllerContainer'", FrameLayout.class);
    target.mFrameLayoutPlayer = Utils.findRequiredViewAsType(source, R.id.synoplayer_frame_layout, "field 'mFrameLayoutPlayer'", FrameLayout.class);
    target.mPlayerMask = Utils.findRequiredViewAsType(source, R.id.synoplayer_mask, "field 'mPlayerMask'", ImageView.class);
    target.mFloatingPlayerBackgroundAlpha = Utils.findRequiredViewAsType(source, R.id.floating_player_background_alpha, "field 'mFloatingPlayerBackgroundAlpha'", FrameLayout.class);
    target.mPlayerInfoWrapper = Utils.findRequiredViewAsType(source, R.id.floating_player_info_wrapper, "field 'mPlayerInfoWrapper'", FrameLayout.class);
    // The wrapper and the info view have separate ids and both are required. The cast means the
    // info view must be a LinearLayout or a subclass of it.
    target.mPlayerInfo = Utils.findRequiredViewAsType(source, R.id.player_info, "field 'mPlayerInfo'", LinearLayout.class);
    target.mMessage = Utils.findRequiredViewAsType(source, R.id.player_message, "field 'mMessage'", FrameLayout.class);
    // The recording message and the notification message are two ConstraintLayouts, each followed
    // by its own text fields. Every one of these ids must exist in the layout.
    target.mMessageRecording = Utils.findRequiredViewAsType(source, R.id.player_message_recording, "field 'mMessageRecording'", ConstraintLayout.class);
    target.mMessageRecordingStartTime = Utils.findRequiredViewAsType(source, R.id.player_message_recording_start_time, "field 'mMessageRecordingStartTime'", TextView.class);
    target.mMessageRecordingLock = Utils.findRequiredViewAsType(source, R.id.player_message_recording_lock, "field 'mMessageRecordingLock'", ImageView.class);
    target.mMessageRecordingCamera = Utils.findRequiredViewAsType(source, R.id.player_message_recording_camera, "field 'mMessageRecordingCamera'", TextView.class);
    target.mMessageRecordingCameraName = Utils.findRequiredViewAsType(source, R.id.player_message_recording_camera_name, "field 'mMessageRecordingCameraName'", TextView.class);
    target.mMessageRecordingDuration = Utils.findRequiredViewAsType(source, R.id.player_message_recording_duration, "field 'mMessageRecordingDuration'", TextView.class);
    target.mMessageRecordingDurationLength = Utils.findRequiredViewAsType(source, R.id.player_message_recording_duration_length, "field 'mMessageRecordingDurationLength'", TextView.class);
    target.mMessageNotification = Utils.findRequiredViewAsType(source, R.id.player_message_notification, "field 'mMessageNotification'", ConstraintLayout.class);
    // Typed ImageButton, so a plain ImageView at this id fails the type check. Fields typed
    // ImageView also accept an ImageButton, because ImageButton extends ImageView.
    target.mMessageNotificationExpandImage = Utils.findRequiredViewAsType(source, R.id.player_message_notification_expand_img, "field 'mMessageNotificationExpandImage'", ImageButton.class);
    target.mMessageNotificationTime = Utils.findRequiredViewAsType(source, R.id.player_message_notification_time, "field 'mMessageNotificationTime'", TextView.class);
    target.mMessageNotificationContent = Utils.findRequiredViewAsType(source, R.id.player_message_notification_content, "field 'mMessageNotificationContent'", TextView.class);
    target.mSlidingPanel = Utils.findRequiredViewAsType(source, R.id.floating_player_sliding_panel, "field 'mSlidingPanel'", LinearLayout.class);
    target.mSlidingPanelPlayPause = Utils.findRequiredViewAsType(source, R.id.floating_player_sliding_panel_play_pause, "field 'mSlidingPanelPlayPause'", FrameLayout.class);
    target.mSlidingPanelPlayPauseImg = Utils.findRequiredViewAsType(source, R.id.floating_player_sliding_panel_play_pause_img, "field 'mSlidingPanelPlayPauseImg'", ImageView.class);
    target.mSlidingPanelClose = Utils.findRequiredViewAsType(source, R.id.floating_player_sliding_panel_close, "field 'mSlidingPanelClose'", FrameLayout.class);
    // Portrait and landscape seek bars, progress views, slider wrappers and sliders are all bound
    // together. The layout must therefore carry both orientations' views at the same time, and a
    // layout with only one set would throw here.
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.floating_player_seekbar, "field 'mSeekBar'", FrameLayout.class);
    target.mSeekBarLandscape = Utils.findRequiredViewAsType(source, R.id.floating_player_seekbar_landscape, "field 'mSeekBarLandscape'", FrameLayout.class);
    target.mSeekBarProgress = Utils.findRequiredViewAsType(source, R.id.floating_player_seekbar_progress, "field 'mSeekBarProgress'", FrameLayout.class);
    target.mSeekBarProgressLandscape = Utils.findRequiredViewAsType(source, R.id.floating_player_seekbar_progress_landscape, "field 'mSeekBarProgressLandscape'", FrameLayout.class);
    target.mSeekBarSliderWrapper = Utils.findRequiredViewAsType(source, R.id.floating_player_seekbar_slider_wrapper, "field 'mSeekBarSliderWrapper'", ConstraintLayout.class);
    target.mSeekBarSliderWrapperLandscape = Utils.findRequiredViewAsType(source, R.id.floating_player_seekbar_slider_wrapper_landscape, "field 'mSeekBarSliderWrapperLandscape'", ConstraintLayout.class);
    // findRequiredView only checks that the id exists and returns it as a plain View, so the
    // slider can be any widget type. Only the View API is available on this field without a cast.
    target.mSeekBarSlider = Utils.findRequiredView(source, R.id.floating_player_seekbar_slider, "field 'mSeekBarSlider'");
    target.mSeekBarSliderLandscape = Utils.findRequiredView(source, R.id.floating_player_seekbar_slider_landscape, "field 'mSeekBarSliderLandscape'");
    // The OSD controls below are grouped by wrappers such as left-up and bottom, but each is still
    // looked up from source rather than from its wrapper. An id that appears twice in the tree
    // binds whichever match the search finds first.
    target.mOSD = Utils.findRequiredViewAsType(source, R.id.player_osd, "field 'mOSD'", ConstraintLayout.class);
    target.mOSDSlider = Utils.findRequiredViewAsType(source, R.id.floating_player_slider, "field 'mOSDSlider'", ConstraintLayout.class);
    target.mOSDSliderRight = Utils.findRequiredViewAsType(source, R.id.floating_player_osd_slider_right, "field 'mOSDSliderRight'", ConstraintLayout.class);
    // Custom view classes from this package are checked the same way, so the layout must inflate
    // exactly these classes, or subclasses of them, at these ids.
    target.mOSDFastForward = Utils.findRequiredViewAsType(source, R.id.player_osd_fast_forward, "field 'mOSDFastForward'", FastForwardOSDView.class);
    target.mOSDRippleLeft = Utils.findRequiredViewAsType(source, R.id.player_osd_ripple_left, "field 'mOSDRippleLeft'", FrameLayout.class);
    target.mOSDRippleRight = Utils.findRequiredViewAsType(source, R.id.player_osd_ripple_right, "field 'mOSDRippleRight'", FrameLayout.class);
    target.mOSDTitle = Utils.findRequiredViewAsType(source, R.id.player_osd_title, "field 'mOSDTitle'", TextView.class);
    target.mOSDTime = Utils.findRequiredViewAsType(source, R.id.player_osd_time, "field 'mOSDTime'", TextView.class);
    target.mOSDLeftUpWrapper = Utils.findRequiredViewAsType(source, R.id.floating_player_osd_left_up_wrapper, "field 'mOSDLeftUpWrapper'", FrameLayout.class);
    target.mOSDBack = Utils.findRequiredViewAsType(source, R.id.player_osd_back, "field 'mOSDBack'", FrameLayout.class);
    target.mOSDCollapse = Utils.findRequiredViewAsType(source, R.id.player_osd_collapse, "field 'mOSDCollapse'", FrameLayout.class);
    target.mOSDRecording = Utils.findRequiredViewAsType(source, R.id.player_osd_recording, "field 'mOSDRecording'", ImageView.class);
    target.mOSDMic = Utils.findRequiredViewAsType(source, R.id.player_osd_mic, "field 'mOSDMic'", ImageView.class);
    target.mOSDPlayPause = Utils.findRequiredViewAsType(source, R.id.player_osd_play_pause, "field 'mOSDPlayPause'", FrameLayout.class);
    target.mOSDPlayPauseImg = Utils.findRequiredViewAsType(source, R.id.player_osd_play_pause_img, "field 'mOSDPlayPauseImg'", ImageView.class);
    target.mOSDPlayNext = Utils.findRequiredViewAsType(source, R.id.player_osd_play_next, "field 'mOSDPlayNext'", FrameLayout.class);
    target.mOSDPlayPrevious = Utils.findRequiredViewAsType(source, R.id.player_osd_play_previous, "field 'mOSDPlayPrevious'", FrameLayout.class);
    target.mOSDTimeLine = Utils.findRequiredViewAsType(source, R.id.player_osd_timeline, "field 'mOSDTimeLine'", FrameLayout.class);
    target.mOSDTimeLineImg = Utils.findRequiredViewAsType(source, R.id.player_osd_timeline_img, "field 'mOSDTimeLineImg'", ImageView.class);
    target.mOSDBottomWrapper = Utils.findRequiredViewAsType(source, R.id.floating_player_osd_bottom_wrapper, "field 'mOSDBottomWrapper'", ConstraintLayout.class);
    target.mOSDMore = Utils.findRequiredViewAsType(source, R.id.player_osd_more, "field 'mOSDMore'", FrameLayout.class);
    target.mOSDFullscreen = Utils.findRequiredViewAsType(source, R.id.player_osd_fullscreen, "field 'mOSDFullscreen'", FrameLayout.class);
    target.mOSDFullscreenImg = Utils.findRequiredViewAsType(source, R.id.player_osd_fullscreen_img, "field 'mOSDFullscreenImg'", ImageView.class);
    target.mOSDMute = Utils.findRequiredViewAsType(source, R.id.player_osd_mute, "field 'mOSDMute'", FrameLayout.class);
    target.mOSDMuteImg = Utils.findRequiredViewAsType(source, R.id.player_osd_mute_img, "field 'mOSDMuteImg'", ImageView.class);
    // Zoom in, zoom out and motion detection are bound as bare ImageViews, with no FrameLayout
    // wrapper like the play or mute controls have.
    target.mOSDZoomIn = Utils.findRequiredViewAsType(source, R.id.player_osd_zoom_in, "field 'mOSDZoomIn'", ImageView.class);
    target.mOSDZoomOut = Utils.findRequiredViewAsType(source, R.id.player_osd_zoom_out, "field 'mOSDZoomOut'", ImageView.class);
    target.mOSDMotionDetection = Utils.findRequiredViewAsType(source, R.id.player_osd_motion_detection, "field 'mOSDMotionDetection'", ImageView.class);
    // The PTZ container, its panel and its five controls are all required lookups. Home is typed
    // ImageButton and the four directions are typed ImageView.
    target.mOSDPTZView = Utils.findRequiredViewAsType(source, R.id.ptz_osd, "field 'mOSDPTZView'", ConstraintLayout.class);
    target.mOSDPTZPanel = Utils.findRequiredViewAsType(source, R.id.player_osd_ptz_panel, "field 'mOSDPTZPanel'", ConstraintLayout.class);
    target.mOSDPTZHome = Utils.findRequiredViewAsType(source, R.id.player_osd_ptz_home, "field 'mOSDPTZHome'", ImageButton.class);
    target.mOSDPTZUp = Utils.findRequiredViewAsType(source, R.id.player_osd_ptz_up, "field 'mOSDPTZUp'", ImageView.class);
    target.mOSDPTZDown = Utils.findRequiredViewAsType(source, R.id.player_osd_ptz_down, "field 'mOSDPTZDown'", ImageView.class);
    target.mOSDPTZLeft = Utils.findRequiredViewAsType(source, R.id.player_osd_ptz_left, "field 'mOSDPTZLeft'", ImageView.class);
    target.mOSDPTZRight = Utils.findRequiredViewAsType(source, R.id.player_osd_ptz_right, "field 'mOSDPTZRight'", ImageView.class);
    // The field name and the id differ here. The lookup uses player_message_livecam_enable_hint,
    // and only the quoted label matches mLiveCamPromotion.
    target.mLiveCamPromotion = Utils.findRequiredViewAsType(source, R.id.player_message_livecam_enable_hint, "field 'mLiveCamPromotion'", ConstraintLayout.class);
    target.mOSDLiveCamMore = Utils.findRequiredViewAsType(source, R.id.player_osd_livecam_more, "field 'mOSDLiveCamMore'", FrameLayout.class);
    target.mOSDLiveCamDownload = Utils.findRequiredViewAsType(source, R.id.player_osd_livecam_download, "field 'mOSDLiveCamDownload'", FrameLayout.class);
    target.mPlayerControlPanel = Utils.findRequiredViewAsType(source, R.id.player_control_panel, "field 'mPlayerControlPanel'", PlayerControlPanel.class);
    // TimelineView is imported from a separate library package, so the view at this id must be
    // that library's class.
    target.mTimelineView = Utils.findRequiredViewAsType(source, R.id.timeline_view, "field 'mTimelineView'", TimelineView.class);
    target.mShortcutPanel = Utils.findRequiredViewAsType(source, R.id.shortcut_panel, "field 'mShortcutPanel'", ShortcutPanel.class);
    // The error area is a FrameLayout wrapper around a LinearLayout holding an image and a text
    // view. Each of these is bound separately, so each needs its own id.
    target.mErrorMessage = Utils.findRequiredViewAsType(source, R.id.floating_player_error_message_wrapper, "field 'mErrorMessage'", FrameLayout.class);
    target.mErrorMessageView = Utils.findRequiredViewAsType(source, R.id.floating_player_error_message_view, "field 'mErrorMessageView'", LinearLayout.class);
    target.mErrorMessageImg = Utils.findRequiredViewAsType(source, R.id.floating_player_error_message_img, "field 'mErrorMessageImg'", ImageView.class);
    target.mErrorMessageText = Utils.findRequiredViewAsType(source, R.id.floating_player_error_message_text, "field 'mErrorMessageText'", TextView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.player_progressbar, "field 'mProgressBar'", ProgressBar.class);
    target.mSnapshotPreviewView = Utils.findRequiredViewAsType(source, R.id.snapshot_frame_layout, "field 'mSnapshotPreviewView'", SnapshotPreviewView.class);
    target.mPlayerDebugInfoView = Utils.findRequiredViewAsType(source, R.id.player_debug_info_view, "field 'mPlayerDebugInfoView'", PlayerDebugInfoView.class);
    // Last lookup. Reaching the end of the constructor means every field above has been assigned.
    target.mImgSnapshot = Utils.findRequiredViewAsType(source, R.id.img_snapshot, "field 'mImgSnapshot'", ImageView.class);
  }

  /**
   * Copies the target to a local and rejects a second call with IllegalStateException. It then
   * clears the stored target before touching any field, so the binding stops referring to the
   * player before the player's fields are emptied.
   */
  @Override
  public void unbind() {
    FloatingPlayer target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each field the constructor assigned, in the same order. Code in the player that reads
    // these fields after unbind sees null. A field added to the constructor but not here would
    // keep its view reference.
    target.mDragView = null;
    target.mDragViewPlayerContainer = null;
    target.mDragViewControllerContainer = null;
    target.mFrameLayoutPlayer = null;
    target.mPlayerMask = null;
    target.mFloatingPlayerBackgroundAlpha = null;
    target.mPlayerInfoWrapper = null;
    target.mPlayerInfo = null;
    target.mMessage = null;
    target.mMessageRecording = null;
    target.mMessageRecordingStartTime = null;
    target.mMessageRecordingLock = null;
    target.mMessageRecordingCamera = null;
    target.mMessageRecordingCameraName = null;
    target.mMessageRecordingDuration = null;
    target.mMessageRecordingDurationLength = null;
    target.mMessageNotification = null;
    target.mMessageNotificationExpandImage = null;
    target.mMessageNotificationTime = null;
    target.mMessageNotificationContent = null;
    target.mSlidingPanel = null;
    target.mSlidingPanelPlayPause = null;
    target.mSlidingPanelPlayPauseImg = null;
    target.mSlidingPanelClose = null;
    target.mSeekBar = null;
    target.mSeekBarLandscape = null;
    target.mSeekBarProgress = null;
    target.mSeekBarProgressLandscape = null;
    target.mSeekBarSliderWrapper = null;
    target.mSeekBarSliderWrapperLandscape = null;
    target.mSeekBarSlider = null;
    target.mSeekBarSliderLandscape = null;
    target.mOSD = null;
    target.mOSDSlider = null;
    target.mOSDSliderRight = null;
    target.mOSDFastForward = null;
    target.mOSDRippleLeft = null;
    target.mOSDRippleRight = null;
    target.mOSDTitle = null;
    target.mOSDTime = null;
    target.mOSDLeftUpWrapper = null;
    target.mOSDBack = null;
    target.mOSDCollapse = null;
    target.mOSDRecording = null;
    target.mOSDMic = null;
    target.mOSDPlayPause = null;
    target.mOSDPlayPauseImg = null;
    target.mOSDPlayNext = null;
    target.mOSDPlayPrevious = null;
    target.mOSDTimeLine = null;
    target.mOSDTimeLineImg = null;
    target.mOSDBottomWrapper = null;
    target.mOSDMore = null;
    target.mOSDFullscreen = null;
    target.mOSDFullscreenImg = null;
    target.mOSDMute = null;
    target.mOSDMuteImg = null;
    target.mOSDZoomIn = null;
    target.mOSDZoomOut = null;
    target.mOSDMotionDetection = null;
    target.mOSDPTZView = null;
    target.mOSDPTZPanel = null;
    target.mOSDPTZHome = null;
    target.mOSDPTZUp = null;
    target.mOSDPTZDown = null;
    target.mOSDPTZLeft = null;
    target.mOSDPTZRight = null;
    target.mLiveCamPromotion = null;
    target.mOSDLiveCamMore = null;
    target.mOSDLiveCamDownload = null;
    target.mPlayerControlPanel = null;
    target.mTimelineView = null;
    target.mShortcutPanel = null;
    target.mErrorMessage = null;
    target.mErrorMessageView = null;
    target.mErrorMessageImg = null;
    target.mErrorMessageText = null;
    target.mProgressBar = null;
    target.mSnapshotPreviewView = null;
    target.mPlayerDebugInfoView = null;
    target.mImgSnapshot = null;
  }
}

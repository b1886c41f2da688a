/*
 * Hosts a video player in a draggable view that can fill the screen, shrink to a corner window, go
 * fullscreen or be swiped away, and plays a live camera, a recording or a notification event
 * through one player. dispatchTouchEvent sends each touch to one of three ViewDragHelpers: the
 * player view, the portrait seek slider or the landscape seek slider. Every position change of the
 * player view runs updateViewEffect, which derives scale, alpha, border, info panel and sliding
 * panel from the vertical drag offset. The play methods clear the shared model fields, then go
 * through prePlayAction and playVideo or seekTime, and the player's event listener updates the OSD
 * as its status changes. init must run after inflation, before layout, touch or resume, because it
 * sets mActivity, the player and the gesture detectors these paths read.
 */
package com.zalvono.dscam.views;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.customview.widget.ViewDragHelper;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvono.dscam.R;
import com.zalvono.dscam.SynoPlayerLib.SynoPlayer;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.camera.TwoWayAudioController;
import com.zalvono.dscam.download.DownloadController;
import com.zalvono.dscam.fragments.FloatingPlayerFragment;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.CameraInfoModel;
import com.zalvono.dscam.models.CameraListModel;
import com.zalvono.dscam.models.NotificationModel;
import com.zalvono.dscam.models.PtzController;
import com.zalvono.dscam.reclist.PlayerBaseListFragment;
import com.zalvono.dscam.reclist.PlayerNotificationListFragment;
import com.zalvono.dscam.reclist.PlayerRecListFragment;
import com.zalvono.dscam.reclist.RecController;
import com.zalvono.dscam.snapshot.SnapshotPlayerViewerActivity;
import com.zalvono.dscam.snapshot.SnapshotViewerController;
import com.zalvono.dscam.synoplayer.SVSLiveViewConfig;
import com.zalvono.dscam.synoplayer.SVSPlayerBaseConfig;
import com.zalvono.dscam.synoplayer.SVSRecConfig;
import com.zalvono.dscam.tasks.camera.IntercomDoorControlTask;
import com.zalvono.dscam.tasks.camera.ptz.SrvPtzMoveTask;
import com.zalvono.dscam.tasks.camera.ptz.SrvPtzZoomTask;
import com.zalvono.dscam.tasks.snapshot.SrvSnapshotSaveTask;
import com.zalvono.dscam.timeline.TimelineController;
import com.zalvono.dscam.timeline.TimelineDataManager;
import com.zalvono.dscam.utils.FirebaseManager;
import com.zalvono.dscam.utils.PackageVersionUtils;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.dscam.utils.SynoPlayerUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.widgets.FloatingPlayerMoreWindow;
import com.zalvono.dscam.widgets.FloatingPlayerRecMoreWindow;
import com.zalvono.dscam.widgets.LiveCamPromotionMoreWindow;
import com.zalvono.svslib.core.define.CamDefine;
import com.zalvono.svslib.core.define.RecDefine;
import com.zalvono.svslib.core.model.RecModel;
import com.zalvono.svslib.core.model.Swipeable;
import com.zalvono.svslib.core.model.TimelineActionModel;
import com.zalvono.svslib.core.model.TimelineModel;
import com.zalvono.svslib.core.model.TimelineRecModel;
import com.zalvono.svslib.core.util.SVSPrefUtils;
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity;
import com.zalvono.svslib.ui.utils.SVSUiUtils;
import com.zalvono.svslib.ui.TimelineView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import kotlin.Unit;

@SuppressWarnings("unused")
public class FloatingPlayer extends ConstraintLayout
{
    private static final String TAG = FloatingPlayer.class.getSimpleName();

    /*------------------------------------------------------------------------------------------*
     * CONST_CLASS
     *------------------------------------------------------------------------------------------*/

    /* const values */
    private static final double DEFAULT_PLAY_RATE = 1.0;
    /**
     * Audio volume given to the player only when the camera's model has the AUDIO privilege;
     * getAudioVolume returns 0 otherwise.
     */
    private static final int DEFAULT_AUDIO_VOLUME = 100;

    /**
     * Slide targets for smoothSlideTo, multiplied by the drag ranges: 0 puts the view at the top,
     * which counts as maximized, and 1 puts it at the full vertical range, the minimized spot.
     */
    private static final float SLIDE_TOP = 0.0f;
    private static final float SLIDE_BOTTOM = 1.0f;
    /**
     * Horizontal fade-out targets for smoothFadeOut, multiplied by the view width, so -1 slides
     * the player fully off the left edge and 1 fully off the right.
     */
    private static final float SLIDE_LEFT = -1.0f;
    private static final float SLIDE_RIGHT = 1.0f;

    /**
     * Compared against every installed package name by isLiveCamInstalled and used to build the
     * store link of the promotion download button.
     */
    private static final String LiveCamPackageName = "com.zalvono.livecam";
    /**
     * The promotion panel appears only when the camera list has at most this many cameras; with
     * four or more it stays hidden.
     */
    private static final int LIVECAM_UPPER_BOUND_CAM_NUMBER = 3;

    /*------------------------------------------------------------------------------------------*
     * CONST_POPUP
     *------------------------------------------------------------------------------------------*/

    private static final float MINIMUM_DX_FOR_HORIZONTAL_DRAG =
            SynoUtils.getDimension(R.dimen.floating_player_drag_minimum_dx);
    /**
     * Accumulated drag distance in pixels that must be passed on each axis before the drag
     * direction locks to vertical or horizontal; smaller moves leave the view in place and count
     * as a tap.
     */
    private static final float MINIMUM_DY_FOR_VERTICAL_DRAG =
            SynoUtils.getDimension(R.dimen.floating_player_drag_minimum_dy);
    /**
     * Width of the seek slider's touch target; the slider is positioned so its centre sits on the
     * end of the progress bar.
     */
    private static final int SLIDER_WIDTH = SynoUtils.getDimension(R.dimen.floating_player_seekbar_slider_click);
    /**
     * Half the slider width, subtracted from a progress width to get the slider's left edge, so
     * progress 200 with a 40 px slider gives left 180 and a centred slider.
     */
    private static final int HALF_SLIDER_WIDTH = SLIDER_WIDTH / 2;
    /**
     * Jump size of every fast seek in milliseconds, used by double taps and the forward and
     * backward shortcuts: 10 seconds either way.
     */
    private static final int FAST_SEEK_TIME_MS = 10000;
    /**
     * Drag direction states: None until the accumulated distance passes a threshold, then the
     * gesture locks to one axis until resetDragState clears it when dragging goes idle.
     */
    private static final int DRAG_DIRECTION_None = 0;
    private static final int DRAG_DIRECTION_VERTICAL = 1;
    private static final int DRAG_DIRECTION_HORIZONTAL = 2;

    /**
     * The player state is a boolean: true means the last settled position was maximized, false
     * minimized; setOSDVisibility also takes these values as show and hide.
     */
    private static final boolean FLOATING_PLAYER_MAXIMIZE = true;
    private static final boolean FLOATING_PLAYER_MINIMIZE = false;
    /**
     * Value of the system auto-rotate setting that means rotation is allowed; also used as the
     * default when the setting cannot be read.
     */
    private static final int SYSTEM_SETTING_CAN_ROTATE = 1;

    /**
     * OSD fade durations in milliseconds: the slow fade runs for automatic hiding, the fast one
     * for taps and PTZ presses; the OSD stays up for OSD_DISPLAY_DURATION before it fades on its
     * own.
     */
    private static final int OSD_HIDE_SLOW = 600;
    private static final int OSD_HIDE_FAST = 200;
    private static final int OSD_DISPLAY_DURATION = 10000;
    /**
     * Vertical drag offset at which the error text becomes fully transparent; at offset 0.05 its
     * alpha is 1 - 0.05 / 0.1 = 0.5, and past 0.1 it is 0.
     */
    private static final float THRESHOLD_TO_HIDE_MESSAGE_TEXT = 0.1f;

    /**
     * Upper bound of pinch zoom; every scale computed by the pinch detector is clamped to the
     * range 1 to 3.
     */
    private static final int PLAYER_MAX_SCALE = 3;

    /*------------------------------------------------------------------------------------------*
     * CONST_PERFORMANCE_KEY
     *------------------------------------------------------------------------------------------*/

    public static final int REQUEST_MIC_PERMISSION_CODE = 1;
    /**
     * Delay before a tap toggles the OSD in recording mode; a single tap is forwarded after half
     * of it, so a double tap arriving inside the window can remove both pending actions.
     */
    private static final int DOUBLE_TAP_TIMEOUT = 300;

    /*------------------------------------------------------------------------------------------*
     * VIEWS
     *------------------------------------------------------------------------------------------*/

    @BindView(R.id.drag_view)
    ConstraintLayout mDragView;
    /**
     * Holds the player, the mask, the snapshot preview and the OSD; its pinch and pan touches are
     * read by initScale only while the OSD is hidden.
     */
    @BindView (R.id.drag_view_display_container)
    FrameLayout mDragViewPlayerContainer;
    @BindView (R.id.drag_view_controller_container)
    FrameLayout mDragViewControllerContainer;
    @BindView (R.id.floating_player_seekbar_landscape)
    FrameLayout mSeekBarLandscape;
    @BindView(R.id.synoplayer_frame_layout)
    FrameLayout mFrameLayoutPlayer;
    @BindView(R.id.snapshot_frame_layout)
    SnapshotPreviewView mSnapshotPreviewView;
    @BindView(R.id.synoplayer_mask)
    ImageView mPlayerMask;

    @BindView (R.id.floating_player_osd_left_up_wrapper)
    FrameLayout mOSDLeftUpWrapper;
    @BindView (R.id.floating_player_osd_bottom_wrapper)
    ConstraintLayout mOSDBottomWrapper;
    @BindView (R.id.floating_player_osd_slider_right)
    ConstraintLayout mOSDSliderRight;
    @BindView (R.id.floating_player_seekbar)
    FrameLayout mSeekBar;
    @BindView (R.id.floating_player_seekbar_slider_wrapper)
    ConstraintLayout mSeekBarSliderWrapper;
    @BindView (R.id.floating_player_seekbar_slider_wrapper_landscape)
    ConstraintLayout mSeekBarSliderWrapperLandscape;
    @BindView (R.id.floating_player_seekbar_slider)
    View mSeekBarSlider;
    @BindView (R.id.floating_player_seekbar_slider_landscape)
    View mSeekBarSliderLandscape;
    @BindView (R.id.floating_player_seekbar_progress)
    FrameLayout mSeekBarProgress;
    @BindView (R.id.floating_player_seekbar_progress_landscape)
    FrameLayout mSeekBarProgressLandscape;
    @BindView (R.id.floating_player_background_alpha)
    FrameLayout mFloatingPlayerBackgroundAlpha;
    @BindView (R.id.floating_player_error_message_view)
    LinearLayout mErrorMessageView;
    @BindView (R.id.floating_player_info_wrapper)
    FrameLayout mPlayerInfoWrapper;
    @BindView(R.id.floating_player_slider)
    ConstraintLayout mOSDSlider;
    @BindView(R.id.floating_player_sliding_panel)
    LinearLayout mSlidingPanel;
    /**
     * Sliding panel buttons shown beside the minimized player: close fades the player off to the
     * right, and play-pause either toggles playback or replays a finished recording from the
     * start.
     */
    @BindView(2131362160)
    FrameLayout mSlidingPanelClose;
    @BindView(2131362162)
    FrameLayout mSlidingPanelPlayPause;
    @BindView(2131362163)
    ImageView mSlidingPanelPlayPauseImg;

    /*------------------------------------------------------------------------------------------*
     * AUTO_BIND_VIEW_SET
     *------------------------------------------------------------------------------------------*/

    @BindView(R.id.info_wrapper)                    LinearLayout mPlayerInfo;
    /**
     * The control panel is moved between the info area and the player view by
     * moveControlPanelToDragView and moveControlPanelToPlayerInfo, so its parent depends on
     * fullscreen.
     */
    @BindView(R.id.player_control_panel)            PlayerControlPanel mPlayerControlPanel;
    @BindView(R.id.shortcut_panel)                  ShortcutPanel mShortcutPanel;
    @BindView(2131362714)                           TimelineView mTimelineView;

    // progress
    @BindView(R.id.floating_player_progress_bar)    ProgressBar mProgressBar;

    // error_message
    @BindView(R.id.floating_player_error_message)   FrameLayout mErrorMessage;
    @BindView(R.id.floating_player_error_message_img)   ImageView mErrorMessageImg;
    @BindView(R.id.floating_player_error_message_text)  TextView mErrorMessageText;

    // header
    @BindView (R.id.floating_player_osd)            ConstraintLayout mOSD;
    @BindView (R.id.floating_player_osd_back_bg)    FrameLayout mOSDBack;
    @BindView (R.id.floating_player_osd_title)      TextView mOSDTitle;
    @BindView (R.id.floating_player_osd_collapse)   FrameLayout mOSDCollapse;
    @BindView (R.id.floating_player_osd_fullscreen) FrameLayout mOSDFullscreen;
    @BindView (R.id.floating_player_osd_fullscreen_img) ImageView mOSDFullscreenImg;

    // message
    @BindView (R.id.floating_player_message)        FrameLayout mMessage;

    @BindView (R.id.floating_player_message_recording)          ConstraintLayout mMessageRecording;
    @BindView (R.id.floating_player_message_recording_start_time)       TextView mMessageRecordingStartTime;
    @BindView (R.id.floating_player_message_recording_lock)             ImageView mMessageRecordingLock;
    @BindView (R.id.floating_player_message_recording_camera)           TextView mMessageRecordingCamera;
    @BindView (R.id.floating_player_message_recording_camera_name)      TextView mMessageRecordingCameraName;
    @BindView (R.id.floating_player_message_recording_duration)         TextView mMessageRecordingDuration;
    @BindView (R.id.floating_player_message_recording_duration_length)  TextView mMessageRecordingDurationLength;

    @BindView(R.id.floating_player_message_notification) ConstraintLayout mMessageNotification;
    @BindView (R.id.floating_player_message_notification_time) TextView mMessageNotificationTime;
    @BindView (R.id.floating_player_message_notification_content) TextView mMessageNotificationContent;
    @BindView (R.id.floating_player_message_notification_expand) ImageButton mMessageNotificationExpandImage;

    // OSD
    @BindView(R.id.floating_player_osd_play_pause)      FrameLayout mOSDPlayPause;
    @BindView(R.id.floating_player_osd_play_pause_img)      ImageView mOSDPlayPauseImg;
    @BindView(R.id.floating_player_osd_play_next)      FrameLayout mOSDPlayNext;
    @BindView(R.id.floating_player_osd_play_previous)      FrameLayout mOSDPlayPrevious;
    @BindView (R.id.floating_player_osd_mute)           FrameLayout mOSDMute;
    @BindView (R.id.floating_player_osd_mute_img)          ImageView mOSDMuteImg;
    @BindView (R.id.floating_player_osd_fast_forward)   FastForwardOSDView mOSDFastForward;
    @BindView (R.id.floating_player_osd_time)           TextView mOSDTime;
    @BindView (R.id.floating_player_osd_ripple_left)   FrameLayout mOSDRippleLeft;
    @BindView (R.id.floating_player_osd_ripple_right)  FrameLayout mOSDRippleRight;
    @BindView (R.id.floating_player_osd_mic)                ImageView mOSDMic;
    @SuppressWarnings("NullableProblems")
    @BindView (R.id.floating_player_osd_time_line)      FrameLayout mOSDTimeLine;
    @SuppressWarnings("NullableProblems")
    @BindView (R.id.floating_player_osd_time_line_img)      ImageView mOSDTimeLineImg;
    @SuppressWarnings("NullableProblems")
    @BindView (R.id.floating_player_osd_more)           FrameLayout mOSDMore;
    @BindView(R.id.floating_player_osd_motion_detection) ImageView mOSDMotionDetection;
    @BindView (R.id.floating_player_osd_recording)      ImageView mOSDRecording;

    // ptz
    @BindView (R.id.ptz_osd)                        ConstraintLayout mOSDPTZView;
    @BindView(R.id.floating_player_osd_ptz_panel)   ConstraintLayout mOSDPTZPanel;
    @BindView(R.id.floating_player_osd_zoom_in)     ImageView mOSDZoomIn;
    @BindView(R.id.floating_player_osd_zoom_out)    ImageView mOSDZoomOut;
    @BindView(R.id.floating_player_osd_ptz_up)      ImageView mOSDPTZUp;
    @BindView(R.id.floating_player_osd_ptz_down)    ImageView mOSDPTZDown;
    @BindView(R.id.floating_player_osd_ptz_left)    ImageView mOSDPTZLeft;
    @BindView(R.id.floating_player_osd_ptz_right)   ImageView mOSDPTZRight;
    @BindView(R.id.floating_player_osd_ptz_home)    ImageButton mOSDPTZHome;

    // live cam promotion panel
    @BindView (R.id.floating_player_osd_promotion_panel)            ConstraintLayout mLiveCamPromotion;
    @BindView (R.id.floating_player_osd_promotion_panel_more)       FrameLayout mOSDLiveCamMore;
    @BindView (R.id.floating_player_osd_promotion_panel_download)   FrameLayout mOSDLiveCamDownload;

    // snapshot
    @BindView (R.id.snapshot_image)
    ImageView mImgSnapshot;

    // debug info
    @BindView(R.id.debug_info)  PlayerDebugInfoView mPlayerDebugInfoView;

    /*------------------------------------------------------------------------------------------*
     * MEMBERS
     *------------------------------------------------------------------------------------------*/

    private Activity mActivity;
    /**
     * Hosting fragment; supplies the activity, the fragment manager for the list and for removal,
     * permission requests, and the anchor view for the popup windows.
     */
    private Fragment mFloatingPlayerFragment;

    private SynoPlayer mSynoPlayer;
    /**
     * Last status given to updateOSDByStatus; it decides whether the error message replaces the
     * play controls.
     */
    private SynoPlayerUtils.PlayerStatus mPlayerStatus = SynoPlayerUtils.PlayerStatus.NORMAL;
    /**
     * Extra bottom space read from FloatingPlayerFragment and added to the minimized target
     * height; refreshed by init and by shift.
     */
    private int mBottomOffset;

    /**
     * Mode fields: the play methods call clearPlayerSettings before assigning one of mCamModel,
     * mRecModel and mNotificationModel, so the is*Mode checks see at most one of them set.
     */
    private CamModel mCamModel;
    private CameraInfoModel mCameraInfoModel;
    private RecModel mRecModel;
    private NotificationModel mNotificationModel;
    /**
     * Camera looked up from the notification's camera id; it stays null when no camera with that
     * id is known, which hides the more button and stops notification playback.
     */
    private CamModel mNotificationCamModel;

    /**
     * List handed in by setListData; next and previous recordings are found by the position of
     * mRecModel in it.
     */
    private ArrayList<Swipeable> mDataList;
    private PlayerBaseListFragment mListFragment;

    /*------------------------------------------------------------------------------------------*
     * PROPERTY
     *------------------------------------------------------------------------------------------*/

    private ViewDragHelper mDragHelper;
    private ViewDragHelper mSeekBarDragHelper;
    private ViewDragHelper mSeekBarLandscapeDragHelper;
    /**
     * Set once a drag passes the distance thresholds and cleared when dragging goes idle; while
     * set, onLayout returns early so a relayout does not snap the view back mid-drag.
     */
    private boolean mDragViewDragging = false;
    private boolean mSlidingPanelOpen = false;
    /**
     * Last fullscreen flag and display rotation seen by onLayout, kept so the player's adjustSize
     * is posted only when either of them changes.
     */
    private boolean mPreFullScreen = false;
    private boolean mFullscreen = false;
    /**
     * Marks the layout pass caused by a pinch resize, so the layout listener does not record the
     * enlarged size as the original player size.
     */
    private boolean mPlayerScaled = false;
    /**
     * True when the display's natural orientation is landscape, as found by initOrientation;
     * isLandscape inverts its rotation test with it.
     */
    private boolean mRotatePortrait = false;
    /**
     * Fullscreen forced by the user or by multi-view mode; setFullScreen ORs it with the
     * orientation, so a portrait configuration change cannot leave fullscreen while it is set.
     */
    private boolean mLockFullscreen = false;
    // Variable for MultiView mode
        private boolean mMultiViewMode = false;
        /**
         * True when init received an existing player; reusePlayer adopts that player once and the
         * flag is then cleared so later plays start normally.
         */
        private boolean mMultiViewFirstInit = false;
    /**
     * Persisted PTZ panel toggle; the PTZ pad is shown only when this is set and the player is
     * fullscreen.
     */
    private boolean mOSDPTZToggled = PrefUtils.isPTZEnabled();
    private boolean mSeekBarDragging = false;
    private boolean mSeekBarLandscapeDragging = false;
    /**
     * Set by shift while the player is minimized; it suppresses the resize and repositioning in
     * updateViewEffect until updateDragViewSize sees the view back at the minimized spot.
     */
    private boolean mShiftMoving = false;
    private boolean mFloatingPlayerState = FLOATING_PLAYER_MAXIMIZE;
    /**
     * Resume state saved by pause: whether it was live, the timeline focus date and the recording
     * position, read back by resume and the restart methods.
     */
    private boolean mLiveViewAtResume = false;
    /**
     * Once set, every touch is swallowed and the next idle state of the drag helper removes the
     * fragment.
     */
    private boolean mReadyToClose = false;
    private boolean mPTZInfoReady = true;
    private boolean mNotificationExpand = false;
    private Date mResumeFocusDate;
    private int mPreOrientation = 0;
    private long mSeekTime;
    /**
     * Slider left edge kept as a field because the layout pass would otherwise reset it; onLayout
     * reapplies it after super.onLayout.
     */
    private int mSeekBarSliderLeft = -HALF_SLIDER_WIDTH;
    private int mSeekBarSliderLandscapeLeft = 0;
    private int mDragDirection;
    /**
     * Signed drag distance summed per axis since the last reset; decides the drag direction and,
     * on release, whether a vertical drag minimizes or maximizes.
     */
    private int mAccumulateY;
    private int mAccumulateX;
    /**
     * Player view offsets, set by the drag callback and by the slide targets; onLayout reapplies
     * them after super.onLayout places the view by its constraints.
     */
    private int mDragViewLeft = 0;
    private int mDragViewTop = 0;
    private int minDragViewWidth;
    private int minDragViewHeight;
    private int mMarginRight;
    private int mMarginBottom;
    /**
     * Player size before a pre-N zoom, recorded by the layout listener in initScale and multiplied
     * by the zoom to resize the player.
     */
    private int mOriginalPlayerWidth;
    private int mOriginalPlayerHeight;
    private ScaleGestureDetector mScaleGestureDetector;
    @SuppressWarnings("NullableProblems")
    private GestureDetector mGestureDetector;
    /**
     * Zoom committed when the last pinch ended; each new pinch multiplies it by the detector's
     * factor.
     */
    private float mPrevScale = 1.0f;
    /**
     * Shorter side of the window divided by the minimized width; getScale divides by it at full
     * offset, so a 1080 px side and a 360 px minimized width give factor 3 and a minimized scale
     * of 1/3.
     */
    private float mScaleFactor;
    private SynoPlayer.TimeChangedListener mUpdateMDIconListener;
    private SynoPlayer.TimeChangedListener mFindNextActionPlayerListener;
    /**
     * Frame grabbed just before pausing; while paused, snapshots and the mask use it instead of
     * asking the player for a frame.
     */
    private Bitmap mPauseSnapshot = null;

    // Timer for seek bar.
    private Handler mSeekBarUpdateHandler = new Handler();

    /**
     * Speed chosen by the user, starting from the timeline's global speed; getPlaySpeed may lower
     * it before it reaches the player.
     */
    private double mPlaySpeed = TimelineController.Companion.getGlobalPlaySpeed();

    /**
     * Counters for maximize and minimize usage: number of maximize transitions, time since the
     * last transition, and time summed in each state, updated by updateFCMMaxMinData.
     */
    private Date mFCMLastStateDate;
    private int mFCMMaxCount = 0;
    private int mFCMMaxTime = 0;
    private int mFCMMinTime = 0;

    // orientation
    @SuppressWarnings("NullableProblems")
    private OrientationEventListener mOrientationEventListener;

    /**
     * Sends PTZ move and zoom commands for the current camera; created in init with the shared
     * camera info model.
     */
    private PtzController mPtzController;

    /**
     * Direction picked on ACTION_DOWN and reused on ACTION_UP, so releasing stops the same
     * direction even if the finger moved into another triangle.
     */
    private SrvPtzMoveTask.PtzMoveDirection mPTZDirectStart;

    // fade out osd
    private Handler mOSDFadeoutHandler = new Handler();
    /**
     * One shared instance so a double tap can remove the pending OSD toggle that a tap on the
     * player view posted.
     */
    private final Runnable mShowHideOSDAction = () -> showHideOSD(true);

    // blur task
    @SuppressWarnings("NullableProblems")
    private Thread mBlurTask;
    /**
     * Cached blur of the current snapshot shown as the player mask; prePlayAction clears it so the
     * next source gets a new blur.
     */
    private Bitmap mBluredSnapshot;

    // listener
    private ArrayList<FloatingPlayerListener> mListenerList = new ArrayList<>();

    // floating more window
    private FloatingPlayerMoreWindow mOSDCamMorePopup;
    /**
     * The more popups are created lazily on first use and then reused for each later click.
     */
    private FloatingPlayerRecMoreWindow mOSDRecMorePopup;

    // TimelineController
    private TimelineController mTimelineController;

    /*------------------------------------------------------------------------------------------*
     * METHOD
     *------------------------------------------------------------------------------------------*/
    //==========================================================================================
    // -- Initial --
    //==========================================================================================

    public FloatingPlayer(Context context) {
        super(context);
    }

    public FloatingPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds a listener for onLeavePlayer; a listener already in the list, by equals, is not added
     * twice, so it is notified once.
     */
    public void addListener(FloatingPlayerListener listener) {
        if (mListenerList.contains(listener)) {
            return;
        }
        mListenerList.add(listener);
    }

    /**
     * Binds the views first, since the timeline controller and the drag helpers read bound fields.
     * The landscape slider helper is created on mOSDBottomWrapper, so its coordinates are relative
     * to that wrapper, which is why touches for it are shifted by the wrapper's top.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this, this);

        mTimelineController = mPlayerControlPanel.getTimelineController();

        initAttributes();

        mDragHelper = ViewDragHelper.create(this, 1f, new FloatingPlayerDragHelperCallback());
        mSeekBarDragHelper = ViewDragHelper.create(this, 1f, new SeekBarDragHelperCallback());
        mSeekBarLandscapeDragHelper = ViewDragHelper.create(mOSDBottomWrapper, 1f, new OSDSeekBarDragHelperCallback());

        bindButtonOnClick();
    }


    /**
     * Skips layout while a drag is in progress, and otherwise restores positions that the
     * constraint layout would reset: the player view offsets and both slider positions.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mDragViewDragging) {
            // ignore relayout while dragging view is in progress
            return;
        }
        super.onLayout(changed, l, t, r, b);
        // super.onLayout puts the player view back where its constraints say, so the stored
        // offsets are added again to keep it maximized, minimized or mid-slide.
        mDragView.offsetLeftAndRight(mDragViewLeft);
        mDragView.offsetTopAndBottom(mDragViewTop);
        mSeekBarSliderWrapper.setLeft(mSeekBarSliderLeft);
        mSeekBarSliderWrapperLandscape.setLeft(mSeekBarSliderLandscapeLeft);

        // The scale and alpha derived from the drag are recomputed unless a shift animation is
        // moving the minimized player.
        if (!mShiftMoving) {
            updateViewEffect();
        }
        // A fullscreen or rotation change needs the player to refit its surface; adjustSize is
        // posted so it runs after this layout pass finishes.
        if (mPreFullScreen != mFullscreen ||
                mPreOrientation != mActivity.getWindowManager().getDefaultDisplay().getRotation()) {
            mPreFullScreen = mFullscreen;
            mPreOrientation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
            post(mSynoPlayer::adjustSize);
        }

        // Before API 24 zoom works by resizing the player, so its translation is clamped again
        // after every fullscreen layout.
        if (!isSupportSurfaceViewScale() && mFullscreen) {
            moveResizePlayer(0, 0, true);
        }
    }

    /**
     * A portrait configuration leaves fullscreen unless fullscreen is locked, since setFullScreen
     * ORs the lock, and shows the fullscreen button; landscape enters fullscreen and hides it. The
     * double-tap ripples are resized for the new screen width.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setFullScreen(false);
            updateFullscreenButton(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullScreen(true);
            updateFullscreenButton(false);
        }

        updateRipplePos();
    }

    /**
     * Sizes the two double-tap ripple ovals from the screen width: each oval is 0.74 of it, the
     * left one shifted so its right edge sits at 27% and the right one starting at 73%. For a 1000
     * px width the oval is 740 px, the left margin is -470 so it spans -470 to 270, and the right
     * oval starts at 730.
     */
    private void updateRipplePos() {
        mOSDRippleLeft.setBackgroundResource(R.drawable.ripple_effect);
        mOSDRippleRight.setBackgroundResource(R.drawable.ripple_effect);
        Point size = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(size);
        int ovalWidth = (int) (size.x * 0.37) * 2;
        FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(ovalWidth, ovalWidth);
        FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(ovalWidth, ovalWidth);
        leftParams.gravity = Gravity.CENTER_VERTICAL;
        rightParams.gravity = Gravity.CENTER_VERTICAL;
        leftParams.setMargins(-(int) (ovalWidth - size.x * 0.27), 0, 0, 0);
        rightParams.setMargins((int) (size.x * 0.73), 0, 0, 0);

        mOSDRippleLeft.setLayoutParams(leftParams);
        mOSDRippleRight.setLayoutParams(rightParams);
    }

    /**
     * Must be called once after inflation. A non-null player means multi-view mode, where the
     * player is reused rather than created. mActivity has to be set before initScale,
     * initOrientation and updateRipplePos, which all read the window, and the player before
     * initScale adds its layout listener.
     */
    public void init(Fragment fragment, SynoPlayer player) {
        mMultiViewFirstInit = player != null;
        mMultiViewMode = player != null;
        initSynoPlayer(player);
        setFloatingPlayerFragment(fragment);
        mActivity = mFloatingPlayerFragment.getActivity();

        initScale();

        initTimeline();

        initShortcutPanel();

        initOrientation();

        updateRipplePos();

        setOSDVisibility(false);

        mCameraInfoModel = CameraInfoModel.getInstance();
        mPtzController = new PtzController(this, mCameraInfoModel);

        mBottomOffset = FloatingPlayerFragment.getBottomOffset();
        // Drawer swiping stays off while the player is not minimized; minimize turns it back on.
        SynoUtils.setDrawerSwipeEnabled(false);
    }

    /**
     * Puts the player into the frame, centred and filling it. A reused player is detached from its
     * old parent first, because addView throws on a view that already has one; a failing addView
     * is only logged.
     */
    private void initSynoPlayer(SynoPlayer player) {
        FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameParam.gravity = Gravity.CENTER;

        // Remove the player from another parent view to avoid IllegalStateException:
        //      The specified child already has a parent. You must call removeView() on the child's parent first.
        if(player != null && player.getParent() != null) {
            ((ViewGroup)player.getParent()).removeView(player);
        }

        mSynoPlayer = player != null ? player : new SynoPlayer(getContext());
        try {
            mFrameLayoutPlayer.addView(mSynoPlayer, frameParam);
        } catch (Exception e) {
            Log.e(TAG, "addView fail: " + e.getMessage());
        }

        // Don't allow surfaceView cover other views
        mSynoPlayer.setZOrderMediaOverlay(true);

        setFixedAspectRatio(PrefUtils.isFixedAspectEnabled(false));
        mSynoPlayer.setDebugInfoEnabled(PrefUtils.isShowCameraAdvanceInfo());
        // The motion icon listener comes from a cached getter, so destroy can remove the same
        // instance it added here.
        mSynoPlayer.addTimeChangedListeners(getUpdateMDIconListener());
    }

    //==========================================================================================
    // -- Touch Event --
    //==========================================================================================
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Routes each touch. While closing everything is swallowed. In fullscreen the landscape
        // slider gets a copy with Y shifted into mOSDBottomWrapper coordinates and everything else
        // goes straight to the player view, so the view cannot be dragged. Otherwise the portrait
        // slider wins, then the player view, and the drag flags keep a started gesture with its
        // helper after the finger leaves the view.
        if (mReadyToClose) {
            return true;
        }

        if (mFullscreen) {
            if (isTouchOnSeekBarSliderLandscape(event) || mSeekBarLandscapeDragging) {
                // The copy is recycled right after use, while the original event is still passed
                // on to the slider itself.
                MotionEvent e = MotionEvent.obtain(
                        event.getDownTime(), event.getEventTime(), event.getAction(),
                        event.getX(), event.getY() - mOSDBottomWrapper.getTop(), event.getMetaState());
                mSeekBarLandscapeDragHelper.processTouchEvent(e);
                e.recycle();
                mSeekBarSliderWrapperLandscape.dispatchTouchEvent(event);
            } else {
                mDragView.dispatchTouchEvent(event);
            }
            return true;
        }

        if (isTouchOnSeekBarSlider(event) || mSeekBarDragging) {
            mSeekBarDragHelper.processTouchEvent(event);
            mSeekBarSliderWrapper.dispatchTouchEvent(event);
        } else if (isTouchOnDragView(event) || mDragViewDragging) {
            mDragHelper.processTouchEvent(event);
            mDragView.dispatchTouchEvent(event);
        } else {
            // Only minimized player can interact with popup views.
            return super.dispatchTouchEvent(event);
        }
        return true;
    }

    /**
     * Lets the drag helper take over a gesture from children once it decides a drag has started.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    /**
     * Advances the settle animation started by smoothSlideViewTo one frame at a time; when
     * settling ends the helper goes idle and the drag callback finishes the close or state change.
     */
    @Override
    public void computeScroll() {
        if (mDragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    //==========================================================================================
    // -- Dock Method --
    //==========================================================================================
    public void maximize() {
        // disable swipe until floating player is minimized
        SynoUtils.setDrawerSwipeEnabled(false);

        // Slides the player view to the top, offset 0; the maximized state is recorded only when
        // the drag helper reaches idle. The status bar style and analytics screen follow the
        // player when it has a fragment.
        smoothSlideTo(SLIDE_TOP);
        MainActivity mainActivity = SynoUtils.getMainActivity();
        if (mainActivity != null && mFloatingPlayerFragment != null) {
            mainActivity.updateStatusBarStyle(true);
            FirebaseManager.INSTANCE.setCurrentScreen(mainActivity, mFloatingPlayerFragment.getClass().getSimpleName());
        }
    }

    /**
     * Slides to the minimized spot, hides the snapshot preview and the OSD, and hands status bar
     * style and analytics screen back to the main activity's current fragment.
     */
    public void minimize() {
        // Once minimized, enable swipe
        SynoUtils.setDrawerSwipeEnabled(true);

        smoothSlideTo(SLIDE_BOTTOM);
        mSnapshotPreviewView.setVisibility(GONE);
        setOSDVisibility(false);
        MainActivity mainActivity = SynoUtils.getMainActivity();
        if (mainActivity != null && mainActivity.getCurrentFragment() != null) {
            mainActivity.updateStatusBarStyle(false);
            FirebaseManager.INSTANCE.setCurrentScreen(mainActivity,
                    mainActivity.getCurrentFragment().getClass().getSimpleName());
        }
    }

    //==========================================================================================
    // -- Check State --
    //==========================================================================================
    public boolean isFloatingPlayerMaximized() {
        // Reports the state recorded when the last drag settled, not the view's live position,
        // which isMaximized checks.
        return FLOATING_PLAYER_MAXIMIZE == getFloatingPlayerState();
    }

    /** The OSD list sits in the drag view, so it is at the top while the drag view is. */
    public boolean isOSDListAtTop() {
        return isDragViewAtTop();
    }

    public boolean isFullscreen() {
        return mFullscreen;
    }

    public boolean isMultiViewMode() {
        return mMultiViewMode;
    }

    /**
     * Rotation 90 or 270 means landscape on a naturally portrait device; mRotatePortrait flips the
     * answer for devices whose natural orientation is landscape, so rotation 0 on such a tablet
     * reports landscape.
     */
    public boolean isLandscape() {
        int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
                ? !mRotatePortrait : mRotatePortrait;
    }

    public boolean isPortrait() {
        return !isLandscape();
    }

    public boolean isCameraMode() {
        return mCamModel != null;
    }

    public boolean isRecMode() {
        return mRecModel != null;
    }

    public boolean isNotiMode() {
        return mNotificationModel != null;
    }

    public boolean isReadyToClose() {
        return mReadyToClose;
    }

    //==========================================================================================
    // -- Internal Play Control --
    //==========================================================================================
    public void resume() {
        // When the floating window is disabled in settings and the player was minimized, resuming
        // closes it instead.
        if (!PrefUtils.isEnableFloatingPlayer() && !getFloatingPlayerState()) {
            removeFloatingPlayerFragment();
            return;
        }

        mPlayerControlPanel.updateShowState();
        // An adopted multi-view player that already ended or stopped is shown as having no
        // recording, and the one-shot adoption flag is spent.
        if (mMultiViewFirstInit && (mSynoPlayer.isEOF() || mSynoPlayer.isStop())) {
            updateOSDByStatus(SynoPlayerUtils.PlayerStatus.NO_RECORDING);
            mMultiViewFirstInit = false;
            return;
        }

        if (mSynoPlayer.isLiveView() && getCamModel() != null) {
            mTimelineController.prepareLiveMode(Collections.singletonList(getCamModel()));
        }

        // With WebSocket streaming and media still loaded, a stopped player is replayed from the
        // saved position; otherwise playback restarts from the mode's model. Live polling of the
        // timeline is started in every mode but recording.
        if (PackageVersionUtils.isAllowWebSocketStreaming() && mSynoPlayer.hasMedia()) {
            if (mSynoPlayer.isRunning() || mSynoPlayer.isEOF()) {
                // don't need to restart player if it's running or EOF.
            } else {
                setLoading(true);
                showSnapshotIfPossible();
                mSynoPlayer.setHWDecodeEnabled(PrefUtils.isSettingHWDecodeEnabled());
                mSynoPlayer.replay(mSeekTime);
                mTimelineController.setTimer(mSynoPlayer);
            }
        } else if (isCameraMode()) {
            restartPlayerByCamModel();
        } else if (isRecMode()) {
            restartPlayerByRecModel();
        } else if (isNotiMode()) {
            restartPlayerByNotification();
        }
        if (!isRecMode())
            mTimelineController.pollingLiveData();

        updateLiveCamPromotionPanel();
    }

    /**
     * Saves where to resume: position 0 and the current time for live, otherwise the play position
     * and the timeline's focus date. The player is then stopped and the seek bar timer cancelled.
     */
    public void pause() {
        mSeekTime = mSynoPlayer.isLiveView() ? 0 : mSynoPlayer.getPlayTimeMs();
        mLiveViewAtResume = mSynoPlayer.isLiveView();
        mResumeFocusDate = mSynoPlayer.isLiveView() ? new Date() : mTimelineController.getFocusDate();

        mSynoPlayer.stop();
        stopSeekBarTimer();
    }

    /**
     * A frame is grabbed before pausing, because a paused player's frame is taken from
     * mPauseSnapshot by takeSnapshot and by the mask.
     */
    public void pauseResume() {
        if (mSynoPlayer.isPlaying()) {
            mPauseSnapshot = mSynoPlayer.getSnapshotImg();
        }
        mSynoPlayer.pauseResume();
    }

    public void stopTimelineQuery() {
        mTimelineController.stopQuery();
    }

    //==========================================================================================
    // -- External Play Control --
    //==========================================================================================
    public void setFloatingPlayerFragment(Fragment fragment) {
        mFloatingPlayerFragment = fragment;
    }

    // MultiView Mode (Always FullScreen)
    public void initMultiViewMode() {
        // Locks fullscreen so orientation changes cannot leave it, and clears the mask and spinner
        // because the adopted player is already showing video.
        mLockFullscreen = true;
        setFullScreen(true);
        updateFullscreenButton(false);
        setPlayerMask(null);
        setLoading(false);
    }

    /**
     * mListFragment must already exist; loadFloatingPlayerList creates it during prePlayAction,
     * except in multi-view mode.
     */
    public void setListData(ArrayList<Swipeable> list) {
        mDataList = list;
        mListFragment.setListData(mDataList);
    }

    /**
     * Changes the mode only for the recording list and only when it differs; the list is reloaded
     * and scrolled to the focus date. Action-only mode attaches the listener that skips to the
     * next action, and any other mode removes that same cached instance.
     */
    public void setPlayMode(TimelineController.PlayMode playMode) {
        if (mTimelineController.getPlayMode() != playMode && mListFragment instanceof PlayerRecListFragment) {
            mTimelineController.setPlayMode(playMode);
            ((PlayerRecListFragment) mListFragment).updateListData();
            ((PlayerRecListFragment) mListFragment)
                    .findAndScrollToRecItem(mTimelineController.getFocusDate(), mSynoPlayer.isReverse());

            switch (playMode) {
                case PLAY_ACTION_ONLY:
                    mSynoPlayer.addTimeChangedListeners(getFindNextActionPlayerListener());
                    break;
                default:
                    mSynoPlayer.removeTimeChangedListener(getFindNextActionPlayerListener());
                    break;
            }
        }
    }

    /**
     * Cached so the same instance can be added and removed. On each time update in action-only
     * recorded playback, a time outside the selected item makes it, on the UI thread, either clear
     * the selection when no actions remain or play the action under focus.
     */
    public SynoPlayer.TimeChangedListener getFindNextActionPlayerListener() {
        if (mFindNextActionPlayerListener == null) {
            mFindNextActionPlayerListener = time -> {
                if (mListFragment instanceof PlayerRecListFragment
                        && !mTimelineController.isLiveView()
                        && mTimelineController.getPlayMode() == TimelineController.PlayMode.PLAY_ACTION_ONLY) {
                    TimelineModel model = (TimelineModel) mListFragment.getSelectedModel();
                    if (model == null || !model.isCover(new Date(time))) {
                        post(() -> {
                            if (mTimelineController.isNoMoreAction()) {
                                ((PlayerRecListFragment) mListFragment)
                                        .findAndScrollToRecItem(
                                                (Date) null, mSynoPlayer.isReverse());
                            } else {
                                mTimelineController.playActionUnderFocus(0, false);
                            }
                        });
                    }
                }

            };
        }
        return mFindNextActionPlayerListener;
    }

    public TimelineController.PlayMode getPlayMode() {
        return mTimelineController.getPlayMode();
    }

    public TimelineController getTimelineController() {
        return mTimelineController;
    }

    /**
     * Enables or greys out the more button, rechecks the PTZ pad and refreshes the shortcut
     * capabilities; camera changes call it with false, so these controls start disabled for a new
     * camera.
     */
    public void setOSDPTZAndMoreState(boolean isEnabled) {
        mPTZInfoReady = isEnabled;
        resetOSDPtzPanel();
        mOSDMore.setClickable(isEnabled);
        ImageView more = mOSDMore.findViewById(R.id.floating_player_osd_more_img);
        if (isEnabled) {
            more.setColorFilter(null);
        } else {
            more.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        }

        mShortcutPanel.updateCapability(this.getCamModel(), mCameraInfoModel);
    }

    /**
     * The recording icon shows for live view of a recording camera, for a recording model whose
     * status is RECORDING, and never for an abnormal notification player.
     */
    public void showHideOSDRec() {
        if (isCameraMode()) {
            mOSDRecording.setVisibility(mTimelineController.isLiveView() && mCamModel.isRecording() ? VISIBLE : GONE);
        } else if (isNotiMode()) {
            if (SynoPlayerUtils.isPlayerAbnormal(mPlayerStatus)) {
                mOSDRecording.setVisibility(GONE);
            } else {
                mOSDRecording.setVisibility(mTimelineController.isLiveView() && mNotificationCamModel != null &&
                        mNotificationCamModel.isRecording() ? VISIBLE : GONE);
            }
        } else if (isRecMode()) {
            mOSDRecording.setVisibility(
                    RecDefine.RecStatus.RECORDING.ordinal() == mRecModel.getStatus() ? VISIBLE : GONE);
        }
    }

    /**
     * The mic icon reflects the camera's two-way audio flag; with no camera the icon keeps its
     * current visibility.
     */
    public void showHideOSDMic() {
        if (this.getCamModel() != null) {
            mOSDMic.setVisibility(this.getCamModel().isStartTwoWayAudio() ? VISIBLE : GONE);
        }
    }

    /**
     * Rereads the bottom offset and, if minimized, slides to the new minimized spot; mShiftMoving
     * keeps size and position recalculation off during that slide.
     */
    public void shift() {
        mBottomOffset = FloatingPlayerFragment.getBottomOffset();
        if (getFloatingPlayerState() != FLOATING_PLAYER_MAXIMIZE) {
            mShiftMoving = true;
            smoothSlideTo(SLIDE_BOTTOM);
        }
    }

    /**
     * Starts a camera from a given date: the timeline controller finds the recording and calls the
     * player listener set in initTimeline, which starts playback. The snapshot covers the player
     * until then.
     */
    public void playCamModelWithFocusDate(CamModel camModel, Date focusDate) {
        resetCameraInfo(camModel);
        prePlayAction();
        mTimelineController.prepareCamModelWithFocusDate(Collections.singletonList(camModel), focusDate, false, false);

        updateMoreOSD(mSynoPlayer.isRunning(), false);
        if (camModel.getSnapshot() != null) {
            setPlayerMask(camModel.getSnapshot());
        }
    }

    /**
     * Only a different CamModel instance restarts live playback; playing the same camera again
     * only refreshes the OSD.
     */
    public void playCamModel(CamModel camModel) {
        boolean camModelChanged = resetCameraInfo(camModel);
        if (camModelChanged) {
            mTimelineController.prepareLiveMode(Collections.singletonList(camModel));
            restartPlayerByCamModel();
        }
    }

    /**
     * Compares by reference. On a change, two-way audio is stopped while mCamModel is still the
     * old camera, all models are cleared, and the new camera's PTZ info is fetched with PTZ and
     * more disabled until then. Returns whether the camera changed.
     */
    private boolean resetCameraInfo(CamModel camModel) {
        boolean camModelChanged = false;
        if (camModel != mCamModel) {
            camModelChanged = true;
            disableTwowayAudio();
            clearPlayerSettings();

            mCamModel = camModel;
            setOSDPTZAndMoreState(false);
            showMessageCamera(mCamModel);
            mPtzController.fetchCameraInfo(mCamModel);

            if (mListFragment != null) {
                mListFragment.reset();
            }
        }
        showHideRecPlayerOSD(false);
        showHideOSDRec();
        showHideOSDMic();
        return camModelChanged;
    }

    /**
     * A new recording is assigned before restartPlayerByRecModel, which reads it, and playback
     * starts at position 0 because clearPlayerSettings zeroes mSeekTime.
     */
    public void playRecModel(RecModel recModel) {
        if (recModel != mRecModel) {
            clearPlayerSettings();
            mSeekTime = 0;
            mRecModel = recModel;
            showMessageRecording(mRecModel);
            restartPlayerByRecModel();
            mListFragment.selectModelAndScroll(mRecModel);
        }
        showHideRecPlayerOSD(true);
        showHideOSDRec();
    }

    /**
     * PlayModel from Timeline
     * @param timelineModel, a TimelineRecModel or an TimelineActionModel
     */
    public void playTimelineModel(TimelineModel timelineModel) {
        // Builds a config from the model and hands it to seekTime, which may reuse the running
        // player.
        if (timelineModel == null) {
            return;
        }
        mPlayerControlPanel.setLiveView(false);

        SVSPlayerBaseConfig playerConfig;
        if (timelineModel instanceof TimelineRecModel) {
            // Reverse playback of a recording starts 1000 before its end and moves the timeline
            // focus 1000 ms before the stop date; forward starts at 0.
            long seekTime = mSynoPlayer.isReverse() ? timelineModel.getDuration() - 1000 : 0;
            playerConfig = new SVSRecConfig((TimelineRecModel) timelineModel, seekTime);
            if (mSynoPlayer.isReverse()) {
                mTimelineController.setFocusDate(new Date(timelineModel.getStopDate().getTime() - 1000));
            }
        } else if (timelineModel instanceof TimelineActionModel) {
            TimelineActionModel actionModel =  (TimelineActionModel) timelineModel;
            TimelineRecModel recModel = actionModel.getRecModel();

            if (recModel == null) {
                playerConfig = new SVSLiveViewConfig(mCamModel);
                Log.e(TAG, "Action Data could not find corresponding recording, Action Data start Date: "
                            + timelineModel.getStartDate());
            } else {
                // An action plays inside its recording at the action's start, or its stop when
                // reversed, minus the recording start: an action 30000 ms after the recording
                // started seeks to 30000.
                long date = (mSynoPlayer.isReverse() ? timelineModel.getStopDate() : timelineModel.getStartDate()).getTime();
                long seekTime = date - timelineModel.getRecStartTime();
                playerConfig = new SVSRecConfig(recModel, seekTime);
            }
        } else {
            playerConfig = new SVSLiveViewConfig(mCamModel);
            Log.e(TAG, "Playing unknown dataType, play live view instead");
        }
        seekTime(playerConfig);
    }

    /**
     * A new notification stops two-way audio, clears the models, shows its message and restarts
     * playback; the camera's PTZ info is refetched on every call, even for the same notification.
     */
    public void playNotificationModel(NotificationModel notificationModel) {
        if (notificationModel != mNotificationModel) {
            disableTwowayAudio();
            clearPlayerSettings();

            updateNotificationModel(notificationModel);
            setOSDPTZAndMoreState(false);
            showMessageNotification(mNotificationModel);
            restartPlayerByNotification();
            mListFragment.selectModelAndScroll(mNotificationModel);
        }

        if (mNotificationCamModel != null) {
            mPtzController.fetchCameraInfo(mNotificationCamModel);
        }

        showHideRecPlayerOSD(false);
        showHideOSDRec();
        showHideOSDMic();
    }

    /**
     * The timeline is reset only when the camera changes; from playNotificationModel,
     * clearPlayerSettings has already nulled the camera, so there the reset runs for every new
     * notification.
     */
    private void updateNotificationModel(NotificationModel notificationModel) {
        int camId = notificationModel.getCamId();
        if (mNotificationCamModel == null || mNotificationCamModel.getId() != camId) {
            mTimelineController.reset();
        }
        mNotificationModel = notificationModel;
        mNotificationCamModel = CameraDataManager.getInstance().getCameraById(camId);
    }

    /**
     * Acts only in camera mode and only for entries matching the current camera id. Enabling shows
     * the normal OSD and retries playback every 3 seconds while the player status is not 0; the
     * counter check stops it after 31 restarts, about 93 seconds. Disabling shows the disabled
     * status and stops the player.
     */
    public void updateCameraStatus(List<CamModel> camList, boolean isEnabled) {
        if (!isCameraMode()) {
            return;
        }
        for (CamModel camModel : camList) {
            if (camModel.getId() == mCamModel.getId()) {
                if (isEnabled) {
                    updateOSDByStatus(SynoPlayerUtils.PlayerStatus.NORMAL);
                    postDelayed(new Runnable() {
                        int count = 0;

                        @Override
                        public void run() {
                            if (count > 30) {
                                return;
                            }
                            // keep retrying until the player is running
                            if (mSynoPlayer.getPlayerStatus() != 0) {
                                count++;
                                restartPlayerByCamModel();
                                postDelayed(this, 3000);
                            }
                        }
                    }, 3000);
                } else {
                    updateOSDByStatus(SynoPlayerUtils.PlayerStatus.DISABLED);
                    mSynoPlayer.stop();
                }
            }
        }
    }

    /**
     * Muting abandons focus; unmuting requests transient focus on the music stream. Both pass a
     * null listener, so focus changes from other apps are not reported here.
     */
    public void updateAudioFocus(Boolean mute) {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (mute) {
            audioManager.abandonAudioFocus(null);
            mSynoPlayer.setFocus(false);
        } else {
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            mSynoPlayer.setFocus(true);
        }
    }

    public void closeSnapshotImage() {
        mSnapshotPreviewView.clearSnapshotAnim();
    }

    /*
        get current snapshot image
     */
    public Bitmap getSnapshotImage() {
        // Returns a bitmap only while the snapshot image is visible, and assumes its drawable is a
        // BitmapDrawable.
        if (mImgSnapshot != null && mImgSnapshot.getVisibility() == View.VISIBLE) {
            return ((BitmapDrawable) mImgSnapshot.getDrawable()).getBitmap();
        }
        return null;
    }

    public RecModel getRecModel() {
        return mRecModel;
    }

    /**
     * Camera mode returns its camera, notification mode the notification's camera; recording mode
     * and an unknown notification camera return null.
     */
    public CamModel getCamModel() {
        if (isCameraMode()) {
            return mCamModel;
        } else if (mNotificationCamModel != null) {
            return mNotificationCamModel;
        } else {
            return null;
        }
    }

    public NotificationModel getNotificationModel() {
        return isNotiMode() ? mNotificationModel : null;
    }

    public SynoPlayer getSynoPlayer() {
        return mSynoPlayer;
    }

    public View getPlayerInfo() {
        return mPlayerInfo;
    }

    public PlayerControlPanel getPlayerControlPanel() {
        return mPlayerControlPanel;
    }

    /**
     * Leaves a multi-view player running, since it was handed in by init, and stops any other.
     * Orientation, status bar and drawer swipe go back to their normal state.
     */
    public void destroy() {
        mSynoPlayer.removeTimeChangedListener(getUpdateMDIconListener());
        if (!mMultiViewMode) {
            mSynoPlayer.stop();
        }
        resetOrientation();
        SynoUtils.updateStatusBarVisibility(mActivity);
        SynoUtils.setDrawerSwipeEnabled(true);
    }

    /**
     * Marks the player as closing first so touches are ignored. The list and player fragments are
     * removed with commitAllowingStateLoss so removal works even after state was saved, then each
     * listener gets the player and live flag once and the list is cleared.
     */
    public void removeFloatingPlayerFragment() {
        if(mSynoPlayer != null) {
            mSynoPlayer.setScaleX(1f);
            mSynoPlayer.setScaleY(1f);
        }

        mReadyToClose = true;
        FloatingPlayerFragment.removeInstance();
        destroy();

        FragmentManager fragmentManager = mFloatingPlayerFragment.getFragmentManager();
        updateAudioFocus(true);
        if (fragmentManager != null) {
            FragmentTransaction fta = fragmentManager.beginTransaction();
            if (mListFragment != null) {
                fta.remove(mListFragment);
            }
            fta.remove(mFloatingPlayerFragment);
            fta.commitAllowingStateLoss();
        }

        for (FloatingPlayerListener listener : mListenerList) {
            listener.onLeavePlayer(mSynoPlayer, mTimelineController.isLiveView());
        }
        mPtzController.reset();
        mListenerList.clear();
        MainActivity mainActivity = SynoUtils.getMainActivity();
        if (mainActivity != null && mainActivity.getCurrentFragment() != null) {
            FirebaseManager.INSTANCE.setCurrentScreen(mainActivity,
                    mainActivity.getCurrentFragment().getClass().getSimpleName());
        }
    }

    //==========================================================================================
    // -- Internal OSD Control --
    //==========================================================================================

    private void updateMoreOSD(boolean mIsRunning, boolean isLiveView) {
        // Recordings always enable more; camera and notification modes enable it only when running
        // and a camera is known, and a notification without a camera hides the button.
        if (isRecMode()) {
            SVSUiUtils.INSTANCE.setViewEnabled(mOSDMore, true);
        } else if (isCameraMode() || isNotiMode()) {
            if (getCamModel() != null) {
                SVSUiUtils.INSTANCE.setViewEnabled(mOSDMore, mIsRunning);
            } else {
                SVSUiUtils.INSTANCE.setViewEnabled(mOSDMore, false);
            }
        }

        // hide for notification without camera
        mOSDMore.setVisibility(isNotiMode() && getCamModel() == null ? GONE : VISIBLE);
    }

    /**
     * Toggles the OSD: from GONE it fades in and schedules the automatic fade-out; when fully
     * opaque it fades out, fast when immediate. While a fade is still running neither branch acts,
     * and the seek bar is shown either way.
     */
    public void showHideOSD(final boolean immediately) {
        List<View> viewList = Arrays.asList(mOSD, mOSDSlider, mOSDSliderRight, mOSDPTZView);

        if (mOSD.getVisibility() == View.GONE) {
            for (View view : viewList) {
                view.setVisibility(View.VISIBLE);
                view.animate().alpha(1.0f).setDuration(200);
            }
            showSeekBarSliderWrapper(true);
            fadeoutOSD();
        } else if (mOSD.getAlpha() == 1.0f) {
            for (View view : viewList) {
                view.animate().alpha(0.0f).setDuration(immediately ? OSD_HIDE_FAST : OSD_HIDE_SLOW).withEndAction(() -> view.setVisibility(View.GONE));
            }
            showSeekBarSliderWrapper(false);
        }
        showSeekBar(true);
    }

    /**
     * Pressing the PTZ pad hides the main OSD and cancels its fade-out; releasing hides the PTZ
     * pad after OSD_DISPLAY_DURATION; the home button, action 12, does both. Other actions are
     * ignored.
     */
    private void showHideOSDforPTZPress(int action) {
        boolean showPTZ;
        boolean hideMain;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                showPTZ = false;
                hideMain = true;
                break;
            case MotionEvent.ACTION_UP:
                showPTZ = true;
                hideMain = false;
                break;
            case 12:
                // home button pressed
                showPTZ = true;
                hideMain = true;
                break;
            default:
                return;
        }
        if (hideMain) {
            cancelFadeoutOSD();
            mOSD.animate().alpha(0.0f).setDuration(OSD_HIDE_FAST).withEndAction(() -> mOSD.setVisibility(View.GONE));
            mOSDSlider.animate().alpha(0.0f).setDuration(OSD_HIDE_FAST).withEndAction(() -> mOSDSlider.setVisibility(View.GONE));
            mOSDSliderRight.animate().alpha(0.0f).setDuration(OSD_HIDE_FAST).withEndAction(() -> mOSDSliderRight.setVisibility(View.GONE));
        }
        if (showPTZ) {
            mOSDFadeoutHandler.postDelayed(() -> mOSDPTZView.animate().alpha(0.0f).setDuration(OSD_HIDE_SLOW)
                    .withEndAction(() -> mOSDPTZView.setVisibility(View.GONE)), OSD_DISPLAY_DURATION);
        }
    }

    /**
     * Toggles the fullscreen lock and applies it; the fullscreen button appears only in portrait.
     */
    public void pressFullscreen() {
        mLockFullscreen = !mLockFullscreen;
        setFullScreen(mLockFullscreen);
        updateFullscreenButton(isPortrait());
    }

    public boolean isMoreWindowDisplay() {
        return getOSDCamMoreWindow().isShowing() || getOSDRecMoreWindow().isShowing();
    }

    public void closeMoreWindow() {
        getOSDCamMoreWindow().dismiss();
        getOSDRecMoreWindow().dismiss();
    }

    public void disableTwowayAudio() {
        if (this.getCamModel() != null) {
            this.getCamModel().setStartTwoWayAudio(false);
        }
        updateTwoWayAudioIcon();
    }

    private void updateTwoWayAudioIcon() {
        mShortcutPanel.refresh();
        showHideOSDMic();
    }

    public void onRequestAudioPermissionDone() {
        performMICOnClick();
    }

    public PlayerBaseListFragment getListFragment() {
        return mListFragment;
    }

    /**
     * An equal value is ignored. The player gets getPlaySpeed rather than the raw value, so
     * recordings may play slower than selected and live always plays at 1.
     */
    public void setPlaySpeed(float value) {
        if((double) value == mPlaySpeed) {
            return;
        }
        mPlaySpeed = value;
        mSynoPlayer.setRate(getPlaySpeed());
        mPlayerControlPanel.setSpeedButton(value);
    }

    /**
     * Live view and servers without slave rec log sync removal always get 1. Speed 32 needs
     * WebSocket streaming; without it the stored speed drops to 1 and stays there.
     */
    public double getPlaySpeed() {
        if (!mSynoPlayer.isLiveView() && PackageVersionUtils.isSlaveRecLogSyncRemoved()) {
            if (mPlaySpeed == 32 && !PackageVersionUtils.isAllowWebSocketStreaming()) {
                mPlaySpeed = 1;
            }
            return mPlaySpeed;
        }
        return 1;
    }

    private FloatingPlayerMoreWindow getOSDCamMoreWindow() {
        if(mOSDCamMorePopup == null) {
            mOSDCamMorePopup = new FloatingPlayerMoreWindow(mFloatingPlayerFragment);
        }
        return mOSDCamMorePopup;
    }

    private FloatingPlayerRecMoreWindow getOSDRecMoreWindow() {
        if(mOSDRecMorePopup == null) {
            mOSDRecMorePopup = new FloatingPlayerRecMoreWindow(mFloatingPlayerFragment);
        }
        return mOSDRecMorePopup;
    }

    private void setFixedAspectRatio(boolean enabled) {
        mSynoPlayer.setFixedAspectRatio(enabled);
    }

    /**
     * Flips the fixed aspect flag and stores it separately for fullscreen and portrait, which
     * setFullScreen reads back when switching.
     */
    private void toggleFixedAspectRatio() {
        boolean checked = !mSynoPlayer.isFixedAspectRatio();
        setFixedAspectRatio(checked);
        PrefUtils.setFixedAspectEnabled(checked, mFullscreen);
    }

    //==========================================================================================
    // -- Player Control --
    //==========================================================================================

    public void restartPlayerByCamModel() {
        // An abnormal camera shows its error without playing. Otherwise an adopted multi-view
        // player is reused; a resume from recorded playback asks the timeline to replay from the
        // saved date; anything else starts live view.
        prePlayAction();

        SynoPlayerUtils.PlayerStatus playerStatus = SynoPlayerUtils.getPlayerStatus(mCamModel);

        if (SynoPlayerUtils.isPlayerAbnormal(playerStatus)) {
            mMultiViewFirstInit = false;
            updateOSDByStatus(playerStatus);
            resetOSDPtzPanel();
            setLoading(false);
        } else {
            SVSLiveViewConfig config = new SVSLiveViewConfig(mCamModel);
            if (mListFragment instanceof PlayerRecListFragment) {
                ((PlayerRecListFragment) mListFragment).findAndScrollToRecItem(config, mSynoPlayer.isReverse());
            }
            resetOSDPtzPanel();

            // Update more button according to live or rec mode change
            updateMoreOSD(true, mTimelineController.isLiveView());

            if (reusePlayer(config)) {
                return;
            }
            if (mResumeFocusDate != null && !mLiveViewAtResume) {
                mTimelineController.prepareCamModelWithFocusDate(Collections.singletonList(mCamModel), mResumeFocusDate, false, false);
            } else {
                playVideo(config);
            }
        }
    }

    /**
     * Adopts a running multi-view player once: a playing one gets the play-event setup, a paused
     * one is toggled back and its controls enabled. Timer, focus and event listener are rebound to
     * this view. Returns false when nothing was adopted.
     */
    private boolean reusePlayer(SVSPlayerBaseConfig config) {
        if (mMultiViewFirstInit && mSynoPlayer.isRunning()) {
            mMultiViewFirstInit = false;
            // If player has already playing, we only need to set up surface view parameters.
            // No need to re-query Action Data.
            if (mSynoPlayer.isPlaying()) {
                doPlayerEventPlay(config);
            } else if (mSynoPlayer.isPause()) {
                pauseResume();
                setPlayPauseEnabled(true);
            }
            mShortcutPanel.setReverse(mSynoPlayer.isReverse());
            mTimelineController.setTimer(mSynoPlayer);
            mSynoPlayer.setFocus(true);
            mSynoPlayer.setEventListener(getPlayerEventListener(config));
            return true;
        }
        return false;
    }

    /**
     * Restarts the recording at mSeekTime; playVideo is posted to the player so it runs after the
     * current UI work.
     */
    private void restartPlayerByRecModel() {
        prePlayAction();

        SVSPlayerBaseConfig playerConfig = new SVSRecConfig(mRecModel, mSeekTime);
        updateMoreOSD(true, false);
        mSynoPlayer.post(() -> playVideo(playerConfig));
    }

    /**
     * With no camera the timeline query stops and no recording is shown. A live resume plays live
     * unless the camera is abnormal; otherwise the player stops, a snapshot covers it, and the
     * timeline plays from the resume date or the event time.
     */
    private void restartPlayerByNotification() {
        prePlayAction();

        if (mNotificationCamModel == null) {
            TimelineDataManager.getInstance().stopQuery(TimelineDataManager.QuerySource.FloatingPlayer);
            updateOSDByStatus(SynoPlayerUtils.PlayerStatus.NO_RECORDING);
            setLoading(false);
            return;
        }

        SynoPlayerUtils.PlayerStatus playerStatus = SynoPlayerUtils.getPlayerStatus(mNotificationCamModel);

        Date eventTime = mNotificationModel.getEventTime();

        if (mLiveViewAtResume) {
            if (SynoPlayerUtils.isPlayerAbnormal(playerStatus)) {
                mTimelineController.prepareLiveMode(Collections.singletonList(mNotificationCamModel));
                updateOSDByStatus(playerStatus);
                setLoading(false);
            } else {
                mSynoPlayer.post(() -> playVideo(new SVSLiveViewConfig(mNotificationCamModel)));
                mTimelineController.prepareLiveMode(Collections.singletonList(mNotificationCamModel));
                updateMoreOSD(true, true);
            }
        } else {
            updateMoreOSD(true, false);
            mSynoPlayer.stop();
            if (mNotificationModel.getSnapshot() != null) {
                setPlayerMask(mNotificationModel.getSnapshot());
            } else if (mNotificationCamModel.getSnapshot() != null) {
                setPlayerMask(mNotificationCamModel.getSnapshot());
            }
            Date focusDate = mResumeFocusDate != null ? mResumeFocusDate : eventTime;
            mTimelineController.prepareCamModelWithFocusDate(Collections.singletonList(mNotificationCamModel), focusDate, true, false);
        }
    }

    /**
     * Common reset before each play: play-pause shows pause but is disabled until the player
     * plays, play mode returns to PLAY_REC, and the blur cache is dropped. Clearing mBlurTask
     * makes any running blur thread discard its result, since it checks it is still the latest.
     */
    private void prePlayAction() {
        setPlayPauseImg(true);
        setPlayPauseEnabled(false);
        setPlayMode(TimelineController.PlayMode.PLAY_REC);
        mBluredSnapshot = null;
        mBlurTask = null;
        mPlayerDebugInfoView.stopUpdateVideoInfo();
        mOSDMotionDetection.setVisibility(View.GONE);
        if (mListFragment instanceof PlayerRecListFragment) {
            mPlayerControlPanel.showHeader(false, 0);
        }

        // An adopted multi-view player keeps showing video, so the spinner and the list fragment
        // are skipped.
        if (!mMultiViewFirstInit) {
            setLoading(true);
            loadFloatingPlayerList();
        }

        // Camera mode narrows the recording list query to the current camera.
        if (isCameraMode() && mCamModel != null) {
            Vector<CamModel> mCamModelList = new Vector<>();
            mCamModelList.add(getCamModel());
            RecController.INSTANCE.setQueryCamModelList(mCamModelList);
        }
    }

    /**
     * Shows the config's snapshot as a mask, resets the OSD to normal, binds a new event listener
     * and timer, then starts playback; the play-pause button stays hidden until a play event.
     */
    private void playVideo(SVSPlayerBaseConfig config) {
        if (config.getSnapshot() != null) {
            setPlayerMask(config.getSnapshot());
        }
        updateOSDByStatus(SynoPlayerUtils.PlayerStatus.NORMAL);

        if (isRecMode()) {
            showHideRecPlayerOSD(true);
        }
        mOSDPlayPause.setVisibility(View.INVISIBLE);
        mSynoPlayer.setHWDecodeEnabled(PrefUtils.isSettingHWDecodeEnabled());
        mSynoPlayer.setDebugInfoEnabled(PrefUtils.isShowCameraAdvanceInfo());
        mSynoPlayer.setEventListener(getPlayerEventListener(config));
        mTimelineController.setTimer(mSynoPlayer);
        mSynoPlayer.play(config);

        // Update more button according to live or rec mode change
        updateMoreOSD(true, config.isLiveView());
    }

    /**
     * Picks the cheapest way to reach the config. With WebSocket streaming and a running player on
     * the same camera, stream parameters are updated in place. Else a running player on the same
     * media only seeks. Else playback restarts, masked with the current frame for the same camera
     * or the cached blur for another.
     */
    private void seekTime(SVSPlayerBaseConfig config) {
        if (mListFragment instanceof PlayerRecListFragment) {
            ((PlayerRecListFragment) mListFragment).findAndScrollToRecItem(config, mSynoPlayer.isReverse());
        }

        // Cameras match when the player already has a base config with the same camera id; a
        // player with no config counts as another camera.
        boolean isSameCam = mSynoPlayer.getConfig() != null
                && mSynoPlayer.getConfig() instanceof SVSPlayerBaseConfig
                && config.getCamId() == ((SVSPlayerBaseConfig) mSynoPlayer.getConfig()).getCamId();
        if (PackageVersionUtils.isAllowWebSocketStreaming() && mSynoPlayer.isRunning() && isSameCam) {
            // A different event in the same stream shows the loading mask over the current frame;
            // the same event keeps playing, so only play-pause is enabled.
            if  (!isSameEventAsCurrent(config)) {
                setLoading(true);
                setPlayerMaskWithPlayerScreen();
            } else {
                setPlayPauseEnabled(true);
            }
            updateOSDByStatus(SynoPlayerUtils.PlayerStatus.NORMAL);
            mOSDPlayPause.setVisibility(View.INVISIBLE);

            // Update more button according to live or rec mode change
            updateMoreOSD(true, config.isLiveView());

            mSynoPlayer.updateWebSocketParam(config);
        } else {
            if (mSynoPlayer.hasMedia() && isSameEventAsCurrent(config) && mSynoPlayer.isRunning()) {
                mSynoPlayer.seekTime(config.getSeekTimeMs());
                setPlayPauseEnabled(true);
            } else {
                setLoading(true);
                if (isSameCam) {
                    setPlayerMaskWithPlayerScreen();
                } else {
                    setPlayerMask(mBluredSnapshot);
                }
                playVideo(config);
            }
        }
        mSynoPlayer.setEventListener(getPlayerEventListener(config));
    }

    /**
     * Only in recording mode. At the last list item a dialog warns; its OK closes the player only
     * if the list is empty. Otherwise it plays the first entry, in list order, whose id is smaller
     * than the current recording's id.
     */
    public void playNext() {
        if (!isRecMode()) {
            return;
        }

        int currentId = mRecModel.getId();
        if (mDataList.indexOf(mRecModel) == mDataList.size() - 1 && !mActivity.isFinishing()) {
            SynoUtils.getPlaintAlertDialogBuilder(mActivity, R.string.str_recording_list, R.string.warn_last_event)
                    .setPositiveButton(R.string.str_ok, (DialogInterface di, int which) -> {
                                if (mDataList.size() == 0) {
                                    removeFloatingPlayerFragment();
                                }
                            }
                    ).show();
        } else {
            for (int i = 0; i < mDataList.size(); i++) {
                RecModel nextRecModel = (RecModel) mDataList.get(i);
                if (currentId > nextRecModel.getId()) {
                    playRecModel(nextRecModel);
                    break;
                }
            }
        }
    }

    /**
     * Moves to the previous list item; at the first item a warning is shown, and a recording
     * missing from the list (index -1) does nothing.
     */
    private void playPrevious() {
        int index = mDataList.indexOf(mRecModel);
        if (index == 0) {
            SynoUtils.getPlaintAlertDialogBuilder(mActivity, R.string.str_recording_list, R.string.warn_first_event)
                    .setPositiveButton(R.string.str_ok, null).show();
        } else if (--index >= 0) {
            playRecModel((RecModel) mDataList.get(index));
        }
    }

    //==========================================================================================
    // -- Initial --
    //==========================================================================================
    private void initAttributes() {
        // Reads the minimized size and margins. Pivots at the top-left make scaling shrink toward
        // that corner, which is why the minimized x is the horizontal range times the offset.
        minDragViewWidth = SynoUtils.getDimension(R.dimen.floating_player_drag_view_minimize_width);
        minDragViewHeight = SynoUtils.getDimension(R.dimen.floating_player_drag_view_minimize_height);
        mMarginBottom = SynoUtils.getDimension(R.dimen.floating_player_drag_view_margin_bottom);
        mMarginRight = SynoUtils.getDimension(R.dimen.floating_player_drag_view_margin_right);
        mDragView.setPivotX(0);
        mDragView.setPivotY(0);

        mPlayerInfoWrapper.setPivotX(0);
        mPlayerInfoWrapper.setPivotY(0);
    }

    /**
     * Sets up pinch zoom and pan on the player container while the OSD is hidden. API 24 and later
     * scale the player view around a moving pivot; older versions resize the player and move it
     * with translation instead.
     */
    private void initScale() {
        View decorView = mActivity.getWindow().getDecorView();
        mScaleFactor = (float) Math.min(decorView.getWidth(), decorView.getHeight()) / minDragViewWidth;

        // Touches reach the detectors only while the OSD is hidden; returning true then keeps the
        // whole gesture in this listener, and with the OSD shown it passes on.
        mDragViewPlayerContainer.setOnTouchListener((v, event) -> {
            if (mOSD.getVisibility() == GONE) {
                mScaleGestureDetector.onTouchEvent(event);
                mGestureDetector.onTouchEvent(event);
                moveScaledPlayer(event);
                return true;
            }
            return false;
        });

        mScaleGestureDetector = new ScaleGestureDetector(mActivity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            float newPivotX, newPivotY;

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // At scale 1 the pivot is the pinch focus minus the player's centring offset in
                // this view: a 1080 px view with a 960 px player gives offset 60, so focus 500
                // becomes pivot 440.
                if (mSynoPlayer.getScaleX() == 1f) {
                    mSynoPlayer.setPivotX(detector.getFocusX()
                            - (FloatingPlayer.this.getWidth() - mSynoPlayer.getWidth()) / 2);
                    mSynoPlayer.setPivotY(detector.getFocusY()
                            - (FloatingPlayer.this.getHeight() - mSynoPlayer.getHeight()) / 2);
                } else {
                    // When already zoomed, the focus is mapped back to unscaled coordinates: pivot
                    // 400, scale 2 and focus 600 give 400 * 0.5 + 600 / 2 = 500.
                    float pivotX = mSynoPlayer.getPivotX();
                    float pivotY = mSynoPlayer.getPivotY();
                    float tmp = (pivotX * (1 - 1 / mPrevScale));
                    float tmpY = (pivotY * (1 - 1 / mPrevScale));
                    newPivotX = tmp + detector.getFocusX() / mPrevScale;
                    newPivotY = tmpY + detector.getFocusY() / mPrevScale;
                }
                // The player view is made unclickable during a pinch so lifting the fingers does
                // not toggle the OSD.
                mDragView.setClickable(false);
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is measured from the start of the gesture because onScale
                // returns false, so it multiplies the scale committed before this pinch, then
                // clamps to 1 to 3.
                float scale = mPrevScale * detector.getScaleFactor();

                if (scale < 1.f) {
                    scale = 1.f;
                } else if (scale > PLAYER_MAX_SCALE) {
                    scale = PLAYER_MAX_SCALE;
                }

                if (isSupportSurfaceViewScale()) {
                    mSynoPlayer.setScaleX(scale);
                    mSynoPlayer.setScaleY(scale);

                    // Moves the pivot so the pinch focus stays under the fingers: pivot =
                    // (newPivot * scale - focus) / (scale - 1). With 500, 2.5 and 600 that is
                    // (1250 - 600) / 1.5 = 433, clamped to the player's size.
                    if (mPrevScale != 1f) {
                        float xx = newPivotX * scale - detector.getFocusX();
                        float yy = newPivotY * scale - detector.getFocusY();

                        xx = xx / (scale - 1);
                        yy = yy / (scale - 1);

                        float x = Math.max(0, Math.min(xx, mSynoPlayer.getWidth()));
                        float y = Math.max(0, Math.min(yy, mSynoPlayer.getHeight()));

                        mSynoPlayer.setPivotX(x);
                        mSynoPlayer.setPivotY(y);
                    }
                }
                return false;
            }

            // Commits the final clamped scale. Before API 24 the player is resized instead: a 960
            // x 540 player at 2x becomes 1920 x 1080, and its translation is reclamped after
            // layout. Clicks come back 100 ms later so the lifted fingers do not count as a tap.
            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                float endScale = mPrevScale * detector.getScaleFactor();
                if (endScale < 1.f) {
                    endScale = 1.f;
                } else if (endScale > PLAYER_MAX_SCALE) {
                    endScale = PLAYER_MAX_SCALE;
                }
                mPrevScale = endScale;
                if (!isSupportSurfaceViewScale()) {
                    mPlayerScaled = true;
                    mSynoPlayer.getLayoutParams().width = (int) (mOriginalPlayerWidth * endScale);
                    mSynoPlayer.getLayoutParams().height = (int) (mOriginalPlayerHeight * endScale);
                    mSynoPlayer.requestLayout();
                    if (endScale == 1) {
                        mSynoPlayer.setTranslationX(0);
                        mSynoPlayer.setTranslationY(0);
                    }
                    post(() -> moveResizePlayer(0, 0, true));
                }
                postDelayed(() -> mDragView.setClickable(true), 100);
            }
        });

        if (!isSupportSurfaceViewScale()) {
            // Records the player size of every layout except the one right after a pre-N zoom
            // resize, which only clears the flag, so the original size stays unscaled.
            mSynoPlayer.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                if (!mPlayerScaled) {
                    mOriginalPlayerWidth = mSynoPlayer.getWidth();
                    mOriginalPlayerHeight = mSynoPlayer.getHeight();
                } else {
                    mPlayerScaled = false;
                }
            });
        }
    }

    private void initTimeline() {
        setOSDTimelineImg(PrefUtils.isPlayerControlPanelEnabled());
        mPlayerControlPanel.setPlayPauseListener(isPlaying -> pauseResume());
        // Receives configs from the timeline controller. null stops the player and shows the
        // camera's status; an empty list means no recording; otherwise the first config is adopted
        // by reusePlayer or passed to seekTime. The adoption flag is cleared on every path except
        // a successful reuse, which clears it itself.
        mTimelineController.setPlayerListener((data, isLiveCamModel) -> {
            setPlayPauseImg(true);
            setPlayPauseEnabled(false);
            if (data == null) {
                mSynoPlayer.stop();
                if (isCameraMode()) {
                    updateOSDByStatus(SynoPlayerUtils.getPlayerStatus(mCamModel));
                } else if (mNotificationCamModel != null){
                    updateOSDByStatus(SynoPlayerUtils.getPlayerStatus(mNotificationCamModel));
                }
                setLoading(false);
            } else if (!data.isEmpty()) {
                SVSPlayerBaseConfig config = data.get(0);
                boolean reused = reusePlayer(config);
                if (reused) {
                    return Unit.INSTANCE;
                }
                seekTime(config);
            } else {
                updateOSDByStatus(SynoPlayerUtils.PlayerStatus.NO_RECORDING);
                setLoading(false);
            }

            mMultiViewFirstInit = false;
            return Unit.INSTANCE;
        });
        mPlayerControlPanel.setPlaySpeedChangeListener(this::setPlaySpeed);
    }

    /**
     * Maps each shortcut to its action. Taps scale the timeline, zoom briefly, seek, snapshot or
     * toggle panels; long presses start and stop continuous timeline scaling and zoom.
     */
    private void initShortcutPanel() {
        mShortcutPanel.setShortcutOnClickListener((action, isOn) -> {
            switch (action) {
                case TIMELINE_SCALE_IN:
                    performTimelineScale(true);
                    break;
                case TIMELINE_SCALE_OUT:
                    performTimelineScale(false);
                    break;
                case ZOOM_IN:
                    performZoomOnClick(true);
                    break;
                case ZOOM_OUT:
                    performZoomOnClick(false);
                    break;
                case PLAY_REVERSE:
                    // Reverse playback requires WebSocket streaming; without it, switching reverse
                    // on only shows a dialog and switching it off does nothing.
                    if (PackageVersionUtils.isAllowWebSocketStreaming()) {
                        toggleReverse(isOn);
                    } else if (isOn) {
                        new AlertDialog.Builder(getContext())
                                .setMessage(R.string.str_disable_after_websocket_fallback)
                                .setPositiveButton(SynoUtils.getString(R.string.str_ok), null).show();
                    }
                    break;
                case NEXT_ACTION:
                    performActionOnclick(false);
                    break;
                case PREV_ACTION:
                    performActionOnclick(true);
                    break;
                case BACKWARD:
                    performFastSeekOnclick(false);
                    break;
                case FORWARD:
                    performFastSeekOnclick(true);
                    break;
                case SNAPSHOT:
                    performSnapshotOnclick();
                    break;
                case PTZ:
                    performPTZOnclick();
                    break;
                case FIX_ASPECT_RATIO:
                    performFixAspectRatioOnclick(false);
                    break;
                case DOOR:
                    performDoorOnClick();
                    break;
                case MIC:
                    performMICOnClick();
                    break;
                default:
                    break;
            }
        });
        mShortcutPanel.setShortcutLongPressListener((action, pressed) -> {
            switch (action) {
                case TIMELINE_SCALE_IN:
                    performTimelineLongPressScale(true, pressed);
                    break;
                case TIMELINE_SCALE_OUT:
                    performTimelineLongPressScale(false, pressed);
                    break;
                case ZOOM_IN:
                    performZoom(true, pressed);
                    break;
                case ZOOM_OUT:
                    performZoom(false, pressed);
                    break;
                default:
                    break;
            }
        });
        
        mPlayerControlPanel.setPlayer((NewFloatingPlayer) null); // its player calls serve the current player only
    }

    /**
     * Without the microphone permission it is requested through the fragment on API 23 and later,
     * where runtime permissions exist; with it, two-way audio is toggled and the icons refresh
     * when the call state changes.
     */
    private void performMICOnClick() {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mFloatingPlayerFragment.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_MIC_PERMISSION_CODE);
            }
        } else {
            TwoWayAudioController.INSTANCE.startStopTwoWayAudioCall(getCamModel(), (SVSBaseActivity) getContext(),
                    () -> { updateTwoWayAudioIcon(); return Unit.INSTANCE; });
        }
    }

    /**
     * A camera owned by another recording server is addressed by its id on that server, with the
     * owner id; a local camera, owner id 0 or below, uses its own id. A dialog reports success or
     * failure.
     */
    private void performDoorOnClick() {
        int camId = getCamModel().getOwnerDsId() > 0 ? getCamModel().getCamIdOnRecServer() : getCamModel().getId();
        new IntercomDoorControlTask(camId, getCamModel().getOwnerDsId())
                .setOnCompleteListener(data -> {
                    new AlertDialog.Builder(mActivity)
                            .setTitle(R.string.manual_access)
                            .setMessage(R.string.alert_door_is_opened)
                            .setPositiveButton(R.string.str_ok, null).show();
                }).setOnExceptionListener(e -> {
            new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.manual_access)
                    .setMessage(R.string.error_operation_failed)
                    .setPositiveButton(R.string.str_ok, null).show();
        }).execute();
    }

    private void performActionOnclick(boolean isPrevious) {
        mTimelineController.playNextActionManually(0, isPrevious, false);
    }

    /**
     * Reuses the double-tap seek logic, the 10 second jump in the recording or the timeline,
     * through a new instance of the gesture listener.
     */
    private void performFastSeekOnclick(boolean isForward) {
        if (isRecMode()) {
            new FloatingPlayerGestureDetector().performRecDoubleTap(isForward);
        } else {
            new FloatingPlayerGestureDetector().performTimelineDoubleTap(isForward);

        }
    }

    private void performTimelineScale(boolean isIn) {
        mTimelineController.autoScale(isIn);
    }

    private void performTimelineLongPressScale(boolean isIn, boolean pressed) {
        mTimelineController.longPressScale(isIn, pressed);
    }

    /**
     * A tap zooms for half a second: the start command is sent now and the stop command 500 ms
     * later.
     */
    private void performZoomOnClick(boolean isIn) {
        performZoom(isIn, true);
        new Handler().postDelayed(() -> performZoom(isIn, false), 500);
    }

    private void performZoom(boolean isIn, boolean pressed) {
        if (isIn) {
            mPtzController.zoom(pressed ? SrvPtzZoomTask.PtzZoomControl.IN_START
                    : SrvPtzZoomTask.PtzZoomControl.IN_STOP);
        } else {
            mPtzController.zoom(pressed ? SrvPtzZoomTask.PtzZoomControl.OUT_START
                    : SrvPtzZoomTask.PtzZoomControl.OUT_STOP);
        }
    }

    private void performSnapshotOnclick() {
        takeSnapshot();
        fadeoutOSD();
    }

    /**
     * Closes the timeline panel first, since the two panels share the space, then shows the PTZ
     * pad, enters fullscreen, where the pad is allowed, and shows the OSD if it is hidden.
     */
    private void performPTZOnclick() {
        // Close timeline first
        if (PrefUtils.isPlayerControlPanelEnabled()) {
            PrefUtils.setPlayerControlPanelEnabled(false);
            toggleTimelineOSD(false);
        }

        // Open OSD PTZ
        if (!mOSDPTZToggled || mFullscreen) {
            togglePTZOSD();
        }
        // open landscape
        if (!mFullscreen) {
            toggleFullscreen();
        }

        // showHideOSD;
        if (mOSD.getVisibility() == GONE) {
            showHideOSD(true);
        }
    }

    public void performFixAspectRatioOnclick(boolean isHorizontalScroll) {
        toggleFixedAspectRatio();
        fadeoutOSD();
        if (isHorizontalScroll) {
            mShortcutPanel.refresh();
        }
    }

    /**
     * Live configs never count as the same event; recorded ones match when the player reports the
     * same media URL.
     */
    private boolean isSameEventAsCurrent(SVSPlayerBaseConfig config) {
        return config != null && !config.isLiveView() && mSynoPlayer.isSameMediaUrl(config);
    }

    /*------------------------------------------------------------------------------------------*
     * Init
     *------------------------------------------------------------------------------------------*/
    private void initOrientation() {
        // Works out the natural orientation from the current rotation and screen size. On a 1280 x
        // 800 screen at rotation 0, width is at least height, so mRotatePortrait is true and
        // fullscreen is locked; a phone at rotation 0 gets false and no lock.
        Point size = new Point();
        mActivity.getWindowManager().getDefaultDisplay().getSize(size);
        int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            mRotatePortrait = size.y >= size.x;
            mLockFullscreen = !mRotatePortrait;
            setFullScreen(mLockFullscreen);
            updateFullscreenButton(mRotatePortrait);
        } else {
            mRotatePortrait = size.x >= size.y;
            mLockFullscreen = mRotatePortrait;
            setFullScreen(mLockFullscreen);
            updateFullscreenButton(!mRotatePortrait);
        }

        mOrientationEventListener = new OrientationEventListener(mActivity) {
            int deviation = 25;
            int topPortrait = 0;
            int leftLandscape = 90;
            int bottomPortrait = 180;
            int rightLandscape = 270;

            @Override
            public void onOrientationChanged(int orientation) {
                // Ignored while auto-rotate is off or the device lies flat, when the listener
                // reports -1.
                if (Settings.System.getInt(mActivity.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, SYSTEM_SETTING_CAN_ROTATE)
                        != SYSTEM_SETTING_CAN_ROTATE || orientation == -1) {
                    return;
                }
                int screenOrientation = mActivity.getRequestedOrientation();
                // When the activity was forced into portrait or landscape and the device is now
                // physically held that way, the request is released to unspecified so the sensor
                // takes over rotation again.
                if ((screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && isPortrait(orientation)) ||
                        (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && isLandscape(orientation))) {
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }

            private boolean isLandscape(int orientation) {
                return directionCheck(orientation, leftLandscape, deviation)
                        || directionCheck(orientation, rightLandscape, deviation);
            }

            private boolean isPortrait(int orientation) {
                return directionCheck(orientation, topPortrait, deviation)
                        || directionCheck(orientation, bottomPortrait, deviation);
            }

            // Within the deviation of the angle, also checked 360 degrees higher to handle
            // wraparound: portrait at 0 covers -25 to 25 and 335 to 385, so 350 counts as
            // portrait.
            private boolean directionCheck(int orientation, int val, int deviation) {
                return  val - deviation <= orientation && orientation <= val + deviation
                        || val - deviation + 360 <= orientation && orientation <= val + deviation + 360;
            }
        };

        mOrientationEventListener.enable();
    }

    /**
     * Clears every mode field and all resume state, so exactly the next assigned model decides the
     * mode and playback starts fresh.
     */
    private void clearPlayerSettings() {
        mCamModel = null;
        mRecModel = null;
        mNotificationModel = null;
        mNotificationCamModel = null;
        mSeekTime = 0;
        mResumeFocusDate = null;
        mLiveViewAtResume = false;
    }

    private void bindButtonOnClick() {
        // A finished recording replays from position 0; anything else toggles pause.
        mSlidingPanelPlayPause.setOnClickListener(v -> {
            if (isPlayerEOF()) {
                replayRec(0);
            } else {
                pauseResume();
            }
        });

        mSlidingPanelClose.setOnClickListener(v -> {
            smoothFadeOut(SLIDE_RIGHT);
        });

        // In recording mode the OSD toggle waits DOUBLE_TAP_TIMEOUT, so a double tap, which removes
        // the pending toggle, can cancel it.
        mDragView.setOnClickListener(v -> v.postDelayed(mShowHideOSDAction,
                isRecMode() ? DOUBLE_TAP_TIMEOUT : 0));

        // Taps on the player view go through this detector; the touch listener returns its result,
        // so unconsumed taps still reach the click listener.
        mGestureDetector = new GestureDetector(mActivity, new FloatingPlayerGestureDetector());

        mDragView.setOnTouchListener((v, event) -> mGestureDetector.onTouchEvent(event));

        // In multi-view or landscape back closes the player; in portrait it leaves fullscreen.
        mOSDBack.setOnClickListener(v -> {
            if(mMultiViewMode || !isPortrait())
                removeFloatingPlayerFragment();
            else
                toggleFullscreen();
        });

        // The title acts as a larger target for whichever of back or collapse is visible.
        mOSDTitle.setOnClickListener(v -> {
            if (mOSDBack.getVisibility() == View.VISIBLE) {
                mOSDBack.performClick();
            } else if (mOSDCollapse.getVisibility() == View.VISIBLE) {
                mOSDCollapse.performClick();
            }
        });

        mOSDCollapse.setOnClickListener(v -> minimize());

        // Toggles and persists the timeline panel; PTZ is closed because the two panels are not
        // shown together.
        mOSDTimeLine.setOnClickListener(v -> {
            PrefUtils.setPlayerControlPanelEnabled(!PrefUtils.isPlayerControlPanelEnabled());
            toggleTimelineOSD(PrefUtils.isPlayerControlPanelEnabled());
            if (mOSDPTZToggled) {
                togglePTZOSD();
            }
        });

        // A known camera opens the camera popup with the current config and focus date; otherwise
        // a recording opens the recording popup. The OSD fade-out restarts either way.
        mOSDMore.setOnClickListener(v -> {
            if (this.getCamModel() != null) {
                getOSDCamMoreWindow().setData(this.getCamModel(), mCameraInfoModel, (SVSPlayerBaseConfig) mSynoPlayer.getConfig(), mTimelineController.getFocusDate());
                getOSDCamMoreWindow().updateVisibility();
                getOSDCamMoreWindow().showPopupWindow(mFloatingPlayerFragment.getView());
            } else if (mRecModel != null) {
                getOSDRecMoreWindow().setData(mRecModel);
                getOSDRecMoreWindow().showPopupWindow(mFloatingPlayerFragment.getView());
            }
            fadeoutOSD();
        });

        mOSDPlayPause.setOnClickListener(v -> {
            // Status 0 toggles pause and keeps the OSD up; status 1 toggles and schedules the
            // fade-out; statuses 2 and 4 replay the recording from the start.
            switch (mSynoPlayer.getPlayerStatus()) {
                case 0:
                    pauseResume();
                    cancelFadeoutOSD();
                    break;
                case 1:
                    pauseResume();
                    fadeoutOSD();
                    break;
                case 2:
                case 4:
                    replayRec(0);
                    break;
            }
        });

        // Next and previous are disabled at once so repeated taps cannot skip several items;
        // doPlayerEventPlay enables them again when the new recording plays.
        mOSDPlayNext.setOnClickListener(v -> {
            setPrevNextBtnEnabled(false);
            playNext();
            setOSDVisibility(FLOATING_PLAYER_MINIMIZE);
        });

        mOSDPlayPrevious.setOnClickListener(v -> {
            setPrevNextBtnEnabled(false);
            playPrevious();
            setOSDVisibility(FLOATING_PLAYER_MINIMIZE);
        });

        mOSDFullscreen.setOnClickListener(v -> {
            toggleFullscreen();
        });

        // Mute is stored in preferences and audio focus follows it; the icon is set before storing
        // so it updates right away.
        mOSDMute.setOnClickListener( v -> {
            Boolean isMute = !SVSPrefUtils.INSTANCE.getPlayerMute();
            setOSDMuteImg(isMute);
            SVSPrefUtils.INSTANCE.setPlayerMute(isMute);
            updateAudioFocus(isMute);
        });

        mOSDPTZPanel.setOnTouchListener((v, event) -> {
            // Only press and release are handled; moves are consumed so they neither scroll nor
            // change direction.
            if (event.getAction() != MotionEvent.ACTION_DOWN && MotionEvent.ACTION_UP != event.getAction()) {
                return true;
            }
            boolean isPressed = event.getAction() == MotionEvent.ACTION_DOWN;
            int width = v.getWidth();
            float x = event.getX();
            float y = event.getY();

            // base on view diagonal, the first touch action define the direction no matter what.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The pad's two diagonals split it into four triangles by x against y and x + y
                // against width, exact when the panel is square. In a 200 px pad a touch at (150,
                // 20) has x >= y and x + y = 170 <= 200, so it means UP.
                if (x >= y && x + y <= width) {
                    mPTZDirectStart = SrvPtzMoveTask.PtzMoveDirection.UP;
                } else if (x <= y && x + y >= width) {
                    mPTZDirectStart = SrvPtzMoveTask.PtzMoveDirection.DOWN;
                } else if (x < y && x + y < width) {
                    mPTZDirectStart = SrvPtzMoveTask.PtzMoveDirection.LEFT;
                } else {
                    mPTZDirectStart = SrvPtzMoveTask.PtzMoveDirection.RIGHT;
                }
            }

            // The stored start direction picks the arrow and command, so a release sends the stop
            // for the direction that was started.
            if (mPTZDirectStart == SrvPtzMoveTask.PtzMoveDirection.UP) {
                mOSDPTZUp.setImageResource(isPressed ? R.drawable.bt_ptz_up_press : R.drawable.bt_ptz_up);
                mPtzController.move(isPressed ? SrvPtzMoveTask.PtzMoveDirection.UP_START : SrvPtzMoveTask.PtzMoveDirection.UP_STOP);
            } else if (mPTZDirectStart == SrvPtzMoveTask.PtzMoveDirection.DOWN) {
                mOSDPTZDown.setImageResource(isPressed ? R.drawable.bt_ptz_down_press : R.drawable.bt_ptz_down);
                mPtzController.move(isPressed ? SrvPtzMoveTask.PtzMoveDirection.DOWN_START : SrvPtzMoveTask.PtzMoveDirection.DOWN_STOP);
            } else if (mPTZDirectStart == SrvPtzMoveTask.PtzMoveDirection.LEFT) {
                mOSDPTZLeft.setImageResource(isPressed ? R.drawable.bt_ptz_left_press : R.drawable.bt_ptz_left);
                mPtzController.move(isPressed ? SrvPtzMoveTask.PtzMoveDirection.LEFT_START : SrvPtzMoveTask.PtzMoveDirection.LEFT_STOP);
            } else if (mPTZDirectStart == SrvPtzMoveTask.PtzMoveDirection.RIGHT){
                mOSDPTZRight.setImageResource(isPressed ? R.drawable.bt_ptz_right_press : R.drawable.bt_ptz_right);
                mPtzController.move(isPressed ? SrvPtzMoveTask.PtzMoveDirection.RIGHT_START : SrvPtzMoveTask.PtzMoveDirection.RIGHT_STOP);
            } else {
                return true;
            }
            showHideOSDforPTZPress(event.getAction());
            return true;
        });

        mOSDPTZHome.setOnClickListener(v -> {
            // Home hides the main OSD and schedules the PTZ pad's hide through the same path as a
            // pad press, using action 12.
            showHideOSDforPTZPress(12);
            mPtzController.move(SrvPtzMoveTask.PtzMoveDirection.HOME);
        });

        // Zoom holds while pressed: down sends start, up sends stop; cancelled touches send no
        // stop.
        mOSDZoomIn.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    showHideOSDforPTZPress(MotionEvent.ACTION_DOWN);
                    v.setBackgroundResource(R.drawable.bt_zoom_press);
                    mPtzController.zoom(SrvPtzZoomTask.PtzZoomControl.IN_START);
                    break;
                case MotionEvent.ACTION_UP:
                    showHideOSDforPTZPress(MotionEvent.ACTION_UP);
                    v.setBackgroundResource(R.drawable.bt_zoom);
                    mPtzController.zoom(SrvPtzZoomTask.PtzZoomControl.IN_STOP);
                    break;
            }
            return true;
        });

        mOSDZoomOut.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    showHideOSDforPTZPress(MotionEvent.ACTION_DOWN);
                    v.setBackgroundResource(R.drawable.bt_zoom_out_press);
                    mPtzController.zoom(SrvPtzZoomTask.PtzZoomControl.OUT_START);
                    break;
                case MotionEvent.ACTION_UP:
                    showHideOSDforPTZPress(MotionEvent.ACTION_UP);
                    v.setBackgroundResource(R.drawable.bt_zoom_out);
                    mPtzController.zoom(SrvPtzZoomTask.PtzZoomControl.OUT_STOP);
                    break;
            }
            return true;
        });

        mOSDLiveCamMore.setOnClickListener(v -> {
            LiveCamPromotionMoreWindow window = new LiveCamPromotionMoreWindow(mFloatingPlayerFragment);
            window.showPopupWindow(mFloatingPlayerFragment.getView());
        });

        // Opens the store entry for the promoted app; if no activity handles that, a web page is
        // tried, and a second failure is ignored.
        mOSDLiveCamDownload.setOnClickListener(v -> {
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + LiveCamPackageName)));
            } catch (Exception e1) {
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.nas-vendor.example/support/download/DS718+?item_filter=surveillance#androids")));
                } catch (Exception e2) {
                }
            }
        });

        // Enlarges both sliders while pressed and restores them on release; always consumes, so
        // the drag helpers get the events through dispatchTouchEvent instead.
        mSeekBarSliderWrapper.setOnTouchListener((v, event) -> {
            return scaleSlider(event);
        });
        mSeekBarSliderWrapperLandscape.setOnTouchListener((v, event) -> {
            return scaleSlider(event);
        });
    }

    public void toggleFullscreen() {
        pressFullscreen();
        fadeoutOSD();
    }

    /**
     * Flips and persists the PTZ toggle, rechecks the pad's visibility and logs an analytics
     * event.
     */
    private void togglePTZOSD() {
        mOSDPTZToggled = !mOSDPTZToggled;
        resetOSDPtzPanel();
        PrefUtils.setPTZEnabled(mOSDPTZToggled);
        FirebaseManager.INSTANCE.sendAnalyticsLogEvent("ptz_btn_clicked");
    }

    private void toggleTimelineOSD(boolean show) {
        setOSDTimelineImg(show);
        mPlayerControlPanel.show(show, true);
        fadeoutOSD();
    }

    /**
     * Reversing live view needs recordings first, so the player is marked reverse and the timeline
     * queries data and then plays backward; recorded playback reverses in place.
     */
    public void toggleReverse(boolean isReverse) {
        if (mSynoPlayer == null) return;

        mTimelineController.setNoMoreAction(false);

        if (mSynoPlayer.isLiveView() && isReverse) {
            // We need to query the Recording Data, then start playing
            mSynoPlayer.setReverse(true);
            mTimelineController.queryLiveDataAndPlayReversely();
        } else {
            mSynoPlayer.applyReverse(isReverse);
        }
    }
    
    /**
     * Enlarges both sliders by 1.66 while pressed and restores them on release; returns true so
     * the touch is consumed.
     */
    private boolean scaleSlider(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mSeekBarSlider.setScaleX(1.66f);
            mSeekBarSlider.setScaleY(1.66f);
            mSeekBarSliderLandscape.setScaleX(1.66f);
            mSeekBarSliderLandscape.setScaleY(1.66f);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mSeekBarSliderLandscape.setScaleX(1f);
            mSeekBarSliderLandscape.setScaleY(1f);
            mSeekBarSlider.setScaleX(1f);
            mSeekBarSlider.setScaleY(1f);
        }
        return true;
    }

    /**
     * Does nothing while a snapshot animation runs or the player status is 2. A paused player uses
     * the frame saved before pausing. The preview opens the snapshot viewer with the camera name
     * and timestamp in seconds; saving runs as a task that records the saved snapshot's id.
     */
    public void takeSnapshot() {
        if (mSnapshotPreviewView.isAnimationRunning() || mSynoPlayer.getPlayerStatus() == 2) {
            return;
        }

        Bitmap snapshot = mSynoPlayer.isPause() ? mPauseSnapshot : mSynoPlayer.getSnapshotImg();

        if(snapshot == null) {
            Log.w(TAG, "takeSnapshot, null check.");
            return;
        }

        String cameraName = getCameraName();
        long snapshotTimestamp = getSnapshotTimestamp();

        mSnapshotPreviewView.startSnapshotAnimation(snapshot, (View view) -> {
            Intent intent = new Intent(mActivity, SnapshotPlayerViewerActivity.class);
            intent.putExtra("viewer_cam_name", cameraName);
            intent.putExtra("viewer_timestamp", snapshotTimestamp);
            mActivity.startActivity(intent);
        });

        SrvSnapshotSaveTask task = new SrvSnapshotSaveTask(cameraName, snapshotTimestamp, snapshot);
        task.setOnExceptionListener((e) -> {
            e.printStackTrace();
        });
        task.setOnCompleteListener((vo) -> {
            SnapshotViewerController controller = SnapshotViewerController.getInstance();
            if(vo != null && vo.getData() != null) {
                controller.updatePlayerViewerSnapshotId(vo.getData().getSnapshotId());
            }
        });
        task.execute();
    }

    /**
     * Multi-view shows no list. The mode picks the list type, and the fragment is swapped into
     * place with commitAllowingStateLoss only when the host fragment still has a manager.
     */
    private void loadFloatingPlayerList() {
        if (mMultiViewMode) {
            return;
        }
        if (isCameraMode()) {
            updateListFragment(PlayerBaseListFragment.FragmentType.CAMERA);
        } else if (isRecMode()) {
            updateListFragment(PlayerBaseListFragment.FragmentType.RECORDING);
        } else if (isNotiMode()) {
            updateListFragment(PlayerBaseListFragment.FragmentType.NOTIFICATION);
        } else {
            return;
        }

        if (mFloatingPlayerFragment.getFragmentManager() != null) {
            mFloatingPlayerFragment.getFragmentManager().beginTransaction()
                .replace(R.id.floating_player_list, mListFragment, "floating_player_list")
                .commitAllowingStateLoss();
        }
    }

    /**
     * A new list fragment is made only when the type changes. The recording list gets a timeline
     * time listener that refreshes its selected row; other lists clear that listener.
     */
    private void updateListFragment(PlayerBaseListFragment.FragmentType fragmentType) {
        if (mListFragment == null || mListFragment.getType() != fragmentType) {
            mListFragment = PlayerBaseListFragment.Companion.newInstance(fragmentType, this);
            if (mListFragment != null) {
                mListFragment.setScrollListener(getUpdatePlayerInfoScrollListener());
            }
            if (mListFragment instanceof PlayerRecListFragment) {
                mTimelineController.setTimeChangeListener(date -> {
                    updateCurrentTime();
                    return Unit.INSTANCE;
                });
            } else {
                mTimelineController.setTimeChangeListener(null);
            }
        }
    }

    /**
     * Posts to the main looper so the adapter is notified on the UI thread, and only during
     * recorded playback.
     */
    private void updateCurrentTime() {
        if (!mTimelineController.isLiveView()) {
            new Handler(Looper.getMainLooper()).post(() -> mListFragment.getAdapter().notifySelectedModelChanged());
        }
    }

    /**
     * Cached so destroy removes the same instance. Each time update posts to the UI thread and
     * shows the motion icon while the timeline focus is inside an action, for multi-view and for
     * the recording and notification lists.
     */
    private SynoPlayer.TimeChangedListener getUpdateMDIconListener() {
        if (mUpdateMDIconListener == null) {
            mUpdateMDIconListener = time -> mOSDMotionDetection.post(() -> {
                if (mMultiViewMode || (mListFragment instanceof PlayerRecListFragment)
                        || (mListFragment instanceof PlayerNotificationListFragment)) {
                    mOSDMotionDetection.setVisibility(mTimelineController.isFocusDateInAction() ? View.VISIBLE : View.GONE);
                } else {
                    mOSDMotionDetection.setVisibility(View.GONE);
                }
            });
        }
        return mUpdateMDIconListener;
    }

    private RecyclerView.OnScrollListener getUpdatePlayerInfoScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Moves the info header with the list and clamps it between fully hidden and fully
                // shown: height 200, translation -150 and dy 80 give -230, clamped to -200.
                float translationY = mPlayerInfo.getTranslationY() - dy;
                if (translationY < -mPlayerInfo.getHeight()) {
                    translationY = -mPlayerInfo.getHeight();
                } else if (translationY > 0) {
                    translationY = 0;
                }
                mPlayerInfo.setTranslationY(translationY);
            }
        };
    }

    private int getMinWidthPlusMarginRight() {
        return minDragViewWidth + mMarginRight;
    }

    private int getMinHeightPlusMarginBottom() {
        return minDragViewHeight + mMarginBottom + mBottomOffset;
    }

    /**
     * Space the view can move right before reaching the minimized spot; 0 when the floating window
     * is disabled, which keeps it at x 0.
     */
    private int getHorizontalDragRange() {
        if (!PrefUtils.isEnableFloatingPlayer()) {
            return 0;
        }
        return getWidth() - getMinWidthPlusMarginRight();
    }

    /**
     * Distance from the top to the minimized spot; the bottom offset from the fragment shrinks it.
     */
    private int getVerticalDragRange() {
        return getHeight() - getMinHeightPlusMarginBottom();
    }

    private int getDragDirection() {
        return mDragDirection;
    }

    /**
     * Vertical progress from maximized, 0, to minimized, 1: y 750 in a 1500 px range gives 0.5,
     * and any y beyond the range still gives 1.
     */
    private float getVerticalDragOffset() {
        return Math.min(mDragView.getY() / (getVerticalDragRange()), 1);
    }

    /**
     * Horizontal offset beyond where the vertical slide alone would put the view, in units of
     * minimized width plus margin: baseline 700 at full vertical offset, x 800 and a unit of 380
     * give 0.26, past the fade-out threshold.
     */
    private float getHorizontalDragOffset() {
        float verticalDragOffset= getHorizontalDragRange() * getVerticalDragOffset();
        return (mDragView.getX() - verticalDragOffset) / getMinWidthPlusMarginRight();
    }

    private boolean getFloatingPlayerState() {
        return mFloatingPlayerState;
    }

    private float getAccumulateX() {
        return (float) mAccumulateX;
    }

    private float getAccumulateY() {
        return (float) mAccumulateY;
    }

    /**
     * Linear from 1 when maximized to 1 / mScaleFactor when minimized: factor 3 at offset 0.5
     * gives 0.5 + 0.167 = 0.667.
     */
    private float getScale() {
        return 1 - getVerticalDragOffset() + getVerticalDragOffset() / getScaleFactor();
    }

    /**
     * Shrinks height an extra third at full offset: factor 3 at offset 1 gives 0.333 * 0.67 =
     * 0.22, which the player and spinner undo with their own Y scale.
     */
    private float getResizeScale() {
        return (float) (getScale() * (1 - getVerticalDragOffset() * 0.33));
    }

    private float getScaleFactor() {
        return mScaleFactor;
    }

    /**
     * Seconds into the recording at the slider: duration times progress width over seek bar width,
     * for the bar of the current mode; 120 s with 300 of 600 px gives 60. Multiplying first keeps
     * integer precision.
     */
    private long getSliderSeekTime() {
        int progressWidth = (mFullscreen ? mSeekBarProgressLandscape.getWidth() : mSeekBarProgress.getWidth());
        int seekBarWidth = (mFullscreen ? mSeekBarLandscape.getWidth() : mSeekBar.getWidth());
        return mRecModel.getDurationSec() * progressWidth / seekBarWidth;
    }

    /*------------------------------------------------------------------------------------------*
     * Setter
     *------------------------------------------------------------------------------------------*/
    private void setFullScreen(boolean isLandscape) {
        // The lock keeps fullscreen regardless of the argument. Fullscreen forces the maximized
        // position, resets zoom, moves the controls onto the video and hides the status bar;
        // leaving it puts the controls back and re-scrolls the list after layout. The stored
        // fixed-aspect choice for the new mode is applied last.
        mFullscreen = mLockFullscreen || isLandscape;
        mPlayerInfoWrapper.setVisibility(mFullscreen ? GONE : VISIBLE);
        DownloadController.getInstance().setForceHide(mFullscreen);

        mOSDCollapse.setVisibility(mFullscreen ? GONE : VISIBLE);

        // The snapshot preview is hidden because its position belongs to the previous layout.
        mSnapshotPreviewView.setVisibility(View.GONE);

        resetSynoplayerSize();
        resetDragViewScale();
        adjustDragViewConstraint(mFullscreen);
        setOSDFullscreenImg(mFullscreen);
        resetOSDPtzPanel();
        showHideRecPlayerOSD(isRecMode());
        if (mFullscreen) {
            maximize();
            mSynoPlayer.setScaleX(1f);
            mSynoPlayer.setScaleY(1f);
            moveControlPanelToDragView();
            SynoUtils.setStatusBarVisibility(mActivity, false);
        } else {
            moveControlPanelToPlayerInfo();
            if (mListFragment != null) {
                post(mListFragment::scrollToSelectedItem);
            }
            SynoUtils.setStatusBarVisibility(mActivity, true);
            mOSDBottomWrapper.setVisibility(View.VISIBLE);
        }

        setFixedAspectRatio(PrefUtils.isFixedAspectEnabled(mFullscreen));
    }

    private void setLoading(boolean enableLoading) {
        mProgressBar.setVisibility(enableLoading ? View.VISIBLE : View.GONE);
    }

    private void setPlayPauseEnabled(boolean enabled) {
        SVSUiUtils.INSTANCE.setViewEnabled(mSlidingPanelPlayPause, enabled);
        mPlayerControlPanel.setPlayPauseEnabled(enabled);
    }

    private void setPlayPauseImg(boolean isRunning) {
        mSlidingPanelPlayPauseImg.setImageResource(isRunning ? R.drawable.floating_player_panel_pause : R.drawable.floating_player_panel_play);
        mOSDPlayPauseImg.setImageResource(isRunning ? R.drawable.bt_osd_pause : R.drawable.bt_osd_play);
        mPlayerControlPanel.setPlayPauseImg(isRunning);
    }

    /**
     * Only a real change is counted, so repeated idle states at the same position do not add to
     * the usage counters.
     */
    private void setPlayerState(boolean state) {
        if (mFloatingPlayerState != state) {
            mFloatingPlayerState = state;
            updateFCMMaxMinData(state);
        }
    }

    /**
     * The first minimize only starts the clock. After that, the time since the last change is
     * added to the state being left: becoming maximized adds it to minimized time, becoming
     * minimized to maximized time. mFCMMaxCount counts maximize transitions.
     */
    private void updateFCMMaxMinData(boolean state) {
        if (state == FLOATING_PLAYER_MAXIMIZE) {
            ++mFCMMaxCount;
        }

        long duringTime = 0;
        if (mFCMMaxCount == 0) {
            mFCMLastStateDate = new Date();
        } else {
            long curr = System.currentTimeMillis();
            duringTime = curr - mFCMLastStateDate.getTime();
            mFCMLastStateDate.setTime(curr);

        }
        if (state == FLOATING_PLAYER_MAXIMIZE) {
            mFCMMinTime = (int) (mFCMMinTime + duringTime);
        } else {
            mFCMMaxTime = (int) (mFCMMaxTime + duringTime);
        }
    }

    private void setPlayerBackgroundAlpha(float alpha) {
        mFloatingPlayerBackgroundAlpha.setAlpha(alpha);
    }

    private void setDragDirection(int dragDirection) {
        mDragDirection = dragDirection;
    }

    /**
     * Status 0 shows pause, status 4 replay, and every other status play.
     */
    private void setSlidingPanelPauseResumeImg(int status) {
        int resId = R.drawable.floating_player_panel_play;
        switch (status) {
            case 0:
                resId = R.drawable.floating_player_panel_pause;
                break;
            case 4:
                resId = R.drawable.floating_player_panel_replay;
                break;
            default:
                break;
        }
        mSlidingPanelPlayPauseImg.setImageResource(resId);
    }

    /**
     * Visibility is forced off while minimized. Showing acts only when the OSD is gone, without
     * fading, and schedules the fade-out; hiding is instant and cancels every pending fade.
     */
    private void setOSDVisibility(boolean visibility) {
        if (!getFloatingPlayerState())
            visibility = false;

        List<View> viewList = Arrays.asList(mOSD, mOSDSlider, mOSDSliderRight, mOSDPTZView);
        if (visibility && mOSD.getVisibility() == View.GONE) {
            for (View view : viewList) {
                view.setVisibility(View.VISIBLE);
                view.setAlpha(1.0f);
            }
            showSeekBar(true);
            showSeekBarSliderWrapper(true);
            fadeoutOSD();
        } else if (!visibility) {
            for (View view : viewList) {
                view.setVisibility(View.GONE);
                view.setAlpha(0.0f);
            }
            showSeekBar(false);
            showSeekBarSliderWrapper(false);
            cancelFadeoutOSD();
        }
    }

    /**
     * Status 0 shows pause, 1 play and 4 replay; any other status sets resource 0.
     */
    private void setOSDPauseResumeImg(int status) {
        int resId = 0;
        switch (status) {
            case 0:
                resId = R.drawable.bt_osd_pause;
                break;
            case 1:
                resId = R.drawable.bt_osd_play;
                break;
            case 4:
                resId = R.drawable.bt_osd_replay;
                break;
        }
        mOSDPlayPauseImg.setImageResource(resId);
    }

    private void setOSDFullscreenImg(boolean isLandscape) {
        mOSDFullscreenImg.setImageResource(isLandscape ? R.drawable.bt_osd_out : R.drawable.bt_osd_fullscreen);
    }

    private void setOSDMuteImg(boolean isMute) {
        mOSDMuteImg.setImageResource(isMute ? R.drawable.bt_osd_mute : R.drawable.bt_osd_unmute);
    }

    private void setOSDTimelineImg(boolean isTimelineOn) {
        mOSDTimeLineImg.setImageResource(isTimelineOn ? R.drawable.bt_osd_timeline_press : R.drawable.bt_osd_timeline);
    }

    /**
     * Prefers the cached blur; otherwise masks with the camera's snapshot, or the recording's in
     * recording mode, which setPlayerMask then blurs.
     */
    private void showSnapshotIfPossible() {
        if (mBluredSnapshot != null) {
            setPlayerMask(mBluredSnapshot);
            return;
        }

        Bitmap snapshot = null;
        if (getCamModel() != null) {
            snapshot = getCamModel().getSnapshot();
        } else if (isRecMode()) {
            snapshot = mRecModel.getSnapshot();
        }
        if (snapshot != null) {
            setPlayerMask(snapshot);
        }
    }

    // Shows the blurred snapshot over the player; starts blurring the given bitmap if none exists yet
    private void setPlayerMask(Bitmap bitmap) {
        if(bitmap == null) {
            mPlayerMask.setVisibility(View.GONE);
            return;
        }

        // The view shows the cached blur, empty until the blur thread finishes; the given bitmap
        // is only the blur input. Fit centre matches a player with fixed aspect ratio, fit-XY one
        // that stretches.
        mPlayerMask.setImageBitmap(mBluredSnapshot);
        mPlayerMask.setVisibility(View.VISIBLE);
        mPlayerMask.setScaleType(mSynoPlayer != null && mSynoPlayer.isFixedAspectRatio() ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);

        if (mBluredSnapshot == null) {
            runBlurTask(bitmap);
        }
    }

    /**
     * Shows the current sharp frame right away, or the paused frame while paused, and blurs it in
     * the background; without a frame it falls back to the cached blur.
     */
    private void setPlayerMaskWithPlayerScreen() {
        Bitmap screenSnap = mSynoPlayer == null ? null : mSynoPlayer.isPause() ? mPauseSnapshot : mSynoPlayer.getSnapshotImg();
        mPlayerMask.setVisibility(View.VISIBLE);
        mPlayerMask.setScaleType(mSynoPlayer != null && mSynoPlayer.isFixedAspectRatio() ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
        if (screenSnap != null) {
            mPlayerMask.setImageBitmap(screenSnap);
            runBlurTask(screenSnap);
        } else {
            mPlayerMask.setImageBitmap(mBluredSnapshot);
        }
    }

    /**
     * Only one blur runs: the previous thread is interrupted, interrupts are checked between the
     * two steps, and the UI thread applies a result only if its thread is still mBlurTask.
     * Recordings blur with radius 5 and live video with 25.
     */
    private void runBlurTask(Bitmap bitmap) {
        if (mBlurTask != null && mBlurTask.isAlive()) { mBlurTask.interrupt(); }
        mBlurTask = new Thread(() -> {
            Bitmap imgToBeBlack = SynoPlayerUtils.CreateBlurInput(bitmap);
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            Bitmap blurred = SynoPlayerUtils.DoBlurImage(imgToBeBlack, isRecMode() ? 5f : 25f);
            if (Thread.currentThread().isInterrupted()) { return; }
            Thread self = Thread.currentThread();
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mBlurTask != self) {
                    return;
                }
                mBluredSnapshot = blurred;
                mPlayerMask.setImageBitmap(mBluredSnapshot);
            });
        });
        mBlurTask.start();
    }

    /*------------------------------------------------------------------------------------------*
     * Resetter
     *------------------------------------------------------------------------------------------*/
    private void resetOrientation() {
        // Stops the orientation listener and hands rotation back to the system.
        mOrientationEventListener.disable();
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    private void resetDragState() {
        resetAccumulate();
        setDragDirection(DRAG_DIRECTION_None);
        mDragViewDragging = false;
    }

    /**
     * Returns zoom, pan and the minimize scaling to their neutral values, including the
     * counter-scaling of the error message.
     */
    private void resetDragViewScale() {
        mPrevScale = 1.0f;
        mSynoPlayer.setTranslationX(0);
        mSynoPlayer.setTranslationY(0);
        mSynoPlayer.setScaleX(1.0f);
        mSynoPlayer.setScaleY(1.0f);
        mDragView.setClickable(true);
        mDragView.setScaleX(1.0f);
        mDragView.setScaleY(1.0f);
        mDragView.setPivotX(0);
        mDragView.setPivotY(0);
        mErrorMessageView.setScaleX(1.0f);
        mErrorMessageView.setScaleY(1.0f);
        mErrorMessageView.setTranslationY(0.0f);
        mErrorMessageText.setAlpha(1.0f);
    }

    /**
     * Only API 23 and lower resize the player on zoom and minimize, so only there its size, scale
     * and alpha are restored.
     */
    private void resetSynoplayerSize() {
        if (Build.VERSION.SDK_INT <= 23) {
            mSynoPlayer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            mSynoPlayer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            mSynoPlayer.requestLayout();
            mSynoPlayer.setScaleX(1f);
            mSynoPlayer.setScaleY(1f);
            mSynoPlayer.setAlpha(1f);
        }
    }

    private void resetAccumulate() {
        mAccumulateX = 0;
        mAccumulateY = 0;
    }

    private void resetSeekBar() {
        stopSeekBarTimer();
        // The slider returns to position 0, centred on the bar's start.
        mSeekBarSliderLeft = -HALF_SLIDER_WIDTH;
    }

    /**
     * The pad appears only in fullscreen with PTZ toggled, a non-recording player at status 0 and
     * known camera info; then each control shows only if the camera supports it.
     */
    public void resetOSDPtzPanel() {
        if (!mOSDPTZToggled || !mFullscreen || isRecMode() || mSynoPlayer.getPlayerStatus() != 0 || mCameraInfoModel == null) {
            mOSDPTZPanel.setVisibility(GONE);
            mOSDPTZHome.setVisibility(GONE);
            mOSDZoomIn.setVisibility(GONE);
            mOSDZoomOut.setVisibility(GONE);
            return;
        }

        if (CameraInfoModel.PtzCapability.DONT_SUPPORT != mCameraInfoModel.getPtzDir()) {
            mOSDPTZPanel.setVisibility(VISIBLE);
        } else {
            mOSDPTZPanel.setVisibility(GONE);
        }

        if (CameraInfoModel.PtzCapability.DONT_SUPPORT != mCameraInfoModel.getPtzHome()) {
            mOSDPTZHome.setVisibility(VISIBLE);
        } else {
            mOSDPTZHome.setVisibility(GONE);
        }

        if (CameraInfoModel.PtzCapability.DONT_SUPPORT != mCameraInfoModel.getPtzZoom()) {
            mOSDZoomIn.setVisibility(VISIBLE);
            mOSDZoomOut.setVisibility(VISIBLE);
        } else {
            mOSDZoomIn.setVisibility(GONE);
            mOSDZoomOut.setVisibility(GONE);
        }
    }

    /**
     * Fullscreen pins the player view's bottom to the parent and drops the ratio so it fills the
     * screen; otherwise the bottom is released and the height follows the width at 16:9.
     */
    private void adjustDragViewConstraint(boolean isLandscape) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        if (isLandscape) {
            constraintSet.connect(mDragView.getId(), ConstraintSet.BOTTOM, getId(), ConstraintSet.BOTTOM);
            constraintSet.setDimensionRatio(mDragView.getId(), null);
        } else {
            constraintSet.clear(mDragView.getId(), ConstraintSet.BOTTOM);
            constraintSet.setDimensionRatio(mDragView.getId(),"H, 16:9");
        }

        constraintSet.applyTo(this);
    }

    /**
     * Returns if the panel is not in the info area, so a second call does not add it twice and
     * throw.
     */
    private void moveControlPanelToDragView() {
        if (mPlayerInfo.findViewById(mPlayerControlPanel.getId()) == null) {
            return;
        }

        mPlayerInfo.removeView(mPlayerControlPanel);
        mDragViewControllerContainer.addView(mPlayerControlPanel);

        mPlayerControlPanel.setFullscreen(true);
        mPlayerInfo.setTranslationY(0);
    }

    private void moveControlPanelToPlayerInfo() {
        if (mDragView.findViewById(mPlayerControlPanel.getId()) == null) {
            return;
        }

        mDragViewControllerContainer.removeView(mPlayerControlPanel);
        mPlayerInfo.addView(mPlayerControlPanel, 0);

        mPlayerInfo.setTranslationY(0);

        mPlayerControlPanel.setFullscreen(false);
    }

    /*------------------------------------------------------------------------------------------*
     * Adder
     *------------------------------------------------------------------------------------------*/
    private void addAccumulateX(int dx) {
        // Drag deltas are summed so the direction thresholds compare total movement since the drag
        // began.
        mAccumulateX += dx;
    }

    private void addAccumulateY(int dy) {
        mAccumulateY += dy;
    }

    /*------------------------------------------------------------------------------------------*
     * Fadeout Handler
     *------------------------------------------------------------------------------------------*/
    private void cancelFadeoutOSD() {
        // Removes every pending message on the handler, including the delayed PTZ pad hide.
        mOSDFadeoutHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Restarts the countdown: after 10 s the main OSD fades out slowly, or only the PTZ pad if the
     * main OSD is already gone.
     */
    private void fadeoutOSD() {
        cancelFadeoutOSD();
        mOSDFadeoutHandler.postDelayed(() -> {
            if (mOSD.getVisibility() == VISIBLE) {
                showHideOSD(false);
            } else if (mOSDPTZView.getVisibility() == VISIBLE) {
                mOSDPTZView.animate().alpha(0.0f).setDuration(OSD_HIDE_SLOW).withEndAction(
                        () -> mOSDPTZView.setVisibility(View.GONE));
            }
        }, OSD_DISPLAY_DURATION);
    }
    /**
     * Hidden without a camera list, with more than three cameras, with the promotion disabled or
     * below API 24. Once the app is found installed, the promotion is switched off for good.
     */
    public void updateLiveCamPromotionPanel() {
        ArrayList<CamModel> cameraListModel = CameraDataManager.getInstance().getCameraList();
        if (cameraListModel == null || cameraListModel.size() > LIVECAM_UPPER_BOUND_CAM_NUMBER
                || !PrefUtils.isLiveCamPromotionEnabled() || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            mLiveCamPromotion.setVisibility(View.GONE);
        } else if (!isLiveCamInstalled()) {
            mLiveCamPromotion.setVisibility(View.VISIBLE);
        } else {
            PrefUtils.setLiveCamPromotionEnable(false);
            mLiveCamPromotion.setVisibility(View.GONE);
        }
    }

    /**
     * Scans every installed package and compares its lowercased name with the promoted package; a
     * null list counts as not installed.
     */
    private boolean isLiveCamInstalled() {
        PackageManager pm = getContext().getPackageManager();
        boolean result = false;
        List<PackageInfo> packList = pm.getInstalledPackages(0);
        if(packList == null) {
            return result;
        }

        for (PackageInfo pi : packList) {
            String pn = pi.packageName.toLowerCase(Locale.ENGLISH);
            if (pn.equals(LiveCamPackageName)) {
                result = true;
                break;
            }
        }
        return result;
    }


    private void hideAllMessage() {
        mMessage.setVisibility(View.GONE);
        mMessageRecording.setVisibility(View.GONE);
        mMessageNotification.setVisibility(View.GONE);
    }

    private void showMessageCamera(CamModel camModel) {
        hideAllMessage();
        mOSDTitle.setText(camModel.getName());
        mOSDTitle.requestLayout();
    }

    /**
     * A camera that is not found leaves the camera name empty in both the message and the title.
     */
    private void showMessageRecording(RecModel recModel) {
        CamModel camModel = CameraDataManager.getInstance().getCameraById(recModel.getCameraId());
        String date = SynoUtils.getDateTextWithTime(recModel.getStartDate());
        String camStr = camModel != null ? camModel.getName() : "";
        String length = SynoUtils.convertSecToDurationStr(recModel.getDurationSec());

        hideAllMessage();
        mMessage.setVisibility(View.VISIBLE);
        mMessageRecording.setVisibility(View.VISIBLE);
        mMessageRecordingStartTime.setText(date);
        mMessageRecordingCamera.setText(SynoUtils.getString(R.string.str_camera) + ":");
        mMessageRecordingCameraName.setText(camStr);
        mMessageRecordingDuration.setText(SynoUtils.getString(R.string.str_duration) + ":");
        mMessageRecordingDurationLength.setText(length);
        mOSDTitle.setText(date + " - " + camStr);
        mOSDTitle.requestLayout();
        showHideMessageRecordingLock(recModel.isLocked());
    }

    public void showHideMessageRecordingLock(boolean isLocked) {
        mMessageRecordingLock.setVisibility(isLocked ? View.VISIBLE : View.INVISIBLE);
    }

    private void showMessageNotification(NotificationModel notificationModel) {
        hideAllMessage();
        mMessage.setVisibility(View.VISIBLE);
        mMessageNotification.setVisibility(View.VISIBLE);
        mMessageNotificationTime.setText(SynoUtils.getDateTextWithTime(notificationModel.getEventTime()));
        mMessageNotificationContent.setText(notificationModel.getMessageText());
        updateNotificationExpandability(notificationModel.getMessageText());
        mOSDTitle.setText(notificationModel.getMessageText());
        mOSDTitle.requestLayout();
    }

    /**
     * Lays the text out at the window width minus both paddings; the expand button appears only
     * past three lines. Expanding removes the ellipsis and the line limit, and the list's first
     * row is refreshed for the new height.
     */
    private void updateNotificationExpandability(String messageText) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(SynoUtils.getDimension(R.dimen.floating_player_message_notification_content_text));
        int width = mActivity.getWindow().getDecorView().getWidth()
                - 2 * SynoUtils.getDimension(R.dimen.floating_player_message_padding_horizontal);
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        StaticLayout staticLayout = new StaticLayout(messageText, textPaint, width, alignment, 1, 0, false);
        int lineCount = staticLayout.getLineCount();
        mMessageNotificationExpandImage.setVisibility(lineCount > 3 ? View.VISIBLE : View.GONE);
        mMessageNotificationExpandImage.setOnClickListener(v -> {
            mNotificationExpand = !mNotificationExpand;
            mMessageNotificationExpandImage.setImageResource(mNotificationExpand ?
                    R.drawable.bt_collapse : R.drawable.bt_expand);
            mMessageNotificationContent.setEllipsize(mNotificationExpand ? null : TextUtils.TruncateAt.END);
            mMessageNotificationContent.setMaxLines(mNotificationExpand ? Integer.MAX_VALUE : 3);
            mListFragment.adapter.notifyItemChanged(0);
        });
    }

    private void updateOSDByStatus(SynoPlayerUtils.PlayerStatus playerStatus) {
        mPlayerStatus = playerStatus;
        updateOSDByStatus();
    }

    /**
     * Recording mode and notifications without a camera hide the timeline and control panel.
     * Portrait shows the panel without the timeline button; fullscreen shows both.
     */
    private void updateOSDByStatus() {
        if (isRecMode() || (isNotiMode() && getCamModel() == null)) {
            mOSDTimeLine.setVisibility(View.GONE);
            mPlayerControlPanel.setVisibility(View.GONE);
        } else if (!mFullscreen) {
            mOSDTimeLine.setVisibility(View.GONE);
            mPlayerControlPanel.setVisibility(View.VISIBLE);
        } else {
            mOSDTimeLine.setVisibility(View.VISIBLE);
            mPlayerControlPanel.setVisibility(View.VISIBLE);
        }

        // Notifications count as an error when live and abnormal, or when there is no recording;
        // other modes when abnormal. An error stops the player, hides the OSD and shows the status
        // image and text.
        boolean hasError = isNotiMode() ?
                mTimelineController.isLiveView()
                        && SynoPlayerUtils.isPlayerAbnormal(mPlayerStatus) || mPlayerStatus == SynoPlayerUtils.PlayerStatus.NO_RECORDING
                : SynoPlayerUtils.isPlayerAbnormal(mPlayerStatus);
        if (hasError) {
            mSynoPlayer.stop();
            updateMoreOSD(false, false);
            setOSDVisibility(FLOATING_PLAYER_MINIMIZE);
            mOSDPlayPause.setVisibility(View.INVISIBLE);
            mErrorMessage.setVisibility(View.VISIBLE);
            mErrorMessageImg.setImageResource(mPlayerStatus.getImgResId());
            mErrorMessageText.setText(mPlayerStatus.getResId());
            mShortcutPanel.setCamStatus(false);
        } else {
            mOSDPlayPause.setVisibility(View.VISIBLE);
            mErrorMessage.setVisibility(View.GONE);
            mShortcutPanel.setCamStatus(true);
        }

        setOSDMuteImg(SVSPrefUtils.INSTANCE.getPlayerMute());
    }

    /**
     * Seek bars exist only for maximized recordings; the portrait or landscape bar is shown to
     * match fullscreen, and its progress is refreshed first.
     */
    private void showSeekBar(boolean enabled) {
        enabled = isRecMode() && getFloatingPlayerState() && enabled;

        if (enabled) {
            updateSeekBar(false);
        }

        mSeekBar.setVisibility(!mFullscreen && enabled ? View.VISIBLE : View.GONE);
        mSeekBarProgress.setVisibility(!mFullscreen && enabled ? View.VISIBLE : View.GONE);
        mSeekBarLandscape.setVisibility(mFullscreen && enabled ? View.VISIBLE : View.GONE);
        mSeekBarProgressLandscape.setVisibility(mFullscreen && enabled ? View.VISIBLE : View.GONE);
    }

    private void showSeekBarSliderWrapper(boolean enabled) {
        enabled = isRecMode() && getFloatingPlayerState() && enabled;
        mSeekBarSliderWrapper.setVisibility(!mFullscreen && enabled ? View.VISIBLE : View.GONE);
        mSeekBarSliderWrapperLandscape.setVisibility(mFullscreen && enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Updates the seek bar every second in recording mode for as long as isNeedUpdateSeekBar
     * allows; stopping first keeps a single timer chain.
     */
    private void startSeekBarTimer() {
        stopSeekBarTimer();
        if (!isRecMode()) {
            return;
        }
        mSeekBarUpdateHandler.post(new Runnable() {
            @Override
            public void run() {
                updateSeekBar(false);
                if (isNeedUpdateSeekBar()) {
                    mSeekBarUpdateHandler.postDelayed(this, 1000);
                }
            }
        });
    }

    /**
     * Needs a running player in recording mode, and either time still within the recording or a
     * recording still being written that has not hit EOF; 61 s into a 60 s recording stops it.
     */
    private boolean isNeedUpdateSeekBar() {
        if (!isRecMode() || !mSynoPlayer.isRunning()) {
           return false;
        }
        boolean recTimeRemain = mSynoPlayer.getPlayTimeMs() / 1000.0f <= mRecModel.getDurationSec();
        boolean isLogOn = mRecModel.getStatus() == RecDefine.RecStatus.RECORDING.ordinal() && !isPlayerEOF();
        return recTimeRemain || isLogOn;
    }

    private void stopSeekBarTimer() {
        mSeekBarUpdateHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Posted so widths are read after layout. A drag takes the time from the slider position;
     * playback takes the play time, or the full duration at EOF. At 30 s of 120 s on an 800 px
     * bar, progress is 200 px and the slider left 200 - HALF_SLIDER_WIDTH.
     */
    private void updateSeekBar(boolean isDrag) {
        post(() -> {
            if (!isRecMode()) {
                return;
            }

            long currentPositionSecond;
            float percentage;
            int seekBarWidth;
            int seekBarLandscapeWidth;

            if (isDrag) {
                currentPositionSecond = getSliderSeekTime();
                mOSDTime.setText(SynoUtils.convertSecToDurationStr(currentPositionSecond));

                seekBarWidth = mSeekBarSliderWrapper.getLeft() + HALF_SLIDER_WIDTH;
                seekBarLandscapeWidth = mSeekBarSliderWrapperLandscape.getLeft() - mSeekBarLandscape.getLeft() + HALF_SLIDER_WIDTH;
            } else {
                currentPositionSecond = isPlayerEOF() ? mRecModel.getDurationSec() : mSynoPlayer.getPlayTimeMs() / 1000;
                percentage = (float) currentPositionSecond / mRecModel.getDurationSec();
                mOSDTime.setText(SynoUtils.convertSecToDurationStr(currentPositionSecond));

                seekBarWidth = mSeekBar.getWidth();
                // A percentage above 1, when the play time passes the stated duration, fills the
                // bar instead of overflowing it.
                seekBarWidth = percentage > 1 ? seekBarWidth : (int) ((float) seekBarWidth * percentage);
                mSeekBarSliderLeft = seekBarWidth - HALF_SLIDER_WIDTH;

                seekBarLandscapeWidth = percentage > 1 ? mSeekBarLandscape.getWidth() : (int) ((float) mSeekBarLandscape.getWidth() * percentage);
                mSeekBarSliderLandscapeLeft = mSeekBarLandscape.getLeft() + seekBarLandscapeWidth - HALF_SLIDER_WIDTH;
            }

            mSeekBarProgress.getLayoutParams().width = seekBarWidth;
            mSeekBarProgress.requestLayout();

            mSeekBarProgressLandscape.getLayoutParams().width = seekBarLandscapeWidth;
            mSeekBarProgressLandscape.requestLayout();
        });
    }

    /*------------------------------------------------------------------------------------------*
     * Handler
     *------------------------------------------------------------------------------------------*/
    private void updateViewEffect() {
        // Recomputes every effect that depends on the player view's position; each step reads the
        // offsets derived from its current x and y.
        updateOSD();
        updateBackgroundAlpha();
        updateDragView();
        updatePlayerInfoView();
        updateSlidingPanel();
    }

    /**
     * During an active drag the OSD is shown only at the top and hidden anywhere else.
     */
    private void updateOSD() {
        if (getDragDirection() != DRAG_DIRECTION_None && mDragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
            setOSDVisibility(isMaximized() ? FLOATING_PLAYER_MAXIMIZE : FLOATING_PLAYER_MINIMIZE);
        }
    }

    /**
     * Multi-view shows back and no fullscreen button; otherwise back shows only in fullscreen and
     * the fullscreen button when the caller allows it.
     */
    private void updateFullscreenButton(boolean isFullscreenAvailable) {
        if(mMultiViewMode) {
            mOSDBack.setVisibility(VISIBLE);
            mOSDFullscreen.setVisibility(View.GONE);
        } else {
            mOSDBack.setVisibility(mFullscreen ? VISIBLE : GONE);
            mOSDFullscreen.setVisibility(isFullscreenAvailable ? VISIBLE : GONE);
        }
    }

    /**
     * The backdrop fades from opaque to clear as a vertical drag moves down, and stays clear
     * otherwise.
     */
    private void updateBackgroundAlpha() {
        if (getDragDirection() == DRAG_DIRECTION_VERTICAL) {
            setPlayerBackgroundAlpha(1 - getVerticalDragOffset());
        } else {
            setPlayerBackgroundAlpha(0.0f);
        }
    }

    private void updateDragView() {
        updateDragViewBorder();
        updateDragViewShadow();
        updateDragViewSize();
        updateDragViewHorizontalPosition();
        updateDragViewAlpha();
    }

    private void updatePlayerInfoView() {
        updatePlayerInfoViewPosition();
        updatePlayerInfoViewAlpha();
    }

    private void updateSlidingPanel() {
        updateSlidingPanelPosition();
        updateSlidingPanelAlpha();
    }

    /**
     * The 1 dp border is divided by the current scale so it stays about 1 dp on screen: 3 px at
     * scale 1/3 becomes ceil(9) = 9, and stroke and padding use twice that. No border when
     * maximized.
     */
    private void updateDragViewBorder() {
        float minimizeBorderWidth = SynoUtils.convertDpToPixel(1.0f);
        int borderWidth = (int) Math.ceil(minimizeBorderWidth / getScale());
        borderWidth = isMaximized() ? 0 : borderWidth;

        GradientDrawable shape = new GradientDrawable();
        shape.setStroke(borderWidth * 2,
                SynoUtils.getColor(R.color.floating_player_outer_border));
        if (!isMinimized() && getDragDirection() == DRAG_DIRECTION_HORIZONTAL) {
            shape.setColor(Color.WHITE);
        } else {
            shape.setColor(SynoUtils.getColor(R.color.player_bg));
        }

        mDragView.setBackground(shape);
        mDragView.setPadding(borderWidth * 2, borderWidth * 2, borderWidth * 2, borderWidth * 2);
    }

    /**
     * Elevation grows from 0 to 2 dp with the vertical offset, so only the shrunken window casts a
     * shadow.
     */
    private void updateDragViewShadow() {
        float MAXIMUM_SHADOW_SIZE = SynoUtils.convertDpToPixel(2.0f);
        float shadowSize = MAXIMUM_SHADOW_SIZE * getVerticalDragOffset();
        mDragView.setElevation(shadowSize);
    }

    /**
     * Shrinks the view by getScale and getResizeScale and counter-scales the error message so it
     * keeps its size, fading its text within the first tenth of the drag. API 24 and later scale
     * the player's Y by their ratio so its height matches the width.
     */
    private void updateDragViewSize() {
        if (isMinimized()) {
            mShiftMoving = false;
        }

        if (!mShiftMoving && !mFullscreen && PrefUtils.isEnableFloatingPlayer()) {

            mDragView.setScaleX(getScale());
            mDragView.setScaleY(getResizeScale());

            // Keep the error message unscaled while minimizing
            int differenceY = mErrorMessageView.getHeight() - mErrorMessageImg.getHeight();
            mErrorMessageView.setScaleX(1 / getScale());
            mErrorMessageView.setScaleY(1 / getResizeScale());
            mErrorMessageView.setTranslationY(((float)(differenceY / 2)) * (1 / getResizeScale()) * getVerticalDragOffset());
            mErrorMessageText.setAlpha(THRESHOLD_TO_HIDE_MESSAGE_TEXT >= getVerticalDragOffset() ? 1.0f - getVerticalDragOffset() / THRESHOLD_TO_HIDE_MESSAGE_TEXT : 0.0f);

            // On API 23 and lower the player is counter-scaled at both ends and hidden in between.
            if (Build.VERSION.SDK_INT <= 23) {
                if (isMinimized()) {
                    mSynoPlayer.setScaleX(1 / getScale());
                    mSynoPlayer.setScaleY(1 / getResizeScale());
                } else if (isMaximized()) {
                    mSynoPlayer.setScaleX(1f);
                    mSynoPlayer.setScaleY(1f);
                } else {
                    mSynoPlayer.setAlpha(0f);
                }
            } else {
                mSynoPlayer.setScaleY(getScale() / getResizeScale());
            }

            mProgressBar.setScaleY(getScale() / getResizeScale());
        }
    }

    /**
     * Moves the view right in step with the vertical slide, except during a horizontal drag or a
     * shift slide.
     */
    private void updateDragViewHorizontalPosition() {
        if (mDragDirection != DRAG_DIRECTION_HORIZONTAL && !mShiftMoving && PrefUtils.isEnableFloatingPlayer()) {
            mDragView.setX((int) (getHorizontalDragRange() * getVerticalDragOffset()));
        }
    }

    /**
     * At rest in the minimized spot everything is opaque. During a horizontal drag the video is
     * hidden and the view fades with the offset, down to 0.5 at most: offset 0.3 gives 0.7.
     */
    private void updateDragViewAlpha() {
        if (isMinimized() && mDragHelper.getViewDragState() != ViewDragHelper.STATE_DRAGGING) {
            mSynoPlayer.setAlpha(1.0f);
            mDragView.setAlpha(1.0f);
        } else if (getDragDirection() == DRAG_DIRECTION_HORIZONTAL) {
            mSynoPlayer.setAlpha(0.0f);
            if (Math.abs(getHorizontalDragOffset()) > 0.5f) {
                mDragView.setAlpha(0.5f);
            } else {
                mDragView.setAlpha(1 - Math.abs(getHorizontalDragOffset()));
            }
        }
    }

    /**
     * Keeps the info panel under the player's visible bottom edge, which scales with
     * getResizeScale when floating.
     */
    private void updatePlayerInfoViewPosition() {
        mPlayerInfoWrapper.setX(mDragView.getX());
        mPlayerInfoWrapper.setY(mDragView.getY() + (PrefUtils.isEnableFloatingPlayer() ? mDragView.getHeight() * getResizeScale() : mDragView.getHeight()));
    }

    /**
     * Fully transparent means GONE, so the minimized info panel takes no touches.
     */
    private void updatePlayerInfoViewAlpha() {
        float alpha = 1 - getVerticalDragOffset();
        if (alpha == 0.0f) {
            mPlayerInfoWrapper.setVisibility(View.GONE);
        } else {
            mPlayerInfoWrapper.setVisibility(View.VISIBLE);
            mPlayerInfoWrapper.setAlpha(alpha);
        }
    }

    /**
     * Starts the panel under the mini player's right edge and slides it out by its own width over
     * 150 ms; the open flag is set only when the slide ends.
     */
    private void openSlidingPanel() {
        if (!isSlidingPanelOpened()) {
            mSlidingPanel.setX(mDragView.getX() + minDragViewWidth - mSlidingPanel.getWidth());
            mSlidingPanel.setY(mDragView.getY());

            mSlidingPanel.animate().alpha(1.0f).translationXBy(mSlidingPanel.getWidth()).setDuration(150).withEndAction(
                    () -> mSlidingPanelOpen = true);
        }
    }

    /**
     * An open panel follows the player; leaving the bottom closes it unless a shift slide is in
     * progress.
     */
    private void updateSlidingPanelPosition() {
        if (isSlidingPanelOpened()) {
            mSlidingPanel.setX(mDragView.getX() + minDragViewWidth);
            mSlidingPanel.setY(mDragView.getY());
        }
        if (!mShiftMoving && !isDragViewAtBottom()) {
            mSlidingPanelOpen = false;
        }
    }

    /**
     * An open panel fades with the horizontal offset like the player, down to 0.5; a closed one is
     * invisible.
     */
    private void updateSlidingPanelAlpha() {
        if (isSlidingPanelOpened()) {
            if (Math.abs(getHorizontalDragOffset()) > 0.5f) {
                mSlidingPanel.setAlpha(0.5f);
            } else {
                mSlidingPanel.setAlpha(1 - Math.abs(getHorizontalDragOffset()));
            }
        } else{
            mSlidingPanel.setAlpha(0.0f);
        }
    }

    private void updateSlidingPanelBorder() {
        float borderWidth = SynoUtils.convertDpToPixel(1.0f);

        GradientDrawable shape = new GradientDrawable();
        shape.setStroke((int) borderWidth, SynoUtils.getColor(R.color.floating_player_outer_border));
        shape.setColor(Color.WHITE);
        mSlidingPanel.setBackground(shape);
    }

    /**
     * Pans a zoomed player. Newer APIs move the pivot against the finger at rate 3 - (scale - 1),
     * so 2 at 2x and 1 at 3x, keeping it inside the player; older ones translate the resized
     * player. Moves over 5 px disable clicks until 100 ms after release.
     */
    private void moveScaledPlayer(MotionEvent motionEvent) {
        if (mScaleGestureDetector.isInProgress() || mPrevScale == 1f)
            return;

        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            if (motionEvent.getHistorySize() > 0) {
                float xx = motionEvent.getX() - motionEvent.getHistoricalX(0);
                float yy = motionEvent.getY() - motionEvent.getHistoricalY(0);
                float rate = PLAYER_MAX_SCALE - (mPrevScale - 1);
                if (Math.abs(xx) > 5f || Math.abs(yy) > 5f) {
                    mDragView.setClickable(false);
                }
                if (isSupportSurfaceViewScale()) {
                    if (Math.abs(xx) > 1f) {
                        float tmpX = mSynoPlayer.getPivotX() - (xx * rate);
                        if (0 < tmpX && tmpX < mSynoPlayer.getWidth())
                            mSynoPlayer.setPivotX(tmpX);
                    }
                    if (Math.abs(yy) > 1f) {
                        float tmpY = mSynoPlayer.getPivotY() - (yy * rate);
                        if (0 < tmpY && tmpY < mSynoPlayer.getHeight())
                            mSynoPlayer.setPivotY(tmpY);
                    }
                } else {
                    moveResizePlayer(xx, yy, false);
                }
            }
        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            postDelayed(() -> mDragView.setClickable(true), 100);
        }
    }

    /**
     * Moves a resized player by at least 5 px, or when forced, clamping translation to the
     * overhang: a 1920 px player centred in 960 px has left -480, so x stays within -480 to 480.
     * At zoom 1, or a player smaller than the view, the translation is 0.
     */
    private void moveResizePlayer(float offsetX, float offsetY, boolean forceUpdate) {
        if (Math.abs(offsetX) > 5f || forceUpdate) {
            float xx = mSynoPlayer.getTranslationX() + offsetX;
            if (mPrevScale != 1f && mSynoPlayer.getWidth() >= mDragView.getWidth()) {
                if (xx > -mSynoPlayer.getLeft()) {
                    xx = -mSynoPlayer.getLeft();
                } else if (xx < mSynoPlayer.getLeft()) {
                    xx = mSynoPlayer.getLeft();
                }
            } else {
                xx = 0;
            }
            mSynoPlayer.setTranslationX(xx);
        }
        if (Math.abs(offsetY) > 5f || forceUpdate) {
            float yy = mSynoPlayer.getTranslationY() + offsetY;
            if (mPrevScale != 1f && mSynoPlayer.getHeight() >= mDragView.getHeight()) {
                if (yy > -mSynoPlayer.getTop()) {
                    yy = -mSynoPlayer.getTop();
                } else if (yy < mSynoPlayer.getTop()) {
                    yy = mSynoPlayer.getTop();
                }
            } else {
                yy = 0;
            }
            mSynoPlayer.setTranslationY(yy);
        }
    }

    /*------------------------------------------------------------------------------------------*
     * Slider
     *------------------------------------------------------------------------------------------*/
    private void smoothSlideTo(float slideOffset) {
        // Floating enabled: both offsets are fractions of their ranges, so 1 with ranges 700 and
        // 1500 goes to (700, 1500). Floating disabled: the view slides straight down by the full
        // height, and going to the bottom marks it for closing.
        if(PrefUtils.isEnableFloatingPlayer()) {
            mDragViewLeft = (int) (slideOffset * getHorizontalDragRange());
            mDragViewTop = (int) (slideOffset * getVerticalDragRange());
        } else {
            if (slideOffset == SLIDE_BOTTOM) {
                mReadyToClose = true;
            }
            mDragViewLeft = 0;
            mDragViewTop = (int) (slideOffset * getHeight());
        }

        if (mDragHelper.smoothSlideViewTo(mDragView, mDragViewLeft, mDragViewTop)) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * Slides off sideways at the minimized height; horizontal direction drives the fading while it
     * moves, and the close runs when the drag helper goes idle.
     */
    private void smoothFadeOut(float slideOffset) {
        mReadyToClose = true;
        setDragDirection(DRAG_DIRECTION_HORIZONTAL);
        mDragViewLeft = (int) (slideOffset * getWidth());
        mDragViewTop = getVerticalDragRange();
        if (mDragHelper.smoothSlideViewTo(mDragView, mDragViewLeft, mDragViewTop)) {
            postInvalidateOnAnimation();
        }
    }

    /*------------------------------------------------------------------------------------------*
     * Check State
     *------------------------------------------------------------------------------------------*/
    private boolean isSupportSurfaceViewScale() {
        // From API 24 zoom scales the player view; earlier versions resize and translate it.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    private boolean isMaximized() {
        return isDragViewAtTop();
    }

    /**
     * Both checks use exact positions, so only a settled view counts; mid-slide values fail.
     */
    private boolean isMinimized() {
        return isDragViewAtBottom() && isDragViewAtRight();
    }

    private boolean isDragViewAtTop() {
        return mDragView.getY() == 0;
    }

    private boolean isDragViewAtBottom() {
        return mDragView.getY() >= getVerticalDragRange();
    }

    private boolean isDragViewAtRight() {
        return mDragView.getX() == getHorizontalDragRange();
    }

    /**
     * The player is dismissed when the horizontal offset passes a quarter of the minimized width
     * plus margin in either direction.
     */
    private boolean isDragViewNeedFadeOut() {
        return getHorizontalDragOffset() < -0.25f || getHorizontalDragOffset() > 0.25f;
    }

    /**
     * True anywhere between the two resting spots, where a release must pick one.
     */
    private boolean isDragViewNeedAutoScale() {
        return !isMaximized() && !isMinimized();
    }

    private boolean isSlidingPanelOpened() {
        return mSlidingPanelOpen;
    }

    private boolean isTouchOnDragView(MotionEvent event) {
        return SynoUtils.hitTest(mDragView, (int) event.getX(), (int) event.getY());
    }

    private boolean isTouchOnSeekBarSlider(MotionEvent event) {
        return mSeekBarSliderWrapper.getVisibility() == VISIBLE && SynoUtils.hitTest(mSeekBarSliderWrapper, (int) event.getX(), (int) event.getY());
    }

    /**
     * Y is shifted into mOSDBottomWrapper coordinates, where the landscape slider lives.
     */
    private boolean isTouchOnSeekBarSliderLandscape(MotionEvent event) {
        return mSeekBarSliderWrapperLandscape.getVisibility() == VISIBLE && SynoUtils.hitTest(mSeekBarSliderWrapperLandscape, (int) event.getX(), (int) event.getY() - mOSDBottomWrapper.getTop());
    }

    /*------------------------------------------------------------------------------------------*
     * Interface
     *------------------------------------------------------------------------------------------*/
    private void showHideRecPlayerOSD(boolean isShowing) {
        // Recording controls replace the timeline: next, previous, time and seek bar are shown,
        // and the timeline is reset and stops querying. Hiding them returns to the timeline layout
        // through updateOSDByStatus.
        if (isShowing) {
            mOSDTimeLine.setVisibility(View.GONE);
            mOSDPlayNext.setVisibility(View.VISIBLE);
            mOSDPlayPrevious.setVisibility(View.VISIBLE);
            mOSDTime.setVisibility(View.VISIBLE);
            showSeekBar(true);
            showSeekBarSliderWrapper(true);
            mTimelineController.reset();
            mTimelineController.stopQuery();
            mPlayerControlPanel.setVisibility(View.GONE);
        } else {
            mOSDPlayNext.setVisibility(View.GONE);
            mOSDPlayPrevious.setVisibility(View.GONE);
            mOSDTime.setVisibility(View.GONE);
            showSeekBar(false);
            showSeekBarSliderWrapper(false);
            updateOSDByStatus();
        }
    }

    /**
     * Status 4 is the end-of-file state checked throughout, for replay, seek bars and double taps.
     */
    public boolean isPlayerEOF() {
        return 4 == mSynoPlayer.getPlayerStatus();
    }

    /**
     * Falls back to the literal "Snapshot" when the camera cannot be found or no mode is set.
     */
    private String getCameraName() {
        String cameraName = "Snapshot";
        if (isCameraMode()) {
            cameraName = mCamModel.getName();
        } else if (isRecMode()) {
            CamModel model = CameraDataManager.getInstance().getCameraById(mRecModel.getCameraId());
            if (model != null) {
                cameraName = model.getName();
            }
        } else if (isNotiMode()) {
            CamModel model = CameraDataManager.getInstance().getCameraById(mNotificationModel.getCamId());
            if (model != null) {
                cameraName = model.getName();
            }
        } else {
            Log.w(TAG, "getCameraName, no valid model to get camera name.");
        }
        return cameraName;
    }

    /**
     * Seconds: camera mode uses now; recordings add the play position to the start time;
     * notifications use the timeline focus during recorded playback; anything else keeps now.
     */
    private long getSnapshotTimestamp() {
        long snapshotTimestamp = System.currentTimeMillis() / 1000L;
        if(isCameraMode()) {

        } else if(isRecMode()) {
            snapshotTimestamp = mRecModel.getStartTime() + mSynoPlayer.getPlayTimeMs() / 1000L;
        } else if(isNotiMode() && mNotificationModel.getCamId() > 0) {
            if (!mTimelineController.isLiveView()) {
                snapshotTimestamp = mTimelineController.getFocusDate().getTime() / 1000L;
            }
        } else {
            Log.w(TAG, "getSnapshotTimestamp, no valid model to get snapshot timestamp.");
        }

        return snapshotTimestamp;
    }

    private int getAudioVolume(SVSPlayerBaseConfig config) {
        CamModel camModel = config.getCamModel();
        return camModel != null && camModel.hasPrivilege(CamDefine.CamPrivilege.AUDIO)
                ? DEFAULT_AUDIO_VOLUME : 0;
    }

    /**
     * With no list, or an empty list outside recording mode, both are disabled. Otherwise the ends
     * block their direction: with 5 items and index 4, next is disabled and previous follows
     * enable.
     */
    private void setPrevNextBtnEnabled(boolean enable) {
        if (mDataList == null
                || !isRecMode() && mDataList.isEmpty()) {
            SVSUiUtils.INSTANCE.setViewEnabled(mOSDPlayNext, false);
            SVSUiUtils.INSTANCE.setViewEnabled(mOSDPlayPrevious, false);
            return;
        }
        int index = mDataList.indexOf(mRecModel);
        boolean isEnd = index == mDataList.size() - 1;
        boolean isStart = index == 0;

        SVSUiUtils.INSTANCE.setViewEnabled(mOSDPlayNext, enable && !isEnd);
        SVSUiUtils.INSTANCE.setViewEnabled(mOSDPlayPrevious, enable && !isStart);
    }

    /**
     * Runs when playback starts: drops the mask, restarts the seek bar, applies speed, volume and
     * audio focus, and enables the controls that prePlayAction disabled. Debug info updates start
     * only when advanced info is on.
     */
    private void doPlayerEventPlay(SVSPlayerBaseConfig config) {
        setPlayerMask(null);

        resetSeekBar();
        startSeekBarTimer();
        mSynoPlayer.setRate(getPlaySpeed());
        mSynoPlayer.setAudioVolume(getAudioVolume(config));
        updateAudioFocus(SVSPrefUtils.INSTANCE.getPlayerMute());
        mPlayerControlPanel.updateSpeedButton();

        mShortcutPanel.setReverse(mSynoPlayer.isReverse());

        setLoading(false);
        setPrevNextBtnEnabled(true);
        setPlayPauseImg(true);
        setPlayPauseEnabled(true);
        mOSDPlayPause.setVisibility(View.VISIBLE);
        fadeoutOSD();

        if(PrefUtils.isShowCameraAdvanceInfo()) {
            mPlayerDebugInfoView.startUpdateVideoInfo(mSynoPlayer);
        }
    }

    /**
     * The listener keeps the config it was made with, so each play event applies that source's
     * audio privilege. PTZ and recording icons are rechecked after every status.
     */
    private SynoPlayer.EventListener getPlayerEventListener(SVSPlayerBaseConfig config) {
        return (SynoPlayer player, int status) -> {
            switch (status) {
                case 0:
                    doPlayerEventPlay(config);
                    break;
                case 1:
                    setPlayPauseImg(false);
                    break;
                case 2:
                    setPlayPauseEnabled(false);
                    if (!isRecMode()) {
                        mOSDPlayPause.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 4:
                    // At the end of recorded timeline playback the focus moves to the clip's edge,
                    // start when reversed and stop otherwise, and the next clip plays.
                    if(!mSynoPlayer.isLiveView()) {
                        if (!isRecMode()) {
                            mTimelineController.setFocusDate(
                                    mSynoPlayer.isReverse() ?
                                    mSynoPlayer.getConfig().getStartTime() : mSynoPlayer.getConfig().getStopTime());
                            mTimelineController.playNextVideoWhenEOF();
                            if (mListFragment instanceof PlayerRecListFragment) {
                                updateCurrentTime();
                            }
                        } else {
                            // A recording either continues to the next one or stops with replay
                            // icons and an OSD that stays up.
                            if (PrefUtils.isPlayBackContinuous()) {
                                setOSDVisibility(true);
                                playNext();
                            } else {
                                setOSDPauseResumeImg(4);
                                setSlidingPanelPauseResumeImg(4);
                                setOSDVisibility(true);
                                cancelFadeoutOSD();
                            }
                        }
                    }
                    break;
                case 5:
                case 6:
                    break;
                default:
                    Log.w(TAG, "Playing status is not implemented yet " + status);
                    break;
            }

            resetOSDPtzPanel();
            showHideOSDRec();
        };
    }

    /**
     * Only recordings replay; the seek time is in milliseconds and playback restarts from the
     * model.
     */
    private void replayRec(long seekTime) {
        if (!isRecMode()) {
            return;
        }

        mSeekTime = seekTime;
        restartPlayerByRecModel();

    }

    /**
     * Slider seconds become milliseconds. At EOF the recording replays from there; otherwise it
     * seeks, and only non-WebSocket players restart the seek bar timer here.
     */
    private void onSeekBarSliderReleased() {
        if (isPlayerEOF()) {
            replayRec(getSliderSeekTime() * 1000);
        } else {
            mSynoPlayer.seekTime(getSliderSeekTime() * 1000);
            if (!mSynoPlayer.getConfig().isUseWebSocket()) {
                startSeekBarTimer();
            }
            fadeoutOSD();
        }
    }

    /*------------------------------------------------------------------------------------------*
     * Listener
     *------------------------------------------------------------------------------------------*/

    public interface FloatingPlayerListener {
        /**
         * Called once per listener when the player is removed, with the player and whether it was
         * showing live view.
         */
        void onLeavePlayer(SynoPlayer synoPlayer, boolean isLiveView);
    }

    /*------------------------------------------------------------------------------------------*
     * Custom Gesture Listener
     *------------------------------------------------------------------------------------------*/
    public class FloatingPlayerGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * A single tap is forwarded as a click after half the double-tap timeout, so a second tap
         * can cancel it in onDoubleTap.
         */
        private final Runnable mSingleTapAction = () -> mDragView.performClick();

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            mOSD.getHandler().postDelayed(mSingleTapAction, DOUBLE_TAP_TIMEOUT / 2);
            return super.onSingleTapUp(e);
        }

        /**
         * Cancels the pending single tap and OSD toggle, then seeks in the recording or on the
         * timeline.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            mOSD.getHandler().removeCallbacks(mSingleTapAction);
            mDragView.removeCallbacks(mShowHideOSDAction);

            if (isRecMode()) {
                handleRecDoubleTap(e);
            } else {
                handleTimelineDoubleTap(e);
            }
            return true;
        }

        /**
         * The left 40% seeks back if anything has played, the right 40% forward unless at EOF; the
         * middle does nothing.
         */
        private void handleRecDoubleTap(MotionEvent e) {
            long seekTime = mSynoPlayer.getPlayTimeMs();
            if (mDragView.getWidth() * 0.4 >= e.getX() && seekTime > 0) {
                performRecDoubleTap(false);
            } else if (mDragView.getWidth() * 0.6 <= e.getX() && !isPlayerEOF()) {
                performRecDoubleTap(true);
            }
        }

        /**
         * Forward is clamped to the duration in ms: at 55000 of 60 s it goes to 60000. Backward is
         * clamped at 0 and replays the recording when it had ended.
         */
        private void performRecDoubleTap(boolean isForward) {
            mDragView.removeCallbacks(mShowHideOSDAction);
            long seekTime = mSynoPlayer.getPlayTimeMs();

            showHideOSDForDoubleTap();
            if (isForward) {
                mSynoPlayer.seekTime(Math.min(mRecModel.getDurationSec() * 1000L, seekTime + FAST_SEEK_TIME_MS));

                mOSDFastForward.showFastForwardOSD();
            } else {
                if (isPlayerEOF()) {
                    replayRec(Math.max(0, seekTime - FAST_SEEK_TIME_MS));
                } else {
                    mSynoPlayer.seekTime(Math.max(0, seekTime - FAST_SEEK_TIME_MS));
                }

                mOSDFastForward.showFastBackwardOSD();
            }

            showOSDRipple(isForward ? mOSDRippleRight : mOSDRippleLeft);
        }

        /**
         * Only when maximized, and the middle 20% is ignored; the right half seeks forward.
         */
        private void handleTimelineDoubleTap(MotionEvent e) {
            // Timeline Fast-Seek
            if (!getFloatingPlayerState()) {
                return;
            }

            // Not trigger double tap event when in the middle part of video OSD
            if (mDragView.getWidth() * 0.4 < e.getX() && mDragView.getWidth() * 0.6 > e.getX()) {
                return;
            }
            mDragView.removeCallbacks(mShowHideOSDAction);
            performTimelineDoubleTap(mDragView.getWidth() / 2 <= e.getX());
        }

        /**
         * Forward in recorded playback within 20 s of now jumps to live; otherwise it goes 10 s
         * later. In live view forward does nothing. Backward always goes 10 s earlier.
         */
        private void performTimelineDoubleTap(boolean isForward) {
            showHideOSDForDoubleTap();
            if (isForward) {
                if (!mTimelineController.isLiveView()) {
                    if (System.currentTimeMillis() - mTimelineController.getFocusDate().getTime() <= 20000) {
                        mTimelineController.playLiveView();
                    } else {
                        mTimelineController.doGotoAction(new Date(mTimelineController.getFocusDate().getTime() + FAST_SEEK_TIME_MS), true, false);
                    }
                } else {
                    return;
                }
                mOSDFastForward.showFastForwardOSD();
            } else {
                mTimelineController.doGotoAction(new Date(mTimelineController.getFocusDate().getTime() - FAST_SEEK_TIME_MS), true, false);
                mOSDFastForward.showFastBackwardOSD();
            }

            showOSDRipple(isForward ? mOSDRippleRight : mOSDRippleLeft);
        }

        /**
         * Cancels any running fade so repeated taps restart it; the pressed state starts the
         * ripple, which fades out after 400 ms and is reset when gone.
         */
        private void showOSDRipple(FrameLayout layout) {
            layout.animate().cancel();
            layout.setAlpha(1.0f);
            if (layout.getVisibility() == View.GONE) {
                layout.setVisibility(View.VISIBLE);
                layout.getBackground().setState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled });
                layout.getBackground().setVisible(true, true);
            }
            layout.animate().alpha(0).setDuration(400).setStartDelay(400).withEndAction(() -> {
                layout.getBackground().setState(new int[] {});
                layout.getBackground().setVisible(false, false);
                layout.setVisibility(View.GONE);
            });
        }

        /**
         * Hides the main OSD and flashes the time strip, 600 ms in and 1000 ms out, so the new
         * position is visible.
         */
        private void showHideOSDForDoubleTap() {
            mOSD.animate().alpha(0.0f).setDuration(OSD_HIDE_FAST).withEndAction(() -> mOSD.setVisibility(View.GONE));
            mOSDSliderRight.animate().alpha(0.0f).setDuration(OSD_HIDE_FAST).withEndAction(() -> mOSDSliderRight.setVisibility(View.INVISIBLE));
            showSeekBarSliderWrapper(false);
            mOSDSlider.setVisibility(View.VISIBLE);

            mOSDSlider.animate().alpha(1.0f).setDuration(600).withEndAction(() -> {
                mOSDSlider.animate().alpha(0f).setDuration(1000).withEndAction(() -> mOSDSlider.setVisibility(View.GONE));
            });

            showSeekBar(true);
        }
    }

    /*------------------------------------------------------------------------------------------*
     * Drag Listener
     *------------------------------------------------------------------------------------------*/
    public class OSDSeekBarDragHelperCallback extends ViewDragHelper.Callback {
        /**
         * Works in mOSDBottomWrapper coordinates, which is why dispatchTouchEvent shifts Y by its
         * top.
         */
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == mSeekBarSliderWrapperLandscape;
        }

        /**
         * Keeps the slider's centre between the landscape bar's ends and stores the position for
         * onLayout to restore.
         */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (left < mSeekBarLandscape.getLeft() - HALF_SLIDER_WIDTH) {
                left = mSeekBarLandscape.getLeft() - HALF_SLIDER_WIDTH;
            } else if (left > mSeekBarLandscape.getLeft() + mSeekBarLandscape.getWidth() - HALF_SLIDER_WIDTH) {
                left = mSeekBarLandscape.getLeft() + mSeekBarLandscape.getWidth() - HALF_SLIDER_WIDTH;
            }
            mSeekBarSliderLandscapeLeft = left;
            return left;
        }

        /**
         * The slider only moves sideways; its top never changes.
         */
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return mSeekBarSliderWrapperLandscape.getTop();
        }

        /**
         * While dragging, the timer stops so it cannot overwrite the slider, the bar follows the
         * slider, and the OSD stays up.
         */
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mSeekBarLandscapeDragging = true;
            stopSeekBarTimer();
            updateSeekBar(true);
            cancelFadeoutOSD();
        }

        /**
         * The seek is posted so it reads the slider's final position after this callback.
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            updateSeekBar(true);
            post(() -> onSeekBarSliderReleased());
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                mSeekBarLandscapeDragging = false;
            }
        }

    }

    /**
     * Same slider logic in portrait, in this view's coordinates: the slider's left ranges from
     * -HALF_SLIDER_WIDTH to the bar width minus that.
     */
    public class SeekBarDragHelperCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == mSeekBarSliderWrapper;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (left < -HALF_SLIDER_WIDTH) {
                left = -HALF_SLIDER_WIDTH;
            } else if (left > mSeekBar.getWidth() - HALF_SLIDER_WIDTH) {
                left = mSeekBar.getWidth() - HALF_SLIDER_WIDTH;
            }

            mSeekBarSliderLeft = left;
            return left;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return mSeekBarSliderWrapper.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mSeekBarDragging = true;
            stopSeekBarTimer();
            updateSeekBar(true);
            cancelFadeoutOSD();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            updateSeekBar(true);
            post(() -> onSeekBarSliderReleased());
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                mSeekBarDragging = false;
            }
        }
    }

    /**
     * Drags the player view: axis locking, clamping and the decision on release between maximize,
     * minimize and dismiss.
     */
    public class FloatingPlayerDragHelperCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == mDragView;
        }

        /**
         * Fullscreen pins it to the top. After the vertical threshold, unless already horizontal,
         * top is clamped to the range; a horizontal drag holds it at the minimized height, and an
         * undecided one keeps its current y.
         */
        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (mFullscreen) {
                return 0;
            }

            addAccumulateY(dy);
            if (Math.abs(getAccumulateY()) > MINIMUM_DY_FOR_VERTICAL_DRAG && getDragDirection() != DRAG_DIRECTION_HORIZONTAL) {
                setDragDirection(DRAG_DIRECTION_VERTICAL);
            }

            if (mDragDirection == DRAG_DIRECTION_VERTICAL) {
                if (top < SLIDE_TOP) {
                    top = 0;
                } else if (top > getVerticalDragRange()) {
                    top = getVerticalDragRange();
                }
            } else if (mDragDirection == DRAG_DIRECTION_HORIZONTAL) {
                top = getVerticalDragRange();
            } else {
                top = (int) mDragView.getY();
            }

            mDragViewTop = top;
            return mDragViewTop;
        }

        /**
         * Fullscreen or a disabled floating window pins it to x 0. Horizontal locking is allowed
         * only from the minimized spot; vertical drags keep x 0 and undecided ones stay put.
         */
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (mFullscreen || !PrefUtils.isEnableFloatingPlayer()) {
                return 0;
            }

            addAccumulateX(dx);

            if (isMinimized() && Math.abs(getAccumulateX()) > MINIMUM_DX_FOR_HORIZONTAL_DRAG && getDragDirection() != DRAG_DIRECTION_VERTICAL) {
                setDragDirection(DRAG_DIRECTION_HORIZONTAL);
            }

            if (mDragDirection == DRAG_DIRECTION_HORIZONTAL) {
                // do nothing
            } else if (mDragDirection == DRAG_DIRECTION_VERTICAL) {
                left = 0;
            } else {
                left = mDragView.getLeft();
            }

            mDragViewLeft = left;
            return mDragViewLeft;
        }

        /**
         * Effects track every move; the dragging flag is set only past a threshold, so small moves
         * still count as a tap on release.
         */
        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            updateViewEffect();
            if (Math.abs(getAccumulateX()) > MINIMUM_DX_FOR_HORIZONTAL_DRAG || Math.abs(getAccumulateY()) > MINIMUM_DY_FOR_VERTICAL_DRAG){
                mDragViewDragging = true;
            }
        }

        /**
         * A tap on the minimized window maximizes it. Past the fade threshold it is dismissed
         * toward the offset's side. Between the ends, a drag over 150 px, or a fifth of the
         * height, goes down to minimize or up to maximize; a shorter one returns to the previous
         * state.
         */
        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            if (!mDragViewDragging) {
                if (isMinimized()) {
                    maximize();
                }
                return;
            }

            if (isDragViewNeedFadeOut()) {
                if (getHorizontalDragOffset() > 0) {
                    smoothFadeOut(SLIDE_RIGHT);
                } else {
                    smoothFadeOut(SLIDE_LEFT);
                }
            } else if (isDragViewNeedAutoScale()) {
                if (getDragDirection() == DRAG_DIRECTION_HORIZONTAL) {
                    minimize();
                } else {
                    if (Math.abs(getAccumulateY()) > 150 || Math.abs(getAccumulateY()) > getHeight() / 5) {
                        if (getAccumulateY() > 0) {
                            minimize();
                        } else {
                            maximize();
                        }
                    } else {
                        if (getFloatingPlayerState() == FLOATING_PLAYER_MAXIMIZE) {
                            maximize();
                        } else {
                            minimize();
                        }
                    }
                }
            } else {
                if (isMinimized()) {
                    minimize();
                } else if (isMaximized()) {
                    maximize();
                }
            }
        }

        /**
         * When motion stops: a pending close removes the player, drag state resets, and the
         * resting spot records maximized or minimized. The minimized window gets its sliding panel
         * and no OSD. API 23 and lower resize the player to fit.
         */
        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                if (mReadyToClose) {
                    removeFloatingPlayerFragment();
                }

                resetDragState();

                if (isMaximized()) {
                    setPlayerState(FLOATING_PLAYER_MAXIMIZE);
                } else {
                    updateSlidingPanelBorder();
                    openSlidingPanel();
                    setPlayerState(FLOATING_PLAYER_MINIMIZE);
                    setOSDVisibility(false);
                }

                if (Build.VERSION.SDK_INT <= 23) {
                    if (isMinimized()) {
                        mSynoPlayer.getLayoutParams().width = minDragViewWidth;
                        mSynoPlayer.getLayoutParams().height = minDragViewHeight;
                        mDragView.requestLayout();
                        mSynoPlayer.setAlpha(1.0f);
                    } else if (isMaximized()) {
                        mSynoPlayer.adjustSize();
                        mSynoPlayer.setAlpha(1.0f);
                    }
                }
            }
        }
    }
}

/*
 * Builds the floating player's "more" popup: a row of icon entries (snapshot, manual recording,
 * download) and a list of camera-control entries, each shown or hidden from the current camera's
 * capabilities and the login's permissions. A caller first passes the camera, its info, the player
 * config and a focus time through setData, then calls updateVisibility. The click listeners are
 * registered at construction and read those same fields when tapped. Most entries dismiss this
 * window and then call the floating player, open a secondary item or up/down action window, or run
 * a server task built from the camera id and owner DS id. Preset, patrol and digital-output
 * choices come from shared singleton list models, and stream-profile choices are saved per camera
 * id in CameraSharedPreference.
 */
package com.zalvono.dscam.widgets;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalvono.dscam.R;
import com.zalvono.dscam.camera.CamInfoActivity;
import com.zalvono.dscam.camera.CameraController;
import com.zalvono.dscam.download.MultiRecordingDownloadBundle;
import com.zalvono.dscam.download.RecordingDownloadManager;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CameraInfoModel;
import com.zalvono.dscam.models.DigitalOutputListModel;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.models.PtzPatrolListModel;
import com.zalvono.dscam.models.PtzPresetListModel;
import com.zalvono.dscam.preferences.CameraSharedPreference;
import com.zalvono.dscam.reclist.PlayerBaseListFragment;
import com.zalvono.dscam.synoplayer.SVSPlayerBaseConfig;
import com.zalvono.dscam.tasks.camera.SrvDigitalOutputTask;
import com.zalvono.dscam.tasks.camera.SrvExternalRecordingTask;
import com.zalvono.dscam.tasks.camera.ptz.SrvPtzAutoTask;
import com.zalvono.dscam.tasks.camera.ptz.SrvPtzAutoTask.MoveMethod;
import com.zalvono.dscam.tasks.camera.ptz.SrvPtzAutoTask.MoveType;
import com.zalvono.dscam.tasks.camera.ptz.SrvPtzAutofocusTask;
import com.zalvono.dscam.tasks.camera.ptz.SrvPtzPatrolTask;
import com.zalvono.dscam.tasks.camera.ptz.SrvPtzPresetTask;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.BottomMenuIconItemView;
import com.zalvono.dscam.views.BottomMenuListItemView;
import com.zalvono.dscam.views.NewFloatingPlayer;
import com.zalvono.svslib.core.define.CamDefine;
import com.zalvono.svslib.core.define.CamDefine.CamProfile;
import com.zalvono.svslib.core.define.CamDefine.LegacyCamStatus;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.model.AbsCamModel;
import com.zalvono.svslib.core.model.LoginModel;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;
import com.zalvono.svslib.core.util.SVSStringUtilsKt;
import com.zalvono.svslib.core.vos.cam.SVSCamListVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

public class FloatingPlayerMoreWindow extends BaseAnimaPopupWindow implements TagName {
    /**
     * Shared singleton used to enable and delete the camera from the edit-camera submenu.
     */
    private final CameraController mController = CameraController.getInstance();

    /**
     * Singleton list models read when computing visibility and when building the preset, patrol
     * and digital-output submenus; the only write is a digital-output toggle updating the chosen
     * entry's trigger state.
     */
    private final PtzPresetListModel mPtzPresetListModel;
    private final PtzPatrolListModel mPtzPatrolListModel;
    private final DigitalOutputListModel mDOListModel;

    /**
     * Host-side camera id taken from mCamModel in setData; used as the stream-profile preference
     * key and for digital output and external recording, while PTZ, wiper and LED calls use
     * getCameraId instead.
     */
    private int mCamId;
    private CamModel mCamModel;
    private CameraInfoModel mCamInfo;
    private SVSPlayerBaseConfig mConfig;
    /**
     * True only when a config was given and it reports live view; most capability checks require
     * it, while snapshot passes it on to LoginModel.
     */
    private boolean mLive;

    private final FragmentActivity mActivity;
    /**
     * Null when built from a fragment; every use checks for null first, which hides edit camera,
     * download and digital output and makes the snapshot entry only dismiss.
     */
    private final NewFloatingPlayer mFloatingPlayer;

    private BottomMenuIconItemView mSnapshot;
    private BottomMenuIconItemView mRecording;
    private BottomMenuIconItemView mDownload;
    private BottomMenuListItemView mEditCamera;
    private BottomMenuListItemView mStreamProfile;
    private BottomMenuListItemView mFixedAspectRatio;
    private BottomMenuListItemView mDigitalOutput;
    private BottomMenuListItemView mAutoFocus;
    private BottomMenuListItemView mPreset;
    private BottomMenuListItemView mPatrol;
    private BottomMenuListItemView mAutoPan;
    private BottomMenuListItemView mWiper;
    private BottomMenuListItemView mLed;
    private BottomMenuListItemView mObjectTracking;

    /**
     * Its millisecond value is passed to the recording download handler; the download entry
     * dereferences it, so it must be non-null whenever that entry can be tapped.
     */
    private Date mFocusDate;

    /**
     * Casts the player's context to Activity and FragmentActivity, so the player must live in a
     * FragmentActivity or construction throws ClassCastException. Entries are created before
     * initItemListener because the listeners are attached to those fields.
     */
    public FloatingPlayerMoreWindow(NewFloatingPlayer floatingPlayer) {
        super((Activity) floatingPlayer.getContext());
        mFloatingPlayer = floatingPlayer;
        mActivity = (FragmentActivity) floatingPlayer.getContext();

        mPtzPresetListModel = PtzPresetListModel.getInstance();
        mPtzPatrolListModel = PtzPatrolListModel.getInstance();
        mDOListModel = DigitalOutputListModel.getInstance();

        addMenuIconOptions();
        addMenuListOptions();
        initItemListener();
    }

    /**
     * The older floating player's form: the window over that player's fragment. The entries that
     * ask the current player (digital output, edit camera, snapshot) stay off without one.
     */
    public FloatingPlayerMoreWindow(Fragment fragment) {
        // requireActivity throws if the fragment is not attached, so this form must be built after
        // attachment.
        super(fragment.requireActivity());
        mFloatingPlayer = null;
        mActivity = fragment.requireActivity();

        mPtzPresetListModel = PtzPresetListModel.getInstance();
        mPtzPatrolListModel = PtzPatrolListModel.getInstance();
        mDOListModel = DigitalOutputListModel.getInstance();

        addMenuIconOptions();
        addMenuListOptions();
        initItemListener();
    }

    /**
     * Adds the three icon entries in display order and keeps the returned views so
     * updateVisibility and initItemListener can reach them.
     */
    private void addMenuIconOptions() {
        mSnapshot = addMenuIconOption(
                R.drawable.bt_sheet_snapshot,
                getContext().getString(R.string.str_snapshots));

        mRecording = addMenuIconOption(
                R.drawable.bt_sheet_recording,
                getContext().getString(R.string.camera_manual_recording));

        mDownload = addMenuIconOption(
                R.drawable.bt_sheet_download,
                getContext().getString(R.string.str_download));
    }

    /**
     * Every list entry is created up front in display order; updateVisibility later hides the ones
     * that do not apply.
     */
    private void addMenuListOptions() {
        mEditCamera = addMenuListOption(getContext().getString(R.string.edit_camera));
        mStreamProfile = addMenuListOption(getContext().getString(R.string.str_stream_quality));
        mFixedAspectRatio = addMenuListOption(getContext().getString(R.string.fix_aspect_ratio));
        mDigitalOutput = addMenuListOption(getContext().getString(R.string.digital_output));
        mAutoFocus = addMenuListOption(getContext().getString(R.string.auto_focus));
        mPreset = addMenuListOption(getContext().getString(R.string.str_preset));
        mPatrol = addMenuListOption(getContext().getString(R.string.str_patrol));
        mAutoPan = addMenuListOption(getContext().getString(R.string.auto_pan));
        mWiper = addMenuListOption(getContext().getString(R.string.str_wiper));
        mLed = addMenuListOption(getContext().getString(R.string.str_led));
        mObjectTracking = addMenuListOption(getContext().getString(R.string.obj_tracking));
    }

    /**
     * Snapshot permission is delegated to LoginModel with the live flag, so live view and playback
     * can differ.
     */
    private boolean getSnapshotCAP() {
        return LoginModel.INSTANCE.isAllowTakeSnapshot(mLive);
    }

    /**
     * Manual recording needs live view and the login's manual-recording permission.
     */
    private boolean getManualRecordCap() {
        return mLive && LoginModel.INSTANCE.getAllowManualRec();
    }

    private boolean getDownloadRecordCap() {
        return LoginModel.INSTANCE.getAllowDownloadRec();
    }

    /**
     * Stream choice is offered only in live view, for cameras that are not user-defined, when the
     * server package supports multiple streams.
     */
    private boolean getStreamProfileCap() {
        return mLive && !mCamModel.isUserDefined()
                && SVSPkgVersionUtils.INSTANCE.isSupportMultipleStream();
    }

    private boolean getFixAspectRatioCap() {
        // always shown
        return true;
    }

    /**
     * Digital output needs live view, the DIGITOUT privilege, at least one output on the camera,
     * and a floating player that agrees to show the entry.
     */
    private boolean getDOCap() {
        return mLive && mCamModel.hasPrivilege(CamDefine.CamPrivilege.DIGITOUT) &&
                mCamModel.getDoNum() > 0 &&
                mFloatingPlayer != null && mFloatingPlayer.isShowDoEntry();
    }

    /**
     * The LENS privilege gates auto focus, preset, patrol, auto pan and object tracking.
     */
    private boolean getLensCap() {
        return mLive && mCamModel.hasPrivilege(CamDefine.CamPrivilege.LENS);
    }

    private boolean getAutoFocusCap() {
        return mLive && getLensCap() && mCamInfo.getPtzAutoFocus();
    }

    /**
     * Both the camera's preset count and the loaded preset list must be non-zero; a camera
     * reporting presets whose list is still empty hides the entry.
     */
    private boolean getPresetCap() {
        return mLive && getLensCap() && mCamInfo.getPresetNumber() > 0 &&
                mPtzPresetListModel.getPresetList().size() > 0;
    }

    private boolean getPatrolCap() {
        return mLive && getLensCap() && mPtzPatrolListModel.getTotal() > 0;
    }

    /**
     * An auto-pan type of 0 hides the entry; any other value shows it, and showActionPopupWindow
     * treats type APT_CAM_ONCE specially.
     */
    private boolean getAutoPanCap() {
        return mLive && getLensCap() && mCamInfo.getPtzAutoPanType() != 0;
    }

    /**
     * Wiper and LED rely on the camera model's own capability flags plus live view, not on the
     * LENS privilege.
     */
    private boolean getWiperCap() {
        return mLive && mCamModel.getWiperCap();
    }

    private boolean getLedCap() {
        return mLive && mCamModel.getLedCap();
    }

    private boolean getObjectTrackingCap() {
        return mLive && getLensCap() && mCamInfo.getPtzObjectTracking();
    }

    /**
     * Must run before updateVisibility and before any entry is tapped, since both read these
     * fields. camModel must be non-null because its id is read at once; a null config makes mLive
     * false, which hides every live-only entry.
     */
    public void setData(CamModel camModel,
                        CameraInfoModel camInfo,
                        SVSPlayerBaseConfig config,
                        Date focusDate) {
        mCamModel = camModel;
        mCamId = mCamModel.getId();
        mCamInfo = camInfo;
        mConfig = config;
        mLive = mConfig != null && mConfig.isLiveView();
        mFocusDate = focusDate;
    }

    /**
     * Refreshes the check state, recording icon and entry visibility from the data last given to
     * setData; call it again after each setData to reflect a new camera.
     */
    public void updateVisibility() {
        if (mFloatingPlayer != null) {
            // The fixed-aspect preference is read per fullscreen state, so the check mark matches
            // the player's current mode.
            mFixedAspectRatio.setChecked(PrefUtils.isFixedAspectEnabled(mFloatingPlayer.isFullscreen()));
        }
        // The pressed icon marks a camera already in EXTERNAL recording status; the recording
        // click handler uses the same test to choose stop.
        mRecording.setIcon(
                CamDefine.CamRecStatus.EXTERNAL == mCamModel.getRecStatus() ?
                        R.drawable.bt_sheet_recording_press :
                        R.drawable.bt_sheet_recording);
        setVisibility(mSnapshot, getSnapshotCAP());
        setVisibility(mRecording, getManualRecordCap());
        // Download also needs a floating player in camera mode.
        setVisibility(mDownload, getDownloadRecordCap() && mFloatingPlayer != null && mFloatingPlayer.isCamMode());
        // Edit camera depends only on having a player, since its handler needs the player's list
        // fragment.
        setVisibility(mEditCamera, mFloatingPlayer != null);
        setVisibility(mStreamProfile, getStreamProfileCap());
        setVisibility(mFixedAspectRatio, getFixAspectRatioCap());
        setVisibility(mDigitalOutput, getDOCap());
        setVisibility(mAutoFocus, getAutoFocusCap());
        setVisibility(mPreset, getPresetCap());
        setVisibility(mPatrol, getPatrolCap());
        setVisibility(mAutoPan, getAutoPanCap());
        setVisibility(mWiper, getWiperCap());
        setVisibility(mLed, getLedCap());
        setVisibility(mObjectTracking, getObjectTrackingCap());
    }

    /**
     * GONE rather than INVISIBLE, so hidden entries take no space in the menu.
     */
    private void setVisibility(View v, boolean blShow) {
        v.setVisibility(blShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Picks the id sent by the PTZ, wiper and LED tasks: a camera with an owner DS id above 0 is
     * addressed by its id on the recording server, otherwise by its host id. For example, owner DS
     * id 2 sends getCamIdOnRecServer(), while owner DS id 0 sends mCamId.
     */
    private int getCameraId() {
        if (mCamModel.getOwnerDsId() > 0) {
            return mCamModel.getCamIdOnRecServer();
        } else {
            return mCamId;
        }
    }

    /**
     * Each handler reads the camera fields at tap time, so it uses the values from the latest
     * setData call.
     */
    private void initItemListener() {
        mSnapshot.setOnClickListener(view -> {
            LogUtility.i(getTagName(), "More window snapshot clicked");
            if (mFloatingPlayer != null) {
                mFloatingPlayer.takeSnapshot();
            }
            dismiss();
        });

        mDownload.setOnClickListener(view -> {
            dismiss();
            ArrayList<MultiRecordingDownloadBundle> downloadBundles = new ArrayList<>();
            downloadBundles.add(new MultiRecordingDownloadBundle(R.id.nav_camera, mCamModel));
            // Only the current camera is bundled, tagged with the camera navigation id; a null
            // mFocusDate throws here.
            RecordingDownloadManager.handleMultiRecordingDownload(view.getContext(), mFocusDate.getTime(), downloadBundles);
        });

        mRecording.setOnClickListener(view -> {
            LogUtility.i(getTagName(), "More window recording clicked");
            dismiss();

            // Already recording externally: stop at once, since doExternalRec picks STOP from this
            // same status and the duration 0 schedules nothing.
            if (CamDefine.CamRecStatus.EXTERNAL == mCamModel.getRecStatus()) {
                doExternalRec(0);
            } else {
                final FloatingPlayerItemWindow window = new FloatingPlayerItemWindow(mActivity);
                // Durations are in minutes. Below 60 the label uses minutes, so 20 gives "20 "
                // plus the minutes string; otherwise it uses integer hours, so 60 gives 1 with the
                // singular hour string and 1440 gives 24 with the plural.
                for (int minutes : Arrays.asList(20, 60, 120, 240, 1440)) {
                    String desc;
                    if (minutes < 60) {
                        desc = String.format(Locale.getDefault(), "%d ", minutes) +
                                getContext().getString(R.string.time_minutes);
                    } else {
                        final int hours = minutes / 60;
                        desc = String.format(Locale.getDefault(), "%d ", hours) +
                                getContext().getString((1 == hours) ? R.string.time_hour : R.string.time_hours);
                    }
                    // Each listener captures its own minutes value, so a tap starts recording and
                    // has doExternalRec schedule a stop after that many minutes.
                    View.OnClickListener listener = v -> {
                        doExternalRec(minutes);
                        window.dismiss();
                    };
                    window.setData(desc, listener, false);
                }

                // The last entry starts recording with duration 0, so no timed stop is scheduled.
                final View.OnClickListener listener = v -> {
                    doExternalRec(0);
                    window.dismiss();
                };
                window.setData(getContext().getString(R.string.manual_rec_manual_stop), listener, false);
                window.showPopupWindow();
            }
        });

        mEditCamera.setOnClickListener(view -> {
            // With no list fragment the tap does nothing and this window stays open.
            PlayerBaseListFragment fragment = mFloatingPlayer != null ? mFloatingPlayer.getListFragment() : null;
            if (fragment != null) {
                CameraMoreWindow moreWindow = new CameraMoreWindow(fragment, mCamModel);
                // These callbacks are Kotlin function types, hence the Unit.INSTANCE returns;
                // enabling, info and deletion all act on the camera held by this window.
                moreWindow.setOnCamEnableChangedListener(isEnabled -> {
                    mController.doCamEnabled(mActivity, Collections.singletonList(mCamModel), isEnabled);
                    return Unit.INSTANCE;
                });
                moreWindow.setOnOpenCamInfoListener(() -> {
                    showCamInfo(mCamModel);
                    return Unit.INSTANCE;
                });
                moreWindow.setOnCamDeleteListener(() -> {
                    deleteCamera(mCamModel);
                    return Unit.INSTANCE;
                });
                dismiss();
                moreWindow.showPopupWindow();
            }
        });

        mStreamProfile.setOnClickListener(view -> {
            LogUtility.i(getTagName(), "More window stream profile clicked");
            dismiss();
            // The stored value is -1 for the default stream or a CamProfile ordinal.
            final int currIdx = CameraSharedPreference.getInstance().getCameraProfileSetting(mCamId);
            final FloatingPlayerItemWindow window = new FloatingPlayerItemWindow(mActivity);
            // The first entry, -1, stands for the camera's default live profile, followed by the
            // high, medium and low ordinals.
            final List<Integer> list = Arrays.asList(
                    -1,
                    CamProfile.CAM_PROFILE_TYPE_HIGH.ordinal(),
                    CamProfile.CAM_PROFILE_TYPE_MEDIAN.ordinal(),
                    CamProfile.CAM_PROFILE_TYPE_LOW.ordinal());
            for (int valueTemp : list) {
                final int value = valueTemp;
                View.OnClickListener clickListener = v -> {
                    window.dismiss();
                    // Re-picking the current choice only closes the submenu, with no preference
                    // write and no replay.
                    if (value == currIdx) {
                        return;
                    }
                    // The choice is saved before the replay decision. Example: with a live profile
                    // of HIGH, going from -1 to HIGH's ordinal, or back from it to -1, skips
                    // replay; going from -1 to LOW's ordinal calls playWithCam.
                    CameraSharedPreference.getInstance().setCameraProfileSetting(mCamId, value);
                    // If user select stream profile is equal to original stream profile.
                    // It need not exit and enter again.
                    if (!(-1 == currIdx && mCamModel.getLiveProfileType().ordinal() == value) &&
                            !(-1 == value && mCamModel.getLiveProfileType().ordinal() == currIdx)) {
                        // Replay goes through FloatingPlayerManager's current player rather than
                        // mFloatingPlayer, so it also runs when this window was built from a
                        // fragment.
                        if (FloatingPlayerManager.getFloatingPlayer() != null) {
                            FloatingPlayerManager.getFloatingPlayer().playWithCam();
                        }
                    }
                };
                // The third argument marks the currently saved choice as checked.
                window.setData(getProfileDescription(value), clickListener, currIdx == value);
            }
            window.showPopupWindow();
        });

        mFixedAspectRatio.setOnClickListener(view -> {
            LogUtility.i(getTagName(), "More window fixed aspect ratio clicked");
            // The check mark is flipped here, before dismissing; the aspect change itself goes
            // through the current player's performFixAspectRatioOnclick.
            mFixedAspectRatio.setChecked(!mFixedAspectRatio.isChecked());
            dismiss();
            if (FloatingPlayerManager.getFloatingPlayer() != null) {
                FloatingPlayerManager.getFloatingPlayer().performFixAspectRatioOnclick(true);
            }
        });

        mDigitalOutput.setOnClickListener(view -> {
            LogUtility.i(getTagName(), "More window digital output clicked");
            dismiss();
            final FloatingPlayerItemWindow window = new FloatingPlayerItemWindow(mActivity);
            // Each row shows an output's name, with its current trigger state as the check.
            for (final DigitalOutputListModel.DigitalOutputModel model : mDOListModel.getDOList()) {
                View.OnClickListener onClickListener = v -> {
                    // Requests the opposite of the stored trigger state, and the local model is
                    // flipped only on completion. A failure therefore leaves the stored state as
                    // it was and shows an error dialog.
                    new SrvDigitalOutputTask()
                            .setMethod("SaveMulti")
                            .setCameraId(mCamId)
                            .setDOId(model.getId())
                            .setTriggerState(!model.getTriggerState())
                            .setOnCompleteListener(vo -> model.setTriggerState(!model.getTriggerState()))
                            .setOnExceptionListener(e -> SynoUtils.getPlaintAlertDialogBuilder(
                                    mActivity,
                                    R.string.error_operation_failed).show())
                            .execute();
                    window.dismiss();
                };
                window.setData(model.getName(), onClickListener, model.getTriggerState());
            }
            window.showPopupWindow();
        });

        mAutoFocus.setOnClickListener(view -> {
            LogUtility.i(getTagName(), "More window auto focus clicked");
            dismiss();
            // Auto focus has no completion or error listener attached.
            new SrvPtzAutofocusTask(getCameraId(), mCamModel.getOwnerDsId()).execute();
        });

        mPreset.setOnClickListener(view -> {
            LogUtility.i(getTagName(), "More window preset clicked");
            dismiss();
            final FloatingPlayerItemWindow window = new FloatingPlayerItemWindow(mActivity);
            for (final PtzPresetListModel.PtzPresetModel model : mPtzPresetListModel.getPresetList()) {
                View.OnClickListener onClickListener = v -> {
                    // Sends the chosen preset id with the owner DS id and the id from getCameraId;
                    // no result or error is handled.
                    new SrvPtzPresetTask()
                            .setMethod("GoPreset")
                            .setDsId(mCamModel.getOwnerDsId())
                            .setCameraId(getCameraId())
                            .setPresetId(model.getId())
                            .execute();
                    window.dismiss();
                };
                window.setData(model.getName(), onClickListener);
            }
            window.showPopupWindow();
        });

        mPatrol.setOnClickListener(view -> {
            LogUtility.i(getTagName(), "More window patrol clicked");
            dismiss();
            final FloatingPlayerItemWindow window = new FloatingPlayerItemWindow(mActivity);
            for (final PtzPatrolListModel.PtzPatrolModel model : mPtzPatrolListModel.getPatrolList()) {
                View.OnClickListener onClickListener = v -> {
                    // Same pattern as presets, using the patrol id and the RunPatrol method.
                    new SrvPtzPatrolTask()
                            .setMethod("RunPatrol")
                            .setDsId(mCamModel.getOwnerDsId())
                            .setCameraId(getCameraId())
                            .setPatrolId(model.getId())
                            .execute();
                    window.dismiss();
                };
                window.setData(model.getName(), onClickListener);
            }
            window.showPopupWindow();
        });

        mAutoPan.setOnClickListener(view -> {
            LogUtility.i(getTagName(), "More window auto pan clicked");
            dismiss();
            showActionPopupWindow(MoveMethod.AutoPan);
        });


        mWiper.setOnClickListener(view -> {
            LogUtility.i(getTagName(), "More window wiper clicked");
            dismiss();
            final FloatingPlayerActionWindow window = new FloatingPlayerActionWindow(mActivity);
            // Up activates the wiper and down deactivates it; either button sends one request,
            // shows the same error dialog on failure, and closes the window.
            View.OnClickListener upListener = v -> {
                SrvDigitalOutputTask task = new SrvDigitalOutputTask();
                task.setMethod("CtrlWiper")
                        .setDsId(mCamModel.getOwnerDsId())
                        .setCameraId(getCameraId())
                        .setWiperActivated(true)
                        .setOnExceptionListener(e -> SynoUtils.getPlaintAlertDialogBuilder(
                                mActivity,
                                R.string.error_operation_failed).show());
                task.execute();
                window.dismiss();
            };
            View.OnClickListener downListener = v -> {
                SrvDigitalOutputTask task = new SrvDigitalOutputTask();
                task.setMethod("CtrlWiper")
                        .setDsId(mCamModel.getOwnerDsId())
                        .setCameraId(getCameraId())
                        .setWiperActivated(false)
                        .setOnExceptionListener(e -> SynoUtils.getPlaintAlertDialogBuilder(
                                mActivity,
                                R.string.error_operation_failed).show());
                task.execute();
                window.dismiss();
            };
            window.setData(upListener, downListener);
            window.showPopupWindow();
        });

        mLed.setOnClickListener(view -> {
            LogUtility.i(getTagName(), "More window led clicked");
            dismiss();
            final FloatingPlayerActionWindow window = new FloatingPlayerActionWindow(mActivity);
            // LED control sends 1 for up and 0 for down.
            View.OnClickListener upListener = v -> {
                SrvDigitalOutputTask task = new SrvDigitalOutputTask();
                task.setMethod("CtrlLED")
                        .setDsId(mCamModel.getOwnerDsId())
                        .setCameraId(getCameraId())
                        .setLedCtrlVal(1)
                        .setOnExceptionListener(e -> SynoUtils.getPlaintAlertDialogBuilder(
                                mActivity,
                                R.string.error_operation_failed).show());
                task.execute();
                window.dismiss();
            };
            View.OnClickListener downListener = v -> {
                SrvDigitalOutputTask task = new SrvDigitalOutputTask();
                task.setMethod("CtrlLED")
                        .setDsId(mCamModel.getOwnerDsId())
                        .setCameraId(getCameraId())
                        .setLedCtrlVal(0)
                        .setOnExceptionListener(e -> SynoUtils.getPlaintAlertDialogBuilder(
                                mActivity,
                                R.string.error_operation_failed).show());
                task.execute();
                window.dismiss();
            };
            window.setData(upListener, downListener);
            window.showPopupWindow();
        });

        mObjectTracking.setOnClickListener(view -> {
            LogUtility.i(getTagName(), "More window object tracking clicked");
            dismiss();
            showActionPopupWindow(MoveMethod.ObjectTracking);
        });
    }

    /**
     * Opens the camera info screen from the main activity, keyed by the camera's host id rather
     * than by getCameraId.
     */
    private void showCamInfo(CamModel itemModel) {
        Intent intent = new Intent(SynoUtils.getMainActivity(), CamInfoActivity.class);
        intent.putExtra("camId", itemModel.getCamIdOnHost());
        SynoUtils.startActivityWithFlag(getTagName(), SynoUtils.getMainActivity(), intent);
    }

    /**
     * Confirms deletion with a two-option choice, then deletes through the controller. The choice
     * listener maps index 0 to false and index 1 to true; the flag starts false to match the
     * preselected index 0, and cancel does nothing.
     */
    void deleteCamera(CamModel itemModel) {
        CharSequence[] items = {
                SVSStringUtilsKt.str(R.string.camera_del_remove_event, getContext()),
                SVSStringUtilsKt.str(R.string.camera_del_keep_event, getContext()),
        };

        // AtomicBoolean lets the lambdas below share a mutable flag; it is read only when the
        // delete button is pressed.
        final AtomicBoolean isRemoveEvent = new AtomicBoolean(false);
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(R.string.camera_del_warning)
                .setTitle(com.zalvono.string.R.string.delete)
                .setSingleChoiceItems(items, 0, (dialogInterface, i) -> {
                    if (i == 0) {
                        isRemoveEvent.set(false);
                    } else if (i == 1) {
                        isRemoveEvent.set(true);
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .setPositiveButton(com.zalvono.string.R.string.delete, (dialog1, which) -> {
                    mController.deleteCam(mActivity, itemModel, isRemoveEvent.get());
                })
                .create();

        // Only cameras not already in DELETED status get the choice list set as the dialog's view.
        if (itemModel.getStatus() != LegacyCamStatus.DELETED) {
            dialog.setView(dialog.getListView());
        }
        dialog.show();
    }

    /**
     * Shared by auto pan and object tracking: up sends a Step move and down sends Stop for the
     * given method, both to the id from getCameraId and the owner DS id, and each shows an error
     * dialog on failure.
     */
    private void showActionPopupWindow(MoveMethod method) {
        final FloatingPlayerActionWindow window = new FloatingPlayerActionWindow(mActivity);
        View.OnClickListener upListener = view -> {
            SrvPtzAutoTask task = new SrvPtzAutoTask();
            task.setCameraId(getCameraId())
                    .setDsId(mCamModel.getOwnerDsId())
                    .setMoveMethod(method)
                    .setMoveType(MoveType.Step)
                    .setOnExceptionListener(e -> SynoUtils.getPlaintAlertDialogBuilder(
                            mActivity,
                            R.string.error_operation_failed).show());
            task.execute();
            window.dismiss();
        };
        View.OnClickListener downListener = view -> {
            SrvPtzAutoTask task = new SrvPtzAutoTask();
            task.setCameraId(getCameraId())
                    .setDsId(mCamModel.getOwnerDsId())
                    .setMoveMethod(method)
                    .setMoveType(MoveType.Stop)
                    .setOnExceptionListener(e -> SynoUtils.getPlaintAlertDialogBuilder(
                            mActivity,
                            R.string.error_operation_failed).show());
            task.execute();
            window.dismiss();
        };
        window.setData(upListener, downListener);
        // For auto pan on a camera whose auto-pan type equals APT_CAM_ONCE, the disable control is
        // hidden.
        if (MoveMethod.AutoPan == method &&
                APT_CAM_ONCE == mCamInfo.getPtzAutoPanType()) {
            window.setDisableVisibility(View.GONE);
        }
        window.showPopupWindow();
    }

    private static final int APT_CAM_ONCE = 3;

    /**
     * times is the recording length in minutes, and 0 means no automatic stop. START or STOP is
     * chosen from the camera's status at call time, so a call made while the camera is already
     * EXTERNAL stops recording whatever times is.
     */
    private void doExternalRec(final int times) {
        final SrvExternalRecordingTask task = new SrvExternalRecordingTask();
        if (CamDefine.CamRecStatus.EXTERNAL == mCamModel.getRecStatus()) {
            task.setAction(SrvExternalRecordingTask.ExtRecAction.STOP);
        } else {
            task.setAction(SrvExternalRecordingTask.ExtRecAction.START);
        }
        task.setCameraId(mCamId)
                .setOnCompleteListener(vo -> {
                    if (vo != null && vo.isSuccess()) {
                        // The icon is set to the opposite of the model's EXTERNAL test, matching
                        // the state the request just switched to.
                        final boolean isRec = CamDefine.CamRecStatus.EXTERNAL != mCamModel.getRecStatus();
                        if (mRecording != null) {
                            mRecording.setIcon(
                                    isRec ?
                                            R.drawable.bt_sheet_recording_press :
                                            R.drawable.bt_sheet_recording);
                        }
                        // A timed start schedules a second STOP request with a delay in
                        // milliseconds: 20 minutes gives 20 * 60 * 1000 = 1,200,000, and the
                        // longest option, 1440, gives 86,400,000, well within int range.
                        if (times > 0) {
                            new SrvExternalRecordingTask()
                                    .setAction(SrvExternalRecordingTask.ExtRecAction.STOP)
                                    .setCameraId(mCamId)
                                    .setDelayTime(times * 60 * 1000) // ms from min
                                    .execute();
                        }
                    }
                }).setOnExceptionListener(e -> {
            // On failure an error dialog is shown and the icon is reset from the model's current
            // status.
            SynoUtils.getPlaintAlertDialogBuilder(mActivity,
                    R.string.error_operation_failed).show();
            if (mRecording != null) {
                mRecording.setIcon(
                        CamDefine.CamRecStatus.EXTERNAL == mCamModel.getRecStatus() ?
                                R.drawable.bt_sheet_recording_press :
                                R.drawable.bt_sheet_recording);
            }
        }).execute();
    }

    /**
     * Builds a submenu label. -1 yields the default-stream text plus the name of the camera's live
     * profile. Any other value fills "%s (%s, %s %s @ %s)" with the profile name, stream-number
     * text, fps value, fps unit and resolution from getStreamInfo(value).
     */
    private String getProfileDescription(int value) {
        if (-1 == value) {
            return getContext().getString(R.string.str_default_stream) + " - " + getProfileName(mCamModel.getLiveProfileType().ordinal());
        } else {
            AbsCamModel.StreamInfo streamInfoVo = mCamModel.getStreamInfo(value);
            CharSequence streamNo = SVSStringUtilsKt.synoStr(
                    R.string.stream_no,
                    getContext(),
                    String.valueOf(streamInfoVo.getStmNo()));
            return String.format(
                    "%s (%s, %s %s @ %s)",
                    getProfileName(value),
                    streamNo,
                    streamInfoVo.getFps(),
                    getContext().getString(R.string.fps),
                    streamInfoVo.getResolution());
        }
    }

    /**
     * Maps a CamProfile ordinal to its display name; an ordinal outside values() throws, and every
     * profile other than HIGH and MEDIAN gets the low-bandwidth name.
     */
    private String getProfileName(int value) {
        final CamProfile profile = CamProfile.values()[value];
        switch (profile) {
            case CAM_PROFILE_TYPE_HIGH:
                return getContext().getString(R.string.profile_high_quality);
            case CAM_PROFILE_TYPE_MEDIAN:
                return getContext().getString(R.string.profile_balanced);
            default:
                return getContext().getString(R.string.profile_low_bandwidth);
        }
    }
}

/*
 * Builds the more-actions popup for a recording in a NewFloatingPlayer: snapshot and download
 * icons, then aspect-ratio, speed, lock and delete rows. The constructor creates the items and
 * wires their clicks. setData then supplies the RecModel and sets visibility and enabled state
 * from LoginModel.INSTANCE permissions and the recording's status. Each click dismisses this popup
 * first. Download, lock and delete send time-lapse models to TimeLapseController and other
 * recordings to RecordingDownloadManager or RecPageController, each as a one-element list, so
 * setData should come before those rows are used.
 */
package com.zalvono.dscam.widgets;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.zalvono.dscam.R;
import com.zalvono.dscam.download.RecordingDownloadManager;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.recording.RecPageController;
import com.zalvono.dscam.tasks.LoginTask;
import com.zalvono.dscam.timeLapse.TimeLapseController;
import com.zalvono.dscam.timeLapse.TimeLapseModel;
import com.zalvono.dscam.timeline.TimelineController;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.BottomMenuIconItemView;
import com.zalvono.dscam.views.BottomMenuListItemView;
import com.zalvono.dscam.views.NewFloatingPlayer;
import com.zalvono.svslib.core.define.RecDefine;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.model.LoginModel;
import com.zalvono.svslib.core.model.RecModel;
import com.zalvono.svslib.core.util.LogUtility;

import java.util.Collections;

public class FloatingPlayerRecMoreWindow extends BaseAnimaPopupWindow implements TagName {
    private final RecPageController mRecController = RecPageController.getInstance();
    private final TimeLapseController timeLapseController = TimeLapseController.INSTANCE;
    private RecModel mRecModel;
    private final NewFloatingPlayer mFloatingPlayer;
    private BottomMenuIconItemView mSnapshot;
    private BottomMenuIconItemView mDownload;
    private BottomMenuListItemView mFixedAspectRatio;
    private BottomMenuListItemView mPlayBackSpeed;
    private BottomMenuListItemView mLock;
    private BottomMenuListItemView mDelete;

    private final Activity mActivity;

    public FloatingPlayerRecMoreWindow(NewFloatingPlayer floatingPlayer) {
        // The player's context must be an Activity, because it is cast here and again for
        // mActivity, which later anchors the speed popup.
        super((Activity) floatingPlayer.getContext());
        mFloatingPlayer = floatingPlayer;
        mActivity = (Activity) floatingPlayer.getContext();
        addMenuOptions();
        initItemListener();
    }

    private void addMenuOptions() {
        mSnapshot = addMenuIconOption(R.drawable.bt_sheet_snapshot, SynoUtils.getString(R.string.str_snapshots));
        mDownload = addMenuIconOption(R.drawable.bt_sheet_download, SynoUtils.getString(R.string.str_download));
        mFixedAspectRatio = addMenuListOption(SynoUtils.getString(R.string.fix_aspect_ratio));
        mPlayBackSpeed = addMenuListOption(SynoUtils.getString(R.string.playback_speed));
        mLock = addMenuListOption(SynoUtils.getString(R.string.str_lock));
        mDelete = addMenuListOption(SynoUtils.getString(R.string.str_delete));
        mDelete.setColor(Color.RED);
    }

    public void setData(RecModel recModel) {
        // A null model is ignored, and any earlier model stays in place.
        if (recModel == null) {
            return;
        }
        mRecModel = recModel;

        LoginModel loginUserInfo = LoginModel.INSTANCE;
        // Status is compared against enum ordinals: delete is blocked for a locked recording and
        // lock for one still recording, and each also needs its user permission.
        boolean deleteEnable = loginUserInfo.getAllowDeleteRec() && RecDefine.RecStatus.LOCKED.ordinal() != mRecModel.getStatus();
        boolean lockEnable = loginUserInfo.getAllowLockRec() && RecDefine.RecStatus.RECORDING.ordinal() != mRecModel.getStatus();
        boolean isVisibleDownload = loginUserInfo.getAllowDownloadRec();
        boolean isVisibleSnapshot = loginUserInfo.getAllowRecSnapshot();

        // Only the blocked case is applied: the row is made unclickable and greyed.
        if (!lockEnable) {
            mLock.setEnabled(lockEnable);
            mLock.setColor(Color.LTGRAY);
        }
        // The label follows the current lock state, matching the toggle the lock click performs.
        String lockStr = SynoUtils.getString(mRecModel.isLocked() ? R.string.str_unlock : R.string.str_lock);
        mLock.setText(lockStr);

        if (!deleteEnable) {
            mDelete.setEnabled(deleteEnable);
            mDelete.setColor(Color.LTGRAY);
        }
        // isMjpegPlayer reads mRecModel, so it depends on the null check above.
        if (isMjpegPlayer()) {
            mPlayBackSpeed.setVisibility(View.GONE);
        }
        // recording snapshot
        mSnapshot.setVisibility(isVisibleSnapshot ? View.VISIBLE : View.GONE);
        mDownload.setVisibility(isVisibleDownload ? View.VISIBLE : View.GONE);

        if (mFloatingPlayer != null)
            mFixedAspectRatio.setCheck(mFloatingPlayer.getTimelinePlayerManager().isFixedAspectRatio());
    }

    private void initItemListener() {

        mSnapshot.setOnClickListener(view -> {
            LogUtility.i(getTagName(), "More window snapshot clicked");
            if (mFloatingPlayer != null)
                mFloatingPlayer.takeSnapshot();

            dismiss();
        });
        mFixedAspectRatio.setOnClickListener(view -> {
            LogUtility.i(getTagName(), "More window fix aspect ratio clicked");
            // The check mark is flipped here, but the setting is applied to the player held by
            // FloatingPlayerManager, not to mFloatingPlayer.
            mFixedAspectRatio.setCheck(!mFixedAspectRatio.isChecked());

            dismiss();
            NewFloatingPlayer player = FloatingPlayerManager.getFloatingPlayer();
            if (player != null) {
                player.performFixAspectRatioOnclick(true);
            }
        });
        mPlayBackSpeed.setOnClickListener(view -> {
            LogUtility.i(getTagName(), "More window play back speed clicked");
            dismiss();
            // A new speed popup is built on each click, seeded with the global timeline speed and
            // anchored on the activity's decor view. The picked speed is applied only to
            // mFloatingPlayer.
            PlaySpeedWindow menu = new PlaySpeedWindow(mActivity, TimelineController.Companion.getGlobalPlaySpeed());
            menu.setOnSpeedChangeListener(speed -> {
                if (mFloatingPlayer != null)
                    mFloatingPlayer.setPlaySpeed(speed);
            });

            menu.showPopupWindow(mActivity.getWindow().getDecorView());
        });
        mDownload.setOnClickListener(view -> {
            LogUtility.i(getTagName(), "More window download clicked");
            dismiss();
            // The download name is the text after the last slash: "cam1/rec/a.mp4" gives index 8
            // and "a.mp4". With no slash the index is -1, an error is logged, and substring(0)
            // passes the whole name on.
            int index = mRecModel.getFileName().lastIndexOf("/");
            if (index < 0) {
                LogUtility.e(getTagName(), "Can not find filename: " + mRecModel.getFileName());
            }
            // Time-lapse models take the time-lapse controller's batch path, and any other
            // non-null model takes the recording path.
            if (mRecModel instanceof TimeLapseModel) {
                timeLapseController.doMultiDownload(Collections.singletonList((TimeLapseModel) mRecModel));
            } else if (mRecModel != null) {
                RecordingDownloadManager.handleRecordingDownload(R.id.nav_recording_list, mRecModel.getFileName().substring(index + 1), mRecModel);
            }
        });
        mLock.setOnClickListener(view -> {
            LogUtility.i(getTagName(), "More window lock clicked");
            dismiss();
            if (mRecModel instanceof TimeLapseModel) {
                // Passes the inverse of the current state, so this row locks an unlocked recording
                // and unlocks a locked one.
                timeLapseController.doMultiLockUnlock(!mRecModel.isLocked(), Collections.singletonList((TimeLapseModel) mRecModel));
            } else if (mRecModel != null) {
                mRecController.doLockUnlock(!mRecModel.isLocked(), Collections.singletonList(mRecModel));
            }
        });
        mDelete.setOnClickListener(view -> {
            LogUtility.i(getTagName(), "More window delete clicked");
            dismiss();
            if (mRecModel instanceof TimeLapseModel) {
                timeLapseController.doMultiDelete(Collections.singletonList((TimeLapseModel) mRecModel));
            } else if (mRecModel != null) {
                mRecController.doDeleteWithDialog(Collections.singletonList(mRecModel));
            }
        });
    }

    /**
     * True only when the event-stream web API is unsupported and the codec string equals MJPEG's
     * toString(). A null codec gives false.
     */
    private boolean isMjpegPlayer() {
        return !LoginTask.isSupportEventStreamWebapi() &&
                mRecModel.getVideoCodec() != null && mRecModel.getVideoCodec().equals(Common.VideoType.MJPEG.toString());
    }
}

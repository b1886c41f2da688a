/*
 * A LinearLayout cell that hosts one SynoPlayer inside a FrameLayout wrapper, with a title bar
 * (name and recording icon), a loading spinner, a status overlay and a debug info view. Child
 * views are bound in onFinishInflate, so every method that touches them needs inflation to have
 * finished. setPlayer centres the player, gives it a fixed id and installs a status listener that
 * drives the control panel before forwarding to the caller's listener; removePlayer detaches it
 * again. Size changes and info bar toggles post a resize of the hosted player, which is found by
 * that id, and of the loading spinner.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalvono.dscam.R;
import com.zalvono.dscam.misc.LoginProfiler;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.preferences.MultiViewSharedPreference;
import com.zalvono.dscam.utils.SynoPlayerUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svs.synoplayer.SynoPlayer;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.model.TimelineRecModel;
import com.zalvono.svslib.core.util.BlurEffect;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.ui.utils.SVSUiUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class MultiViewPlayerView extends LinearLayout implements TagName {
    ImageView mStatusImage;
    TextView mErrorMessageText;
    protected View mInfoBar;
    protected FrameLayout mPlayerWrapper;
    protected TextView mName;
    protected FrameLayout mStatusLayout;
    protected ProgressBar mLoadingIcon;
    PlayerDebugInfoView mPlayerDebugInfoView;
    protected ImageView mRecIcon;
    protected ImageView mPlayerMask;

    /**
     * The player currently hosted, set by setPlayer only when it is not already hosted and cleared
     * by removePlayer; isPlayerAdded compares against it by reference.
     */
    private SynoPlayer mSynoPlayer;
    /**
     * Must be set through setPlayerControlPanel before a hosted player reports a status or
     * showHideRecIconByCamModel runs, since both dereference it directly.
     */
    private PlayerControlPanel mPlayerControlPanel;
    /**
     * Only stored and returned here; nothing in this view reads it.
     */
    private TimelineRecModel mNextRecModel;

    /**
     * Every hosted player gets this id, so updatePlayerSize can look the player up in the wrapper
     * with findViewById instead of relying on mSynoPlayer.
     */
    private final static int PLAYER_ID = 10;

    public MultiViewPlayerView(Context context) {
        super(context);
    }

    public MultiViewPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiViewPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initView(MultiViewPlayerView.this);

        // The error text starts hidden; only setPlayerStatusText shows it.
        mErrorMessageText.setVisibility(GONE);
    }

    private void initView(View view) {
        mInfoBar = view.findViewById(R.id.layout_title);
        mRecIcon = view.findViewById(R.id.img_rec);
        mName = view.findViewById(R.id.name);
        mPlayerWrapper = view.findViewById(R.id.player_wrapper);
        mStatusLayout = view.findViewById(R.id.status_layout);
        mLoadingIcon = view.findViewById(R.id.progress_bar);
        mPlayerDebugInfoView = view.findViewById(R.id.player_debug_info_view);
        mStatusImage = view.findViewById(R.id.floating_player_error_message_img);
        mErrorMessageText = view.findViewById(R.id.floating_player_error_message_text);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new cell size means the hosted player and the spinner must be re-fitted.
        updatePlayerSize();
    }

    public void setCamNameByCamModel(com.zalvono.dscam.models.CamModel camModel) {
        if (camModel == null) return;

        mName.setText(camModel.getName());
    }

    public void showHideRecIconByCamModel(CamModel camModel) {
        if (camModel == null) return;

        // The icon shows only while the timeline is in live view and the camera is recording;
        // otherwise it is GONE and takes no space.
        mRecIcon.setVisibility(
                mPlayerControlPanel.getTimelineController().isLiveView() && camModel.isRecording() ? View.VISIBLE : View.GONE);
    }

    /*
     * Draw icon according status.
     * */
    public void setPlayerStatus(SynoPlayerUtils.PlayerStatus status) {
        // setPlayerStatus leaves the error text's visibility alone, so text shown earlier by
        // setPlayerStatusText reappears whenever the overlay is shown again.
        if (SynoPlayerUtils.isPlayerAbnormal(status)) {
            mStatusImage.setImageResource(status.getImgResId());
            mStatusLayout.setVisibility(VISIBLE);
        } else {
            mStatusLayout.setVisibility(GONE);
        }
    }

    public void setPlayerStatusText(String statusText) {
        mStatusImage.setImageResource(R.drawable.icon_disable_camera_wl);
        mErrorMessageText.setText(statusText);
        mErrorMessageText.setVisibility(VISIBLE);
        mStatusLayout.setVisibility(VISIBLE);
    }

    public void setInfoBarVisibility(boolean isVisibility) {
        mInfoBar.setVisibility(isVisibility ? VISIBLE : GONE);
        // Showing or hiding the bar changes the space left for the player, so the player is
        // re-fitted.
        updatePlayerSize();
    }

    public void setPlayerControlPanel(PlayerControlPanel playerControlPanel) {
        mPlayerControlPanel = playerControlPanel;
    }

    public void setPlayer(SynoPlayer player, Function2<SynoPlayer, SynoPlayer.PlayerStatus, Unit> statusListener, boolean shouldClearStatusLayout) {
        if (mPlayerWrapper == null) {
            return;
        }

        // -1 is MATCH_PARENT. A player already laid out at 640x360 keeps that size; a player with
        // no params, or with a zero width or height, fills the wrapper.
        int width = -1, height = -1;
        ViewGroup.LayoutParams lp = player.getLayoutParams();
        if (lp != null && lp.width != 0 && lp.height != 0) {
            width = lp.width;
            height = lp.height;
        }
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(width, height);
        flp.gravity = Gravity.CENTER;
        player.setId(PLAYER_ID);
        player.setLayoutParams(flp);

        if (shouldClearStatusLayout) {
            mStatusLayout.setVisibility(GONE);
        }

        // Cleared first so that repeated setPlayer calls on the same player do not register this
        // view's listener more than once.
        player.clearPlayerStatusListener();
        player.addPlayerStatusListener((synoPlayer, status) -> {
            LogUtility.d(getTagName(), "Player : " + mName.getText() + ", status: " + status);
            switch (status) {
                case PLAY:
                    LoginProfiler.onVideoStart();
                    synoPlayer.adjustSize();
                    mPlayerControlPanel.setPlayPauseImg(true);
                    synoPlayer.clearMask();
                    setLoading(false);
                    break;
                case PAUSE:
                    mPlayerControlPanel.setPlayPauseImg(false);
                    break;
                case EOF:
                    // EOF advances the timeline only when the play time is nonzero, so a clip that
                    // ends before any playback does not jump to the next one.
                    if (synoPlayer.getPlayTimeMs() != 0) {
                        mPlayerControlPanel.getTimelineController().playNextVideoWhenEOF();
                    }
                    break;
            }
            // The caller's listener runs after the built-in handling for every status, including
            // statuses the switch ignores.
            if (statusListener != null) {
                statusListener.invoke(synoPlayer, status);
            } else {
                LogUtility.e(getTagName(), "Player listener is null!!");
            }
            return Unit.INSTANCE;
        });

        // When this view already hosts the player, only its listener and layout params are
        // refreshed and it stays in place.
        if (!isPlayerAdded(player)) {
            // remove player from it's parent if has one
            if (player.getParent() != null) {
                ((ViewGroup) player.getParent()).removeView(player);
            }
            // Index 0 makes the player the first child of the FrameLayout, so it is drawn beneath
            // the overlays.
            mPlayerWrapper.addView(player, 0);
            mSynoPlayer = player;
        }
        mPlayerDebugInfoView.startUpdateVideoInfo(mSynoPlayer);
    }

    public boolean isPlayerAdded(SynoPlayer player) {
        return player != null && mSynoPlayer == player;
    }

    public void removePlayer(SynoPlayer player) {
        if (mPlayerWrapper == null) {
            return;
        }

        // Debug updates stop before the player leaves the wrapper. mSynoPlayer is cleared even if
        // the given player is not the hosted one.
        mPlayerDebugInfoView.stopUpdateVideoInfo();
        mPlayerWrapper.removeView(player);
        mSynoPlayer = null;
        setLoading(false);
    }

    @Nullable
    public SynoPlayer getSynoPlayer() {
        return mSynoPlayer;
    }

    public void updatePlayerSize() {
        // Posting defers the work until after the pending layout pass, so adjustSize and the
        // spinner see the new dimensions.
        mPlayerWrapper.post(() -> {
            SynoPlayer player = mPlayerWrapper.findViewById(PLAYER_ID);
            if (player != null) {
                player.adjustSize();
            }

            updateLoadingIconSize();
        });
    }

    public boolean isShowingLoadingIcon() {
        return mLoadingIcon.getVisibility() == VISIBLE;
    }

    public void setPlayerMask(Bitmap mask) {
        if (mSynoPlayer != null) {
            mSynoPlayer.setMask(mask, BlurEffect.STRONG);
        }
    }

    public void playerMaskWithCurrentScreen() {
        if (mSynoPlayer != null) {
            mSynoPlayer.maskWithCurrentScreen(BlurEffect.STRONG);
        }
    }

    public void setLoading(boolean isLoading) {
        mLoadingIcon.setVisibility(isLoading ? VISIBLE : GONE);
    }

    public void setNextTimelineRec(@Nullable TimelineRecModel nextModel) {
        mNextRecModel = nextModel;
    }

    public @Nullable TimelineRecModel getNextTimelineRec() {
        return mNextRecModel;
    }

    private void updateLoadingIconSize() {
        // Phones with a layout of 6 or more cells get the small spinner. A phone with 4 cells or
        // any tablet gets the large one.
        boolean isTwoColumn = !SVSUiUtils.INSTANCE.isTablet() && 6 <= MultiViewSharedPreference.getInstance().getLayoutNum();
        ViewGroup.LayoutParams params = mLoadingIcon.getLayoutParams();
        params.width = SynoUtils.getDimension(isTwoColumn ? R.dimen.progress_bar_small : R.dimen.progress_bar_large);
        params.height = SynoUtils.getDimension(isTwoColumn ? R.dimen.progress_bar_small : R.dimen.progress_bar_large);
        mLoadingIcon.requestLayout();
    }

    public void checkStatusToShowMask() {
        // The current frame is used as a mask only when no status overlay is covering the player.
        if (mStatusLayout.getVisibility() != VISIBLE && mSynoPlayer != null) {
            mSynoPlayer.maskWithCurrentScreen(BlurEffect.STRONG);
        }
    }
}

/*
 * A layout that holds a timeline view and a shortcut panel, each with its own play/pause, speed,
 * go-to and live buttons, and keeps the two sets in step. After inflation it finds the child
 * views, creates a TimelineController from itself, syncs the speed button, and binds both buttons
 * of each pair to one shared handler. Its height moves between zero and the summed timeline and
 * shortcut heights through show(). updateShowState() picks that height from the multi-view,
 * fullscreen and maximize flags set by setState and enterMultiViewMode. The header methods reach
 * into the floating player given to setPlayer, and those that check for it return early until it
 * is set.
 */
package com.zalvono.dscam.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewKt;

import com.zalvono.dscam.R;
import com.zalvono.dscam.cameraedit.CamEditDefine;
import com.zalvono.dscam.download.DownloadController;
import com.zalvono.dscam.pip.PIPManager;
import com.zalvono.dscam.timeline.TimelineController;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;
import com.zalvono.svslib.core.util.SVSStringUtilsKt;
import com.zalvono.svslib.ui.TimelineView;
import com.zalvono.svslib.ui.component.button.SVSSelectionButton;
import com.zalvono.svslib.ui.component.button.SVSSelectionIconButton;
import com.zalvono.svslib.ui.utils.SVSUiUtils;

import java.util.Vector;

public class PlayerControlPanel extends LinearLayout implements TagName {
    /**
     * Static, so one list is shared by every panel instance, and a listener stays registered until
     * it is removed. Vector keeps insertion order and allows duplicates.
     */
    private static final Vector<Runnable> mShowHideListeners = new Vector<>();

    public interface PlayPauseListener {
        void onStateChanged(boolean play);
    }

    public interface OnPlaySpeedChangeListener {
        void onSpeedChanged(float speed);
    }

    public FrameLayout mTimelineGoto;
    public FrameLayout mTimelineLive;
    FrameLayout mTimelinePlayPause;
    ImageView mTimelinePlayPauseImage;
    FrameLayout mShortcutLive;
    FrameLayout mShortcutPlayPause;
    ImageView mShortcutPlayPauseImage;
    FrameLayout mTimelineSpeed;
    LinearLayout mShortcutSpeed; // Speed in ShortcutPanel is LinearLayout
    FrameLayout mShortcutGoto;

    /**
     * Local play state. A click flips it and reports the new value, and setPlayPauseImg overwrites
     * it, so the next click flips from whatever state is shown.
     */
    private boolean mPlay = false;
    private boolean mMultiViewMode = false;
    private boolean mFullscreen = false;
    /**
     * Starts true, so a fullscreen panel is shown (if the preference allows) until setState passes
     * false.
     */
    private boolean mMaximize = true;
    /**
     * While true, updateShowState leaves the height as it is, and setSpeedButton does not write
     * the global play speed.
     */
    public boolean isRangeDownload = false;

    public ShortcutPanel mShortcutPanel;
    public TimelineView mTimelineView;
    private NewFloatingPlayer mNewFloatingPlayer;
    private PlayPauseListener mPlayPauseListener;
    private OnPlaySpeedChangeListener mPlaySpeedChangeListener;
    private TimelineController mTimelineController;

    public PlayerControlPanel(Context context) {
        super(context);
    }

    public PlayerControlPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerControlPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initView(this);
        // The controller is created after the views are found and before init(), because init()
        // calls it through updateSpeedButton and then binds listeners to the found views.
        mTimelineController = new TimelineController(this);
        init();
    }

    private void initView(View view) {
        mTimelineView = view.findViewById(R.id.timeline);
        mShortcutPanel = view.findViewById(R.id.shortcut_panel);

        // The timeline buttons use ids from the library's resource class, while the shortcut
        // buttons and the two containers use the app's own ids.
        mTimelineGoto = view.findViewById(com.zalvono.svslib.ui.R.id.timeline_goto);
        mTimelineLive = view.findViewById(com.zalvono.svslib.ui.R.id.timeline_live);
        mTimelinePlayPause = view.findViewById(com.zalvono.svslib.ui.R.id.timeline_playpause);
        mTimelinePlayPauseImage = view.findViewById(com.zalvono.svslib.ui.R.id.timeline_playpause_img);

        mShortcutLive = view.findViewById(R.id.shortcut_live);
        mShortcutPlayPause = view.findViewById(R.id.shortcut_playpause);
        mShortcutPlayPauseImage = view.findViewById(R.id.shortcut_playpause_image);

        mTimelineSpeed = view.findViewById(com.zalvono.svslib.ui.R.id.timeline_speed);
        mShortcutSpeed = view.findViewById(R.id.shortcut_speed);
        mShortcutGoto = view.findViewById(R.id.shortcut_goto);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The panel height depends on orientation (portrait or landscape dimensions), so it is
        // recomputed after a configuration change.
        updateShowState();
    }

    public TimelineController getTimelineController() {
        return mTimelineController;
    }

    public void setPlayer(NewFloatingPlayer player) {
        mNewFloatingPlayer = player;
    }

    /** The older form: fullscreen changes, the maximized state stays. */
    public void setFullscreen(boolean isFullscreen) {
        setState(isFullscreen, mMaximize);
    }

    public NewFloatingPlayer getPlayer() {
        return mNewFloatingPlayer;
    }

    /**
     * Adds the timeline height to one of three shortcut heights. Not icon-only uses
     * shortcut_panel_height, icon-only portrait uses the portrait icon-only height, and landscape
     * uses shortcut_panel_icon_only_height. For example, portrait with the icon-only preference
     * off gives timeline_portrait_height + shortcut_panel_height.
     */
    public int getPanelHeight() {
        boolean isPortrait = SynoUtils.isPortrait();
        // Landscape always counts as icon-only, whatever the preference says.
        boolean isShortcutIconOnly = PrefUtils.isShortcutIconOnly() || !isPortrait;
        int timelineHeight = SynoUtils.getDimension(isPortrait ? R.dimen.timeline_portrait_height : R.dimen.timeline_landscape_height);
        int shortcutHeightId;
        if (!isShortcutIconOnly) {
            shortcutHeightId = R.dimen.shortcut_panel_height;
        } else if (isPortrait) {
            shortcutHeightId = R.dimen.shortcut_panel_portrait_icon_only_height;
        } else {
            shortcutHeightId = R.dimen.shortcut_panel_icon_only_height;
        }

        return timelineHeight + SynoUtils.getDimension(shortcutHeightId);
    }

    /**
     * Adding the same Runnable twice makes it run twice on notify, and each remove call drops only
     * one occurrence.
     */
    public static void addShowHideListener(Runnable listener) {
        mShowHideListeners.add(listener);
    }

    public static void removeShowHideListener(Runnable listener) {
        mShowHideListeners.remove(listener);
    }

    /**
     * Runs every registered listener in insertion order on the calling thread.
     */
    public static void notifyShowHideListeners() {
        for (Runnable listener : mShowHideListeners) {
            listener.run();
        }
    }

    /**
     * Compares the laid-out height with the full height. It returns false partway through an
     * animation, and after a change in orientation until layout catches up.
     */
    public boolean isOpened() {
        return getHeight() == getPanelHeight();
    }

    /**
     * In picture-in-picture or during a range download it returns before refreshing the shortcut
     * panel. Otherwise multi-view follows the preference, fullscreen needs both maximize and the
     * preference, and the normal view is always shown. Each case applies the height without
     * animation.
     */
    public void updateShowState() {
        if (PIPManager.isInPIPMode() || isRangeDownload) return;
        if (mMultiViewMode) {
            show(PrefUtils.isPlayerControlPanelEnabled(), false);
        } else if (mFullscreen) {
            show(mMaximize && PrefUtils.isPlayerControlPanelEnabled(), false);
        } else {
            show(true, false);
        }
        mShortcutPanel.refresh();
    }

    public void show(boolean show, boolean isAnimated) {
        setAlpha(1.0f);

        if (isAnimated) {
            // The animation starts from 0 or from the full height, whatever the current height is.
            // So show(true, true) on an open panel first drops it to 0 and then grows it.
            ValueAnimator anim = show ? ValueAnimator.ofInt(0, getPanelHeight()) : ValueAnimator.ofInt(getPanelHeight(), 0);
            anim.setDuration(200);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // The download panel is force-hidden for the animation's first moment. Each
                    // update frame clears the flag and moves the panel to sit above this one.
                    DownloadController.getInstance().setForceHide(true);
                    DownloadController.getInstance().updateDownloadPanelVisibility();
                }
            });
            anim.addUpdateListener(valueAnimator -> {
                // The animated value is written straight into the layout params, and requestLayout
                // is needed for it to take effect. The floating player's timeline manager is asked
                // to adjustSize on every frame.
                getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                requestLayout();
                if (mNewFloatingPlayer != null) mNewFloatingPlayer.getTimelinePlayerManager().adjustSize();
                DownloadController.getInstance().setForceHide(false);
                // getHeight() returns the last laid-out height, which may trail the value just set
                // by one frame.
                DownloadController.getInstance().setBottomMargin(getHeight());
                DownloadController.getInstance().updateDownloadPanelVisibility();
            });
            anim.start();
        } else {
            // The jump without animation leaves the download panel's margin and visibility alone.
            getLayoutParams().height = show ?  getPanelHeight() : 0;
            requestLayout();
            if (mNewFloatingPlayer != null) {
                mNewFloatingPlayer.getTimelinePlayerManager().adjustSize();
            }
        }
    }

    /**
     * Passes image id 0, so setHeaderButton hides the header button.
     */
    public void showHeader(boolean show, int displayTextResId) {
        showHeader(show, displayTextResId, 0, false);
    }

    /**
     * Unlike the other header methods it does not check mNewFloatingPlayer, so setPlayer must have
     * been called first.
     */
    public void updateInstantSearchButtonSelection(boolean isSelected) {
        SVSSelectionButton button = mNewFloatingPlayer.findViewById(R.id.floating_player_list_header_instant_search_button);
        button.setSelected(isSelected);
    }

    public void showInstantSearchHeader(boolean show, CamEditDefine.InstantSearchType instantSearchType) {
        if (mNewFloatingPlayer == null) return;

        View headerView = mNewFloatingPlayer.findViewById(R.id.floating_player_list_header);
        View headerContainer = mNewFloatingPlayer.findViewById(R.id.header_container);
        // The container is set to wrap content on every call, including calls that hide the
        // header.
        ViewGroup.LayoutParams layoutParams = headerContainer.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        headerContainer.setLayoutParams(layoutParams);
        TextView headerText = mNewFloatingPlayer.findViewById(R.id.floating_player_list_header_text);
        SVSSelectionButton headerInstantSearchButton = mNewFloatingPlayer.findViewById(R.id.floating_player_list_header_instant_search_button);
        SVSSelectionIconButton headerButton = mNewFloatingPlayer.findViewById(R.id.floating_player_list_header_button);
        // NONE means the header is not in instant-search mode. In that mode the cancel button
        // shows, and the header button is a calendar icon selected for a custom time. Otherwise
        // the header button is the event-only toggle, selected in action-only play mode.
        boolean isInstantSearchMode = instantSearchType != CamEditDefine.InstantSearchType.NONE;
        boolean isEventOnlyMode = mNewFloatingPlayer.getPlayMode() == TimelineController.PlayMode.PLAY_ACTION_ONLY;
        boolean isCustomTime = mNewFloatingPlayer.getInstantSearchController().isCustomTime();
        if (!show) {
            headerView.setVisibility(View.GONE);
            return;
        }
        headerView.setVisibility(View.VISIBLE);
        headerText.setVisibility(View.GONE);
        setInstantSearchCancelButton(isInstantSearchMode);
        headerInstantSearchButton.setVisibility(View.VISIBLE);
        headerInstantSearchButton.setSelected(isInstantSearchMode);
        headerInstantSearchButton.setIconResource(instantSearchType.getIconResId());
        // The SVSStringUtils is in the SvsLib
        if (isInstantSearchMode) {
            setHeaderButton(headerButton, R.drawable.bt_calendar, isCustomTime);
            headerInstantSearchButton.setIconGravity(3);
            // The label becomes the "target" string followed by a full-width bar character.
            headerInstantSearchButton.setText(SVSStringUtilsKt.str(R.string.target, getContext()) + "｜");
        } else {
            setHeaderButton(headerButton, R.drawable.bt_event_only, isEventOnlyMode);
            headerInstantSearchButton.setIconGravity(1);
            headerInstantSearchButton.setText(R.string.instant_search_title);
        }
    }

    /**
     * With ViewKt.setVisible, false gives GONE rather than INVISIBLE, so the hidden cancel button
     * takes no space.
     */
    private void setInstantSearchCancelButton(Boolean isShown) {
        SVSSelectionIconButton headerCancelButton = mNewFloatingPlayer.findViewById(R.id.floating_player_list_header_cancel);
        ViewKt.setVisible(headerCancelButton, isShown);
    }

    /**
     * Plain header: the text is shown, the instant-search and cancel buttons are hidden, and the
     * header button follows displayImageResId.
     */
    public void showHeader(boolean show, int displayTextResId, int displayImageResId, boolean isButtonSelected) {
        if (mNewFloatingPlayer == null) return;

        View headerView = mNewFloatingPlayer.findViewById(R.id.floating_player_list_header);
        TextView headerText = mNewFloatingPlayer.findViewById(R.id.floating_player_list_header_text);
        SVSSelectionIconButton headerButton = mNewFloatingPlayer.findViewById(R.id.floating_player_list_header_button);
        SVSSelectionButton headerInstantSearchButton = mNewFloatingPlayer.findViewById(R.id.floating_player_list_header_instant_search_button);
        if (!show) {
            headerView.setVisibility(View.GONE);
            return;
        }
        headerView.setVisibility(View.VISIBLE);
        headerInstantSearchButton.setVisibility(View.GONE);
        setInstantSearchCancelButton(false);
        setHeaderText(headerText, displayTextResId);
        setInstantSearchButtons();
        setHeaderButton(headerButton, displayImageResId, isButtonSelected);
    }

    private void setHeaderText(TextView headerText, int displayTextResId) {
        headerText.setVisibility(View.VISIBLE);
        headerText.setText(displayTextResId);
    }

    private void setInstantSearchButtons() {
    }

    /**
     * Any id above 0 shows the button with that icon. An id of 0 or below hides it, which is how
     * showHeader(show, textId) ends up with no button.
     */
    private void setHeaderButton(SVSSelectionIconButton headerButton, int displayImageResId, boolean isButtonSelected) {
        if (displayImageResId > 0) {
            headerButton.setVisibility(View.VISIBLE);
            headerButton.setIconResource(displayImageResId);
            headerButton.setSelected(isButtonSelected);
        } else {
            headerButton.setVisibility(View.GONE);
        }
    }

    /**
     * All three listener setters do nothing when no floating player has been set, and the listener
     * is not kept for later.
     */
    public void setHeaderInstantSearchButtonOnClickListener(OnClickListener onClickListener) {
        if (mNewFloatingPlayer != null) {
            View instantSearchButton = mNewFloatingPlayer.findViewById(R.id.floating_player_list_header_instant_search_button);
            instantSearchButton.setOnClickListener(onClickListener);
        }
    }

    public void setHeaderCancelButtonOnClickListener(OnClickListener onClickListener) {
        if (mNewFloatingPlayer != null) {
            View headerCancelButton = mNewFloatingPlayer.findViewById(R.id.floating_player_list_header_cancel);
            headerCancelButton.setOnClickListener(onClickListener);
        }
    }

    public void setHeaderButtonOnClickListener(OnClickListener onClickListener) {
        if (mNewFloatingPlayer != null) {
            View headerButton = mNewFloatingPlayer.findViewById(R.id.floating_player_list_header_button);
            headerButton.setOnClickListener(onClickListener);
        }
    }

    /**
     * The shown code has no method that clears mMultiViewMode. The speed buttons are hidden unless
     * the package version reports isSlaveRecLogSyncRemoved.
     */
    public void enterMultiViewMode() {
        mMultiViewMode = true;
        mTimelineController.setMultiView(true);
        mShortcutPanel.enterMultiViewMode();

        if (!SVSPkgVersionUtils.INSTANCE.isSlaveRecLogSyncRemoved()) {
            mTimelineSpeed.setVisibility(View.GONE);
            mShortcutSpeed.setVisibility(View.GONE);
        }
    }

    /**
     * True in multi-view, in fullscreen, or in landscape.
     */
    public boolean isAtBottom() {
        return mMultiViewMode || mFullscreen || !SynoUtils.isPortrait();
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        mPlayPauseListener = listener;
    }

    public void setPlaySpeedChangeListener(OnPlaySpeedChangeListener listener) {
        mPlaySpeedChangeListener = listener;
    }

    /**
     * Both flags are stored before updateShowState reads them, and the controller and shortcut
     * panel learn the fullscreen flag before the height is recomputed.
     */
    public void setState(boolean isFullscreen, boolean isMaximize) {
        mFullscreen = isFullscreen;
        mMaximize = isMaximize;
        mTimelineController.setFullscreen(isFullscreen);
        mShortcutPanel.setFullscreen(isFullscreen);
        updateShowState();
    }

    /**
     * Shows the pause icon while playing and the play icon while paused, in both panels.
     */
    public void setPlayPauseImg(boolean isPlay) {
        mPlay = isPlay;
        mTimelinePlayPauseImage.setImageResource(isPlay ? R.drawable.bt_timeline_pause : R.drawable.bt_timeline_play);
        mShortcutPlayPauseImage.setImageResource(isPlay ? R.drawable.shortcut_pause : R.drawable.shortcut_play);
    }

    public void setPlayPauseEnabled(boolean enable) {
        SVSUiUtils.INSTANCE.setViewEnabled(mTimelinePlayPause, enable);
        SVSUiUtils.INSTANCE.setViewEnabled(mShortcutPlayPause, enable);
    }

    public void setSpeedButtonToggle(boolean toggle) {
        // The controller may return a different toggle value, and the shortcut panel gets that
        // returned value so both panels agree.
        toggle = mTimelineController.setSpeedButtonToggle(toggle);
        mShortcutPanel.setSpeedButtonToggle(toggle);
    }

    public void setSpeedButton(float speed) {
        if (!isRangeDownload && (mNewFloatingPlayer == null || !mNewFloatingPlayer.isOpenFromMultiView())) {
            // Update global value only when it's not in MultiViewMode.
            TimelineController.Companion.setGlobalPlaySpeed(speed);
        }
        // The controller returns the speed it applied, and that value, not the argument, drives
        // the shortcut panel and the toggle. For example, 2f turns the toggle on and 1f turns it
        // off.
        speed = mTimelineController.setSpeedButton(speed);
        mShortcutPanel.setSpeedButton(speed);
        setSpeedButtonToggle(speed != 1f);
    }

    public void updateSpeedButton() {
        // Reads the controller's current speed and pushes it back through setSpeedButton, which
        // can also write the global speed.
        setSpeedButton(mTimelineController.getCurrentPlayerSpeed());
    }

    public void setLiveView(boolean isLive) {
        // Acts only on a real change. Entering live asks for the speed toggle off, and leaving
        // live asks for it on and stops two-way audio.
        if (mTimelineController.isLiveView() != isLive) {
            mTimelineController.setLiveView(isLive);
            mShortcutPanel.setLiveView(isLive);
            setSpeedButtonToggle(!isLive);
            if (mNewFloatingPlayer != null && !isLive) {
                mNewFloatingPlayer.stopTwoWayAudio();
            }
        }
    }

    public boolean isReverse() {
        return mShortcutPanel.isReverse();
    }

    private void init() {
        updateSpeedButton();
        bindButtonOnclick();
    }

    private void bindButtonOnclick() {
        // Each timeline button and its shortcut twin share one handler, so both panels behave the
        // same.
        mTimelinePlayPause.setOnClickListener(v -> performPlayPauseOnclick());
        mShortcutPlayPause.setOnClickListener(v -> performPlayPauseOnclick());

        mTimelineSpeed.setOnClickListener(v -> performSpeedOnclick());
        mShortcutSpeed.setOnClickListener(v -> performSpeedOnclick());

        mTimelineGoto.setOnClickListener(v -> performGotoOnclick());
        mShortcutGoto.setOnClickListener(v -> performGotoOnclick());

        mTimelineLive.setOnClickListener(v -> performLiveOnclick());
        mShortcutLive.setOnClickListener(v -> performLiveOnclick());
    }

    private void performPlayPauseOnclick() {
        LogUtility.i(getTagName(), "PlayPause clicked");
        // Only the flag changes here; the icons change only when setPlayPauseImg is called.
        mPlay = ! mPlay;
        if (mPlayPauseListener != null) {
            mPlayPauseListener.onStateChanged(mPlay);
        }
    }

    private void performSpeedOnclick() {
        LogUtility.i(getTagName(), "Speed clicked");
        // Passes the listener through as stored, which is null if setPlaySpeedChangeListener was
        // never called.
        mTimelineController.openSpeedWindow(mPlaySpeedChangeListener);
    }

    private void performGotoOnclick() {
        LogUtility.i(getTagName(), "Goto clicked");
        mTimelineController.openGotoDatePicker();
        if (mNewFloatingPlayer != null) mNewFloatingPlayer.hideInstantSearchAreaGrid();
    }

    private void performLiveOnclick() {
        LogUtility.i(getTagName(), "Live clicked");
        // Live view is started only when it is not already live, but the instant-search grid is
        // hidden in both cases.
        if (!mTimelineController.isLiveView()) {
            mTimelineController.playLiveView();
        }
        if (mNewFloatingPlayer != null) mNewFloatingPlayer.hideInstantSearchAreaGrid();
    }
}

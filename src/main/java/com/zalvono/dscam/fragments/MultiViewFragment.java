/*
 * Shows the selected cameras as a paged grid of live or recorded players, driven by one shared
 * timeline and a shortcut panel. The ordered camera-id list is split into pages of mPlayerPerPage
 * slots, and a camera's position is always page * mPlayerPerPage + slot. The ViewPager adapter
 * reports page events through OnPageReadyListener, which makes a page current and binds
 * TimelinePlayerManager's players to its slots. The manager's play callback then calls play() with
 * per-camera configs. A slot's player can be handed to a floating player and taken back when that
 * closes. A repeating check warns once when displayed live frame rates fall too low.
 */
package com.zalvono.dscam.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.activities.MultiViewSelectListActivity;
import com.zalvono.dscam.adapters.MultiViewFragmentAdapter;
import com.zalvono.dscam.camera.CameraController;
import com.zalvono.dscam.download.DownloadController;
import com.zalvono.dscam.download.MultiRecordingDownloadBundle;
import com.zalvono.dscam.download.RecordingDownloadManager;
import com.zalvono.dscam.models.AutoLoginManager;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.models.MultiViewListManager;
import com.zalvono.dscam.pip.PIPManager;
import com.zalvono.dscam.preferences.MultiViewSharedPreference;
import com.zalvono.dscam.synoplayer.SVSLiveViewConfig;
import com.zalvono.dscam.synoplayer.SVSPlayerBaseConfig;
import com.zalvono.dscam.synoplayer.SVSRecConfig;
import com.zalvono.dscam.timeline.TimelineDataManager;
import com.zalvono.dscam.timeline.TimelinePlayerManager;
import com.zalvono.dscam.ui.LoadingProgressView;
import com.zalvono.dscam.utils.FirebaseManager;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.dscam.utils.RecEncryptManager;
import com.zalvono.dscam.utils.SynoPlayerUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.NewFloatingPlayer;
import com.zalvono.dscam.views.PlayerControlPanel;
import com.zalvono.dscam.views.ShortcutPanel;
import com.zalvono.dscam.widgets.MultiViewMenuWindow;
import com.zalvono.svs.synoplayer.SynoPlayer;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.model.TimelineRecModel;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;
import com.zalvono.svslib.core.util.SVSStringUtilsKt;
import com.zalvono.svslib.core.util.SVSUtils;
import com.zalvono.svslib.ui.TimelineView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * Receives camera-data-ready callbacks through CameraController.CamDataListener; onResume
 * registers it and onPause unregisters it.
 */
public class MultiViewFragment extends BaseFragment implements CameraController.CamDataListener, TagName {
    /**
     * Used as the 10 s step for the forward and backward shortcuts. Doubled to 20 s, it is also
     * the distance from now within which forward jumps to live view.
     */
    private static final long FAST_SEEK_TIME_MS = 10 * 1000;
    /**
     * Sentinel for "no slot", used by the floating-player index, the seek index and targetPage.
     */
    private static final int UNKNOWN_INDEX = -1;
    private static final int REQUEST_CODE_MULTI_VIEW_SELECT_LIST = 1001;
    /**
     * The default of 6 is replaced in onCreate by the saved layout number. setPlayerPerPage only
     * accepts 2, 3, 4 or 6.
     */
    private int mPlayerPerPage = 6;
    /**
     * Updated only inside the delayed runnable in onPageVisible, so it can briefly lag behind the
     * ViewPager while pages are swiped.
     */
    private int mCurrPage = 0;
    /**
     * Computed by calculateCameraPage as a ceiling division that never drops below 1.
     */
    private int mCameraPageCount;
    private int mCameraCount;
    /**
     * Ordered camera ids from MultiViewListManager. mCameraCount is always set from its size in
     * reloadCameraList.
     */
    private ArrayList<Integer> mCameraIdList;
    /**
     * Slot whose player was handed to the floating player. play() and setFragmentPlayer skip this
     * slot so they do not rebind a player that is shown elsewhere.
     */
    private int mLaunchedFloatingPlayerIndex = UNKNOWN_INDEX;
    /**
     * When set, play() handles only this slot and leaves the others running. The floating-player
     * close listener sets it, and play() resets it once it finishes.
     */
    private int mNeedSeekPlayerIndex = UNKNOWN_INDEX;
    private MultiViewFragmentAdapter mMultiViewFragmentAdapter;
    /**
     * Null until the first delayed onPageVisible runs, so several methods check it before use.
     */
    private MultiViewPageFragment mCurrPageFragment;
    private boolean mIsShowInfoBar = true;
    private boolean mIsFixAspectRatio = true;
    private OnPageReadyListener mListener;

    private TimelinePlayerManager timelinePlayerManager = null;
    private CameraDataManager mCameraDataManager;
    private MenuItem mMenuItemTimeline = null;
    private MenuItem mMenuManualPiPMode = null;
    /**
     * Two main-thread handlers are used so that clearing one, as onPageVisible and stopCheckFps do
     * with removeCallbacksAndMessages(null), does not cancel the other's work.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    private final Handler mCheckFpsHandler = new Handler(Looper.getMainLooper());
    /**
     * The fps check flags low performance when the summed displayed fps divided by the summed
     * camera live fps falls below this ratio.
     */
    private static final float LOW_FPS_RATIO = 0.7f;
    private static final long CHECK_FPS_INTERVAL_MS = 10 * 1000;
    private MultiViewMenuWindow.MenuClickListener mMenuListener;
    private AutoLoginManager.FetchDataListener mAutoLoginDataListener;
    private Runnable mShowHideListener;
    private Snackbar mLowFpsSnackBar;
    /**
     * Set when onResume completes and cleared in onPause after the stay time is reported. It stays
     * null if onResume returned early.
     */
    private Date openTime;
    /**
     * Page to move to after the floating player closes. Callers outside this class set it, and the
     * close listener resets it to UNKNOWN_INDEX.
     */
    public int targetPage = UNKNOWN_INDEX;

    // views
    LinearLayout mContainer;
    ViewPager mViewPager;
    TimelineView mTimelineView;
    ShortcutPanel mShortcutPanel;
    PlayerControlPanel mPlayerControlPanel;
    LoadingProgressView mLoadingProgrssView;

    /**
     * Cached so that every floating player gets the same listener instance.
     */
    private Function3<SynoPlayer, Boolean, Boolean, Unit> mFloatingPlayerListener;

    public MultiViewFragment() {
        // Passes the title string and navigation item id to BaseFragment.
        super(R.string.str_multi_view, R.id.nav_multiview);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the fields and the timeline manager
        // survive while the views are rebuilt.
        setRetainInstance(true);
        // Runs before mCameraDataManager is assigned. This works because the path it may take,
        // through reloadCameraList, only reads MultiViewListManager.
        initPageData();
        mCameraDataManager = CameraDataManager.getInstance();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mCurrPageFragment != null) {
            mCurrPageFragment.updatePlayerMaskVisibility();
        }

        // Until auto-login data is ready, this shows the loading view and waits. The registered
        // listener calls onResume again when the data arrives, so none of the registrations below
        // happen twice.
        if (!AutoLoginManager.INSTANCE.isDataReady()) {
            mLoadingProgrssView.setVisibility(View.VISIBLE);
            AutoLoginManager.INSTANCE.addFetchDataListener(getAutoLoginDataListener());
            return;
        }

        // no cam in cache
        if (mCameraIdList.isEmpty()) {
            MultiViewListManager.getInstance().initList();
            refresh();
        }

        mLoadingProgrssView.setVisibility(View.GONE);
        // Registered here and removed in onPause. Both calls use the same cached Runnable, so the
        // removal matches the addition.
        PlayerControlPanel.addShowHideListener(getShowHideListener());
        mPlayerControlPanel.updateShowState();
        // Lifts the download UI above the control panel by the panel's current height. onPause
        // clears this margin.
        DownloadController.getInstance().setBottomMargin(mPlayerControlPanel.getHeight());
        timelinePlayerManager.pollingLiveData();
        CameraController.getInstance().addCamDataListener(this);
        // Keeps the screen on only while this fragment is resumed; onPause clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        startCheckFps();
        openTime = new Date();
        updatePiPIcon();
    }

    @Override
    public void onPause() {
        // Undoes, in onPause, each registration and flag set in onResume.
        DownloadController.getInstance().clearBottomMargin();
        PlayerControlPanel.removeShowHideListener(getShowHideListener());
        timelinePlayerManager.stopQuery();
        timelinePlayerManager.removeTimer();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        CameraController.getInstance().removeCamDataListener(this);
        AutoLoginManager.INSTANCE.removeFetchDataListener(getAutoLoginDataListener());
        stopCheckFps();
        // openTime is null when onResume returned early for auto-login, so no stay time is sent in
        // that case.
        if (openTime != null) {
            FirebaseManager.INSTANCE.sendMultiViewStayTime(getMultiViewStayTimeString());
            openTime = null;
        }
        super.onPause();
    }

    /**
     * Rounds the time since onResume into report buckets. Minutes are floored by integer division.
     * Up to 10 min gives "10", 11–30 gives "30", 31–60 gives "60", and over 1440 gives "1440+".
     * Between those, the value is rounded up to whole hours: 61 min gives (60/60+1)*60 = "120",
     * and 125 min gives (124/60+1)*60 = "180".
     */
    private String getMultiViewStayTimeString() {
        long minutes = (System.currentTimeMillis() - openTime.getTime()) / (1000 * 60);
        if (minutes > 1440) {
            return "1440+";
        } else if (minutes > 60) {
            return Long.toString(((minutes - 1) / 60 + 1) * 60);
        } else if (minutes > 30) {
            return "60";
        } else if (minutes > 10) {
            return "30";
        }
        return "10";
    }

    @Override
    public void onStop() {
        // Players are released and the timeline state is reset before super.onStop.
        releasePlayers();
        timelinePlayerManager.reset();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Drops pending main-thread work, including a delayed page binding from onPageVisible and
        // any posted startPlay.
        super.onDestroy();
        hideLowFpsSnackbar();
        timelinePlayerManager.quitPlayers();
        mUIHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Starts playback on the current page when a page is bound; with no current page it does
     * nothing.
     */
    public void playCurrentPageFirstAvailablePlayer(boolean forcePlay) {
        if (mCurrPageFragment != null) {
            mCurrPageFragment.playFirstAvailablePlayerInPage(forcePlay);
        }
    }

    /**
     * Created lazily and cached so that the removeFetchDataListener call in onPause receives the
     * same object that onResume added. When called, it rebuilds the list, recreates the pages and
     * reruns onResume, which then passes the data-ready check.
     */
    private AutoLoginManager.FetchDataListener getAutoLoginDataListener() {
        if (mAutoLoginDataListener == null) {
            mAutoLoginDataListener = () -> {
                MultiViewListManager.getInstance().initList();
                refresh();
                onResume();
            };
        }
        return mAutoLoginDataListener;
    }

    /**
     * Loads the layout, info-bar and aspect-ratio settings. A saved layout number of 0 is treated
     * as unset: the camera list is loaded and a layout is picked from its size and saved. For
     * example, 5 cameras give 6.
     */
    private void initPageData() {
        final MultiViewSharedPreference multiViewSharedPreference = MultiViewSharedPreference.getInstance();
        mPlayerPerPage = multiViewSharedPreference.getLayoutNum();
        mIsShowInfoBar = multiViewSharedPreference.getIsShowInfoBar();
        mIsFixAspectRatio = multiViewSharedPreference.getIsFixAspectRatio();

        if (mPlayerPerPage == 0) {
            reloadCameraList();
            mPlayerPerPage = getAutoLayoutNumByCameraCnt(mCameraCount);
            multiViewSharedPreference.setLayoutNum(mPlayerPerPage);
        }
    }

    /**
     * Must run after timelinePlayerManager is created in onCreateView. Live configs are played at
     * once. Recording configs are played only through RecEncryptManager.verifyEncryption's first
     * callback, and its second callback plays nothing. Without a context, recordings are not
     * played.
     */
    private void initTimeline() {
        mPlayerControlPanel.enterMultiViewMode();
        mPlayerControlPanel.setPlayPauseListener(timelinePlayerManager::pauseResume);
        timelinePlayerManager.setOnPlayListener((list, isLiveView) -> {
            if (isLiveView) {
                play(list, true);
            } else {
                Context context = getContext();
                if (context != null) {
                    RecEncryptManager.verifyEncryption(context, () -> {
                        play(list, false);
                        return Unit.INSTANCE;
                    }, () -> Unit.INSTANCE);
                }
            }
            return Unit.INSTANCE;
        });
        mPlayerControlPanel.setPlaySpeedChangeListener(this::setPlayerSpeed);
        // Every timeline time change reaches checkPlayNextRec, which starts recordings that become
        // due in idle slots.
        timelinePlayerManager.setPlayTimeChangeListener(this::checkPlayNextRec);
        // The control panel starts in live-view mode.
        mPlayerControlPanel.setLiveView(true);
    }

    private void initShortcutPanel() {

        mShortcutPanel.setOnReverseChangedListener(reverse -> {
            // Reverse playback is forwarded to the manager only when WebSocket streaming is
            // allowed. Otherwise, turning reverse on only shows a dialog, and turning it off does
            // nothing.
            if (SVSPkgVersionUtils.INSTANCE.isAllowWebSocketStreaming()) {
                timelinePlayerManager.toggleReverse(reverse);
            } else if (reverse) {
                new AlertDialog.Builder(getContext())
                        .setMessage(R.string.str_disable_after_websocket_fallback)
                        .setPositiveButton(R.string.str_ok, null)
                        .show();
            }
            return Unit.INSTANCE;
        });

        // Maps each shortcut button to its action. FIX_ASPECT_RATIO flips the stored flag; other
        // buttons fall through without effect.
        mShortcutPanel.setShortcutOnClickListener((button, pressed) -> {
            LogUtility.i(getTagName(), "Shortcut panel clicked on button: " + (button == null ? null : button.name()));
            switch (button) {
                case TIMELINE_SCALE_IN:
                    performTimelineScale(true);
                    break;
                case TIMELINE_SCALE_OUT:
                    performTimelineScale(false);
                    break;
                case NEXT_ACTION:
                    performActionOnClick(false);
                    break;
                case PREV_ACTION:
                    performActionOnClick(true);
                    break;
                case BACKWARD:
                    performFastSeekOnClick(false);
                    break;
                case FORWARD:
                    performFastSeekOnClick(true);
                    break;
                case FIX_ASPECT_RATIO:
                    performFixAspectRatioOnClick(!mIsFixAspectRatio);
            }
        });

        // Long presses affect only the two timeline scale buttons. The pressed flag tells the
        // manager whether the long-press scaling starts or stops.
        mShortcutPanel.setShortcutLongPressListener((button, pressed) -> {
            LogUtility.i(getTagName(), "Shortcut panel long pressed on button: " + (button == null ? null : button.name()));
            switch (button) {
                case TIMELINE_SCALE_IN:
                    performTimelineLongPressScale(true, pressed);
                    break;
                case TIMELINE_SCALE_OUT:
                    performTimelineLongPressScale(false, pressed);
                    break;
            }
        });

    }

    private void performActionOnClick(boolean reverse) {
        // PREV_ACTION passes reverse = true and NEXT_ACTION passes false. The other arguments are
        // fixed at 0 and false.
        timelinePlayerManager.playNextActionManually(0, reverse, false);
    }

    /**
     * Forward does nothing in live view. In playback, if the focus time is within 20 s of now, it
     * switches to live instead of seeking; for example, 15 s behind goes live and 25 s behind
     * seeks +10 s. Backward always seeks −10 s.
     */
    private void performFastSeekOnClick(boolean forward) {
        if (forward) {
            if (!timelinePlayerManager.isLiveView()) {
                if (System.currentTimeMillis() - timelinePlayerManager.getFocusDate().getTime() <= FAST_SEEK_TIME_MS * 2) {
                    timelinePlayerManager.playLiveView();
                } else {
                    timelinePlayerManager.doGotoAction(FAST_SEEK_TIME_MS, true, false);
                }
            }
        } else {
            timelinePlayerManager.doGotoAction(-FAST_SEEK_TIME_MS, true, false);
        }
    }

    /**
     * The flag is stored so that later players, such as one returned from the floating player, get
     * the same setting.
     */
    private void performFixAspectRatioOnClick(boolean fix) {
        mIsFixAspectRatio = fix;
        timelinePlayerManager.setPlayerFixedAspectRatio(mIsFixAspectRatio);
    }

    private void performTimelineScale(boolean scaleIn) {
        timelinePlayerManager.autoScaleTimeline(scaleIn);
    }

    private void performTimelineLongPressScale(boolean scaleIn, boolean start) {
        timelinePlayerManager.longPressScale(scaleIn, start);
    }

    /**
     * A live config never counts as the same event. A recording counts only when the manager
     * reports the same media URL for the player.
     */
    private boolean isSameEventAsCurrent(SynoPlayer player, SVSPlayerBaseConfig config) {
        return !config.isLiveView() && timelinePlayerManager.isSameMediaUrl(config, player);
    }

    /**
     * Runs before each batch of playback. It drops the running timer and updates the camera
     * models. Play/pause is disabled until a PLAY status or a same-event path enables it again,
     * once no slot is loading.
     */
    private void prePlayAction() {
        if (timelinePlayerManager != null) {
            timelinePlayerManager.removeTimer();
            timelinePlayerManager.updateCamModel();
        }

        if (mPlayerControlPanel != null) {
            mPlayerControlPanel.setPlayPauseImg(true);
            mPlayerControlPanel.setPlayPauseEnabled(false);
        }
    }

    /**
     * Applies the manager's configs to each slot of the current page. The camera serial is
     * mCurrPage * mPlayerPerPage + slot, and the loop stops at the camera count. For example, page
     * 1 with 4 per page and 6 cameras handles serials 4 and 5, then breaks at slot 2.
     */
    private void play(List<? extends SVSPlayerBaseConfig> configList, boolean isLive) {
        if (timelinePlayerManager == null || mCurrPageFragment == null) {
            return;
        }
        prePlayAction();

        for (int i = 0; i < mPlayerPerPage; i++) {
            int cameraIdSerial = mCurrPage * mPlayerPerPage + i;
            if (cameraIdSerial >= mCameraCount) {
                break;
            }
            // After a floating player closes, only its slot is reprocessed, so the other slots
            // keep playing undisturbed.
            if (mNeedSeekPlayerIndex == UNKNOWN_INDEX || mNeedSeekPlayerIndex == i) {
                int camId = mCameraIdList.get(cameraIdSerial);
                CamModel camModel = mCameraDataManager.getCameraById(camId);
                timelinePlayerManager.setPlayerData(i, camModel);

                // A slot whose camera model is missing still gets setPlayerData with null but is
                // otherwise left alone.
                if (camModel != null) {
                    // cam blocked for dynamic mask on live view
                    if (isLive && SynoPlayerUtils.isBlockedForDynamicMasking(camModel)) {
                        mCurrPageFragment.setPlayerStatusText(i, getString(R.string.dynamic_privacy_mask_view_restricted_hint));
                    } else {
                        // match previous status, keep playing (live -> live, same rec)
                        boolean playerAlreadyChecked = false;
                        // Looks for the config belonging to this slot's camera. The slot is marked
                        // as handled even when its player is null or is in the floating player, so
                        // it is not cleared below.
                        if (configList != null) {
                            for (SVSPlayerBaseConfig config : configList) {
                                if (camId == config.getCamId()) {
                                    final SynoPlayer player = timelinePlayerManager.getPlayer(i);
                                    if (player != null && mLaunchedFloatingPlayerIndex != i) {
                                        playerAlreadyChecked = true;
                                        // With WebSocket streaming and a player that is playing,
                                        // the player is reused and only its stream parameters are
                                        // updated. For a different event, the current frame stays
                                        // as a mask with a loading indicator until new frames
                                        // arrive.
                                        if (SVSPkgVersionUtils.INSTANCE.isAllowWebSocketStreaming() && player.isPlaying()) {
                                            if (!isSameEventAsCurrent(player, config)) {
                                                mCurrPageFragment.playerMaskWithCurrentScreen(i);
                                                mCurrPageFragment.setLoading(i, true);
                                            } else {
                                                mPlayerControlPanel.setPlayPauseEnabled(!mCurrPageFragment.isAnyViewLoading());
                                            }
                                            mCurrPageFragment.setPlayer(i, player, getPlayerListener(), true);
                                            player.updateWebSocketParam(config);
                                        } else {
                                            // Without WebSocket reuse, a running player on the
                                            // same recording only seeks. Anything else starts
                                            // playback again through startPlay.
                                            if (player.isRunning() && isSameEventAsCurrent(player, config)) {
                                                timelinePlayerManager.seekTime(config.getSeekTimeMs(), i);
                                                timelinePlayerManager.rebindTimerListener();
                                                mPlayerControlPanel.setPlayPauseEnabled(!mCurrPageFragment.isAnyViewLoading());
                                            } else {
                                                startPlay(i, player, camModel, config);
                                            }
                                        }
                                        // This slot now has content, so any pending next recording
                                        // is dropped.
                                        mCurrPageFragment.setNextTimelineRec(i, null);
                                    } else {
                                        playerAlreadyChecked = true;
                                    }
                                    break;
                                }
                            }
                        }
                        if (!playerAlreadyChecked) {
                            // When no config matched in recording mode, this finds the camera's
                            // next recording from the first config's start plus its seek offset,
                            // so that checkPlayNextRec can start it when the timeline reaches it.
                            if (!isLive && configList != null && !configList.isEmpty() && camModel != null) {
                                boolean reverse = mShortcutPanel != null && mShortcutPanel.isReverse();
                                List<TimelineRecModel> recList = TimelineDataManager.getInstance().findNextRec(
                                        Collections.singletonList(camModel), reverse, new Date(configList.get(0).getStartTime().getTime() + configList.get(0).getSeekTimeMs()),
                                        new Date());
                                mCurrPageFragment.setNextTimelineRec(i, recList.isEmpty() ? null : recList.get(0));
                            }
                            // In recording mode, a slot with no matching config always shows
                            // NO_RECORDING. In live view, the status comes from the camera.
                            SynoPlayerUtils.PlayerStatus playerStatus = isLive ? SynoPlayerUtils.getPlayerStatus(camModel) : SynoPlayerUtils.PlayerStatus.NO_RECORDING;
                            // stop player on abnormal
                            if (SynoPlayerUtils.isPlayerAbnormal(playerStatus)) {
                                SynoPlayer player = timelinePlayerManager.getPlayer(i);
                                if (player != null && player.getHasMedia()) {
                                    player.clear();
                                }
                            }
                            mCurrPageFragment.setPlayerStatus(i, playerStatus);
                            removePageFragmentPlayer(mCurrPageFragment, mCurrPage, i);
                        }
                        mCurrPageFragment.updateRecIcon(i, camModel);
                    }
                }
            }
        }
        // Reset so that the next play() handles every slot again.
        mNeedSeekPlayerIndex = UNKNOWN_INDEX;
    }

    /**
     * Runs on the UI handler after the current loop. Clearing mUIHandler, as in onPageVisible and
     * onDestroy, drops a start that is still pending.
     */
    private void startPlay(int position, SynoPlayer player, CamModel camModel, SVSPlayerBaseConfig config) {
        mUIHandler.post(() -> {
            mCurrPageFragment.setPlayer(position, player, getPlayerListener(), true);
            mCurrPageFragment.setPlayerMask(position, camModel.getSnapshot());
            mCurrPageFragment.setLoading(position, true);
            playByConfig(position, config);
        });
    }

    private void playByCamModel(int playerIndex, CamModel camModel) {
        // Builds a live-view config from the camera model.
        playByConfig(playerIndex, new SVSLiveViewConfig(camModel));
    }

    /**
     * The snapshot mask is set only when the config carries one. The slot shows loading until the
     * player listener reports a status.
     */
    private void playByConfig(int playerIndex, SVSPlayerBaseConfig config) {
        if (config != null && config.getSnapshot() != null) {
            mCurrPageFragment.setPlayerMask(playerIndex, config.getSnapshot());
        }
        mCurrPageFragment.setLoading(playerIndex, true);
        timelinePlayerManager.playByConfig(playerIndex, config);
    }

    /**
     * Returns a new lambda on each call. Statuses that arrive after the fragment is detached are
     * ignored. On PLAY, it re-enables play/pause once no slot is loading, starts the timer if
     * needed, applies the current speed and syncs the reverse button. If a floating player is
     * open, any other player that starts is paused with pauseResume and hidden.
     */
    private Function2<SynoPlayer, SynoPlayer.PlayerStatus, Unit> getPlayerListener() {
        return (player, playerStatus) -> {
            if (!isAdded()) {
                return Unit.INSTANCE;
            }

            LogUtility.d(getTagName(), "SynoPlayer Status: " + playerStatus);

            switch (playerStatus) {
                case PLAY:
                    mPlayerControlPanel.setPlayPauseEnabled(!mCurrPageFragment.isAnyViewLoading());
                    timelinePlayerManager.setTimerIfNeeded(player);
                    // apply current play speed each time played
                    player.setRate(getPlaySpeed());
                    mPlayerControlPanel.updateSpeedButton();
                    mShortcutPanel.setReverse(player.isReverse());

                    if (FloatingPlayerManager.isPlayerOpened() && player != FloatingPlayerManager.INSTANCE.getSynoPlayer()) {
                        player.pauseResume();
                        player.setVisibility(View.GONE);
                    }
                    break;
                case PAUSE:
                    timelinePlayerManager.removeTimer();
                    break;
                default:
                    break;
            }
            return Unit.INSTANCE;
        };
    }

    /**
     * Starts queued recordings in idle slots as the timeline moves. It is skipped in live view or
     * while a floating player is out. When a slot's next recording is due, playback starts at the
     * offset into it: a start of 12:00:00 with a current time of 12:00:45 gives diff = 45000 ms.
     * If that recording already ended, the next one from the current time is queued instead.
     */
    private Unit checkPlayNextRec(Date currentTime) {
        if (mLaunchedFloatingPlayerIndex != UNKNOWN_INDEX || timelinePlayerManager.isLiveView()) {
            return Unit.INSTANCE;
        }
        for (int i = 0; i < mPlayerPerPage; i++) {
            int cameraIdSerial = mCurrPage * mPlayerPerPage + i;
            if (cameraIdSerial >= mCameraCount) {
                break;
            }
            final SynoPlayer player = timelinePlayerManager.getPlayer(i);
            CamModel camModel = mCameraDataManager.getCameraById(mCameraIdList.get(cameraIdSerial));
            TimelineRecModel timelineRecModel = mCurrPageFragment.getNextTimelineRec(i);
            // Slots with no player, a running player, no camera or nothing queued are skipped.
            if (player == null || player.isRunning() || camModel == null || timelineRecModel == null) {
                continue;
            }

            if (timelineRecModel.isTarget(mShortcutPanel.isReverse(), currentTime)) {
                mCurrPageFragment.setNextTimelineRec(i, null);
                long diff = currentTime.getTime() - timelineRecModel.getStartDate().getTime();
                startPlay(i, player, camModel, new SVSRecConfig(timelineRecModel, diff));
            } else if (timelineRecModel.getStopDate().before(currentTime)) {
                List<TimelineRecModel> recList = TimelineDataManager.getInstance().findNextRec(
                        Collections.singletonList(camModel), mShortcutPanel.isReverse(), new Date(currentTime.getTime()),
                        new Date());
                mCurrPageFragment.setNextTimelineRec(i, recList.isEmpty() ? null : recList.get(0));
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_multiview, container, false);
        initView(view);

        // The manager is built after the views because it needs the panel's timeline controller. A
        // new manager is created each time the view is rebuilt, while the retained fragment keeps
        // its other fields.
        timelinePlayerManager = new TimelinePlayerManager(mPlayerControlPanel.getTimelineController(), mPlayerPerPage);
        initTimeline();
        initShortcutPanel();

        return view;
    }

    private void initView(View view) {
        mContainer = view.findViewById(R.id.container);
        mViewPager = view.findViewById(R.id.pager);
        mTimelineView = view.findViewById(R.id.timeline);
        mShortcutPanel = view.findViewById(R.id.shortcut_panel);
        mPlayerControlPanel = view.findViewById(R.id.player_control_panel);
        mLoadingProgrssView = view.findViewById(R.id.multiview_loading_view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the selection and the pager adapter once the view hierarchy exists.
        MultiViewListManager.getInstance().initList();
        refresh();
    }

    @Override
    public void onDestroyView() {
        // Stops the manager's background threads together with the view. The next onCreateView
        // creates a new manager.
        timelinePlayerManager.stopBGThreads();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_multiview, menu);
        mMenuManualPiPMode = menu.findItem(R.id.enter_pip_mode);
        updatePiPIcon();

        mMenuItemTimeline = menu.findItem(R.id.timeline);
        updateTimelineIcon();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.enter_pip_mode) {
            // The PiP item is consumed even when PiP is unavailable; in that case nothing happens.
            if (PIPManager.isPIPModeAvailable()) {
                ((MainActivity) getActivity()).enterPIPMode(true);
            }
            return true;
        } else if (id == R.id.timeline) {
            // Flips the saved panel preference and shows or hides the panel to match it.
            final boolean isEnabled = !PrefUtils.isPlayerControlPanelEnabled();
            PrefUtils.setPlayerControlPanelEnabled(isEnabled);
            mPlayerControlPanel.show(PrefUtils.isPlayerControlPanelEnabled(), true);
            return true;
        } else if (id == R.id.options) {
            showBottomPopupMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Divides the camera's index in the saved selection by the page size. For example, index 7
     * with 6 per page gives page 1. An id that is not found gives indexOf −1, and −1 / 6 is 0 in
     * Java, so it maps to page 0.
     */
    public int calculatePageOfCamId(int camId) {
        return MultiViewSharedPreference.getInstance().getMultiViewSelectedIds().indexOf(camId) / mPlayerPerPage;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the selection screen rebuilds the pages; other request
        // codes and results are ignored.
        switch (requestCode) {
            case REQUEST_CODE_MULTI_VIEW_SELECT_LIST:
                // refresh cam list if the select is changed
                if (resultCode == Activity.RESULT_OK) {
                    refresh();
                }
                break;
        }
    }

    @Override
    public void onCameraDataReady() {
        reloadCurrPage();
    }

    public void stopAllPlayers() {
        timelinePlayerManager.stop();
    }

    private void updatePiPIcon() {
        if (mMenuManualPiPMode != null) {
            mMenuManualPiPMode.setVisible(PIPManager.isPIPModeAvailable());
        }
    }

    private void updateTimelineIcon() {
        final int enabledRes = R.drawable.bt_navi_timeline_press;
        final int disabledRes = R.drawable.bt_navi_timeline;
        final int iconRes = PrefUtils.isPlayerControlPanelEnabled() ? enabledRes : disabledRes;
        mMenuItemTimeline.setIcon(iconRes);
    }

    private void showBottomPopupMenu() {
        // The menu window is told whether any camera is selected.
        MultiViewMenuWindow menuWindow = new MultiViewMenuWindow(getActivity(), mCameraCount > 0);
        menuWindow.setData(mPlayerPerPage, mIsShowInfoBar);
        menuWindow.setClickListener(getMenuItemListener());
        menuWindow.showPopupWindow();
    }

    private void showLowFpsSnackbar() {
        // The snackbar is stored so that hideLowFpsSnackbar can dismiss it on page clicks, page
        // leave and destroy.
        final Snackbar snackbar = Snackbar.make(getView(), getString(R.string.str_multi_view_fps_lost_warning), Snackbar.LENGTH_LONG);
        mLowFpsSnackBar = snackbar;
        snackbar.show();
    }

    private void hideLowFpsSnackbar() {
        if (mLowFpsSnackBar != null && mLowFpsSnackBar.isShown()) {
            mLowFpsSnackBar.dismiss();
        }
    }

    /**
     * Created once and reused for every menu window.
     */
    private MultiViewMenuWindow.MenuClickListener getMenuItemListener() {
        if (mMenuListener == null) {
            mMenuListener = new MultiViewMenuWindow.MenuClickListener() {
                @Override
                public void onOptionLayoutModeClicked(int layoutMode) {
                    // setPlayerPerPage ignores values other than 2, 3, 4 and 6, but the preference
                    // is written with the value as given.
                    setPlayerPerPage(layoutMode);
                    MultiViewSharedPreference.getInstance().setLayoutNum(layoutMode);
                }

                @Override
                public void onOptionSelectClicked() {
                    Intent intent = new Intent(getActivity(), MultiViewSelectListActivity.class);
                    SynoUtils.startActivityForResultWithFlag(getTagName(), MultiViewFragment.this, intent, REQUEST_CODE_MULTI_VIEW_SELECT_LIST);
                }

                @Override
                public void onOptionDownloadClicked(View anchorView) {
                    ArrayList<MultiRecordingDownloadBundle> cameraList = new ArrayList<>();

                    // Builds one download bundle per player slot. A slot without a camera model
                    // fails requireNonNull, and the exception is caught and logged, so that slot
                    // is skipped. The download uses the timeline focus time.
                    for (int i = 0; i < timelinePlayerManager.getPlayerAmount(); ++i) {
                        try {
                            CamModel camModel = timelinePlayerManager.getCamModel(i);
                            cameraList.add(new MultiRecordingDownloadBundle(R.id.nav_multiview, Objects.requireNonNull(camModel)));
                        } catch (Exception e) {
                            LogUtility.e(getTagName(), "Add cam model failed Exception", e);
                        }
                    }

                    RecordingDownloadManager.handleMultiRecordingDownload(anchorView.getContext(), timelinePlayerManager.getFocusDate().getTime(), cameraList);
                }

                @Override
                public void onOptionInfoBarClicked(boolean isShowInfoBar) {
                    mIsShowInfoBar = isShowInfoBar;

                    // reflect to the current playerpage
                    mMultiViewFragmentAdapter.setFragmentInfoBarVisibility(mIsShowInfoBar);
                    MultiViewSharedPreference.getInstance().setIsShowInfoBar(mIsShowInfoBar);
                }

                @Override
                public void onOptionFixAspectRatioClicked(boolean checked) {
                    // The shortcut panel is refreshed so that its aspect-ratio button reflects the
                    // new setting.
                    performFixAspectRatioOnClick(checked);
                    mShortcutPanel.refresh();
                }
            };
        }
        return mMenuListener;
    }

    public void setPlayerPerPage(int layoutMode) {
        // Only 2, 3, 4 and 6 players per page are accepted. Setting the same value again does not
        // rebuild the pages.
        if (!(layoutMode == 2 || layoutMode == 3 || layoutMode == 4 || layoutMode == 6)) {
            return;
        }

        // different layout mode
        if (mPlayerPerPage != layoutMode) {
            mPlayerPerPage = layoutMode;
            refresh();
        }
    }

    /**
     * Ceiling division with a minimum of 1. For example, 7 cameras at 6 per page give 1 + 1 = 2
     * pages, 12 give 2, and 0 give 1.
     */
    private void calculateCameraPage() {
        mCameraPageCount = mCameraCount / mPlayerPerPage;
        if (mCameraPageCount == 0) {
            mCameraPageCount = 1;
        } else {
            if (mCameraCount % mPlayerPerPage != 0) {
                ++mCameraPageCount;
            }
        }
    }

    private void reloadCameraList() {
        mCameraIdList = MultiViewListManager.getInstance().getSelectedMultiViewCamIdList(true);
        mCameraCount = mCameraIdList.size();
    }

    public void refresh() {
        // Does nothing unless the fragment is attached and the activity is usable.
        if (!isAdded() || !SVSUtils.INSTANCE.isActivityLegal(getActivity())) {
            return;
        }

        ShortcutPanel shortcutPanel = mShortcutPanel;
        // Reapplies the panel's current reverse state.
        shortcutPanel.setReverse(shortcutPanel.isReverse());
        reloadCameraList();
        calculateCameraPage();

        // On later refreshes, the manager's players are re-created for the current page size and
        // the old page fragments are cleared before a new adapter replaces them. The first refresh
        // has no adapter yet and skips this step.
        if (mMultiViewFragmentAdapter != null) {
            timelinePlayerManager.setPlayerAmount(mPlayerPerPage);
            timelinePlayerManager.initPlayers();
            mMultiViewFragmentAdapter.clearAllFragment();
        }
        // A new adapter is created on every refresh, sized to the current page count and layout.
        mMultiViewFragmentAdapter = new MultiViewFragmentAdapter(getChildFragmentManager(),
                mCameraPageCount, mPlayerPerPage, getPageReadyListener(), mPlayerControlPanel);
        mViewPager.setAdapter(mMultiViewFragmentAdapter);
        mMultiViewFragmentAdapter.notifyDataSetChanged();
    }

    /**
     * Created once so that every adapter reports to the same listener.
     */
    private OnPageReadyListener getPageReadyListener() {
        if (mListener == null) {
            mListener = new OnPageReadyListener();
        }
        return mListener;
    }

    /**
     * Formats the 1-based current page together with the page count for the subtitle.
     */
    private CharSequence getPagerString(int current) {
        return SVSStringUtilsKt.synoStr(
                R.string.multi_view_page_index,
                requireContext(),
                String.valueOf(current),
                String.valueOf(mCameraPageCount)
        );
    }

    /**
     * Tapping a slot moves its player into the floating player. The slot is recorded in
     * mLaunchedFloatingPlayerIndex and hidden from the grid. The floating player gets a null date
     * in live view, or the timeline focus date in playback.
     */
    private View.OnClickListener getPlayerOnClickListener(int serial, CamModel camModel) {
        return view -> {
            hideLowFpsSnackbar();
            timelinePlayerManager.resetAutoSeek();
            timelinePlayerManager.removeTimer();

            // notice duplicated with onPageLeave
            final SynoPlayer player = timelinePlayerManager.getPlayer(serial);

            mCurrPageFragment.removePlayer(serial, player);
            mLaunchedFloatingPlayerIndex = serial;
            timelinePlayerManager.showHidePlayer(setOf(serial), false);

            NewFloatingPlayer floatingPlayer = FloatingPlayerManager.INSTANCE.play(camModel,
                    timelinePlayerManager.isLiveView() ? null : timelinePlayerManager.getFocusDate(), player, true);
            if (floatingPlayer != null) {
                floatingPlayer.addOnCloseListener(getNewFloatingPlayerListener());
            }
        };
    }

    /**
     * Called when the floating player closes. It marks the launched slot for play() to reprocess
     * and rebuilds the pages if asked. It puts the player back if its slot is empty and clears the
     * launched index. It reapplies reverse, aspect ratio, focus and speed, and then resumes play.
     */
    private Function3<SynoPlayer, Boolean, Boolean, Unit> getNewFloatingPlayerListener() {
        if (mFloatingPlayerListener == null) {
            mFloatingPlayerListener = (player, keepLive, refresh) -> {
                mNeedSeekPlayerIndex = mLaunchedFloatingPlayerIndex;

                FragmentActivity activity = getActivity();
                if (activity != null) {
                    FirebaseManager.INSTANCE.setCurrentScreen(activity, getClass().getSimpleName());
                }

                if (refresh) {
                    MultiViewListManager.getInstance().initList();
                    refresh();
                }

                // The player goes back into its slot only when the slot does not already hold one,
                // for example after the refresh above rebuilt the page.
                if (!mCurrPageFragment.isSynoPlayerExist(mLaunchedFloatingPlayerIndex)) {
                    mCurrPageFragment.setPlayer(mLaunchedFloatingPlayerIndex, player, getPlayerListener(), false);
                }

                mLaunchedFloatingPlayerIndex = UNKNOWN_INDEX;
                timelinePlayerManager.showHidePlayer(setOf(UNKNOWN_INDEX), true);

                if (mShortcutPanel != null) {
                    player.applyReverse(mShortcutPanel.isReverse());
                }
                player.setFixedAspectRatio(mIsFixAspectRatio);
                player.setFocus(false);
                player.setRate(getPlaySpeed());

                // If the fragment was detached meanwhile, only the player-level settings above are
                // applied.
                if (!isAdded() || timelinePlayerManager == null) {
                    return Unit.INSTANCE;
                }

                timelinePlayerManager.rebindTimerListener();
                mPlayerControlPanel.setPlayPauseImg(true);
                mShortcutPanel.refresh();

                // Returning to live while still live needs no replay, so the seek index is cleared
                // instead of calling playUnderCurrentStatus.
                if (keepLive && timelinePlayerManager.isLiveView()) {
                    mNeedSeekPlayerIndex = UNKNOWN_INDEX;
                } else {
                    timelinePlayerManager.playUnderCurrentStatus();
                }

                // A pending targetPage either moves the pager there or, when it is already the
                // current page, reloads that page. The value is then cleared.
                if (targetPage != UNKNOWN_INDEX) {
                    if (targetPage != mCurrPage) {
                        mViewPager.setCurrentItem(targetPage);
                    } else {
                        reloadCurrPage();
                    }
                    targetPage = UNKNOWN_INDEX;
                }

                PIPManager.resetPIPData();
                return Unit.INSTANCE;
            };
        }
        return mFloatingPlayerListener;
    }

    /**
     * Cached so that the add in onResume and the remove in onPause use the same Runnable.
     */
    private Runnable getShowHideListener() {
        if (mShowHideListener == null) {
            mShowHideListener = () -> {
                mPlayerControlPanel.updateShowState();
                updateTimelineIcon();
            };
        }
        return mShowHideListener;
    }

    /**
     * Reload cameras and players in current page
     */
    private void reloadCurrPage() {
        if (mCurrPageFragment == null) {
            LogUtility.e(getTagName(), "Current page fragment is null");
            return;
        }

        final MultiViewPageFragment fragment = mCurrPageFragment;
        for (int i = 0; i < mPlayerPerPage; ++i) {
            fragment.setPlayerClickListener(i, null);
            removePageFragmentPlayer(fragment, mCurrPage, i);
        }

        setFragmentCamInfo(fragment, mCurrPage);
        setFragmentPlayer(fragment, mCurrPage);
    }

    /**
     * Only slots that have a camera are touched. Their status is set even when the camera model is
     * missing, while the name and record icon need the model.
     */
    private void setFragmentCamInfo(MultiViewPageFragment fragment, int pageIdx) {
        for (int i = 0; i < mPlayerPerPage; ++i) {
            int cameraIdSerial = pageIdx * mPlayerPerPage + i;
            if (cameraIdSerial < mCameraCount) {
                int camId = mCameraIdList.get(cameraIdSerial);
                CamModel camModel = mCameraDataManager.getCameraById(camId);
                SynoPlayerUtils.PlayerStatus playerStatus = SynoPlayerUtils.getPlayerStatus(camModel);

                if (camModel != null) {
                    fragment.setCamName(i, camModel);
                    fragment.updateRecIcon(i, camModel);
                }
                fragment.setPlayerStatus(i, playerStatus);
            }
        }

    }

    /**
     * Binds the page's cameras to players. The focus date is copied in playback and is null in
     * live view. Players are attached and started here only in live view, for cameras with a
     * normal status that are not in the floating player. All collected cameras are then passed to
     * the manager together with the focus date.
     */
    private void setFragmentPlayer(MultiViewPageFragment fragment, int pageIdx) {
        if (timelinePlayerManager == null) {
            return;
        }

        final List<CamModel> camModels = new ArrayList<>();
        final Date focusDate = timelinePlayerManager.isLiveView() ? null : new Date(timelinePlayerManager.getFocusDate().getTime());

        prePlayAction();

        for (int i = 0; i < mPlayerPerPage; ++i) {
            int cameraIdSerial = pageIdx * mPlayerPerPage + i;
            if (cameraIdSerial >= mCameraCount) {
                break;
            }
            int camId = mCameraIdList.get(cameraIdSerial);
            CamModel camModel = mCameraDataManager.getCameraById(camId);
            if (camModel == null) {
                continue;
            }

            SynoPlayerUtils.PlayerStatus playerStatus = SynoPlayerUtils.getPlayerStatus(camModel);

            // A camera without a snapshot gets one requested, so the slot has a mask image.
            if (camModel.getSnapshot() == null) {
                camModel.querySnapshot(null);
            }
            fragment.setPlayerClickListener(i, getPlayerOnClickListener(i, camModel));
            camModels.add(camModel);
            timelinePlayerManager.setPlayerData(i, camModel);

            // cam blocked for dynamic mask on live view
            if (timelinePlayerManager.isLiveView() && SynoPlayerUtils.isBlockedForDynamicMasking(camModel)) {
                fragment.setPlayerStatusText(i, getString(R.string.dynamic_privacy_mask_view_restricted_hint));
            } else if (!SynoPlayerUtils.isPlayerAbnormal(playerStatus) && timelinePlayerManager.isLiveView() && mLaunchedFloatingPlayerIndex != i) {

                fragment.setPlayer(i, timelinePlayerManager.getPlayer(i), getPlayerListener(), true);
                playByCamModel(i, camModel);
            }
        }
        timelinePlayerManager.prepareCamModelWithFocusDate(camModels, focusDate, false, false);
    }

    /**
     * Slots past the end of the camera list have no player to remove.
     */
    private void removePageFragmentPlayer(MultiViewPageFragment fragment, int pageIdx, int viewIdx) {
        int cameraIdSerial = pageIdx * mPlayerPerPage + viewIdx;
        if (cameraIdSerial < mCameraCount) {
            fragment.removePlayer(viewIdx, timelinePlayerManager.getPlayer(viewIdx));
        }
    }

    /**
     * Warns at most once across sessions, because a saved flag stops further checks. The runnable
     * re-posts itself every 10 s until it finds low fps, then saves the flag and shows the
     * snackbar. onPause cancels it.
     */
    private void startCheckFps() {
        if (MultiViewSharedPreference.getInstance().getIsLowFpsDisplayed()) {
            return;
        }

        mCheckFpsHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLowFps()) {
                    MultiViewSharedPreference.getInstance().setIsLowFpsDisplayed(true);
                    showLowFpsSnackbar();
                } else {
                    mCheckFpsHandler.postDelayed(this, CHECK_FPS_INTERVAL_MS);
                }
            }
        }, CHECK_FPS_INTERVAL_MS);
    }

    private void stopCheckFps() {
        mCheckFpsHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Only layouts with more than 2 players in live view are checked. A player counts only when it
     * is playing, reports a nonzero display fps and its camera's live fps is positive. For
     * example, two 30 fps cameras displayed at 20 and 18 give 38 / 60 ≈ 0.63 < 0.7, which is low.
     */
    private boolean isLowFps() {
        if (mPlayerPerPage <= 2 || !timelinePlayerManager.isLiveView()) {
            return false;
        }
        float cameraFpsSum = 0f;
        float liveFpsSum = 0f;
        for (int i = 0; i < mPlayerPerPage; i++) {
            int cameraIdSerial = mCurrPage * mPlayerPerPage + i;
            if (mCameraIdList.size() <= cameraIdSerial) {
                break;
            }

            CamModel camModel = mCameraDataManager.getCameraById(mCameraIdList.get(cameraIdSerial));
            SynoPlayer player = timelinePlayerManager.getPlayer(i);

            if (camModel == null || player == null) {
                continue;
            }

            int liveFps = camModel.getLiveFps();
            if (liveFps > 0 && player.isPlaying() && player.getDisplayFps() != 0) {
                cameraFpsSum += player.getDisplayFps();
                liveFpsSum += liveFps;
            }
        }
        // When no player qualifies, liveFpsSum stays 0 and the result is false.
        return liveFpsSum > 0 && cameraFpsSum / liveFpsSum < LOW_FPS_RATIO;
    }

    private void releasePlayers() {
        // The launched floating slot's index is passed to the manager along with the release. Slot
        // masks and loading states are then cleared if a page is bound.
        timelinePlayerManager.releasePlayer(setOf(mLaunchedFloatingPlayerIndex));

        if (mCurrPageFragment == null) {
            return;
        }
        for (int i = 0; i < mPlayerPerPage; ++i) {
            mCurrPageFragment.setPlayerMask(i, null);
            mCurrPageFragment.setLoading(i, false);
        }
    }

    /**
     * Collects the given values into a new HashSet for the manager's set-based calls.
     */
    private HashSet<Integer> setOf(Integer... values) {
        HashSet<Integer> resultSet = new HashSet<>();
        resultSet.addAll(Arrays.asList(values));
        return resultSet;
    }

    private void setPlayerSpeed(float speed) {
        // Updates both the panel's speed button and the manager's playback speed.
        mPlayerControlPanel.setSpeedButton(speed);
        timelinePlayerManager.setPlaySpeed(speed);
    }

    private double getPlaySpeed() {
        // Live view, or a server without the sync feature, always plays at 1.0. Otherwise the
        // manager's chosen speed is used.
        return (!timelinePlayerManager.isLiveView() && SVSPkgVersionUtils.INSTANCE.isSlaveRecLogSyncRemoved()) ? timelinePlayerManager.getPlaySpeed() : 1.0;
    }

    /**
     * At most 2 cameras give 2, exactly 3 or 4 give that number, and anything else gives 6; for
     * example, 0 gives 2 and 5 gives 6.
     */
    private int getAutoLayoutNumByCameraCnt(int camCnt) {
        if (2 >= camCnt) {
            return 2;
        } else if (3 == camCnt) {
            return 3;
        } else if (4 == camCnt) {
            return 4;
        }
        return 6;
    }

    /**
     * Page callbacks from the adapter. They decide which page is current and when its players are
     * bound or released.
     */
    public class OnPageReadyListener {
        /**
         * A page that becomes ready gets only its camera info and info-bar setting; players are
         * bound when it becomes visible.
         */
        public void onPageReady(int currPage, MultiViewPageFragment fragment) {
            setFragmentCamInfo(fragment, currPage);
            fragment.setInfoBarVisibility(mIsShowInfoBar);
        }

        /**
         * The subtitle updates at once with a 1-based page number.
         */
        public void onPageVisible(int currPage, MultiViewPageFragment fragment) {
            ((MainActivity) getActivity()).updateSubTitle(getPagerString(currPage + 1));

            // Cancels bindings from earlier swipes, so only the last page made visible within 500
            // ms becomes current. This also drops any pending startPlay on mUIHandler.
            mUIHandler.removeCallbacksAndMessages(null);
            final boolean wasPIPMode = PIPManager.getWasInPIPMode();
            mUIHandler.postDelayed(() -> {
                // current fragment is changed
                if (!wasPIPMode) {
                    mCurrPageFragment = fragment;
                    mCurrPage = currPage;
                    setFragmentPlayer(fragment, currPage);
                    timelinePlayerManager.setPlayerFixedAspectRatio(mIsFixAspectRatio);
                }
            }, 500);
        }

        /**
         * Leaving a page stops the timer, releases the players and detaches every slot, so the
         * next visible page starts empty.
         */
        public void onPageLeave(int currPage, MultiViewPageFragment fragment) {
            hideLowFpsSnackbar();
            timelinePlayerManager.removeTimer();
            // release all players in that page
            releasePlayers();
            for (int i = 0; i < mPlayerPerPage; ++i) {
                fragment.setPlayerClickListener(i, null);
                removePageFragmentPlayer(fragment, currPage, i);
            }
        }
    }
}

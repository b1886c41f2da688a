/*
 * Shows recordings and detected events as a zoomable, horizontally scrolling timeline for either a
 * camera list (live, or from a given date) or a single recording, and turns the date under the
 * centre marker into playback requests. A query task fetches a window of up to two days on each
 * side of a centre date. The response is flattened, merged into recording and action segments
 * padded to the query bounds, and pushed into the rec and action bar adapters; it is also stored
 * per server and camera in recMap, which playRecUnderFocus searches to choose what to play.
 * Dragging the action bar moves the other two bars through its scroll listener, moves the focus
 * date and extends the loaded window by a day to the left or a minute to the right; when scrolling
 * stops, the focus is played live or from recordings. A one-second main-looper timer advances the
 * focus with the clock in live view and with the player's position otherwise, and views must be
 * bound before init runs, which onFinishInflate arranges.
 */
package com.zalvono.dscam.views;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvono.dscam.R;
import com.zalvono.dscam.SynoPlayerLib.SynoPlayer;
import com.zalvono.dscam.adapters.TimelineActionBarAdapter;
import com.zalvono.dscam.adapters.TimelineRecBarAdapter;
import com.zalvono.dscam.adapters.TimelineTimeBarAdapter;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.recording.RecModel;
import com.zalvono.dscam.synoplayer.SynoPlayerConfig;
import com.zalvono.dscam.tasks.SrvTimelineEventListTask;
import com.zalvono.dscam.utils.SynoPlayerUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.vos.svswebapi.event.SrvTimelineEventQueryVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.concurrent.Callable;

public class Timeline extends ConstraintLayout {

    /**
     * Seconds in one duration unit: segment and cell durations are counts of these units, so a
     * 60-second span has duration 12, and getDateUnderFocus turns duration 12 back into 60000 ms.
     */
    public static final int SEGMENT_UNIT = 5;
    private static final String TAG = "Timeline";

    /**
     * Events by dsId, then by the camera id reported in the response, each list kept sorted by
     * start time; insertRecToMap fills it, reset empties it and playRecUnderFocus scans it for
     * events covering or following the focus date.
     */
    private LinkedHashMap<Integer, LinkedHashMap<Integer, ArrayList<SrvTimelineEventQueryVo.SrvCamEvt>>> recMap
            = new LinkedHashMap<>();
    /**
     * Most recent query; preFetchRecActionList aborts it when unfinished, while fetchRecActionList
     * does nothing until it completes.
     */
    private SrvTimelineEventListTask mQueryTask;

    private ScaleGestureDetector mScaleGestureDetector;
    private ValueAnimator mShowTimelineAnimation;
    private ValueAnimator mHideTimelineAnimation;
    private OnPlayListener mPlayerListener;
    private ArrayList<CamModel> mCameraList;
    private RecModel mRecModel;
    private SynoPlayer mSynoPlayer;
    private View.OnClickListener mPlayPauseListener;
    /**
     * Runs the one-second focus timer on the main looper; stopTimer removes every callback it
     * holds.
     */
    private Handler mTimerMovementHandler;
    /**
     * Holds the three-second fallbacks posted by playRecUnderFocus (jump to the next event or go
     * live); each scroll step and each live play cancels them through resetAutoSeek.
     */
    private Handler mAutoSeekHandler;
    private ColorTheme mColorTheme = ColorTheme.LIGHT;
    /**
     * Optional gate for startTimer: when it returns false the timer is not started; when it
     * throws, the exception is printed and the timer starts anyway.
     */
    private Callable<Boolean> mTimerChecker = null;
    private TimelineTimeBarAdapter mTimeBarAdapter;
    private TimelineRecBarAdapter mRecBarAdapter;
    private TimelineActionBarAdapter mActionBarAdapter;
    private RecyclerView.OnScrollListener mActionBarScrollListener;

    /**
     * Changed by the show and hide animations and by showHideTimeline(boolean); OPENING and
     * CLOSING last for the 200 ms animation, during which the animated toggle does nothing.
     */
    private Status mStatus = Status.CLOSED;
    /**
     * Timeline time at which the player's position is zero: the timer shows mRecStart plus
     * getPlayTimeMs. prepareRecMode and playRecUnderFocus overwrite it in place, while setPlayer
     * with a start time replaces it with a copy.
     */
    private Date mRecStart = new Date();
    /**
     * Date under the centre marker; setFocusDate stores the given object rather than a copy, and
     * each change re-aligns the three bars.
     */
    private Date mFocusDate = new Date();
    /**
     * Span of data already loaded into the bars. reset collapses both bounds to the current second
     * and updateQueryBoundDate only widens them; loadRecActionList compares the focus against them
     * to decide when to fetch more.
     */
    private Date mLeftQueryBoundDate = new Date();
    private Date mRightQueryBoundDate = new Date();
    /**
     * 1 while a finger is down on an opened timeline, 0 otherwise; used with mScaled to decide
     * when the pinch lock can be released.
     */
    private int mFingerOnScreen = 0;
    /**
     * Zoom ratio committed at the end of each pinch, clamped to 0.04..1; during a pinch the bars
     * preview mPrevScaleRatio times the gesture's factor.
     */
    private float mPrevScaleRatio = 0.33f;
    private boolean mLiveView = true;
    /**
     * Set by each scroll step and cleared when the action bar goes idle; a timer tick that sees it
     * set ends the timer chain instead of moving the focus.
     */
    private boolean mScrolling = false;
    /**
     * Set at the start of a pinch so the rec and action bars refuse horizontal drags and touches
     * below the time bar are swallowed; updateScaleGesture clears it 100 ms after the last finger
     * lifts.
     */
    private boolean mLockScroll = false;
    private boolean mScaled = false;
    private boolean mIsBtnPause = false;

    @BindView(R.id.timeline_time_bar)
    RecyclerView mTimeBar;

    @BindView(R.id.timeline_rec_bar)
    RecyclerView mRecBar;

    @BindView(R.id.timeline_action_bar)
    RecyclerView mActionBar;

    @BindView(R.id.timeline_live)
    ImageView mLive;

    @BindView(R.id.timeline_focus)
    ImageView mRecActionFocus;

    @BindView(R.id.timeline_playpause)
    ImageView mPlayPause;

    @BindView(R.id.timeline_focus_text)
    TextView mRecActionFocusText;

    public Timeline(@NonNull Context context) {
        super(context);
    }

    public Timeline(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public Timeline(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Binding comes first because init and everything it calls use the bound bars and images.
        ButterKnife.bind(this);
        init();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isOpened()) {
            // Only the first finger down and the last finger up or a cancel change the count,
            // because extra pointers arrive as pointer actions. reset() sets the count back to zero.
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mFingerOnScreen = 1;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mFingerOnScreen = 0;
                    break;
            }
            // Touches below the time bar's top edge go to the pinch detector and then straight to
            // the action bar, so a drag anywhere in this strip scrolls the action bar, whose
            // listener moves the other two bars; while a pinch holds the lock the event is
            // consumed and nothing scrolls.
            if (ev.getY() > mTimeBar.getTop()) {
                mScaleGestureDetector.onTouchEvent(ev);
                updateScaleGesture();
                if (mLockScroll) {
                    return true;
                } else {
                    return mActionBar.dispatchTouchEvent(ev);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The scroll listener is detached while laying out
        mActionBar.clearOnScrollListeners();
        // Scroll callbacks raised by the layout pass therefore cannot move the focus, stop the
        // timer or start fetches.
        super.onLayout(changed, l, t, r, b);
        // Re-attaching here also restores the listener after preFetchRecActionList has removed it,
        // since initScrollListener attaches it only on its first call.
        if (mActionBarScrollListener != null) {
            mActionBar.addOnScrollListener(mActionBarScrollListener);
        }
        // Both segmented bars recompute their front segment width after the new layout.
        mActionBarAdapter.updateFrontSegmentWidth();
        mRecBarAdapter.updateFrontSegmentWidth();
    }

    /**
     * Only the background and the time bar follow the theme; rec and action segment colours come
     * from their status enums.
     */
    public void setColorTheme(ColorTheme theme) {
        mColorTheme = theme;
        switch (mColorTheme) {
            case LIGHT:
                setBackgroundColor(SynoUtils.getColor(R.color.timeline_bg));
                break;
            case DARK:
                setBackgroundColor(SynoUtils.getColor(R.color.timeline_bg_dark));
                break;
        }
        mTimeBarAdapter.setColorTheme(mColorTheme);
    }

    /**
     * Animated toggle: opens when fully closed and closes when fully open, and calls during an
     * animation are ignored. Opening refreshes first so the bars, focus and timer are current
     * before they become visible.
     */
    public void showHideTimeline() {
        if (isClosed()) {
            mStatus = Status.OPENING;
            refresh();
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(mShowTimelineAnimation);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.start();
        } else if (isOpened()) {
            mStatus = Status.CLOSING;
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(mHideTimelineAnimation);
            animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
            animatorSet.start();
        }
    }

    /**
     * Immediate variant with no animation, which sets the final height and status directly.
     */
    public void showHideTimeline(boolean isShow) {
        if (isShow) {
            mStatus = Status.OPENED;
            refresh();
            getLayoutParams().height = SynoUtils.getDimension(R.dimen.timeline_height);
        } else {
            mStatus = Status.CLOSED;
            getLayoutParams().height = 0;
        }
        requestLayout();
    }

    /**
     * A null date starts live view; otherwise the window around the date is loaded first and only
     * then focused and played, with bCallbackEmpty true so the listener gets a recording request
     * even when nothing covers the date.
     */
    public void prepareCamModelWithFocusDate(ArrayList<CamModel> cameraList, Date date) {
        mCameraList = cameraList;
        mRecModel = null;
        if (date == null) {
            startLiveMode();
        } else {
            preFetchRecActionList(date, () -> {
                setFocusDate(date);
                startRecMode();
                playRecUnderFocus(true);
            });
        }
    }

    public void prepareLiveMode(ArrayList<CamModel> cameraList) {
        mCameraList = cameraList;
        mRecModel = null;
        startLiveMode();
    }

    /**
     * The server start time is in seconds, hence the ×1000; no playback is requested here, only
     * focus and the timer.
     */
    public void prepareRecMode(RecModel recModel) {
        mRecModel = recModel;
        mCameraList = null;
        mRecStart.setTime(recModel.getStartTime() * 1000L);
        preFetchRecActionList(mRecStart, () -> {
            setFocusDate(mRecStart);
            startRecMode();
        });
    }

    /**
     * Steps the focus one second past its current value and plays whatever covers it, or schedules
     * the jump to the next event or to live view when nothing does.
     */
    public void playNextVideo() {
        setFocusDate(new Date(mFocusDate.getTime() + 1000));
        playRecUnderFocus(false);
    }

    public boolean isOpened() {
        return mStatus == Status.OPENED;
    }

    public boolean isClosed() {
        return mStatus == Status.CLOSED;
    }

    /**
     * Enabled state comes from the open status alone, and the opening animation counts as enabled.
     */
    @Override
    public boolean isEnabled() {
        return mStatus == Status.OPENED || mStatus == Status.OPENING;
    }

    public boolean isLiveView() {
        return mLiveView;
    }

    public Date getFocusDate() {
        return mFocusDate;
    }

    /**
     * Redraws all bars, snaps them to the focus date and restarts the timer, so each data or zoom
     * change also restarts the one-second tick.
     */
    public void refresh() {
        mTimeBarAdapter.notifyDataSetChanged();
        mRecBarAdapter.notifyDataSetChanged();
        mActionBarAdapter.notifyDataSetChanged();
        scrollToFocus();
        startTimer();
    }

    public void setTimerChecker(Callable<Boolean> checker) {
        mTimerChecker = checker;
    }

    /**
     * Returns to an empty state: pinch flags cleared, query bounds collapsed to the current whole
     * second, bars and recMap emptied and the timer stopped. preFetchRecActionList calls it before
     * inserting a fresh window, so the new data replaces the old.
     */
    public void reset() {
        mLockScroll = false;
        mScaled = false;
        mFingerOnScreen = 0;
        Date currentDate = new Date();
        mLeftQueryBoundDate.setTime((currentDate.getTime() / 1000) * 1000);
        mRightQueryBoundDate.setTime((currentDate.getTime() / 1000) * 1000);
        mRecBarAdapter.reset();
        mActionBarAdapter.reset();
        recMap.clear();
        stopTimer();
    }

    public void resetAutoSeek() {
        mAutoSeekHandler.removeCallbacksAndMessages(null);
    }

    public void stopTimer() {
        mTimerMovementHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Restarts the tick chain: the first tick comes after one second, and each tick posts the
     * next. A tick during a scroll returns without reposting, so the chain stays stopped until
     * something calls startTimer again, for example refresh.
     */
    public void startTimer() {
        stopTimer();
        try {
            if (mTimerChecker != null && !mTimerChecker.call()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTimerMovementHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mScrolling) {
                    return;
                }
                // In live view the focus follows the clock, truncated to whole seconds. Because of
                // the truncation, the modulo test is true once every ten seconds: 12:00:30.000
                // gives 0 and 12:00:31.000 gives 1000. On those ticks the last two days are
                // reloaded with reset and the bars jump to the front; fetchRecActionList skips
                // this while another query is pending.
                if (isLiveView()) {
                    Date currentDate = new Date((System.currentTimeMillis() / 1000) * 1000);
                    setFocusDate(currentDate);
                    if (currentDate.getTime() % 10000 < 1000) {
                        Date leftBoundDate = new Date(currentDate.getTime() - 2 * 24 * 60 * 60 * 1000L);
                        fetchRecActionList(leftBoundDate, currentDate, false, true, () -> scrollToFront());
                    }
                } else if (mSynoPlayer != null && mSynoPlayer.getPlayTimeMs() != 0) {
                    Date currentDate = new Date(mRecStart.getTime() + mSynoPlayer.getPlayTimeMs());
                    setFocusDate(currentDate);
                }
                mTimerMovementHandler.postDelayed(this, 1000);
            }
        }, 1000);
    }

    public void updateLiveButton(boolean isLive) {
        mLive.setImageResource(isLive ? R.drawable.bt_timeline_live_on : R.drawable.bt_timeline_live);
    }

    public void setFocusDate(Date date) {
        mFocusDate = date;
        scrollToFocus();
    }

    public boolean isBtnPause() {
        return mIsBtnPause;
    }

    public void setLiveView(boolean isLive) {
        mLiveView = isLive;
        updateLiveButton(isLive);
    }

    /**
     * Also records which image is shown, so isBtnPause reports it.
     */
    public void setPlayPauseImg(boolean isPause) {
        mPlayPause.setImageResource(isPause ? R.drawable.bt_timeline_pause : R.drawable.bt_timeline_play);
        mIsBtnPause = isPause;
    }

    public void setPlayPauseListener(View.OnClickListener listener) {
        mPlayPauseListener = listener;
    }

    public void setPlayer(SynoPlayer player) {
        mSynoPlayer = player;
    }

    /**
     * Copies the start time so later changes to the caller's Date don't move mRecStart; null keeps
     * the current start.
     */
    @SuppressWarnings("SameParameterValue")
    public void setPlayer(SynoPlayer player, Date startTime) {
        mSynoPlayer = player;
        if (startTime != null) {
            mRecStart = new Date(startTime.getTime());
        }
    }

    public void setPlayerListener(OnPlayListener listener) {
        this.mPlayerListener = listener;
    }

    /**
     * Handlers are created before initRecAction because its refresh starts the timer on
     * mTimerMovementHandler, and initScale needs the adapters made in initRecAction. The scroll
     * listener is not attached here but after the first window has loaded.
     */
    private void init() {
        mTimerMovementHandler = new Handler(Looper.getMainLooper());
        mAutoSeekHandler = new Handler(Looper.getMainLooper());
        initAnimation();
        initRecAction();
        initScale();
        bindButtonOnClick();
    }

    private void initAnimation() {
        // Height animates between 0 and timeline_height over 200 ms; the status switches to OPENED
        // or CLOSED only on the frame that reaches the end value.
        mShowTimelineAnimation = ValueAnimator.ofInt(0, SynoUtils.getDimension(R.dimen.timeline_height));
        mShowTimelineAnimation.setDuration(200);
        mShowTimelineAnimation.addUpdateListener(animation -> {
            getLayoutParams().height = (int) animation.getAnimatedValue();
            requestLayout();
            if (SynoUtils.getDimension(R.dimen.timeline_height) == (int) animation.getAnimatedValue()) {
                mStatus = Status.OPENED;
            }
        });
        mHideTimelineAnimation = ValueAnimator.ofInt(SynoUtils.getDimension(R.dimen.timeline_height), 0);
        mHideTimelineAnimation.setDuration(200);
        mHideTimelineAnimation.addUpdateListener(animation -> {
            getLayoutParams().height = (int) animation.getAnimatedValue();
            requestLayout();
            if ((int) animation.getAnimatedValue() == 0) {
                mStatus = Status.CLOSED;
            }
        });
    }

    private void initRecAction() {
        initTimeBar();
        initActionBar();
        refresh();
    }

    private void initTimeBar() {
        // Reverse horizontal layout; this bar is moved by scrollBy from the action bar listener
        // and by scrollToDate.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true);
        mTimeBar.setLayoutManager(layoutManager);
        mTimeBarAdapter = new TimelineTimeBarAdapter(mTimeBar);
        mTimeBar.setAdapter(mTimeBarAdapter);
    }

    private void initActionBar() {
        // Both segment bars refuse horizontal scrolling while a pinch holds mLockScroll, so
        // zooming doesn't also drag them.
        LinearLayoutManager recLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true) {
            @Override
            public boolean canScrollHorizontally() {
                return !mLockScroll && super.canScrollHorizontally();
            }
        };
        mRecBar.setLayoutManager(recLayoutManager);
        mRecBarAdapter = new TimelineRecBarAdapter(mRecBar);
        mRecBar.setAdapter(mRecBarAdapter);

        LinearLayoutManager actionLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true) {
            @Override
            public boolean canScrollHorizontally() {
                return !mLockScroll && super.canScrollHorizontally();
            }
        };
        mActionBar.setLayoutManager(actionLayoutManager);
        mActionBarAdapter = new TimelineActionBarAdapter(mActionBar);
        mActionBar.setAdapter(mActionBarAdapter);
    }

    /**
     * Creates and attaches the action bar listener once; later calls return at once, and onLayout
     * re-adds the existing listener after preFetchRecActionList has removed it.
     */
    private void initScrollListener() {
        if (mActionBarScrollListener != null) {
            return;
        }
        mActionBarScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mScrolling = true;
                resetAutoSeek();
                stopTimer();
                setFocusDate(getDateUnderFocus());
                loadRecActionList();
                updateLiveButton(!mActionBar.canScrollHorizontally(1));
                mTimeBar.scrollBy(dx, dy);
                mRecBar.scrollBy(dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Live view is decided and playback requested only once the drag or fling has
                // fully stopped, not on each frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mScrolling = false;
                    setLiveView(!mActionBar.canScrollHorizontally(1));
                    updateDate();
                }
            }
        };
        mActionBar.addOnScrollListener(mActionBarScrollListener);
    }

    /**
     * Applies the starting ratio 0.33 before the detector exists, so the bars start at that zoom.
     */
    private void initScale() {
        scaleTimeline(mPrevScaleRatio);
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mLockScroll = true;
                mScaled = true;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Returning false below makes the detector keep measuring from the gesture's
                // start, so getScaleFactor is the total factor of this pinch: 0.33 × 2 = 0.66,
                // 0.33 × 4 = 1.32 clamps to 1, and 0.33 × 0.1 = 0.033 clamps to 0.04.
                float scale = mPrevScaleRatio * detector.getScaleFactor();
                scale = (scale > 1) ? 1 : ((scale < 0.04f) ? 0.04f : scale);
                scaleTimeline(scale);
                scrollToFocus();
                return false;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Commits the same total factor once, clamped like the preview, so the next pinch
                // starts from this zoom. mScaled is cleared, but mLockScroll stays set until
                // updateScaleGesture releases it.
                mScaled = false;
                mPrevScaleRatio *= detector.getScaleFactor();
                mPrevScaleRatio = (mPrevScaleRatio > 1.f) ? 1.f : ((mPrevScaleRatio < 0.04f) ? 0.04f : mPrevScaleRatio);
            }
        });
    }

    /**
     * Loads the two days before now, then animates the focus from its old value to now, jumps the
     * bars to the front and only then starts the timer, so ticks don't overwrite the animated
     * focus.
     */
    private void startLiveMode() {
        setPlayPauseImg(false);
        setLiveView(true);
        Date currentDate = new Date((System.currentTimeMillis() / 1000) * 1000);
        preFetchRecActionList(currentDate, () -> {
            scrollFocus(mFocusDate, currentDate, true, this::startTimer);
        });
    }

    /**
     * Turns live view off and restarts the timer, which then follows the player's position.
     */
    private void startRecMode() {
        setLiveView(false);
        startTimer();
    }

    private void bindButtonOnClick() {
        // Requires setPlayPauseListener before the first tap; this view only forwards the click.
        mPlayPause.setOnClickListener((view -> {
            mPlayPauseListener.onClick(view);
        }));
        mLive.setOnClickListener((view -> {
            playLiveView();
        }));
    }

    /**
     * Extends loaded data near an edge. Within a day of the left bound, it loads the whole day
     * before and inserts it on the left. Otherwise, within a day of the right bound and while that
     * bound is under a minute old, it loads the next minute, capped at the current second, on the
     * right. Example: left bound Mon 00:00 and focus Mon 10:00 load Sun 00:00 to Mon 00:00.
     * Repeated scroll steps don't stack requests because fetchRecActionList skips while a query is
     * pending.
     */
    private void loadRecActionList() {
        if (mFocusDate.getTime() - mLeftQueryBoundDate.getTime() < 24 * 60 * 60 * 1000) { // < 1 day
            Date leftBoundDate = new Date(mLeftQueryBoundDate.getTime() - 24 * 60 * 60 * 1000); // 1 day
            Date rightBoundDate = new Date(mLeftQueryBoundDate.getTime());
            fetchRecActionList(leftBoundDate, rightBoundDate, true, false, null);
        } else if (mRightQueryBoundDate.getTime() - mFocusDate.getTime() < 24 * 60 * 60 * 1000 // < 1 day
                && System.currentTimeMillis() - mRightQueryBoundDate.getTime() < 60 * 1000) { // < 1 min
            Date leftBoundDate = new Date(mRightQueryBoundDate.getTime());
            Date rightBoundDate = new Date(mRightQueryBoundDate.getTime() + 60 * 1000); // 1 min
            if (rightBoundDate.getTime() > System.currentTimeMillis()) {
                rightBoundDate.setTime((System.currentTimeMillis() / 1000) * 1000);
            }
            fetchRecActionList(leftBoundDate, rightBoundDate, false, false, null);
        }
    }

    /**
     * Animates the focus between two dates in 250 ms with a decelerating curve, interpolating by
     * value/100: with a 60000 ms gap, value 50 puts the focus 30000 ms past the start. The timer
     * is stopped so ticks don't overwrite the animated focus. At 100 the exact target is set, then
     * the optional jump to the front and the callback run.
     */
    private void scrollFocus(Date focus, Date target, boolean bScrollFront, @Nullable Runnable runnable) {
        stopTimer();
        long delta = target.getTime() - focus.getTime();
        ValueAnimator animation = ValueAnimator.ofInt(0, 100).setDuration(250);
        animation.addUpdateListener(animator -> {
            int value = (int) animation.getAnimatedValue();
            if (value == 100) {
                setFocusDate(target);
                if (bScrollFront) {
                    scrollToFront();
                }
                if (runnable != null) {
                    runnable.run();
                }
            } else {
                setFocusDate(new Date(focus.getTime() + delta * value / 100));
            }
        });
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animation);
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.start();
    }

    /**
     * Each focus change goes through here, keeping the three bars and the focus label on the same
     * date.
     */
    private void scrollToFocus() {
        mTimeBarAdapter.scrollToDate(mFocusDate);
        mActionBarAdapter.scrollToDate(mFocusDate);
        mRecBarAdapter.scrollToDate(mFocusDate);
        updateFocusText();
    }

    /**
     * Only the action and rec bars jump to position 0 with zero offset.
     */
    private void scrollToFront() {
        ((LinearLayoutManager) mActionBar.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        ((LinearLayoutManager) mRecBar.getLayoutManager()).scrollToPositionWithOffset(0, 0);
    }

    /**
     * Zoom applies to all three adapters together, then refresh re-aligns them on the focus date.
     */
    private void scaleTimeline(float scale) {
        mTimeBarAdapter.setScaleRatio(scale);
        mRecBarAdapter.setScaleRatio(scale);
        mActionBarAdapter.setScaleRatio(scale);
        refresh();
    }

    /**
     * Finds the date at the centre marker. The action-bar cell under x = centre + 1 gives its
     * start date, and the marker's fraction across that cell scales the cell's duration. Example:
     * cell x 100, width 400 and view width 600 give progress (300 − 100) / 400 = 0.5; a duration
     * of 24 units is 120000 ms, so the result is start + 60000 ms. With no cell, no holder or a
     * BOUND cell, it falls back to the current time.
     */
    private Date getDateUnderFocus() {
        View focus = mActionBar.findChildViewUnder(getWidth() / 2.f + 1, 0);
        if (focus == null) {
            return new Date();
        }

        TimelineActionBarAdapter.ActionBarViewHolder viewHolder =
                (TimelineActionBarAdapter.ActionBarViewHolder) mActionBar.findContainingViewHolder(focus);
        float progress = (getWidth() / 2.f - focus.getX()) / (float) focus.getWidth();
        if (viewHolder == null || viewHolder.getStatus() == ActionStatus.BOUND) {
            return new Date();
        }
        int durationMs = viewHolder.getDuration() * SEGMENT_UNIT * 1000;
        return new Date(viewHolder.getStartDate().getTime() + (int) (durationMs * progress));
    }

    /**
     * Builds a live configuration for each listed camera whose player status isn't abnormal, or
     * for the single recording's camera. Seek and dates do not apply to live, hence 0 and null,
     * and an empty result is passed as a null list.
     */
    private void playLiveView() {
        resetAutoSeek();
        startLiveMode();
        ArrayList<ConfigSet> configList = new ArrayList<>();
        if (mCameraList != null) {
            for (CamModel model : mCameraList) {
                SynoPlayerUtils.PlayerStatus streamState = SynoPlayerUtils.getPlayerStatus(model);
                if (!SynoPlayerUtils.isPlayerAbnormal(streamState)) {
                    SynoPlayerConfig config = SynoPlayerUtils.getConfig(model);
                    configList.add(new ConfigSet(model.getId(), config, 0, null, null));
                }
            }
        } else if (mRecModel != null) {
            SynoPlayerConfig config = SynoPlayerUtils.getConfig(mRecModel.getDsId(), true, mRecModel.getCameraId(), mRecModel.getCameraIdOnRecServer());
            configList.add(new ConfigSet(mRecModel.getCameraId(), config, 0, null, null));
        }
        if (!configList.isEmpty()) {
            mPlayerListener.play(configList, true);
        } else {
            mPlayerListener.play(null, true);
        }
    }

    /**
     * One configuration per event, seeking to the focus's offset into the event and clamping to 0
     * when the focus is earlier: start 10:00:00 and focus 10:00:42 give 42000 ms.
     */
    private void playRec(ArrayList<SrvTimelineEventQueryVo.SrvCamEvt> evts) {
        ArrayList<ConfigSet> configList = new ArrayList<>();
        for (SrvTimelineEventQueryVo.SrvCamEvt evt : evts) {
            SynoPlayerConfig config = SynoPlayerUtils.getConfig(evt.getDsId(), false, evt.getId(), evt.getIdOnRecServer());
            Date start = new Date(evt.getStartTime() * 1000L);
            Date stop = new Date(evt.getStopTime() * 1000L);
            int seekTime = (int) (mFocusDate.getTime() - start.getTime());
            seekTime = seekTime < 0 ? 0 : seekTime;
            configList.add(new ConfigSet(evt.getCameraId(), config, seekTime, start, stop));
        }
        mPlayerListener.play(configList, false);
    }

    /**
     * Each camera's list is sorted by start, so the scan collects events that start at or before
     * the focus and still run at it. It stops at the first event starting later, which becomes
     * that camera's next candidate.
     */
    private void playRecUnderFocus(boolean bCallbackEmpty) {
        ArrayList<SrvTimelineEventQueryVo.SrvCamEvt> evts = new ArrayList<>();
        ArrayList<SrvTimelineEventQueryVo.SrvCamEvt> nextEvts = new ArrayList<>();
        for (LinkedHashMap<Integer, ArrayList<SrvTimelineEventQueryVo.SrvCamEvt>> map : recMap.values()) {
            for (ArrayList<SrvTimelineEventQueryVo.SrvCamEvt> list : map.values()) {
                for (SrvTimelineEventQueryVo.SrvCamEvt evt : list) {
                    if (evt.getStartTime() * 1000L <= mFocusDate.getTime()) {
                        if (evt.getStopTime() * 1000L >= mFocusDate.getTime()) {
                            evts.add(evt);
                        }
                        continue;
                    }
                    nextEvts.add(evt);
                    break;
                }
            }
        }
        // Covering events play at once, and the first one found sets the base for the timer.
        if (!evts.isEmpty()) {
            mRecStart.setTime(evts.get(0).getStartTime() * 1000L);
            startRecMode();
            playRec(evts);
        } else if (bCallbackEmpty) {
            playRec(evts);
        } else if (!nextEvts.isEmpty()) {
            mPlayerListener.play(null, false);
            mAutoSeekHandler.postDelayed(() -> {
                mRecStart.setTime(nextEvts.get(0).getStartTime() * 1000L);
                for (SrvTimelineEventQueryVo.SrvCamEvt evt : nextEvts) {
                    if (mRecStart.getTime() > evt.getStartTime() * 1000L) {
                        mRecStart.setTime(evt.getStartTime() * 1000L);
                    }
                }
                scrollFocus(mFocusDate, mRecStart, false, () -> playRecUnderFocus(false));
            }, 3000);
        } else {
            // Nothing covers the focus now or later, so after 3 s it switches to live view. Both
            // delayed cases sit in mAutoSeekHandler, so a scroll cancels them.
            mAutoSeekHandler.postDelayed(this::playLiveView, 3000);
        }
    }

    /**
     * Releases the pinch lock 100 ms after no finger is down and no scale is active.
     */
    private void updateScaleGesture() {
        if (mFingerOnScreen == 0 && !mScaled) {
            getHandler().postDelayed(() -> mLockScroll = false, 100);
        }
    }

    /**
     * Runs after scrolling stops: re-aligns the bars, then plays live view or whatever lies under
     * the focus.
     */
    private void updateDate() {
        scrollToFocus();
        if (isLiveView()) {
            playLiveView();
        } else {
            playRecUnderFocus(false);
        }
    }

    /**
     * Today's dates show only the time, with the short marker. Other days get a month/day prefix
     * and the long marker, with month + 1 because Calendar months start at 0, e.g. 3/7 14:05:09.
     */
    private void updateFocusText() {
        if (DateUtils.isToday(mFocusDate.getTime())) {
            mRecActionFocusText.setText(SynoUtils.convertTimestampToDateFmtString(mFocusDate, "HH:mm:ss"));
            mRecActionFocus.getLayoutParams().width = SynoUtils.getDimension(R.dimen.timeline_focus_width);
            mRecActionFocus.setImageResource(R.drawable.icon_time_focus);
            mRecActionFocus.requestLayout();
        } else {
            Calendar date = Calendar.getInstance();
            date.setTime(mFocusDate);
            String str = (date.get(Calendar.MONTH) + 1) + "/" + date.get(Calendar.DATE) + " " +
                    SynoUtils.convertTimestampToDateFmtString(mFocusDate, "HH:mm:ss");
            mRecActionFocusText.setText(str);
            mRecActionFocus.getLayoutParams().width = SynoUtils.getDimension(R.dimen.timeline_focus_long_width);
            mRecActionFocus.setImageResource(R.drawable.icon_time_focus_long);
            mRecActionFocus.requestLayout();
        }
    }

    /**
     * Only widens: a window inside the current bounds leaves them unchanged.
     */
    private void updateQueryBoundDate(Date date1, Date date2) {
        if (date1.getTime() < mLeftQueryBoundDate.getTime()) {
            mLeftQueryBoundDate.setTime(date1.getTime());
        }
        if (date2.getTime() > mRightQueryBoundDate.getTime()) {
            mRightQueryBoundDate.setTime(date2.getTime());
        }
    }

    /**
     * Replaces everything with a window of two days on each side of the centre, truncated to whole
     * seconds and with the right bound capped at now. Any unfinished query is aborted, and the
     * scroll listener is detached so scroll callbacks don't run while the bars are rebuilt. The
     * completion handler resets, inserts the new data, re-attaches the listener and then runs the
     * caller's step.
     */
    private void preFetchRecActionList(Date center, OnFetchCompleteListener listener) {
        if (mQueryTask != null && !mQueryTask.isComplete()) {
            mQueryTask.abort();
        }
        mActionBar.removeOnScrollListener(mActionBarScrollListener);
        Date currentDate = new Date((System.currentTimeMillis() / 1000) * 1000);
        Date leftBound = new Date((center.getTime() / 1000) * 1000 - 2 * 24 * 60 * 60 * 1000L);
        Date rightBound = new Date((center.getTime() / 1000) * 1000 + 2 * 24 * 60 * 60 * 1000L);
        if (rightBound.getTime() > currentDate.getTime()) {
            rightBound.setTime(currentDate.getTime());
        }
        mQueryTask = new SrvTimelineEventListTask().
                setCameraIdList(mCameraList).
                setRecModel(mRecModel).
                setRecording(true).
                setStartTime(new Date(leftBound.getTime())).
                setStopTime(new Date(rightBound.getTime()));
        Date leftBoundDate = leftBound;
        Date rightBoundDate = rightBound;
        mQueryTask.setOnCompleteListener((vo) -> {
            // reset collapses the bounds to now, then parseRecActionList widens them to this
            // window.
            reset();
            if (vo.getData() != null) {
                parseRecActionList(vo.getData().getCameras(), leftBoundDate, rightBoundDate, false);
            }
            initScrollListener();
            if (listener != null) {
                listener.run();
            }
        });
        mQueryTask.execute();
    }

    /**
     * Incremental load used by scrolling and by the live timer: it is skipped entirely while
     * another query is pending, and with bReset the bars are cleared just before the new data goes
     * in.
     */
    private void fetchRecActionList(Date leftBoundDate, Date rightBoundDate,
                                    boolean bInsertLeft, boolean bReset,
                                    @Nullable OnFetchCompleteListener listener) {
        if (mQueryTask != null && !mQueryTask.isComplete()) {
            return;
        }
        mQueryTask = new SrvTimelineEventListTask().
                setCameraIdList(mCameraList).
                setRecModel(mRecModel).
                setRecording(true).
                setStartTime(new Date(leftBoundDate.getTime())).
                setStopTime(new Date(rightBoundDate.getTime()));
        mQueryTask.setOnCompleteListener((vo) -> {
            if (bReset) {
                reset();
            }
            if (vo.getData() != null) {
                parseRecActionList(vo.getData().getCameras(), leftBoundDate, rightBoundDate, bInsertLeft);
            }
            if (listener != null) {
                listener.run();
            }
        });
        mQueryTask.execute();
    }

    private void parseRecActionList(SrvTimelineEventQueryVo.SrvCamEventsVo[][] rec,
                                    Date leftBoundDate, Date rightBoundDate,
                                    boolean bInsertLeft) {
        // A missing camera array returns without touching the bars; null rows and entries are
        // skipped.
        if (rec == null) {
            return;
        }
        ArrayList<SrvTimelineEventQueryVo.SrvCamEventsVo> vos = new ArrayList<>();
        for (SrvTimelineEventQueryVo.SrvCamEventsVo[] voArray : rec) {
            if (voArray != null) {
                for (SrvTimelineEventQueryVo.SrvCamEventsVo vo : voArray) {
                    if (vo != null) {
                        vos.add(vo);
                    }
                }
            }
        }
        insertRecAction(vos, leftBoundDate, rightBoundDate, bInsertLeft);
        refresh();
    }

    private void insertRecAction(ArrayList<SrvTimelineEventQueryVo.SrvCamEventsVo> vos,
                                 Date leftBoundDate, Date rightBoundDate,
                                 boolean bInsertLeft) {
        // Bounds are widened even when the response is empty; in that case each bar gets one empty
        // segment covering the whole window.
        updateQueryBoundDate(leftBoundDate, rightBoundDate);
        if (!vos.isEmpty()) {
            insertRec(mergeRec(vos, leftBoundDate, rightBoundDate), leftBoundDate, rightBoundDate, bInsertLeft);
            insertAction(mergeAction(vos, leftBoundDate, rightBoundDate), leftBoundDate, rightBoundDate, bInsertLeft);
        } else {
            insertEmptyRec(leftBoundDate, rightBoundDate, bInsertLeft);
            insertEmptyAction(leftBoundDate, rightBoundDate, bInsertLeft);
        }
    }

    private void insertRecToMap(ArrayList<SrvTimelineEventQueryVo.SrvCamEventsVo> vos) {
        for (SrvTimelineEventQueryVo.SrvCamEventsVo vo : vos) {
            if (recMap.get(vo.getDsId()) == null) {
                recMap.put(vo.getDsId(), new LinkedHashMap<>());
            }
            // Tags each event with its server id and a camera id. For dsId 0 it uses the
            // response's own camera id; otherwise it uses the host camera id of the filtered
            // camera on that server whose recording-server id matches. With no match, the event's
            // camera id is left as it was.
            for (SrvTimelineEventQueryVo.SrvCamEvt evt : vo.getEvent()) {
                evt.setDsId(vo.getDsId());
                if (vo.getDsId() == 0) {
                    evt.setCameraId(vo.getCameraId());
                } else {
                    for (CamModel camModel : CameraDataManager.getInstance().getFilteredCamList(vo.getDsId())) {
                        if (camModel.getCamIdOnRecServer() == vo.getCameraId()) {
                            evt.setCameraId(camModel.getCamIdOnHost());
                        }
                    }
                }
            }
            // Events are appended per (dsId, cameraId) and re-sorted by start. An event that
            // arrives again replaces the stored copy with the same id.
            ArrayList<SrvTimelineEventQueryVo.SrvCamEvt> evts = recMap.get(vo.getDsId()).get(vo.getCameraId());
            if (evts == null) {
                evts = new ArrayList<>(Arrays.asList(vo.getEvent()));
                recMap.get(vo.getDsId()).put(vo.getCameraId(), evts);
            } else {
                for (SrvTimelineEventQueryVo.SrvCamEvt evt : vo.getEvent()) {
                    int index = indexOfEvt(evts, evt);
                    if (index < 0) {
                        evts.add(evt);
                    } else {
                        evts.set(index, evt);
                    }
                }
            }
            Collections.sort(evts, new SrvCamEvtComparator());
        }
    }

    /**
     * Linear search by event id; returns -1 when absent.
     */
    private int indexOfEvt(ArrayList<SrvTimelineEventQueryVo.SrvCamEvt> evts, SrvTimelineEventQueryVo.SrvCamEvt evt) {
        for (int i = 0; i < evts.size(); ++i) {
            if (evts.get(i).getId() == evt.getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Turns the response into one continuous run of segments from leftBoundDate to rightBoundDate:
     * matching spans are collected, sorted, merged where they overlap or touch, and the gaps
     * filled with filter-status segments. Durations are (int) of the millisecond difference, then
     * / SEGMENT_UNIT / 1000; that cast holds spans below about 24.8 days, and the windows built
     * here are at most 4 days.
     */
    private <SegmentType extends Segment, SegmentStatus> ArrayList<SegmentType> mergeSegment(
            ArrayList<SrvTimelineEventQueryVo.SrvCamEventsVo> vos,
            Date leftBoundDate, Date rightBoundDate,
            SegmentFactory<SegmentType, SegmentStatus> factory,
            SegmentStatus classifier, SegmentStatus filter) {
        ArrayList<SegmentType> segmentList = new ArrayList<>();
        for (SrvTimelineEventQueryVo.SrvCamEventsVo vo : vos) {
            if (vo == null || vo.getEventMap() == null) {
                continue;
            }
            Date startDate = new Date(leftBoundDate.getTime());
            Date stopDate = new Date(leftBoundDate.getTime());
            // Action rows are [duration in units, type] walked forward from the left bound, and
            // only rows whose type isn't TIMELINE_TYPE_NONE become segments. Example: rows [12, 0]
            // then [6, 1] starting at 10:00:00 skip to 10:01:00, then add an ACTION segment from
            // 10:01:00 to 10:01:30 with duration 6.
            if (classifier instanceof ActionStatus) {
                for (int i = 0; i < vo.getEventMap().length; ++i) {
                    int duration = vo.getEventMap()[i][0];
                    stopDate.setTime(startDate.getTime() + duration * SEGMENT_UNIT * 1000);
                    if (vo.getEventMap()[i][1] != TimelineType.TIMELINE_TYPE_NONE.ordinal()) {
                        segmentList.add(factory.construct(classifier,
                                (int) (stopDate.getTime() - startDate.getTime()) / SEGMENT_UNIT / 1000,
                                startDate, stopDate));
                    }
                    startDate.setTime(stopDate.getTime());
                }
            } else if (classifier instanceof RecStatus) {
                for (int i = 0; i < vo.getEvent().length; ++i) {
                    // Recording events are clipped to the window, so an event that began before
                    // the left bound starts at the bound.
                    startDate.setTime(Math.max(vo.getEvent()[i].getStartTime() * 1000L, leftBoundDate.getTime()));
                    stopDate.setTime(Math.min(vo.getEvent()[i].getStopTime() * 1000L, rightBoundDate.getTime()));
                    segmentList.add(factory.construct(classifier,
                            (int) (stopDate.getTime() - startDate.getTime()) / SEGMENT_UNIT / 1000,
                            startDate, stopDate));
                }
            } else {
                // A classifier of any other type yields a null list.
                return null;
            }
        }
        // Segment constructors copied the dates, so reusing startDate and stopDate above doesn't
        // alias them.
        Collections.sort(segmentList, new SegmentComparator());

        ArrayList<SegmentType> sortedSegmentList = new ArrayList<>();
        Segment prev = null;
        for (Segment item : segmentList) {
            if (prev == null) {
                prev = item;
            } else {
                // Strictly before means a gap; a segment that starts exactly where the previous
                // one stops is merged into it, extending that stop date in place.
                if (prev.getStopDate().before(item.getStartDate())) {
                    prev.setDuration((int) (prev.getStopDate().getTime() - prev.getStartDate().getTime()) / SEGMENT_UNIT / 1000);
                    sortedSegmentList.add((SegmentType) prev);
                    prev = item;
                } else {
                    if (prev.getStopDate().before(item.getStopDate())) {
                        prev.getStopDate().setTime(item.getStopDate().getTime());
                    }
                }
            }
        }
        // Closes the last merged run; an empty input leaves the list empty.
        if (prev != null) {
            prev.setDuration((int) (prev.getStopDate().getTime() - prev.getStartDate().getTime()) / SEGMENT_UNIT / 1000);
            sortedSegmentList.add((SegmentType) prev);
        }

        // Gap filling: for 10:00 to 11:00 with one merged span 10:10 to 10:20, the result is NONE
        // 10:00 to 10:10, that span, then NONE 10:20 to 11:00. The ++i accounts for the inserted
        // filler so the real segment just handled isn't visited again.
        Date last = null;
        for (int i = 0; i < sortedSegmentList.size(); ++i) {
            if (last == null) {
                last = leftBoundDate;
            }
            Segment segment = sortedSegmentList.get(i);
            if (last.getTime() != segment.getStartDate().getTime()) {
                sortedSegmentList.add(i, factory.construct(filter,
                        (int) (segment.getStartDate().getTime() - last.getTime()) / SEGMENT_UNIT / 1000,
                        last, segment.getStartDate()));
                ++i;
            }
            last = segment.getStopDate();
        }
        // An empty list leaves last null, so no filler is added; insertRec and insertAction then
        // cover the window with one empty segment.
        if (last != null && last.getTime() != rightBoundDate.getTime()) {
            sortedSegmentList.add(factory.construct(filter,
                    (int) (rightBoundDate.getTime() - last.getTime()) / SEGMENT_UNIT / 1000,
                    last, rightBoundDate));
        }

        return sortedSegmentList;
    }

    private ArrayList<RecSegment> mergeRec(ArrayList<SrvTimelineEventQueryVo.SrvCamEventsVo> vos,
                                           Date leftBoundDate, Date rightBoundDate) {
        // Also records the events in recMap for playRecUnderFocus.
        insertRecToMap(vos);
        return mergeSegment(vos, leftBoundDate, rightBoundDate, new RecSegmentFactory(), RecStatus.REC, RecStatus.NONE);
    }

    private ArrayList<ActionSegment> mergeAction(ArrayList<SrvTimelineEventQueryVo.SrvCamEventsVo> vos,
                                                 Date leftBoundDate, Date rightBoundDate) {
        return mergeSegment(vos, leftBoundDate, rightBoundDate, new ActionSegmentFactory(), ActionStatus.ACTION, ActionStatus.NONE);
    }

    private void insertEmptyRec(Date leftBoundDate, Date rightBoundDate, boolean bInsertLeft) {
        // Window length in units: 2 days = 172800 s / 5 = 34560.
        int duration = (int) (rightBoundDate.getTime() - leftBoundDate.getTime()) / SEGMENT_UNIT / 1000;
        if (bInsertLeft) {
            mRecBarAdapter.insertSegmentToLeft(new RecSegment(RecStatus.NONE, duration, leftBoundDate, rightBoundDate));
        } else {
            mRecBarAdapter.insertSegmentToRight(new RecSegment(RecStatus.NONE, duration, leftBoundDate, rightBoundDate));
        }
    }

    private void insertEmptyAction(Date leftBoundDate, Date rightBoundDate, boolean bInsertLeft) {
        int duration = (int) (rightBoundDate.getTime() - leftBoundDate.getTime()) / SEGMENT_UNIT / 1000;
        if (bInsertLeft) {
            mActionBarAdapter.insertSegmentToLeft(new ActionSegment(ActionStatus.NONE, duration, leftBoundDate, rightBoundDate));
        } else {
            mActionBarAdapter.insertSegmentToRight(new ActionSegment(ActionStatus.NONE, duration, leftBoundDate, rightBoundDate));
        }
    }

    private void insertRec(ArrayList<RecSegment> segmentList, Date leftBoundDate, Date rightBoundDate, boolean bInsertLeft) {
        if (segmentList.isEmpty()) {
            insertEmptyRec(leftBoundDate, rightBoundDate, bInsertLeft);
            return;
        }
        if (bInsertLeft) {
            // Left inserts go from the latest segment back, so with each insert placed at the left
            // edge the earliest ends up outermost and the block stays in time order.
            for (int i = segmentList.size() - 1; i >= 0; --i) {
                mRecBarAdapter.insertSegmentToLeft(segmentList.get(i));
            }
        } else {
            for (RecSegment segment : segmentList) {
                mRecBarAdapter.insertSegmentToRight(segment);
            }
        }
    }

    private void insertAction(ArrayList<ActionSegment> segmentList, Date leftBoundDate, Date rightBoundDate, boolean bInsertLeft) {
        if (segmentList.isEmpty()) {
            insertEmptyAction(leftBoundDate, rightBoundDate, bInsertLeft);
            return;
        }
        if (bInsertLeft) {
            for (int i = segmentList.size() - 1; i >= 0; --i) {
                mActionBarAdapter.insertSegmentToLeft(segmentList.get(i));
            }
        } else {
            for (ActionSegment segment : segmentList) {
                mActionBarAdapter.insertSegmentToRight(segment);
            }
        }
    }

    public enum ColorTheme {
        LIGHT,
        DARK
    }

    /**
     * Only TIMELINE_TYPE_NONE's ordinal, 0, is compared: action rows with that type are gaps.
     */
    public enum TimelineType {
        TIMELINE_TYPE_NONE,
        TIMELINE_TYPE_MOTION,
        TIMELINE_TYPE_IO,
        TIMELINE_TYPE_MOTION_IO,
        TIMELINE_TYPE_ANALYTICS,
        TIMELINE_TYPE_RECORD
    }

    /**
     * BOUND cells are transparent, and getDateUnderFocus treats them as having no date.
     */
    public enum ActionStatus {
        NONE(android.R.color.transparent),
        ACTION(R.color.timeline_action),
        BOUND(android.R.color.transparent);

        private int colorId;

        ActionStatus(int colorId) {
            this.colorId = colorId;
        }

        public int getColorId() {
            return colorId;
        }
    }

    /**
     * Colour resources for recording segments; BOUND shares the empty colour.
     */
    public enum RecStatus {
        NONE(R.color.timeline_none),
        REC(R.color.timeline_rec),
        BOUND(R.color.timeline_none);

        private int colorId;

        RecStatus(int colorId) {
            this.colorId = colorId;
        }

        public int getColorId() {
            return colorId;
        }
    }

    public enum Status {
        OPENING,
        CLOSING,
        OPENED,
        CLOSED
    }

    /**
     * list is null when there is nothing to play: no eligible live camera or, in playback, while
     * waiting for the next event.
     */
    public interface OnPlayListener {
        void play(ArrayList<ConfigSet> list, boolean isLive);
    }

    private interface OnFetchCompleteListener {
        void run();
    }

    /**
     * Per-camera playback request, declared as an inner class so each instance keeps a reference
     * to its Timeline. seekTimeMS is the offset from startTime, and both dates are null for live
     * requests.
     */
    public class ConfigSet {
        private int camId;
        private SynoPlayerConfig config;
        @Nullable
        private Date stopTime;
        @Nullable
        private Date startTime;
        private int seekTimeMS;

        public ConfigSet(int camId, @NonNull SynoPlayerConfig config, int seekTimeMS, @Nullable Date startTime, @Nullable Date stopTime) {
            this.camId = camId;
            this.config = config;
            this.seekTimeMS = seekTimeMS;
            this.startTime = startTime;
            this.stopTime = stopTime;
        }

        public int getCamId() {
            return camId;
        }

        public SynoPlayerConfig getConfig() {
            return config;
        }

        public int getSeekTimeMS() {
            return seekTimeMS;
        }

        @Nullable
        public Date getStartTime() {
            return startTime;
        }

        @Nullable
        public Date getStopTime() {
            return stopTime;
        }
    }

    public class SrvCamEvtComparator implements Comparator<SrvTimelineEventQueryVo.SrvCamEvt> {
        @Override
        public int compare(SrvTimelineEventQueryVo.SrvCamEvt evt0, SrvTimelineEventQueryVo.SrvCamEvt evt1) {
            // Orders events by start time in seconds.
            return (int) (evt0.getStartTime() - evt1.getStartTime());
        }
    }

    public class SegmentComparator implements Comparator<Segment> {
        @Override
        public int compare(Segment segment0, Segment segment1) {
            // Orders by start in milliseconds; the int cast of the difference keeps the correct
            // sign for gaps below about 24.8 days.
            return (int) (segment0.getStartDate().getTime() - segment1.getStartDate().getTime());
        }
    }

    /**
     * Lets mergeSegment build either segment kind from the same code.
     */
    private interface SegmentFactory<SegmentType extends Segment, SegmentStatus> {
        SegmentType construct(SegmentStatus status, int duration, Date date0, Date date1);
    }

    private static class ActionSegmentFactory implements SegmentFactory<ActionSegment, ActionStatus> {
        @Override
        public ActionSegment construct(ActionStatus status, int duration, Date date0, Date date1) {
            return new ActionSegment(status, duration, date0, date1);
        }
    }

    private static class RecSegmentFactory implements SegmentFactory<RecSegment, RecStatus> {
        @Override
        public RecSegment construct(RecStatus status, int duration, Date date0, Date date1) {
            return new RecSegment(status, duration, date0, date1);
        }
    }

    /**
     * A span of the timeline with a status and a duration in SEGMENT_UNIT units. The dates are
     * copied on construction, and mergeSegment later moves stopDate in place, so setDuration has
     * to follow any such change.
     */
    public static abstract class Segment<StatusType> {
        private StatusType status;
        private int duration;
        private Date startDate;
        private Date stopDate;

        @SuppressWarnings("ConstantConditions")
        public Segment(StatusType status, int duration, Date date0, Date date1) {
            this.status = status;
            this.duration = duration;
            startDate = date0 != null ? new Date(date0.getTime()) : null;
            stopDate = date1 != null ? new Date(date1.getTime()) : null;
        }

        public StatusType getStatus() {
            return status;
        }

        public abstract int getColorId();

        public void setDuration(int newDuration) {
            duration = newDuration;
        }

        public int getDuration() {
            return duration;
        }

        public Date getStartDate() {
            return startDate;
        }

        public Date getStopDate() {
            return stopDate;
        }
    }

    public static class RecSegment extends Segment<RecStatus> {
        public RecSegment(RecStatus status, int duration, Date date0, Date date1) {
            super(status, duration, date0, date1);
        }

        @Override
        public int getColorId() {
            return getStatus().getColorId();
        }
    }

    public static class ActionSegment extends Segment<ActionStatus> {
        public ActionSegment(ActionStatus status, int duration, Date date0, Date date1) {
            super(status, duration, date0, date1);
        }

        @Override
        public int getColorId() {
            return getStatus().getColorId();
        }
    }
}

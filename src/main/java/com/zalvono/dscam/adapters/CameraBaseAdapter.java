/*
 * Builds and binds a swipeable list of cameras grouped by recording server. `updateListModel`
 * rebuilds the list model in place: it adds an optional header row per server, then that server's
 * cameras in saved order, then the remaining cameras by name. The abstract view holder fills the
 * shared row views, and subclasses supply the status-to-icon mapping. Attached holders are tracked
 * so that a delayed "motion today" query covers only the cameras on screen, and attached rows are
 * refreshed when results come back. Recycling releases snapshots once a count is reached, and each
 * row's more button opens enable, info and delete actions.
 */
package com.zalvono.dscam.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewKt;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.zalvono.dscam.R;
import com.zalvono.dscam.camera.CamInfoActivity;
import com.zalvono.dscam.camera.CameraController;
import com.zalvono.dscam.fragments.CameraFragment;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.CameraListModel;
import com.zalvono.dscam.preferences.CameraSharedPreference;
import com.zalvono.dscam.timeline.TimelineDataManager;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.SwipeListView;
import com.zalvono.dscam.widgets.CameraMoreWindow;
import com.zalvono.svslib.core.define.CamDefine;
import com.zalvono.svslib.core.util.SVSStringUtilsKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;

import org.apache.commons.lang3.StringUtils;

public abstract class CameraBaseAdapter extends SwipeListAdapter {
    /* Show snapshot for max 100 devices */
    private static final int MAX_CAM_SNAPSHOT_NUM = 100;
    /**
     * Delay passed to the timing helper together with the cap below. Because every request cancels
     * and reposts the same runnable, a burst of requests ends in one query.
     */
    private static final long MOTION_TODAY_QUERY_SETTLE_MS = 300;
    /**
     * Hard cap on the settle trailing edge, bounding the delay per query under sustained
     * scrolling. Each query only carries the cams visible at fire time.
     */
    private static final long MOTION_TODAY_QUERY_MAX_WAIT_MS = 1000;

    /**
     * Counts recycles. The first `MAX_CAM_SNAPSHOT_NUM` recycles keep their snapshot, and every
     * later recycle releases the camera's snapshot.
     */
    private int mCurrentSnapshotNum = 0;
    /**
     * Header models keyed by server id. The map is created on first use and kept across rebuilds,
     * so each server keeps the same header `CamModel`, and only its name is refreshed.
     */
    private HashMap<Integer, CamModel> headerMap;

    /**
     * Holders attached to the window. This set is the adapter's notion of "on screen", both for
     * building the motion query and for applying its results.
     */
    private final Set<CameraViewHolder> mAttachedHolders = new HashSet<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept as one `Runnable` instance so `removeCallbacks` can cancel the previously posted query;
     * a new method reference on each call would not match the posted one.
     */
    private final Runnable mQueryOnScreenMotionToday = this::queryOnScreenMotionToday;
    private final SettleWithMaxWait mMotionTodayQueryTiming =
            new SettleWithMaxWait(MOTION_TODAY_QUERY_SETTLE_MS, MOTION_TODAY_QUERY_MAX_WAIT_MS);

    /**
     * Inflates the given camera layout into the swipeable container and binds the shared row
     * views. Subclasses decide which icon each status shows.
     */
    public abstract class CameraViewHolder extends SwipeableViewHolder {
        protected View mSnapshotEmptyBorder;
        protected ImageView mCameraSnapshot;
        protected ImageView mCameraRec;
        protected TextView mCameraName;
        protected ImageView mMotionReminder;
        protected TextView mRecEvent;
        protected ImageView mCameraAbnormalReminder;
        protected TextView mCameraAbnormalState;
        protected TextView mCameraRecSchedule;
        protected TextView mCameraHost;
        protected View mCameraMore;

        CameraViewHolder(SwipeListAdapter adapter, View itemView, int layoutID) {
            super(adapter, itemView);
            ViewGroup containerView = (ViewGroup) getSwipeableContainerView();
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            // The layout is inflated with `attachToRoot` false and then added explicitly, so
            // `cameraView` is the inflated root that `initView` searches.
            View cameraView = inflater.inflate(layoutID, containerView, false);
            containerView.addView(cameraView);
            initView(cameraView);
        }

        protected void initView(View view) {
            mCameraSnapshot = view.findViewById(R.id.camera_snapshot);
            mCameraRec = view.findViewById(R.id.img_rec);
            mCameraName = view.findViewById(R.id.camera_name);
            mMotionReminder = view.findViewById(R.id.motion_remind);
            mRecEvent = view.findViewById(R.id.rec_event);
            mCameraAbnormalReminder = view.findViewById(R.id.abnormal_warning);
            mCameraAbnormalState = view.findViewById(R.id.abnormal_event);
            mCameraRecSchedule = view.findViewById(R.id.camera_rec_schedule);
            mCameraHost = view.findViewById(R.id.camera_host);
            mCameraMore = view.findViewById(R.id.camera_more);
            // The camera is read from the holder when the button is clicked, so a recycled holder
            // opens the menu for the camera it currently shows.
            mCameraMore.setOnClickListener(v -> onMoreClick((CamModel) getSwipeable()));
            ViewKt.setVisible(mCameraMore, true);
            increaseMoreButtonTouchArea();
        }

        void setCameraName(String name) {
            mCameraName.setText(name);
        }

        /**
         * Shows `host:port` when a host is set, otherwise the serial number. For example, host
         * "cam-host" with port 80 shows "cam-host:80".
         */
        void setCameraHost(CamModel cam) {
            mCameraHost.setText(cam.getHost().isEmpty()
                    ? cam.getSerialNumber()
                    : cam.getHost() + ":" + cam.getPort());
        }

        void updateCameraRecStatus(boolean isRecording) {
            mCameraRec.setVisibility(isRecording ? View.VISIBLE : View.GONE);
        }

        void onMoreClick(CamModel camera) {
            final CameraFragment fragment = (CameraFragment) mListView.getFragment();

            CameraMoreWindow menu = new CameraMoreWindow(fragment, camera);
            // The listeners are Kotlin function types, so each lambda must return `Unit.INSTANCE`.
            menu.setOnCamEnableChangedListener((Boolean isEnabled) -> {
                setCameraEnabled(camera, isEnabled);
                return Unit.INSTANCE;
            });

            menu.setOnOpenCamInfoListener(() -> {
                showCamInfo(camera);
                return Unit.INSTANCE;
            });

            menu.setOnCamDeleteListener(() -> {
                deleteCamera(camera);
                return Unit.INSTANCE;
            });

            menu.showPopupWindow();
        }

        /**
         * For NORMAL and UNSUPPORT_MPEG4, the blurred snapshot (or the status icon if there is
         * none) is shown at once, then a fresh snapshot is requested. Every other status shows
         * only the status icon.
         */
        void updateThumbnail(CamModel camera) {
            switch (camera.getStatus()) {
                case NORMAL:
                case UNSUPPORT_MPEG4: {
                    if (camera.getBlurredSnapshot() != null) {
                        updateSnapshot(camera.getId(), camera.getBlurredSnapshot());
                    } else {
                        setCameraIcon(getCameraIconResId(camera));
                    }

                    // The callback can arrive after this holder has been rebound to another
                    // camera; `updateSnapshot` drops such results by comparing ids.
                    camera.querySnapshot(this::updateSnapshot);

                    break;
                }
                default:
                    setCameraIcon(getCameraIconResId(camera));
            }
        }

        abstract int getCameraIconResId(CamModel itemModel);

        abstract int getCameraIconResId(CamDefine.LegacyCamStatus legacyCamStatus);

        void setCameraIcon(int resId) {
            SynoUtils.setCameraStatusImg(mCameraSnapshot, resId);
        }

        /**
         * Applies a snapshot only if the holder still shows camera `cid`. A null image falls back
         * to the NORMAL-status icon.
         */
        Unit updateSnapshot(int cid, Bitmap image) {
            if (getSwipeable() == null || getSwipeable().getItemId() != cid) {
                return Unit.INSTANCE;
            }

            if (image == null) {
                setCameraIcon(getCameraIconResId(CamDefine.LegacyCamStatus.NORMAL));
            } else {
                SynoUtils.updateSnapshot(mCameraSnapshot, image);
            }
            return Unit.INSTANCE;
        }

        /**
         * Requests a query if the cache has no answer for this camera yet, then renders the cached
         * value. `onMotionTodayResolved` calls this again once the query answers.
         */
        protected void updateRecEvent(CamModel camera) {
            scheduleMotionTodayQueryIfUnresolved(camera);

            boolean hasMotion = TimelineDataManager.getInstance().hasMotionToday(camera.getId());
            mMotionReminder.setVisibility(hasMotion ? View.VISIBLE : View.GONE);
            // The reminder icon and the event text are both visible only when motion was detected
            // today.
            mRecEvent.setVisibility(hasMotion ? View.VISIBLE : View.GONE);

            @ColorRes int colorId = hasMotion
                    ? com.zalvono.svslib.ui.R.color.C1
                    : com.zalvono.svslib.ui.R.color.C2;
            mRecEvent.setTextColor(SynoUtils.getColor(colorId));
            mRecEvent.setText(hasMotion
                    ? R.string.camera_motion_detected_today
                    : R.string.camera_no_motion_detected_today);
        }

        /**
         * An inactivated or unauthorized camera for which `isSynoCam()` is true shows the warning
         * row instead of the schedule. Every other camera goes to `showScheduleMsg`.
         */
        protected void updateCamStatus(CamModel camera) {
            if (camera.isSynoCam()
                    && (camera.getCamStatus() == CamDefine.CamStatus.INACTIVATED || camera.getCamStatus() == CamDefine.CamStatus.UNAUTHORIZED)) {
                showSynoCamWarning(camera.getCamStatus().getResId());
                return;
            }

            showScheduleMsg(camera);
        }

        protected void showSynoCamWarning(int resId) {
            mCameraRecSchedule.setVisibility(View.GONE);
            mCameraAbnormalReminder.setVisibility(View.VISIBLE);
            mCameraAbnormalState.setVisibility(View.VISIBLE);
            mCameraAbnormalState.setText(resId);
        }

        /**
         * Checked in this order: a transient state shows its own text first. Otherwise, EMPTY or
         * NORMAL camera status with legacy NORMAL classifies the schedule; any other legacy status
         * shows that status's text; and any other camera status shows its text, with all
         * disconnected variants collapsed to DISCONNECTED.
         */
        protected void showScheduleMsg(CamModel camera) {
            mCameraRecSchedule.setVisibility(View.VISIBLE);
            mCameraAbnormalReminder.setVisibility(View.GONE);
            mCameraAbnormalState.setVisibility(View.GONE);
            int resId = 0;

            if (camera.isTransientState()) {
                resId = CamDefine.CamTransientStatus.Companion.get(camera.getStatusFlags()).getStringId();
                mCameraRecSchedule.setText(resId);
                return;
            }

            if (camera.getCamStatus() == CamDefine.CamStatus.EMPTY || camera.getCamStatus() == CamDefine.CamStatus.NORMAL) {
                if (camera.getStatus() == CamDefine.LegacyCamStatus.NORMAL) {
                    String schedule = camera.getScheduleString();
                    int scheduleLen = schedule.length();

                    // A count equal to the length means every character is that digit. For
                    // example, "" or "0000" gives no schedule, "1111" gives continuous, and "0011"
                    // gives scheduled.
                    if (schedule.isEmpty() || StringUtils.countMatches(schedule, "0") == scheduleLen) {
                        resId = R.string.camera_no_recording_schedule;
                    } else if (StringUtils.countMatches(schedule, "1") == scheduleLen) {
                        resId = R.string.camera_continuous_recording;
                    } else {
                        resId = R.string.camera_scheduled_recording;
                    }
                    mCameraRecSchedule.setText(resId);
                } else {
                    resId = camera.getStatus().getResId();
                    mCameraRecSchedule.setText(resId);
                }
            } else {
                // Every status whose `isDisconnected()` is true shows the generic DISCONNECTED
                // text.
                CamDefine.CamStatus camStatus = camera.getCamStatus().isDisconnected()
                        ? CamDefine.CamStatus.DISCONNECTED : camera.getCamStatus();
                resId = camStatus.getResId();
                mCameraRecSchedule.setText(resId);
            }

        }

        /**
         * Grows the more button's touch area by 12 dp on each side through a `TouchDelegate` on
         * its parent. A view holds one delegate, so any earlier one is replaced.
         */
        private void increaseMoreButtonTouchArea() {
            View parentView = (View)mCameraMore.getParent();

            // The view may not be laid out at this moment, we must wait until the view was
            // layout before getting hit rect.
            parentView.post(() -> {
                Rect rect = new Rect();
                // The 12 dp margin is converted to pixels so the extra area keeps its physical
                // size across screen densities.
                int size = SynoUtils.convertDpToPixel(12.0F);

                mCameraMore.getHitRect(rect);
                rect.top -= size;
                rect.left -= size;
                rect.right += size;
                rect.bottom += size;
                parentView.setTouchDelegate(new TouchDelegate(rect, mCameraMore));
            });
        }
    }

    public CameraBaseAdapter(RecyclerViewSwipeManager swipeManager,
                             SwipeListView listView,
                             CallbackListener listener) {
        super(swipeManager, listView, listener);
    }

    @Override
    public void initialListModel() {
        updateListModel(true);
    }

    /**
     * Clears and refills `mListModel`. Servers come in the data manager's order, and a server with
     * no filtered cameras gets neither a header nor rows. `mHeaderCount` ends as the number of
     * header rows added, which is zero when `blShowHeader` is false.
     */
    void updateListModel(boolean blShowHeader) {
        int headerCount = 0;

        if (mListModel == null) {
            mListModel = new CameraListModel();
        } else {
            mListModel.clear();
        }

        final CameraDataManager cameraDataManager = CameraDataManager.getInstance();
        final List<Integer> serverIdList = cameraDataManager.getCameraSortedAllDsIdList();
        final Map<Integer, List<Integer>> orderedIdsByDs =
                CameraSharedPreference.getInstance().getCameraOrderedIdsByDs();

        for (int serverId : serverIdList) {
            CameraListModel cameraList = cameraDataManager.getFilteredCamList(serverId);
            // The case-insensitive name order is the fallback for cameras that have no saved
            // position.
            cameraList.sort((camA, camB) -> camA.getName().compareToIgnoreCase(camB.getName()));
            int serverCamCount = cameraList.size();

            if (serverCamCount <= 0) {
                continue;
            }

            if (blShowHeader) {
                if (headerMap == null) {
                    headerMap = new HashMap<>();
                }
                // `putIfAbsent` followed by `get` reuses an existing header for this server and
                // creates one only on the first build.
                headerMap.putIfAbsent(serverId, new CamModel());
                CamModel headerModel = headerMap.get(serverId);

                if (headerModel != null) {
                    String name = SynoUtils.getRecServerName(serverId);
                    headerModel.setHeaderName(name);
                    mListModel.add(headerModel);
                    headerCount++;
                }
            }

            // Apply within-host permutation from prefs. Server order comes from
            // getCameraSortedAllDsIdList; cameras missing from saved order fall
            // to the bottom in their name-sorted order.
            Set<CamModel> pendingCams = new LinkedHashSet<>(cameraList);
            List<Integer> orderedIds = orderedIdsByDs.getOrDefault(
                    serverId,
                    Collections.emptyList());

            // Example: the name-sorted list is [A, B, C] and the saved ids map to [C, X, A], where
            // X is not among this server's cameras. The result is C, A, then B. Ids whose camera
            // is not pending, including repeats, are skipped because `remove` returns false.
            for (int camId : orderedIds) {
                CamModel cam = cameraDataManager.getCameraById(camId);

                if (pendingCams.remove(cam)) {
                    mListModel.add(cam);
                }
            }

            mListModel.addAll(pendingCams);
        }

        mHeaderCount = headerCount;
    }

    /**
     * Each call cancels the pending query and reposts it with the delay the timing helper computes
     * from the current uptime. Scrolling therefore produces one query instead of one per row.
     */
    private void scheduleOnScreenMotionTodayQuery() {
        long now = SystemClock.uptimeMillis();

        long remaining = mMotionTodayQueryTiming.delayUntilFire(now);
        mMainHandler.removeCallbacks(mQueryOnScreenMotionToday);
        mMainHandler.postDelayed(mQueryOnScreenMotionToday, remaining);
    }

    /**
     * `fired()` is called first so the timing helper starts a new window. The query takes the
     * cameras attached at this moment, so rows attached later must schedule their own query.
     */
    private void queryOnScreenMotionToday() {
        mMotionTodayQueryTiming.fired();

        List<CamModel> onScreen = new ArrayList<>();
        for (CameraViewHolder holder : mAttachedHolders) {
            onScreen.add((CamModel) holder.getSwipeable());
        }

        TimelineDataManager.getInstance().queryMotionToday(onScreen, this::onMotionTodayResolved);
    }

    /**
     * The holder is already bound when it is attached, so its camera can be checked straight away.
     */
    @Override
    public void onViewAttachedToWindow(SwipeableViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if (holder instanceof CameraViewHolder) {
            mAttachedHolders.add((CameraViewHolder) holder);
            scheduleMotionTodayQueryIfUnresolved((CamModel) holder.getSwipeable());
        }
    }

    @Override
    public void onViewDetachedFromWindow(SwipeableViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (holder instanceof CameraViewHolder) {
            mAttachedHolders.remove(holder);
        }
    }

    /**
     * Schedules a deferred, settle-trailing motion-today query if the cache doesn't yet
     * know this camera.
     */
    private void scheduleMotionTodayQueryIfUnresolved(CamModel camera) {
        TimelineDataManager timelineDataManager = TimelineDataManager.getInstance();
        
        if (!timelineDataManager.isMotionTodayResolved(camera.getId())) {
            scheduleOnScreenMotionTodayQuery();
        }
    }

    /**
     * Refreshes only the attached rows whose camera id is in the resolved set. Detached rows pick
     * up the cached value when they are next bound.
     */
    private void onMotionTodayResolved(Set<Integer> resolvedCamIds) {
        for (CameraViewHolder holder : mAttachedHolders) {
            CamModel camera = (CamModel) holder.getSwipeable();

            if (resolvedCamIds.contains(camera.getId())) {
                holder.updateRecEvent(camera);
            }
        }
    }

    /**
     * From the 101st recycle onwards, each recycled row's camera releases its snapshot. Earlier
     * recycles only increase the counter.
     */
    @Override
    public void onViewRecycled(SwipeableViewHolder holder) {
        super.onViewRecycled(holder);

        if (mCurrentSnapshotNum < MAX_CAM_SNAPSHOT_NUM) {
            mCurrentSnapshotNum++;
            return;
        }

        CamModel camera = (CamModel)holder.getSwipeable();
        if (camera != null) {
            camera.releaseSnapshot();
        }
    }

    @Override
    public void bindOptionButton(SwipeableViewHolder swipeHolder, SwipeOptionView view,
                                 Enum type) {
        super.bindOptionButton(swipeHolder, view, type);
    }

    @Override
    public SwipeableViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public SwipeableViewHolder createHeaderWithView(View v) {
        return null;
    }

    /**
     * Opens the info screen with the camera's id on its host under the `"camId"` extra.
     */
    void showCamInfo(CamModel cam) {
        Intent cameraInfoIntent = new Intent(SynoUtils.getMainActivity(), CamInfoActivity.class);
        cameraInfoIntent.putExtra("camId", cam.getCamIdOnHost());
        SynoUtils.startActivityWithFlag(getTagName(), SynoUtils.getMainActivity(), cameraInfoIntent);
    }

    /**
     * Sends the enable change through the controller, then rebinds every row so that status, icon
     * and schedule are redrawn.
     */
    void setCameraEnabled(CamModel cam, boolean isEnable) {
        CameraController cameraController = CameraController.getInstance();
        cameraController.doCamEnabled(
                mListView.getFragment().requireActivity(),
                Arrays.asList(cam),
                isEnable);

        // Force RecyclerView to rebind UI.
        notifyDataSetChanged();
    }

    /**
     * Asks for confirmation with a single-choice list. Choice 0 is preselected and leaves the flag
     * false; choice 1 sets it true. The flag is read only when Delete is pressed and is passed to
     * `deleteCam`.
     */
    void deleteCamera(CamModel cam) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mListView.getContext());
        CharSequence[] items = {
                SVSStringUtilsKt.str(R.string.camera_del_remove_event, mListView.getContext()),
                SVSStringUtilsKt.str(R.string.camera_del_keep_event, mListView.getContext())
        };

        // An `AtomicBoolean` is used as a mutable holder that both lambdas can capture.
        final AtomicBoolean isDeleteEvent = new AtomicBoolean(false);
        builder.setMessage(R.string.camera_del_warning)
                .setTitle(com.zalvono.string.R.string.delete)
                .setSingleChoiceItems(
                        items,
                        0,
                        (dialog, which) -> {
                            if (which == 0) {
                                isDeleteEvent.set(false);
                            } else if (which == 1) {
                                isDeleteEvent.set(true);
                            }
                        })
                .setNegativeButton(
                        R.string.str_cancel,
                        null)
                .setPositiveButton(
                        com.zalvono.string.R.string.delete,
                        (dialog, which) -> {
                            CameraController cameraController = CameraController.getInstance();
                            cameraController.deleteCam(
                                    mListView.getFragment().getActivity(),
                                    cam,
                                    isDeleteEvent.get());
                        });

        AlertDialog dialog = builder.create();
        // The choice list is set as the dialog's view only when the camera's legacy status is not
        // DELETED. For a deleted camera the flag stays false.
        if (cam.getStatus() != CamDefine.LegacyCamStatus.DELETED) {
            dialog.setView(dialog.getListView());
        }

        dialog.show();
    }
}

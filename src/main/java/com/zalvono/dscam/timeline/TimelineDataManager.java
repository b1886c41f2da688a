/*
 * Keeps a per-camera cache of recording, motion-action and instant-search timeline data, fetched
 * from the server with SrvTimelineEventListTask and answered from memory by the find and get
 * methods. updateData sends at most QUERY_PER_REQUEST cameras per request for each QuerySource.
 * Once a request completes, the result is parsed into the TimelineCameraModel objects held in
 * mModelList, the listeners are told, and any leftover cameras are requested next. A separate
 * "motion today" path asks the server about today's range in batches and stores only a yes/no
 * answer per camera. It keeps a generation counter so that callbacks arriving after an
 * invalidation are dropped. The single shared instance holds all of this state, and none of its
 * methods take locks.
 */
package com.zalvono.dscam.timeline;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.TimelineInstantSearchModel;
import com.zalvono.dscam.tasks.recording.SrvTimelineEventListTask;
import com.zalvono.svslib.core.define.CamDefine.CamStatus;
import com.zalvono.svslib.core.define.CamDefine.LegacyCamStatus;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.define.TimelineDefine.TimelineType;
import com.zalvono.svslib.core.model.LoginModel;
import com.zalvono.svslib.core.model.TimelineActionModel;
import com.zalvono.svslib.core.model.TimelineModel;
import com.zalvono.svslib.core.model.TimelineRecModel;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSDateUtils;
import com.zalvono.svslib.core.util.SVSUtils;
import com.zalvono.svslib.core.vos.timeline.SVSTimelineListVo;
import com.zalvono.svslib.core.vos.timeline.SVSTimelineListVo.SVSTimelineVo;
import com.zalvono.svslib.core.vos.timeline.SVSTimelineListVo.SVSTimelineVo.SVSTimelineDataListVo;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

public class TimelineDataManager implements TagName {
    /**
     * Largest number of cameras sent in one server request; both updateData and queryMotionToday
     * split longer lists by it, so 23 cameras become batches of 10, 10 and 3.
     */
    private static final int QUERY_PER_REQUEST = 10;

    //The amount of time queried on each side of the target time
    private static final long TIMELINE_RANGE = 3L * 24 * 60 * 60 * 1000;//ms
    /**
     * Upper bound on the entries each RecentlyUsedAnswers map keeps before it evicts the least
     * recently used camera.
     */
    private static final int MOTION_TODAY_ANSWERS_KEPT = 1000;

    /**
     * At most one running task per source; a new updateData for that source aborts and replaces
     * the previous one through stopQuery.
     */
    private final HashMap<QuerySource, SrvTimelineEventListTask> mTaskMap = new HashMap<>();
    /**
     * Listeners registered per source; they are told about every completed batch, in addition to
     * the listener passed to each updateData call.
     */
    private final HashMap<QuerySource, List<UpdateDataCompleteListener>> mListenerMap = new HashMap<>();
    /**
     * Cameras still waiting for their batch after the first QUERY_PER_REQUEST were sent; read when
     * a request completes to start the next one.
     */
    private final HashMap<QuerySource, List<CamModel>> mRemainQueryListMap = new HashMap<>();
    /**
     * Cached timelines keyed by camera id, created on first lookup and dropped only by reset.
     */
    private final SparseArray<TimelineCameraModel> mModelList = new SparseArray<>();

    /**
     * Answers resolved since the last invalidation; a missing key means the answer is unknown.
     */
    private final Map<Integer, Boolean> mMotionTodayByCamId = new RecentlyUsedAnswers();
    /**
     * Answers carried over from before invalidateMotionToday, so hasMotionToday can still show the
     * old answer until the new query for that camera arrives.
     */
    private final Map<Integer, Boolean> mMotionTodayBeforeRefreshByCamId = new RecentlyUsedAnswers();
    /**
     * Ids with a motion-today request in flight, used to avoid querying the same camera twice at
     * once.
     */
    private final Set<Integer> mMotionTodayQueryingCamIds = new HashSet<>();
    /**
     * Midnight of the day the cached answers belong to; compared against the current midnight to
     * detect a day change.
     */
    private Date mMotionTodayDay = getTodayBeginDate();
    /**
     * Bumped on every invalidation; each request captures it, and a callback whose captured value
     * no longer matches is ignored.
     */
    private int mMotionTodayGeneration = 0;

    private static TimelineDataManager mInstance;

    /**
     * Lazily creates the single instance, checking for null again inside the lock so two threads
     * can't both create one.
     */
    public static TimelineDataManager getInstance() {
        if (mInstance == null) {
            synchronized (TimelineDataManager.class) {
                if (mInstance == null) {
                    mInstance = new TimelineDataManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Aborts every source's task and clears cached timelines, pending batches and all motion-today
     * answers; registered listeners are kept.
     */
    public void reset() {
        stopAllQuery();
        mModelList.clear();
        mTaskMap.clear();
        mRemainQueryListMap.clear();
        forgetMotionToday();
    }

    /**
     * Aborting only an unfinished task; removing the leftover cameras as well means a completing
     * request won't start another batch for this source.
     */
    public void stopQuery(@NonNull QuerySource source) {
        SrvTimelineEventListTask currentTask = mTaskMap.get(source);
        if (currentTask != null && !currentTask.isComplete()) {
            currentTask.abort();
        }
        mTaskMap.remove(source);
        mRemainQueryListMap.remove(source);
    }

    // ----------
    // Motion Today. Answers are cached per camera and forgotten when the day changes.
    // These are the possible states, that we can check with these methods.
    //
    // - state 1: the answer is unknown
    //   at first launch, after a day change, after invalidateMotionToday,
    //   or if the camera has never been queried before
    //   - isMotionTodayResolved returns false
    //   - hasMotionToday returns the answer from before the last invalidation,
    //     or false if there is none
    // - state 2: the answer has been queried since the last invalidation
    //   - isMotionTodayResolved returns true
    //   - hasMotionToday returns true or false

    public boolean isMotionTodayResolved(int camId) {
        // Day-change check comes first so an answer from yesterday is never reported as resolved.
        forgetMotionTodayFromPreviousDay();
        return mMotionTodayByCamId.containsKey(camId);
    }

    public boolean hasMotionToday(int camId) {
        forgetMotionTodayFromPreviousDay();
        // A stored false is returned as is; only a missing entry falls through to the older
        // answers.
        Boolean hasMotion = mMotionTodayByCamId.get(camId);
        if (hasMotion != null) {
            return hasMotion;
        }
        // Fall back to the answer from before the last refresh
        return Boolean.TRUE.equals(mMotionTodayBeforeRefreshByCamId.get(camId));
    }

    /**
     * Moves the current answers into the before-refresh map, overwriting older ones for the same
     * cameras, then bumps the generation so any request still in flight is ignored when it
     * returns.
     */
    public void invalidateMotionToday() {
        mMotionTodayBeforeRefreshByCamId.putAll(mMotionTodayByCamId);
        mMotionTodayByCamId.clear();
        mMotionTodayQueryingCamIds.clear();
        mMotionTodayGeneration++;
    }

    private void forgetMotionToday() {
        // Running the invalidation first also releases the in-flight ids and moves the generation
        // on, before the old answers are dropped below.
        invalidateMotionToday();
        // Also drop the answers kept from before the refresh.
        mMotionTodayBeforeRefreshByCamId.clear();
    }

    public interface MotionTodayListener {
        /**
         * Called once per batch whose response carried data, with the ids of that batch only; a
         * caller querying 23 cameras may get three calls.
         */
        void onMotionTodayResolved(Set<Integer> camIdsQueried);
    }

    public void queryMotionToday(List<CamModel> camList, MotionTodayListener listener) {
        // Returns without calling the listener when playback isn't allowed, so no answers are
        // stored in that case.
        if (!LoginModel.INSTANCE.getAllowPlayback()) {
            return;
        }
        forgetMotionTodayFromPreviousDay();

        // Query timeline from the beginning of today up to now.

        // First, skip cameras for which we already have a definitive answer.
        List<CamModel> needQueryList = new ArrayList<>();
        for (CamModel cameraModel : camList) {
            if (!mMotionTodayByCamId.containsKey(cameraModel.getId())) {
                // Skip cameras that are already being queried.
                if (mMotionTodayQueryingCamIds.add(cameraModel.getId())) {
                    needQueryList.add(cameraModel);
                }
            }
        }

        // Break down in batches.
        ArrayDeque<List<CamModel>> batches = new ArrayDeque<>();
        // Cuts the list into slices of at most QUERY_PER_REQUEST; with 23 cameras the slices are
        // indexes 0-9, 10-19 and 20-22, each copied so later changes to needQueryList can't affect
        // it.
        int startIndex = 0;
        while (startIndex < needQueryList.size()) {
            int endIndexExclusive = Math.min(startIndex + QUERY_PER_REQUEST,
                    needQueryList.size());
            batches.add(new ArrayList<>(needQueryList.subList(startIndex, endIndexExclusive)));
            startIndex = endIndexExclusive;
        }

        // The range runs from the aligned start of mMotionTodayDay to now, and the current
        // generation is captured so the whole batch chain can be cancelled by
        // invalidateMotionToday.
        queryMotionTodayBatches(batches,
                SVSDateUtils.INSTANCE.alignStartDate(mMotionTodayDay),
                SVSDateUtils.INSTANCE.cropToCurrentDate(new Date()),
                mMotionTodayGeneration,
                listener);
    }

    /**
     * Sends one batch and, from its completion callback, calls itself for the next, so batches run
     * one after another on the shared deque.
     */
    private void queryMotionTodayBatches(
            ArrayDeque<List<CamModel>> batches,
            Date startDate, Date stopDate,
            int generation, MotionTodayListener listener) {

        List<CamModel> queryList = batches.poll();
        // The generation test stops the chain before sending anything once the cache has been
        // invalidated.
        if (queryList == null || generation != mMotionTodayGeneration) {
            // batches is exhausted, or the relevant cache have been invalidated
            return;
        }

        // Ids are copied into a set before the request so the callbacks can release and record
        // exactly this batch.
        Set<Integer> queryIds = new HashSet<>();
        for (CamModel camModel : queryList) {
            queryIds.add(camModel.getId());
        }

        SrvTimelineEventListTask srvTask = new SrvTimelineEventListTask();
        srvTask.setRecording(true)
                .setCameraList(queryList)
                .setStartTime(startDate)
                .setStopTime(stopDate)
                .setOnCompleteListener(vo -> {
                    if (generation != mMotionTodayGeneration) {
                        return;
                    }
                    // Released before recording so a later queryMotionToday can ask again for
                    // cameras whose response carried no data.
                    mMotionTodayQueryingCamIds.removeAll(queryIds);
                    if (vo != null && vo.getData() != null) {
                        recordMotionToday(queryIds, startDate, stopDate, vo);
                        listener.onMotionTodayResolved(queryIds);
                    }
                    // The chain continues even when this batch returned no data; those cameras
                    // stay unresolved.
                    queryMotionTodayBatches(batches, startDate, stopDate, generation, listener);
                })
                .setOnExceptionListener(exception -> {
                    if (generation != mMotionTodayGeneration) {
                        return;
                    }
                    // On failure this batch and every batch still waiting are released and no
                    // further batch is sent, so the next queryMotionToday call requests them all
                    // again.
                    mMotionTodayQueryingCamIds.removeAll(queryIds);
                    for (List<CamModel> cachedModel : batches) {
                        for (CamModel camModel : cachedModel) {
                            mMotionTodayQueryingCamIds.remove(camModel.getId());
                        }
                    }
                });
        srvTask.execute();
    }

    /**
     * Sets every camera of the batch to false first, so cameras absent from the response get a
     * definite "no motion" answer.
     */
    private void recordMotionToday(Set<Integer> batchCamIds,
                                   Date startDate, Date stopDate, SVSTimelineListVo result) {
        for (int camId : batchCamIds) {
            // Assume no motion. These will be overridden if present in result
            mMotionTodayByCamId.put(camId, false);
        }

        // The response is parsed into fresh models, which leaves the cached timelines in
        // mModelList untouched.
        for (TimelineCameraModel timelineCameraModel :
                parseIntoThrowawayModels(startDate, stopDate, result)) {
            // Only record answers for cameras of this batch.
            if (batchCamIds.contains(timelineCameraModel.mCameraId)) {
                // True when at least one action segment of the parsed timeline overlaps today's
                // queried range.
                mMotionTodayByCamId.put(timelineCameraModel.mCameraId,
                        !timelineCameraModel.getTimelineActionList(startDate, stopDate).isEmpty());
            }
        }
        // Removing through keySet removes the map entries, so old answers for this batch no longer
        // shadow anything once fresh ones exist.
        mMotionTodayBeforeRefreshByCamId.keySet().removeAll(batchCamIds);
    }

    private void forgetMotionTodayFromPreviousDay() {
        Date todayBegin = getTodayBeginDate();
        // Date.equals compares milliseconds, so any change of local midnight, including a time
        // zone change, clears the cache.
        if (!todayBegin.equals(mMotionTodayDay)) {
            forgetMotionToday();
            mMotionTodayDay = todayBegin;
        }
    }

    /**
     * Each source has its own task, leftover cameras and listeners, so a query from one source
     * doesn't abort the other's.
     */
    public enum QuerySource {
        // Tasks, remaining queries and listeners are kept separately for each source.
        FloatingPlayer,
        MultiViewFragment
    }

    public interface UpdateDataCompleteListener {
        /**
         *
         * @param camList which cameras were requested
         * @param success true on success, false if the query failed
         */
        void onUpdateComplete(List<CamModel> camList, boolean success);
    }

    /**
     * Builds a window of TIMELINE_RANGE on each side of the target and cuts its end at now; a
     * target one day ago gives start = now - 4 days and stop = now rather than now + 2 days.
     */
    public void updateData(
            @NonNull final QuerySource querySource,
            @Nullable List<CamModel> camList,
            @Nullable Date targetTime,
            @Nullable UpdateDataCompleteListener listener) {
        long targetTimeLong;
        if (targetTime == null) {
            targetTimeLong = System.currentTimeMillis();
        } else {
            targetTimeLong = targetTime.getTime();
        }
        Date startDate = new Date(targetTimeLong - TIMELINE_RANGE);
        Date stopDate = new Date(targetTimeLong + TIMELINE_RANGE);
        updateData(querySource, camList, startDate, stopDate.after(new Date()) ? new Date() : stopDate, listener);
    }

    /**
     * Parses both recordings and action segments.
     */
    public void updateData(
            final QuerySource querySource,
            final List<CamModel> camList,
            final Date startDate,
            final Date stopDate,
            UpdateDataCompleteListener listener) {
        updateData(querySource, camList, startDate, stopDate, listener, true);
    }

    /**
     * Parses recordings only, leaving the cached action segments as they are.
     */
    public void updateRecData(
            final QuerySource querySource,
            final List<CamModel> camList,
            final Date startDate,
            final Date stopDate,
            UpdateDataCompleteListener listener) {
        updateData(querySource, camList, startDate, stopDate, listener, false);
    }

    /**
     * Core query; all public update calls end here.
     */
    public void updateData(
            final QuerySource querySource,
            @Nullable List<CamModel> camList,
            final Date startDate,
            final Date stopDate,
            UpdateDataCompleteListener listener,
            Boolean parseActionData) {

        List<CamModel> queryList;
        // null list is treated as empty list, not treated as all camera list
        if(camList == null){
            camList = new ArrayList<>();
        }

        // With nothing to query, or no playback permission, completes at once as a success: the
        // call's own listener gets camList and the registered ones get an empty list.
        if (camList.isEmpty() || !LoginModel.INSTANCE.getAllowPlayback()) {
            if (listener != null) {
                listener.onUpdateComplete(camList, true);
            }
            if (mListenerMap.get(querySource) != null) {
                for (UpdateDataCompleteListener l : mListenerMap.get(querySource)) {
                    l.onUpdateComplete(new ArrayList<CamModel>(), true);
                }
            }
            return;
        }

        final List<CamModel> cams = camList;
        // Aborts any earlier request for this source and drops its leftover cameras, so only the
        // newest request chain runs.
        stopQuery(querySource);
        // The aligned start and cropped stop are what gets stored in the models and passed on to
        // later batches.
        final Date alignedStartDate = SVSDateUtils.INSTANCE.alignStartDate(startDate);
        final Date alignedStopDate = SVSDateUtils.INSTANCE.cropToCurrentDate(stopDate);

        // Only the first QUERY_PER_REQUEST cameras go in this request; with 23 cameras the first
        // 10 go now and 13 are stored for the next round.
        if(camList.size() > QUERY_PER_REQUEST) {
            queryList = new ArrayList<>(camList.subList(0, QUERY_PER_REQUEST));
            // Too many cameras for one request: the remaining ones are queried after this request completes.
            mRemainQueryListMap.put(querySource, new ArrayList<>(camList.subList(QUERY_PER_REQUEST, camList.size())));
        } else {
            queryList = camList;
            mRemainQueryListMap.remove(querySource);
        }

        try {
            SrvTimelineEventListTask srvTask = new SrvTimelineEventListTask();
            srvTask.setRecording(true)
                    .setCameraList(queryList)
                    .setStartTime(alignedStartDate)
                    .setStopTime(alignedStopDate)
                    .setOnCompleteListener(result -> {

                        // Parsed before any listener runs, so listeners reading the cache already
                        // see this batch.
                        parseQueryResult(alignedStartDate, alignedStopDate, result, parseActionData);
                        if (listener != null) {
                            listener.onUpdateComplete(queryList, true);
                        }
                        if (mListenerMap.get(querySource) != null) {
                            for (UpdateDataCompleteListener l : mListenerMap.get(querySource)) {
                                l.onUpdateComplete(queryList, true);
                            }
                        }
                        // The recursive call goes through stopQuery again, which drops this
                        // finished task and splits the remaining list once more, 13 becoming 10
                        // now and 3 later.
                        if (mRemainQueryListMap.get(querySource) != null) {
                            updateData(querySource, mRemainQueryListMap.get(querySource), alignedStartDate, alignedStopDate, listener);
                        }
                    }).setOnExceptionListener(exception -> {
                // A failure tells only the call's own listener, reports the whole requested list,
                // and starts no further batch.
                if (listener != null) {
                    listener.onUpdateComplete(cams, false);
                }
            });
            // Stored before execute so stopQuery can abort the task while it runs.
            mTaskMap.put(querySource, srvTask);
            srvTask.execute();

        } catch (Exception e) {
            LogUtility.e(getTagName(), "Update timelineController failed", e);
            listener.onUpdateComplete(camList, false);
        }
    }

    /**
     * Collects at most one match per camera; the unchecked cast holds because TimelineCameraModel
     * picks its list by the requested type.
     */
    private <DataType extends TimelineModel> List<DataType> findTimelineModel(
            List<CamModel> camList, boolean isBackward, Date targetTime,
            Class<DataType> type) {
        List<DataType> timelineModelList = new ArrayList<>();
        if (camList != null) {
            for (CamModel camModel : camList) {
                TimelineCameraModel timelineCameraModel = getTimelineCameraModel(camModel.getId());
                TimelineModel timelineModel = timelineCameraModel.findTimelineModel(isBackward,
                        targetTime, type);
                if (timelineModel != null) {
                    timelineModelList.add((DataType) timelineModel);
                }
            }
        }
        return timelineModelList;
    }

    public List<TimelineRecModel> findRec(List<CamModel> camList, boolean isBackward,
            Date targetTime) {
        return findTimelineModel(camList, isBackward, targetTime, TimelineRecModel.class);
    }

    public List<TimelineActionModel> findAction(List<CamModel> camList, boolean isBackward,
            Date targetTime) {
        return findTimelineModel(camList, isBackward, targetTime, TimelineActionModel.class);
    }

    public List<TimelineInstantSearchModel> findInstantSearch(List<CamModel> camList, boolean isBackward,
                                                    Date targetTime) {
        return findTimelineModel(camList, isBackward, targetTime, TimelineInstantSearchModel.class);
    }

    /**
     * Reduces the per-camera candidates to one date: the latest when scanning backward, the
     * earliest when scanning forward. For forward start dates 10:05 and 10:02 it returns 10:02.
     * The isBackward flag is passed as the second argument of findNextTimelineModel, which picks
     * its scan direction. The result is null when no camera has a candidate.
     */
    private <DataType extends TimelineModel> Date findNextTimelineModelDate(
            List<CamModel> camList, boolean isJumpToRecBorder, boolean isBackward,
            Date targetTime, Date searchEndDate, Class<DataType> type) {
        Date next;
        List<DataType> timelineModelList = findNextTimelineModel(camList, isBackward, targetTime,
                searchEndDate, type);
        if (timelineModelList != null && !timelineModelList.isEmpty()) {
            TimelineModel model = timelineModelList.get(0);
            next = isJumpToRecBorder ? model.getStopDate() : model.getStartDate();
            for (TimelineModel timelineModel : timelineModelList) {
                Date targetDate = isJumpToRecBorder ? timelineModel.getStopDate()
                        : timelineModel.getStartDate();
                if (isBackward) {
                    if (targetDate.after(next)) {
                        next = targetDate;
                    }
                } else {
                    if (targetDate.before(next)) {
                        next = targetDate;
                    }
                }
            }

            return next;
        }

        return null;
    }

    public Date findNextRecDate(List<CamModel> camList, boolean isJumpToRecBorder,
            Date targetTime, Date searchEndDate) {
        // One flag drives both the date taken and the scan direction here: true compares stop
        // dates scanning backward, false compares start dates scanning forward.
        return findNextTimelineModelDate(camList, isJumpToRecBorder, isJumpToRecBorder, targetTime,
                searchEndDate, TimelineRecModel.class);
    }

    public Date findNextActionDate(List<CamModel> camList, boolean isJumpToRecBorder,
            boolean isBackward, Date targetTime, Date searchEndDate) {
        return findNextTimelineModelDate(camList, isJumpToRecBorder, isBackward, targetTime,
                searchEndDate, TimelineActionModel.class);
    }

    public Date findNextInstantSearchDate(List<CamModel> camList, boolean isJumpToRecBorder,
                                          boolean isBackward, Date targetTime, Date searchEndDate) {
        return findNextTimelineModelDate(camList, isJumpToRecBorder, isBackward, targetTime,
                searchEndDate, TimelineInstantSearchModel.class);
    }

    /**
     * Asks each camera's model for its next item, looking the model up by getCamIdOnHost, and
     * keeps the non-null answers in camera order.
     */
    private <DataType extends TimelineModel> List<DataType> findNextTimelineModel(
            List<CamModel> camList, boolean isJumpToRecBorder, Date targetTime,
            Date searchEndDate, Class<DataType> type) {
        List<DataType> timelineModelList = new ArrayList<>();
        if (camList != null) {
            for (CamModel camModel : camList) {
                TimelineCameraModel timelineCameraModel = getTimelineCameraModel(
                        camModel.getCamIdOnHost());
                TimelineModel timelineModel = timelineCameraModel.findNextTimelineModel(
                        isJumpToRecBorder, targetTime, searchEndDate, type);
                if (timelineModel != null) {
                    timelineModelList.add((DataType) timelineModel);
                }
            }
        }

        return timelineModelList;
    }

    public List<TimelineRecModel> findNextRec(List<CamModel> camList, boolean isJumpToRecBorder,
            Date targetTime, Date searchEndDate) {
        return findNextTimelineModel(camList, isJumpToRecBorder, targetTime, searchEndDate,
                TimelineRecModel.class);
    }

    public List<TimelineActionModel> findNextAction(List<CamModel> camList, boolean isJumpToRecBorder,
            Date targetTime, Date searchEndDate) {
        return findNextTimelineModel(camList, isJumpToRecBorder, targetTime, searchEndDate,
                TimelineActionModel.class);
    }

    /**
     * Merges the cameras' full recording lists into one list sorted by TimelineModel's ordering;
     * cameras with unknown status add nothing.
     */
    public Vector<TimelineModel> getTimelineRec(List<CamModel> camList) {
        Vector<TimelineModel> recList = new Vector<>();
        if (camList != null) {
            for (CamModel camModel : camList) {
                Collection<TimelineRecModel> camRecList = getTimelineCameraModel(camModel.getId()).getTimelineRecList();
                recList.addAll(camRecList);
            }
            Collections.sort(recList);
        }
        return recList;
    }

    /**
     * Same merge limited to recordings overlapping the range; the entries are clones, so callers
     * can change them without touching the cache.
     */
    public List<TimelineRecModel> getTimelineRec(List<CamModel> camList, Date startDate, Date stopDate) {
        List<TimelineRecModel> recList = new ArrayList<>();
        if (camList != null) {
            for (CamModel camModel : camList) {
                Collection<TimelineRecModel> camRecList = getTimelineCameraModel(camModel.getId()).getTimelineRecList(startDate, stopDate);
                recList.addAll(camRecList);
            }
            Collections.sort(recList);
        }
        return recList;
    }

    public Vector<TimelineModel> getTimelineAction(List<CamModel> camList) {
        Vector<TimelineModel> actionList = new Vector<>();
        if (camList != null) {
            for (CamModel camModel : camList) {
                Collection<TimelineActionModel> camActionList = getTimelineCameraModel(camModel.getId()).getTimelineActionList();
                actionList.addAll(camActionList);
            }
            Collections.sort(actionList);
        }
        return actionList;
    }

    /**
     * Cloned action segments overlapping the range, merged across cameras and sorted.
     */
    public List<TimelineActionModel> getTimelineAction(List<CamModel> camList, Date startTime, Date stopTime) {
        List<TimelineActionModel> actionList = new ArrayList<>();
        if (camList != null) {
            for (CamModel camModel : camList) {
                Collection<TimelineActionModel> camActionList = getTimelineCameraModel(camModel.getId()).getTimelineActionList(startTime, stopTime);
                actionList.addAll(camActionList);
            }
            Collections.sort(actionList);
        }
        return actionList;
    }

    /**
     * Instant-search results for the range, merged across cameras and sorted.
     */
    public List<TimelineActionModel> getTimelineInstantSearch(List<CamModel> camList, Date startTime, Date stopTime) {
        List<TimelineActionModel> actionList = new ArrayList<>();
        if (camList != null) {
            for (CamModel camModel : camList) {
                Collection<TimelineActionModel> camActionList = getTimelineCameraModel(camModel.getId()).getTimelineInstantSearchList(startTime, stopTime);
                actionList.addAll(camActionList);
            }
            Collections.sort(actionList);
        }
        return actionList;
    }

    public void setInstantSearchTimeline(@NonNull CamModel camModel, Date startTime, Date endTime,
                                         @NonNull CopyOnWriteArrayList<TimelineInstantSearchModel> actionList) {
        // Sorts the caller's list in place before it is added to the camera's cache, so the stored
        // list stays ordered for the find methods.
        Collections.sort(actionList);
        getTimelineCameraModel(camModel.getId()).updateInstantSearchTimeline(startTime, endTime, actionList);
    }

    /**
     * Null arguments are ignored and the same listener is added only once per source.
     */
    public void addOnUpdateDataCompleteListener(QuerySource source, UpdateDataCompleteListener listener) {
        if (source == null || listener == null) {
            return;
        }
        if (mListenerMap.get(source) == null) {
            mListenerMap.put(source, new ArrayList<UpdateDataCompleteListener>());
        }
        if (!mListenerMap.get(source).contains(listener)) {
            mListenerMap.get(source).add(listener);
        }
    }

    public void removeOnUpdateDataCompleteListener(QuerySource source, UpdateDataCompleteListener listener) {
        if (source == null || listener == null || mListenerMap.get(source) == null) {
            return;
        }
        mListenerMap.get(source).remove(listener);
    }

    /**
     * Creates the cache entry on first use, so every lookup returns a model, possibly empty;
     * SparseArray.append is quick for ascending keys and falls back to an ordinary insert
     * otherwise.
     */
    private TimelineCameraModel getTimelineCameraModel(int camId) {
        TimelineCameraModel timelineCameraModel = mModelList.get(camId);
        if (timelineCameraModel == null) {
            timelineCameraModel = new TimelineCameraModel(camId);
            mModelList.append(camId, timelineCameraModel);
        }
        return timelineCameraModel;
    }

    /**
     * Writes each camera's part of the response into its cached model, replacing whatever overlaps
     * the queried range.
     */
    private void parseQueryResult(Date startDate, Date stopDate, SVSTimelineListVo result, Boolean parseActionData) {
        forEachCameraTimeline(result,
                (camModel, eventListWithCameraId) ->
                        getTimelineCameraModel(camModel.getId())
                                .update(startDate, stopDate, eventListWithCameraId, parseActionData));
    }

    /**
     * Builds standalone models, always parsing actions, for callers that only need to inspect a
     * response.
     */
    private List<TimelineCameraModel> parseIntoThrowawayModels(
            Date startDate, Date stopDate, SVSTimelineListVo result) {
        List<TimelineCameraModel> throwaways = new ArrayList<>();
        forEachCameraTimeline(result,
                (camModel, eventListWithCameraId) -> {
                    TimelineCameraModel throwaway = new TimelineCameraModel(camModel.getId());
                    throwaway.update(startDate, stopDate, eventListWithCameraId, true);
                    throwaways.add(throwaway);
                });
        return throwaways;
    }

    /**
     * Walks the nested camera arrays of the response and skips null groups, null entries and
     * entries whose DS id and camera id match no known camera.
     */
    private void forEachCameraTimeline(
            SVSTimelineListVo result,
            BiConsumer<CamModel, SVSTimelineVo.SVSTimelineDataListVo> action) {
        if (result == null || result.getData() == null ||
                result.getData().getCameras() == null) {
            return;
        }
        for (SVSTimelineDataListVo[] eventListWithCameraId :
                result.getData().getCameras()) {
            if (eventListWithCameraId == null) {
                continue;
            }
            for (SVSTimelineVo.SVSTimelineDataListVo svsTimelineDataListVo : eventListWithCameraId) {
                if (svsTimelineDataListVo == null) {
                    continue;
                }
                CamModel camModel = CameraDataManager.getInstance().getCameraByIdOnRec(
                        svsTimelineDataListVo.getDsId(),
                        svsTimelineDataListVo.getCameraId());
                if (camModel != null) {
                    action.accept(camModel, svsTimelineDataListVo);
                }
            }
        }
    }

    /**
     * Midnight today in the default time zone, with every field below the hour also zeroed so two
     * calls on the same day give equal dates.
     */
    private Date getTodayBeginDate() {
        Calendar todayBeginCal = Calendar.getInstance();
        todayBeginCal.set(Calendar.HOUR_OF_DAY, 0);
        todayBeginCal.set(Calendar.MINUTE, 0);
        todayBeginCal.set(Calendar.SECOND, 0);
        todayBeginCal.set(Calendar.MILLISECOND, 0);
        return todayBeginCal.getTime();
    }

    /**
     * Stops every source in turn through stopQuery.
     */
    private void stopAllQuery() {
        QuerySource[] sources = QuerySource.values();
        for (QuerySource source : sources) {
            stopQuery(source);
        }
    }

    /**
     * Holds one camera's recordings, action segments and instant-search results, each kept sorted
     * in a copy-on-write list so callers can iterate them while an update writes new data.
     */
    private class TimelineCameraModel {
        /**
         * One eventMap segment covers 5 seconds, so an entry of 12 segments spans one minute.
         */
        private static final long SEGMENT_UNIT = 5000L;//ms
        private final CopyOnWriteArrayList<TimelineRecModel> mTimelineRecList = new CopyOnWriteArrayList<TimelineRecModel>();
        private final CopyOnWriteArrayList<TimelineActionModel> mTimelineActionList = new CopyOnWriteArrayList<TimelineActionModel>();
        private final CopyOnWriteArrayList<TimelineActionModel> mTimelineInstantSearchList = new CopyOnWriteArrayList<TimelineActionModel>();
        private final int mCameraId;

        private TimelineCameraModel(int cameraId) {
            mCameraId = cameraId;
        }

        /**
         * Unknown when the camera can't be found, or when its legacy status is UNKNOWN and it
         * isn't inactivated; the getters then return empty lists and the finders return null.
         */
        private boolean isStatusUnknown() {
            CamModel camera = getCamModel();
            if (camera == null) {
                return true;
            }
            return camera.getStatus() == LegacyCamStatus.UNKNOWN && camera.getCamStatus() != CamStatus.INACTIVATED;
        }

        private CamModel getCamModel() {
            return CameraDataManager.getInstance().getCameraById(mCameraId);
        }

        /**
         * Recordings are parsed first because the action parser attaches every segment to one of
         * them.
         */
        private void update(Date startDate, Date stopDate, SVSTimelineDataListVo eventListWithCameraId, Boolean needUpdateAction) {
            List<TimelineRecModel> recList = updateRec(startDate, stopDate, eventListWithCameraId);
            if(needUpdateAction) {
                updateAction(startDate, stopDate, eventListWithCameraId, recList);
            }
        }

        /**
         *
         * @param startDate start of the queried range
         * @param stopDate stop of the queried range
         * @param eventListWithCameraId timeline data of one camera: recordings in event,
         *                              action segments in eventMap
         * @return the recordings parsed from eventListWithCameraId
         */
        private List<TimelineRecModel> updateRec(Date startDate, Date stopDate, SVSTimelineDataListVo eventListWithCameraId) {
            // Recordings overlapping the queried range are dropped before the new ones are added,
            // so re-querying a range replaces its recordings and doesn't duplicate them.
            removeOverLap(mTimelineRecList, startDate, stopDate);
            List<TimelineRecModel> recList = parseRec(eventListWithCameraId.getDsId(), eventListWithCameraId.getEvent(), eventListWithCameraId.getBlG726LE());
            mTimelineRecList.addAll(recList);
            SVSUtils.sortCopyOnWriteArrayList(mTimelineRecList);
            return recList;
        }

        private void updateInstantSearchTimeline(Date startDate, Date stopDate, CopyOnWriteArrayList<TimelineInstantSearchModel> actionLists) {
            // Cleared first, so afterwards the list holds only the given actions.
            mTimelineInstantSearchList.clear();
            SVSUtils.INSTANCE.cropActionData(startDate, stopDate, mTimelineInstantSearchList);
            mTimelineInstantSearchList.addAll(actionLists);
        }

        private void updateAction(Date startDate, Date stopDate, SVSTimelineDataListVo eventListWithCameraId, List<TimelineRecModel> recList) {
            // cropActionData gets the queried range before the new segments are added, and
            // reorganizeActionData then gets the full recording and action lists.
            SVSUtils.INSTANCE.cropActionData(startDate, stopDate, mTimelineActionList);
            mTimelineActionList.addAll(parseAction(startDate, eventListWithCameraId.getEventMap(), recList));
            SVSUtils.INSTANCE.reorganizeActionData(mTimelineRecList, mTimelineActionList);
        }

        private CopyOnWriteArrayList<TimelineRecModel> getTimelineRecList() {
            if (isStatusUnknown()) {
                return new CopyOnWriteArrayList<>();
            }
            return mTimelineRecList;
        }

        /**
         * Returns clones of the recordings overlapping the range. A recording still in progress
         * whose stop is within 30 seconds of now gets that stop moved to now before it is cloned,
         * so a live recording reaches the present.
         */
        private List<TimelineRecModel> getTimelineRecList(Date startDate, Date stopDate) {
            List<TimelineRecModel> list = new ArrayList<>();
            if (!isStatusUnknown()) {
                for (TimelineRecModel previewRec : mTimelineRecList) {
                    if (previewRec.isOverlap(startDate, stopDate)) {
                        if (previewRec.isRecording()
                                && Math.abs(previewRec.getStopDate().getTime() - System.currentTimeMillis()) <= TimeUnit.SECONDS.toMillis(30)) {
                            previewRec.getStopDate().setTime(System.currentTimeMillis());
                        }
                        list.add(previewRec.clone());
                    }
                }
            }
            return list;
        }

        private CopyOnWriteArrayList<TimelineActionModel> getTimelineActionList() {
            if (isStatusUnknown()) {
                return new CopyOnWriteArrayList<>();
            }
            return mTimelineActionList;
        }

        /**
         * Cloned action segments overlapping the range; empty when the camera status is unknown.
         */
        private List<TimelineActionModel> getTimelineActionList(Date startDate, Date stopDate) {
            List<TimelineActionModel> list = new ArrayList<>();
            if (!isStatusUnknown()) {
                for (TimelineActionModel actionRec : mTimelineActionList) {
                    if (actionRec.isOverlap(startDate, stopDate)) {
                        list.add(actionRec.clone());
                    }
                }
            }
            return list;
        }

        private List<TimelineActionModel> getTimelineInstantSearchList(Date startDate, Date stopDate) {
            List<TimelineActionModel> list = new ArrayList<>();
            if (!isStatusUnknown()) {
                for (TimelineActionModel actionRec : mTimelineInstantSearchList) {
                    if (actionRec.isOverlap(startDate, stopDate)) {
                        list.add(actionRec.clone());
                    }
                }
            }
            return list;
        }

        private CopyOnWriteArrayList<TimelineActionModel> getTimelineInstantSearchList() {
            if (isStatusUnknown()) {
                return new CopyOnWriteArrayList<>();
            }
            return mTimelineInstantSearchList;
        }

        /**
         * Relies on the list being sorted. Scanning forward it stops once a start passes the
         * target; scanning backward it stops once a stop falls before the target. Whether an item
         * matches is decided by TimelineModel.isTarget.
         */
        private <DataType extends TimelineModel> TimelineModel findTimelineModel(
                boolean isBackward, Date targetTime, Class<DataType> type) {
            if (isStatusUnknown()) {
                return null;
            }
            CopyOnWriteArrayList targetListCopy;
            if (type == TimelineInstantSearchModel.class) {
                targetListCopy = mTimelineInstantSearchList;
            } else if (type == TimelineActionModel.class) {
                targetListCopy = mTimelineActionList;
            } else {
                targetListCopy = mTimelineRecList;
            }
            if (!isBackward) {
                for (TimelineModel timelineModel : (CopyOnWriteArrayList<TimelineModel>) targetListCopy) {
                    if (timelineModel.isTarget(false, targetTime)) {
                        return timelineModel;
                    }
                    if (timelineModel.getStartDate().after(targetTime)) {
                        break;
                    }
                }
            } else {
                for (int i = targetListCopy.size() - 1; i >= 0; i--) {
                    TimelineModel timelineModel = (TimelineModel) targetListCopy.get(i);
                    if (timelineModel.isTarget(true, targetTime)) {
                        return timelineModel;
                    }
                    if (timelineModel.getStopDate().before(targetTime)) {
                        break;
                    }
                }
            }
            return null;
        }

        /**
         * Forward, returns the first item starting after targetTime, or null once starts pass
         * searchEndDate. Backward, walks from the end and returns the first item ending before
         * targetTime, or null once a stop falls before searchEndDate. With searchEndDate 09:00 and
         * target 10:00, an item ending at 09:30 is returned.
         */
        private <DataType extends TimelineModel> TimelineModel findNextTimelineModel(
                boolean isJumpToRecBorder, Date targetTime, Date searchEndDate,
                Class<DataType> type) {
            if (isStatusUnknown()) {
                return null;
            }

            CopyOnWriteArrayList targetListCopy;
            if (type == TimelineInstantSearchModel.class) {
                targetListCopy = mTimelineInstantSearchList;
            } else if (type == TimelineActionModel.class) {
                targetListCopy = mTimelineActionList;
            } else {
                targetListCopy = mTimelineRecList;
            }
            if (!isJumpToRecBorder) {
                for (TimelineModel timelineModel : (CopyOnWriteArrayList<TimelineModel>) targetListCopy) {
                    if (timelineModel.getStartDate().after(searchEndDate)) {
                        return null;
                    }

                    if (timelineModel.getStartDate().after(targetTime)) {
                        return timelineModel;
                    }
                }
            } else {
                for (int i = targetListCopy.size() - 1; i >= 0; i--) {
                    TimelineModel timelineModel = (TimelineModel) targetListCopy.get(i);
                    if (timelineModel.getStopDate().before(searchEndDate)) {
                        return null;
                    } else if (timelineModel.getStopDate().before(targetTime)) {
                        return timelineModel;
                    }
                }
            }

            return null;
        }

        /**
         * The copy-on-write iterator works on a snapshot, so removing from the list inside the
         * loop doesn't disturb the iteration.
         */
        private <DataType extends TimelineModel> void removeOverLap(
                CopyOnWriteArrayList<DataType> targetList, Date startDate, Date stopDate) {
            for (DataType timelineModel : targetList) {
                if (timelineModel.isOverlap(startDate, stopDate)) {
                    targetList.remove(timelineModel);
                }
            }
        }

        /**
         * Events flagged isC2Rec are left out, and every kept event becomes a recording with this
         * camera's id.
         */
        private List<TimelineRecModel> parseRec(int dsId, SVSTimelineDataListVo.SVSTimelineDataVo[] eventList, boolean isG726LE) {
            List<TimelineRecModel> recList = new ArrayList<>();
            if (eventList == null || eventList.length == 0) {
                return recList;
            }
            for (SVSTimelineDataListVo.SVSTimelineDataVo event : eventList) {
                if (!event.isC2Rec()) {
                    recList.add(new TimelineRecModel(dsId, mCameraId, event, isG726LE));
                }
            }
            return recList;
        }

        /**
         *  Converts the eventMap to action data for timeline usage.
         *  Each entry is [segment count, type] and covers segment count * SEGMENT_UNIT ms
         *  following the previous entry. Entries whose type isn't TIMELINE_TYPE_NONE become
         *  actions attached to the recording that covers them.
         * @param startDate start of the queried range
         * @param eventMap timeline action events. [segment count, type]
         * @param recList recordings of this camera, sorted here
         * @return action list
         */
        private List<TimelineActionModel> parseAction(Date startDate, int[][] eventMap, List<TimelineRecModel> recList) {
            // Sorts the caller's list in place, which the forward recIndex scan below depends on.
            // Example: startDate 10:00:00 with entries [12, NONE] then [6, X] gives
            // 10:00:00-10:01:00 skipped and 10:01:00-10:01:30 as an action. If the covering
            // recording only starts at 10:01:10, the action is clipped to 10:01:10-10:01:30.
            Collections.sort(recList);
            List<TimelineActionModel> timelineActionList = new ArrayList<>();
            if (eventMap == null || eventMap.length == 0) {
                return timelineActionList;
            }
            // Two separate Date objects are moved along the map; TimelineActionModel is given them
            // directly, so whether they are copied depends on its constructor.
            Date startTime = new Date(startDate.getTime());
            Date stopTime = new Date(startDate.getTime());
            int recIndex = 0;
            for (int[] event : eventMap) {
                int stage = event[0];
                // The int segment count is widened to long by SEGMENT_UNIT, so long spans don't
                // overflow.
                stopTime.setTime(startTime.getTime() + stage * SEGMENT_UNIT);
                if (event[1] != TimelineType.TIMELINE_TYPE_NONE.ordinal()) {
                    // Starts from the last matched recording, since segments come in time order
                    // and earlier recordings can't cover later segments.
                    for (int i = recIndex; i < recList.size(); i++) {
                        TimelineRecModel timelineRec = recList.get(i);
                        if (timelineRec.isTarget(false, startTime)) {
                            timelineActionList.add(new TimelineActionModel(timelineRec, startTime, stopTime));
                            recIndex = i;
                            break;
                        } else if (timelineRec.getStopDate().getTime() <= startTime.getTime()) {
                            continue;
                        } else if (startTime.before(timelineRec.getStartDate())) {
                            timelineActionList.add(new TimelineActionModel(timelineRec, timelineRec.getStartDate(), stopTime));
                            recIndex = i;
                            break;
                        } else {
                            LogUtility.e(getTagName(), "Action data could not find corresponding "
                                    + "recording, timelineAction startDate: " + startTime +
                                    ", timelineRec StartTime: " + timelineRec.getStartDate() +
                                    ", StopTime: " + timelineRec.getStopDate());
                            break;
                        }
                    }
                }
                // The next entry begins where this one ended, whether or not it produced an
                // action.
                startTime.setTime(stopTime.getTime());
            }
            return timelineActionList;
        }
    }

    /**
     * A map that forgets all answers except the most recently retrieved ones.
     */
    private static class RecentlyUsedAnswers extends LinkedHashMap<Integer, Boolean> {
        RecentlyUsedAnswers() {
            super(16 /* initialCapacity */,
                    0.75f /* default loadFactor */,
                    true /* iterating ordering is by order accessed, not order inserted */);
        }

        /**
         * Keep at most MOTION_TODAY_ANSWERS_KEPT answers
         */
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, Boolean> eldest) {
            // Evaluated after every put, so the map never holds more than the limit after an
            // insert.
            return size() > MOTION_TODAY_ANSWERS_KEPT;
        }
    }
}

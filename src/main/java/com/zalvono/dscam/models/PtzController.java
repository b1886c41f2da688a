/*
 * Drives pan, tilt and zoom for the camera shown in a floating player, and keeps that camera's
 * status fresh. fetchCameraInfo loads the capability, clears the shared preset, patrol and digital
 * output list models, starts the list fetches, and then starts status polling. ptzRequestComplete
 * marks the current player's PTZ info as ready once none of the list tasks is still running. Move
 * commands pass through a queue so that one move task runs at a time, while zoom tasks are sent at
 * once. The camera model's PTZ mode decides whether a held button re-sends a step every 2 seconds
 * or sends one start command and a later stop.
 */
package com.zalvono.dscam.models;

import android.os.Handler;

import com.zalvono.dscam.camera.CameraController;
import com.zalvono.dscam.synocam.SynoCamCapability;
import com.zalvono.dscam.tasks.camera.SVSCamGetDioTask;
import com.zalvono.dscam.tasks.camera.SrvCameraCapabilityTask;
import com.zalvono.dscam.tasks.camera.SrvCameraStatusTask;
import com.zalvono.dscam.tasks.camera.SrvDigitalOutputTask;
import com.zalvono.dscam.tasks.camera.ptz.SrvPtzMoveTask;
import com.zalvono.dscam.tasks.camera.ptz.SrvPtzPatrolTask;
import com.zalvono.dscam.tasks.camera.ptz.SrvPtzPresetTask;
import com.zalvono.dscam.tasks.camera.ptz.SrvPtzZoomTask;
import com.zalvono.dscam.views.FloatingPlayer;
import com.zalvono.dscam.views.NewFloatingPlayer;
import com.zalvono.dscam.webapi.param.camera.SVSCamGetDioParam;
import com.zalvono.svslib.core.define.CamDefine;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.vos.cam.SVSCamListVo;

import java.util.Collections;
import java.util.LinkedList;

public class PtzController implements TagName {
    /**
     * In continuous mode, a direction stop command is posted this many milliseconds (200) after
     * the button is released, not sent at once.
     */
    private static final int SZV_PTZ_STOP_DELAY_MS = 200;
    /**
     * Gap between status polls: 10 * 1000 = 10000 ms, counted from the end of one status task to
     * the start of the next.
     */
    private static final long PULLING_INTERVAL = 10 * 1000;

    /**
     * Null when the older player's constructor is used; then getCamModel reads the camera from
     * mFloatingPlayer, and no panel or ready callbacks are made.
     */
    private final NewFloatingPlayer mNewFloatingPlayer;
    private FloatingPlayer mFloatingPlayer;

    private final CameraInfoModel mCameraInfoModel;
    private final PtzPresetListModel mPtzPresetListModel;
    private final PtzPatrolListModel mPtzPatrolListModel;
    private final DigitalOutputListModel mDOListModel;

    private SrvCameraCapabilityTask mCameraInfoTask;
    private SrvCameraStatusTask mCameraStatusTask;
    private SrvPtzPresetTask mPtzPresetTask;
    private SrvPtzPatrolTask mPtzPatrolTask;
    private SVSCamGetDioTask mDioParamTask;
    private SrvDigitalOutputTask mDOTask;

    /**
     * Move tasks wait here until the running one finishes; each task's finish listener takes the
     * next one off the head.
     */
    private final LinkedList<SrvPtzMoveTask> mTaskQueue = new LinkedList<>();
    /**
     * One Handler per button, so removing callbacks on release cancels only that button's
     * repeating step. The no-argument Handler binds to the looper of the creating thread, so the
     * controller must be built on a thread that has one.
     */
    private final Handler mPtzDirectUpHandler = new Handler();
    private final Handler mPtzDirectDownHandler = new Handler();
    private final Handler mPtzDirectLeftHandler = new Handler();
    private final Handler mPtzDirectRightHandler = new Handler();
    private final Handler mPtzZoomInHandler = new Handler();
    private final Handler mPtzZoomOutHandler = new Handler();

    /**
     * True while a move task is executing; doPtzMove starts a task directly only when this is
     * false.
     */
    private boolean mTaskRunning = false;
    /**
     * Set true by fetchCameraInfo and false by stopPolling. prepareNextUpdate and
     * updateCameraStatus check it, so a status task still in flight after a stop neither schedules
     * another poll nor applies its result.
     */
    private boolean mIsStatusQuerying = false;
    private final Handler mPeriodicQueryHandler  = new Handler();

    /**
     * Each run starts one status task, and that task's finish listener reposts this same Runnable,
     * which forms the polling loop.
     */
    private final Runnable mPeriodicQueryTask = this::fetchCameraStatus;

    public PtzController(NewFloatingPlayer newFloatingPlayer, CameraInfoModel cameraInfoModel) {
        this.mNewFloatingPlayer = newFloatingPlayer;
        this.mCameraInfoModel = cameraInfoModel;
        mPtzPresetListModel = PtzPresetListModel.getInstance();
        mPtzPatrolListModel = PtzPatrolListModel.getInstance();
        mDOListModel = DigitalOutputListModel.getInstance();
    }

    /**
     * The older floating player's form: PTZ commands go to that player's camera. The panel
     * callbacks above serve the current player only.
     */
    public PtzController(FloatingPlayer floatingPlayer, CameraInfoModel cameraInfoModel) {
        // Casting null picks the other constructor, so the three list models are still taken from
        // their singletons.
        this((NewFloatingPlayer) null, cameraInfoModel);
        mFloatingPlayer = floatingPlayer;
    }

    /** Stops the camera status polling and drops the queued moves, as the player is left. */
    public void reset() {
        // Stopping first removes any pending poll, so no new status task is started after the
        // reset.
        stopPolling();
        mTaskQueue.clear();
    }

    /**
     * Replaces any unfinished capability task, so only the latest request's listener can run.
     */
    public void fetchCameraInfo(CamModel camModel) {
        if (mCameraInfoTask != null && !mCameraInfoTask.isComplete()) {
            mCameraInfoTask.abort();
        }

        mIsStatusQuerying = true;
        mCameraInfoTask = new SrvCameraCapabilityTask();
        mCameraInfoTask.setCamModel(camModel);
        mCameraInfoTask.setOnCompleteListener(cameraCapabilityVo -> {
            // If the player no longer has a camera when the result arrives, nothing is reset or
            // fetched and polling does not start.
            if (getCamModel() == null) {
                return;
            }

            mPtzPresetListModel.resetPresetList();
            mPtzPatrolListModel.resetPatrolList();
            mDOListModel.resetDOList();
            if (mNewFloatingPlayer != null) {
                mNewFloatingPlayer.updatePtzPanel();
            }

            // Records whether any list fetch was started. If one was, readiness waits for
            // ptzRequestComplete. For example, with preset number 0 and DO number 0, no fetch
            // starts and the player is marked ready at once.
            boolean presetReady = false;
            if (mCameraInfoModel.getPresetNumber() > 0) {
                fetchPresetList(0);
                fetchPatrolList(0);
                presetReady = true;
            }

            if (camModel.getDoNum() > 0) {
                // Cameras matched by SynoCamCapability first have their DIO parameters checked,
                // and the DO list is fetched only if an output exists. Other cameras fetch the DO
                // list directly.
                if (SynoCamCapability.Companion.isSynoCam(getCamModel().getVendor(), getCamModel().getDeviceModel())) {
                    checkDO();
                } else {
                    fetchDOList();
                }
                presetReady = true;
            }

            if (!presetReady && mNewFloatingPlayer != null) {
                mNewFloatingPlayer.setPTZInfoReady(true);
            }

            if (mIsStatusQuerying) {
                LogUtility.d(getTagName(), "Start polling camera status.");
                // Runs the first status fetch straight away; later fetches are scheduled by
                // prepareNextUpdate.
                mPeriodicQueryTask.run();
            }
        });
        mCameraInfoTask.execute();
    }

    /**
     * Directions not handled in this switch are ignored. HOME is a single command, with no start
     * or stop pair.
     */
    public void move(SrvPtzMoveTask.PtzMoveDirection direction) {
        switch (direction) {
            case UP_START:
                startPtzDirectUp();
                break;
            case UP_STOP:
                stopPtzDirectUp();
                break;
            case DOWN_START:
                startPtzDirectDown();
                break;
            case DOWN_STOP:
                stopPtzDirectDown();
                break;
            case LEFT_START:
                startPtzDirectLeft();
                break;
            case LEFT_STOP:
                stopPtzDirectLeft();
                break;
            case RIGHT_START:
                startPtzDirectRight();
                break;
            case RIGHT_STOP:
                stopPtzDirectRight();
                break;
            case HOME:
                doPtzMove(SrvPtzMoveTask.PtzMoveDirection.HOME);
                break;
        }
    }

    public void zoom(SrvPtzZoomTask.PtzZoomControl control) {
        switch (control) {
            case IN_START:
                startPtzZoomIn();
                break;
            case IN_STOP:
                stopPtzZoomIn();
                break;
            case OUT_START:
                startPtzZoomOut();
                break;
            case OUT_STOP:
                stopPtzZoomOut();
                break;
        }
    }

    public void stopPolling() {
        //Remove the pending callbacks & stop the polling
        LogUtility.d(getTagName(), "Stop polling camera status.");
        // A null token removes every pending callback and message on this handler, which here is
        // only the next queued poll.
        mPeriodicQueryHandler.removeCallbacksAndMessages(null);
        mIsStatusQuerying = false;
    }

    private CamModel getCamModel() {
        // Prefers the current player's camera and falls back to the older player's camera when
        // there is no current player.
        return mNewFloatingPlayer != null ? mNewFloatingPlayer.getCamModelCompact() : mFloatingPlayer.getCamModel();
    }

    private void startPtzDirectUp() {
        // In STEP mode, a Runnable sends one UP step and then reposts itself every 2000 ms until
        // the stop removes it. In CONTINUOUS mode, a single UP_START is sent, and the camera keeps
        // moving until UP_STOP.
        switch (mCameraInfoModel.getPtzDir()) {
            case STEP:
                mPtzDirectUpHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        doPtzMove(SrvPtzMoveTask.PtzMoveDirection.UP);
                        mPtzDirectUpHandler.postDelayed(this, 2000);
                    }
                });
                break;
            case CONTINUOUS:
                doPtzMove(SrvPtzMoveTask.PtzMoveDirection.UP_START);
                break;
        }
    }

    private void stopPtzDirectUp() {
        switch (mCameraInfoModel.getPtzDir()) {
            case STEP:
                // Cancels the repeating step. A step already sent is not recalled.
                mPtzDirectUpHandler.removeCallbacksAndMessages(null);
                break;
            case CONTINUOUS:
                // The delayed stop goes through doPtzMove, so it is queued behind any move task
                // still running.
                mPtzDirectUpHandler.postDelayed(() -> doPtzMove(SrvPtzMoveTask.PtzMoveDirection.UP_STOP), SZV_PTZ_STOP_DELAY_MS);
                break;
        }
    }

    private void startPtzDirectDown() {
        switch (mCameraInfoModel.getPtzDir()) {
            case STEP:
                mPtzDirectDownHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        doPtzMove(SrvPtzMoveTask.PtzMoveDirection.DOWN);
                        mPtzDirectDownHandler.postDelayed(this, 2000);
                    }
                });
                break;
            case CONTINUOUS:
                doPtzMove(SrvPtzMoveTask.PtzMoveDirection.DOWN_START);
                break;
        }
    }

    private void stopPtzDirectDown() {
        switch (mCameraInfoModel.getPtzDir()) {
            case STEP:
                mPtzDirectDownHandler.removeCallbacksAndMessages(null);
                break;
            case CONTINUOUS:
                // Posted on mPtzDirectUpHandler, so this pending stop can be cancelled only
                // through that handler.
                mPtzDirectUpHandler.postDelayed(() -> doPtzMove(SrvPtzMoveTask.PtzMoveDirection.DOWN_STOP), SZV_PTZ_STOP_DELAY_MS);
                break;
        }
    }

    private void startPtzDirectLeft() {
        switch (mCameraInfoModel.getPtzDir()) {
            case STEP:
                mPtzDirectLeftHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        doPtzMove(SrvPtzMoveTask.PtzMoveDirection.LEFT);
                        mPtzDirectLeftHandler.postDelayed(this, 2000);
                    }
                });
                break;
            case CONTINUOUS:
                doPtzMove(SrvPtzMoveTask.PtzMoveDirection.LEFT_START);
                break;
        }
    }
    private void stopPtzDirectLeft() {
        switch (mCameraInfoModel.getPtzDir()) {
            case STEP:
                mPtzDirectLeftHandler.removeCallbacksAndMessages(null);
                break;
            case CONTINUOUS:
                mPtzDirectUpHandler.postDelayed(() -> doPtzMove(SrvPtzMoveTask.PtzMoveDirection.LEFT_STOP), SZV_PTZ_STOP_DELAY_MS);
                break;
        }
    }

    private void startPtzDirectRight() {
        switch (mCameraInfoModel.getPtzDir()) {
            case STEP:
                mPtzDirectRightHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        doPtzMove(SrvPtzMoveTask.PtzMoveDirection.RIGHT);
                        mPtzDirectRightHandler.postDelayed(this, 2000);
                    }
                });
                break;
            case CONTINUOUS:
                doPtzMove(SrvPtzMoveTask.PtzMoveDirection.RIGHT_START);
                break;
        }
    }

    private void stopPtzDirectRight() {
        switch (mCameraInfoModel.getPtzDir()) {
            case STEP:
                mPtzDirectRightHandler.removeCallbacksAndMessages(null);
                break;
            case CONTINUOUS:
                mPtzDirectUpHandler.postDelayed(() -> doPtzMove(SrvPtzMoveTask.PtzMoveDirection.RIGHT_STOP), SZV_PTZ_STOP_DELAY_MS);
                break;
        }
    }

    /**
     * Same step-or-continuous pattern as the direction buttons, but it follows the camera's zoom
     * mode rather than its direction mode.
     */
    private void startPtzZoomIn() {
        switch (mCameraInfoModel.getPtzZoom()) {
            case STEP:
                mPtzZoomInHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        doPtzZoom(SrvPtzZoomTask.PtzZoomControl.IN);
                        mPtzZoomInHandler.postDelayed(this, 2000);
                    }
                });
                break;
            case CONTINUOUS:
                doPtzZoom(SrvPtzZoomTask.PtzZoomControl.IN_START);
                break;
        }
    }

    private void stopPtzZoomIn() {
        switch (mCameraInfoModel.getPtzZoom()) {
            case STEP:
                mPtzZoomInHandler.removeCallbacksAndMessages(null);
                break;
            case CONTINUOUS:
                // The zoom stop is sent at once, with no delay and no queue, so it may run in
                // parallel with the start task.
                doPtzZoom(SrvPtzZoomTask.PtzZoomControl.IN_STOP);
                break;
        }
    }

    private void startPtzZoomOut() {
        switch (mCameraInfoModel.getPtzZoom()) {
            case STEP:
                mPtzZoomOutHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        doPtzZoom(SrvPtzZoomTask.PtzZoomControl.OUT);
                        mPtzZoomOutHandler.postDelayed(this, 2000);
                    }
                });
                break;
            case CONTINUOUS:
                doPtzZoom(SrvPtzZoomTask.PtzZoomControl.OUT_START);
                break;
        }
    }

    private void stopPtzZoomOut() {
        switch (mCameraInfoModel.getPtzZoom()) {
            case STEP:
                mPtzZoomOutHandler.removeCallbacksAndMessages(null);
                break;
            case CONTINUOUS:
                doPtzZoom(SrvPtzZoomTask.PtzZoomControl.OUT_STOP);
                break;
        }
    }

    /**
     * A move is dropped silently when there is no camera. Otherwise it is appended to the queue.
     * For example, UP_START runs at once; an UP_STOP issued while it is still running waits in the
     * queue and is executed by UP_START's finish listener.
     */
    private void doPtzMove(final SrvPtzMoveTask.PtzMoveDirection direction) {
        final CamModel camModel = getCamModel();
        if (camModel == null) {
            return;
        }

        final SrvPtzMoveTask ptzMoveTask = new SrvPtzMoveTask();
        ptzMoveTask.setCameraId(camModel.getId()).setDirection(direction);
        ptzMoveTask.setOnFinishListener(taskFinishedVo -> {
            if (!mTaskQueue.isEmpty()) {
                // Hands the running slot straight to the next task, so mTaskRunning stays true
                // until the queue drains.
                mTaskQueue.remove().execute();
            } else {
                mTaskRunning = false;
            }
        });
        mTaskQueue.add(ptzMoveTask);

        if (!mTaskRunning) {
            mTaskQueue.remove().execute();
            mTaskRunning = true;
        }
    }

    /**
     * Zoom tasks bypass the move queue and the running flag; each call executes its own task at
     * once.
     */
    private void doPtzZoom(final SrvPtzZoomTask.PtzZoomControl control) {
        final CamModel camModel = getCamModel();
        if (camModel == null) {
            return;
        }

        SrvPtzZoomTask ptzZoomTask = new SrvPtzZoomTask();
        ptzZoomTask.setCameraId(camModel.getId()).setControl(control);
        ptzZoomTask.execute();
    }

    private void fetchCameraStatus() {
        // Aborts an unfinished status task before starting a new one, so two polls never overlap.
        if (mCameraStatusTask != null && !mCameraStatusTask.isComplete()) {
            mCameraStatusTask.abort();
        }

        final CamModel camModel = getCamModel();
        // With no camera, the method returns before attaching a finish listener, so no further
        // poll is scheduled and polling ends.
        if (camModel == null) {
            return;
        }

        mCameraStatusTask = new SrvCameraStatusTask(camModel.getId());
        mCameraStatusTask.setOnCompleteListener(getCamInfoVo -> updateCameraStatus(getCamInfoVo, camModel));
        // Rescheduling hangs on the finish listener, not the complete listener, so the loop goes
        // on after a failed request as well.
        mCameraStatusTask.setOnFinishListener(taskFinishedVo -> prepareNextUpdate());
        mCameraStatusTask.execute();
    }

    private void prepareNextUpdate() {
        if (mIsStatusQuerying) {
            //Schedule the next status fetch while polling is still active
            mPeriodicQueryHandler.postDelayed(mPeriodicQueryTask, PULLING_INTERVAL);
        } else {
            LogUtility.d(getTagName(), "Polling stopped.");
        }
    }

    private void updateCameraStatus(SVSCamListVo getCamInfoVo, CamModel camModel) {
        // Results that arrive after stopPolling are discarded.
        if (!mIsStatusQuerying) {
            return;
        }

        SVSCamListVo.SVSCamsVo.SVSCamVo cameraVo = parseApiCameraInfo(getCamInfoVo);
        if (cameraVo == null) {
            return;
        }

        // The old status values are saved before the sync, so a change can be detected by
        // comparing them afterwards.
        CamDefine.LegacyCamStatus tempLegacyCamStatus = camModel.getStatus();
        CamDefine.CamRecStatus tempCamRecStatus = camModel.getRecStatus();

        updateCamModelByVo(camModel, cameraVo);

        // A change in recording status alone refreshes the controller data and the OSD style. Only
        // a change in the legacy status also pushes the camera to the player's status list.
        if (tempLegacyCamStatus != camModel.getStatus() || tempCamRecStatus != camModel.getRecStatus()) {
            CameraController.getInstance().notifyDataReady();
            if (mNewFloatingPlayer != null) {
                mNewFloatingPlayer.getOsd().updateStyle();
            }
        }

        if (tempLegacyCamStatus != camModel.getStatus() && mNewFloatingPlayer != null) {
            mNewFloatingPlayer.updateCameraStatus(Collections.singletonList(camModel));
        }
    }

    private SVSCamListVo.SVSCamsVo.SVSCamVo parseApiCameraInfo(SVSCamListVo getCamInfoVo) {
        try {
            // Uses the first camera in the response. A null data part, a null array or an empty
            // array raises an exception and yields null, so the update is skipped.
            return getCamInfoVo.getData().getCameras()[0];
        } catch (Exception e) {
            return null;
        }
    }

    //Sync Values from CamVo to CamModel
    private void updateCamModelByVo(CamModel camModel, SVSCamListVo.SVSCamsVo.SVSCamVo cameraVo) {
        camModel.setStatus(cameraVo.getLegacyCamStatus());
        camModel.setRecStatus(cameraVo.getRecStatus());
        // Resolutions are copied only when the response carries video details; otherwise the model
        // keeps its previous values.
        if (cameraVo.getAdditional() != null && cameraVo.getAdditional().getVideo() != null) {
            camModel.setLiveResolution(cameraVo.getAdditional().getVideo().getLiveResolution());
            camModel.setRecordResolution(cameraVo.getAdditional().getVideo().getRecResolution());
        }
    }

    /**
     * Fetches presets one page at a time. When the camera belongs to another DS (owner id above
     * 0), the camera's id on the recording server is sent instead of the local id.
     */
    private void fetchPresetList(final int index) {
        if (mPtzPresetTask != null && !mPtzPresetTask.isComplete()) {
            mPtzPresetTask.abort();
        }

        mPtzPresetTask = new SrvPtzPresetTask();
        mPtzPresetTask.setMethod("ListPreset")
                .setDsId(getCamModel().getOwnerDsId())
                .setCameraId(getCamModel().getOwnerDsId() > 0? getCamModel().getCamIdOnRecServer() : getCamModel().getId())
                .setOffset(index);
        mPtzPresetTask.setOnCompleteListener(boolVo -> {
            // The next offset is the current size of the shared preset list. For example, with a
            // total of 25, a size of 20 after the first page fetches offset 20, and a size of 25
            // after that page ends the chain. If the list does not grow, the same offset is
            // requested again.
            int newIndex = mPtzPresetListModel.getPresetList().size();
            if (newIndex < mPtzPresetListModel.getTotal()) {
                fetchPresetList(newIndex);
            } else {
                ptzRequestComplete();
            }
        });
        mPtzPresetTask.execute();
    }

    /**
     * Patrol counterpart of fetchPresetList, with the same offset and owner-DS rules.
     */
    private void fetchPatrolList(final int index) {
        if (mPtzPatrolTask != null && !mPtzPatrolTask.isComplete()) {
            mPtzPatrolTask.abort();
        }

        mPtzPatrolTask = new SrvPtzPatrolTask();
        mPtzPatrolTask.setMethod("ListPatrol")
                .setDsId(getCamModel().getOwnerDsId())
                .setCameraId(getCamModel().getOwnerDsId() > 0? getCamModel().getCamIdOnRecServer() : getCamModel().getId())
                .setOffset(index);
        mPtzPatrolTask.setOnCompleteListener(boolVo -> {
            int newIndex = mPtzPatrolListModel.getPatrolList().size();
            if (newIndex < mPtzPatrolListModel.getTotal()) {
                fetchPatrolList(newIndex);
            } else {
                ptzRequestComplete();
            }
        });
        mPtzPatrolTask.execute();
    }

    private void checkDO() {
        if (mDioParamTask != null && !mDioParamTask.isComplete()) {
            mDioParamTask.abort();
        }

        mDioParamTask = new SVSCamGetDioTask(new SVSCamGetDioParam(getCamModel().getId()));
        mDioParamTask.setOnCompleteListener(svsCamGetDioVo -> {
            // A null result still reaches ptzRequestComplete, so readiness is not blocked.
            if (svsCamGetDioVo != null) {
                // DIO type 1 is a digital output
                boolean showDO = svsCamGetDioVo.getData().getDioParam().stream().anyMatch(dioModel -> dioModel.getDioType() == 1);
                // The DO entry is shown or hidden only on the current player.
                if (mNewFloatingPlayer != null) {
                    mNewFloatingPlayer.setShowDoEntry(showDO);
                }
                if (showDO) {
                    fetchDOList();
                } else {
                    ptzRequestComplete();
                }
            } else {
                ptzRequestComplete();
            }
        });
        mDioParamTask.execute();
    }

    private void fetchDOList() {
        if (mDOTask != null && !mDOTask.isComplete()) {
            mDOTask.abort();
        }

        mDOTask = new SrvDigitalOutputTask();
        mDOTask.setMethod("Enum")
                .setDsId(getCamModel().getOwnerDsId())
                .setCameraId(getCamModel().getOwnerDsId() > 0? getCamModel().getCamIdOnRecServer() : getCamModel().getId());

        // Any completion result, whatever it is, counts as finished for the readiness check.
        mDOTask.setOnCompleteListener(boolVo -> ptzRequestComplete());
        mDOTask.execute();
    }

    /**
     * Called at the end of each fetch chain. A task field that was never set counts as done, so
     * whichever running chain ends last sets readiness. Nothing happens when only the older player
     * is attached.
     */
    private void ptzRequestComplete() {
        // When presetTask, patrolTask and doTask have finished, mark the PTZ info as ready
        if ((mPtzPresetTask == null || mPtzPresetTask.isComplete())
                && (mPtzPatrolTask == null || mPtzPatrolTask.isComplete())
                && (mDOTask == null || mDOTask.isComplete())
                && (mDioParamTask == null || mDioParamTask.isComplete())
                && (mNewFloatingPlayer != null)) {
            mNewFloatingPlayer.setPTZInfoReady(true);
        }
    }
}

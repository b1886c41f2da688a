/*
 * Fetches recording-event timeline intervals for a set of cameras in one call to the
 * RecordingPicker EnumInterval web API. The chained setters fill in the query fields before the
 * task runs. doNetworkAction then has fetchApiEventList build the request, send it, retry when no
 * data comes back and turn a server error code into a WebApiException. The parsed result is
 * returned from doNetworkAction and also kept in mEventQueryVo.
 */
package com.zalvono.dscam.tasks;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvono.dscam.debug.DebugUtility;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.net.svswebapi.ApiSrvEvent;
import com.zalvono.dscam.recording.RecModel;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.dscam.vos.svswebapi.event.SrvTimelineEventQueryVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvTimelineEventListTask extends NetworkTask<Void, Void, SrvTimelineEventQueryVo> {
    private static final String TAG = SrvTimelineEventListTask.class.getSimpleName();

    /**
     * Request parameter keys; dsId and camList are also the field names inside each JSON group of
     * the content parameter.
     */
    public static final String SZK_DSID = "dsId";
    public static final String SZK_CAMERA_LIST = "camList";
    public static final String SZK_CONTENT = "content";
    public static final String SZK_RECORDING = "recording";    // to fetch recording data or not
    public static final String SZK_FROM = "from";
    public static final String SZK_TO = "to";

    @SuppressWarnings("unused")
    private static final int EVENT_MAP_INTERVAL = 5;

    private SrvTimelineEventQueryVo mEventQueryVo;
    private Date mStartTime;
    private Date mStopTime;
    private boolean mIsRecording;
    /**
     * Takes precedence over mRecModel when both are set; the request lists cameras from only one
     * of the two.
     */
    private List<CamModel> mCameraIdList;
    private RecModel mRecModel;

    /**
     * Shared by every recursive fetchApiEventList call and never reset, so a task makes at most
     * three retries, four calls in all.
     */
    private int mRetries = 0;

    /**
     * Each setter returns this for chaining and only stores the value, which is read when the task
     * runs.
     */
    public SrvTimelineEventListTask setRecording(boolean isRecording) {
        mIsRecording = isRecording;
        return this;
    }

    public SrvTimelineEventListTask setCameraIdList(List<CamModel> cameraIdList) {
        mCameraIdList = cameraIdList;
        return this;
    }

    public SrvTimelineEventListTask setRecModel(RecModel recModel) {
        mRecModel = recModel;
        return this;
    }

    public SrvTimelineEventListTask setStartTime(Date date) {
        mStartTime = date;
        return this;
    }

    public SrvTimelineEventListTask setStopTime(Date date) {
        mStopTime = date;
        return this;
    }

    @Override
    protected SrvTimelineEventQueryVo doNetworkAction() throws Exception {
        DebugUtility.sendLocalNotification(3, TAG, "fetch Timeline from " + mStartTime + " to " + mStopTime);
        // Keeps the last parsed result on the task as well as returning it.
        mEventQueryVo = fetchApiEventList();
        return mEventQueryVo;
    }

    @Override
    protected void onPostSuccess(SrvTimelineEventQueryVo result) {
        super.onPostSuccess(result);
        // do nothing. simply return result to customer
    }

    private SrvTimelineEventQueryVo fetchApiEventList() throws Exception {
        List<BasicKeyValuePair> paramList = new ArrayList<BasicKeyValuePair>();

        JsonArray content = new JsonArray();
        // When neither a camera list nor a RecModel is set, content is sent as an empty JSON
        // array.
        if (mCameraIdList != null) {
            // group cameras by their owner server
            ArrayList<JsonObject> reorders = new ArrayList<>();
            // Groups appear in the order their server first shows up. For example, A (owner 0, id
            // 5), B (owner 2, id on its server 7) and C (owner 0, id 9) give
            // [{"dsId":0,"camList":[5,9]},{"dsId":2,"camList":[7]}].
            for (CamModel cameraModel : mCameraIdList) {
                boolean reordered = false;
                for (JsonObject reorder : reorders) {
                    if (reorder.get(SZK_DSID).getAsInt() == cameraModel.getOwnerDsId()) {
                        // Owner id 0 takes the camera's own id; any other owner takes the id the
                        // camera has on its recording server.
                        if (cameraModel.getOwnerDsId() == 0) {
                            reorder.get(SZK_CAMERA_LIST).getAsJsonArray().add(cameraModel.getId());
                        } else {
                            reorder.get(SZK_CAMERA_LIST).getAsJsonArray().add(cameraModel.getCamIdOnRecServer());
                        }
                        reordered = true;
                        break;
                    }
                }
                if (!reordered) {
                    JsonObject group = new JsonObject();
                    JsonArray cameraArray = new JsonArray();
                    if (cameraModel.getOwnerDsId() == 0) {
                        cameraArray.add(cameraModel.getId());
                    } else {
                        cameraArray.add(cameraModel.getCamIdOnRecServer());
                    }
                    group.addProperty(SZK_DSID, cameraModel.getOwnerDsId());
                    group.add(SZK_CAMERA_LIST, cameraArray);
                    reorders.add(group);
                }
            }
            for (JsonObject reorder : reorders) {
                content.add(reorder);
            }
        } else if (mRecModel != null) {
            JsonObject group = new JsonObject();
            JsonArray cameraArray = new JsonArray();
            // Same id rule as for the camera list: owner 0 takes getCameraId, any other owner
            // takes the id on the recording server.
            if (mRecModel.getDsId() == 0) {
                cameraArray.add(mRecModel.getCameraId());
            } else {
                cameraArray.add(mRecModel.getCameraIdOnRecServer());
            }
            group.addProperty(SZK_DSID, mRecModel.getDsId());
            group.add(SZK_CAMERA_LIST, cameraArray);
            content.add(group);
        }
        paramList.add(new BasicKeyValuePair(SZK_CONTENT, content.toString()));
        paramList.add(new BasicKeyValuePair(SZK_RECORDING, mIsRecording ? "true" : "false"));
        if (mStartTime != null) {
            // Sends epoch seconds, truncated by integer division, so 1,500,999 ms becomes 1500. A
            // null bound leaves the parameter out.
            paramList.add(new BasicKeyValuePair(SZK_FROM, Long.toString(mStartTime.getTime() / 1000L)));
        }
        if (mStopTime != null) {
            paramList.add(new BasicKeyValuePair(SZK_TO, Long.toString(mStopTime.getTime() / 1000L)));
        }

        @SuppressWarnings("unchecked")
        ApiSrvEvent<SrvTimelineEventQueryVo> httpApiEventList = new ApiSrvEvent<>(
                SrvTimelineEventQueryVo.class);
        httpApiEventList.setApiName("SYNO.SurveillanceStation.RecordingPicker")
                .setApiMethod("EnumInterval")
                .setApiVersion(1).putParams(paramList);
        SrvTimelineEventQueryVo result = httpApiEventList.call();

        // An error response that has no data is retried before its error is thrown. If every retry
        // still has no data, the null or empty result is returned as is.
        if ((result == null || result.getData() == null) && mRetries < 3) {
            // retry up to 3 times while no data is returned
            ++mRetries;
            result = fetchApiEventList();
        }

        if (result != null) {
            ErrorCodeVo errorVo = result.getError();

            // Any error object, even on a result that has data, is thrown as a WebApiException
            // built from its code.
            if (errorVo != null) {
                throw WebApiException.get(ApiSrvEvent.class, SVSApiErrorInfo.getErrorInfo(errorVo.getCode()));
            }
        }
        return result;
    }

}

/*
 * Fetches timeline event data for a list of cameras between optional start and stop times, using
 * the recording picker web API when the server supports it and a CGI otherwise. Both paths share
 * the same basic parameters and read mCameraList, so it must be set before the task runs. A reply
 * without data is retried by calling the same fetch method again, with mRetries counting across
 * those calls so the task makes at most four requests.
 */
package com.zalvono.dscam.tasks.recording;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.net.SVSApiErrorInfo;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svscgi.CgiSrvTimelineEventList;
import com.zalvono.dscam.net.svswebapi.ApiSVSRecordingPicker;
import com.zalvono.dscam.net.svswebapi.ApiSrvEvent;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSNetworkUtilsKt;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;
import com.zalvono.svslib.core.vos.BasicVo;
import com.zalvono.svslib.core.vos.timeline.SVSTimelineListLogVo;
import com.zalvono.svslib.core.vos.timeline.SVSTimelineListVo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Pair;

@Deprecated
public class SrvTimelineEventListTask extends NetworkTask<Void, Void, SVSTimelineListVo> {
    /**
     * Key of the per-server camera grouping, sent by the multi-source CGI action and by the web
     * API request.
     */
    private static final String SZK_CONTENT = "content";

    private static final String SZK_FROM = "from";
    private static final String SZK_TO = "to";
    private static final String SZK_CAM_LIST = "camList";
    private static final String SZK_DSID = "dsId";
    private static final String SZK_CAMERA_LISTS = "cameralists";
    private static final String SZK_ACTION = "action";
    private static final String SZK_RECORDING = "recording";
    private static final String SZK_USER_ID = "UserId";

    /**
     * Request settings, filled in through the chained setters below before the task runs.
     */
    private boolean mIsRecording;
    private Date mStartTime;
    private Date mStopTime;
    private List<CamModel> mCameraList;

    /**
     * Shared by every retry of this task, so the limit of three applies to the whole fetch rather
     * than to each call.
     */
    private int mRetries=0;

    public SrvTimelineEventListTask setRecording(boolean isRecording) {
        mIsRecording = isRecording;
        return this;
    }

    public SrvTimelineEventListTask setCameraList(List<CamModel> selectedList) {
        mCameraList = selectedList;
        return this;
    }

    public SrvTimelineEventListTask setStartTime(Date startTime) {
        mStartTime = startTime;
        return this;
    }

    public SrvTimelineEventListTask setStopTime(Date stopTime) {
        mStopTime = stopTime;
        return this;
    }

    @Override
    protected SVSTimelineListVo doNetworkAction() throws Exception {
        LogUtility.d(getTagName(), "Fetch TimelineData from " + mStartTime + " to " + mStopTime);
        // Only one fetch path runs per execution, chosen by what the server's package supports.
        if (SVSPkgVersionUtils.INSTANCE.isSupportRecordingPickerWebAPI()) {
            return fetchApiEventList();
        } else {
            return fetchCgiEventList();
        }
    }
    @Override
    protected Class<? extends BasicVo> getLogFormClassType() {
        return SVSTimelineListLogVo.class;
    }
    private String getCameraIdString() {
        // Joins plain camera ids with commas, e.g. ids 3 and 7 give "3,7"; unlike the content
        // array, the owner server is not encoded.
        ArrayList<Integer> cameraIDs = new ArrayList<>();
        for (CamModel camera: mCameraList) {
            cameraIDs.add(camera.getId());
        }
        return TextUtils.join(",", cameraIDs);
    }

    /**
     * Groups the cameras by their owner DS id, e.g.
     * content: [
     *    {
     *       dsId: 0,
     *       camList: [1, 2, 3]
     *    },
     *    {
     *       dsId: #A,
     *       camList: [1, 2]
     *    }
     * ]
     * Local cameras (dsId 0) are listed by their id, cameras of a recording server
     * by their id on that server.
     */
    private JsonArray getContentJsonArray() {
        JsonArray content = new JsonArray();
        ArrayList<JsonObject> dsCamListPairs = new ArrayList<>();

        for (CamModel camera: mCameraList) {
            boolean isAdded = false;

            // Linear search over the groups built so far; groups keep the order in which their
            // first camera appears in mCameraList.
            for (JsonObject dsCamListPair: dsCamListPairs) {
                if (dsCamListPair.get(SZK_DSID).getAsInt() == camera.getOwnerDsId()) {
                    if(camera.getOwnerDsId() == 0) {
                        dsCamListPair.get(SZK_CAM_LIST).getAsJsonArray().add(camera.getId());
                    }else{
                        dsCamListPair.get(SZK_CAM_LIST).getAsJsonArray().add(camera.getCamIdOnRecServer());
                    }
                    isAdded = true;
                    break;
                }
            }

            if (!isAdded) {
                JsonObject dsCamListPair = new JsonObject();
                JsonArray camList = new JsonArray();
                if(camera.getOwnerDsId() == 0) {
                    camList.add(camera.getId());
                }else{
                    camList.add(camera.getCamIdOnRecServer());
                }
                dsCamListPair.addProperty(SZK_DSID, camera.getOwnerDsId());
                dsCamListPair.add(SZK_CAM_LIST, camList);

                dsCamListPairs.add(dsCamListPair);
            }
        }

        for (JsonObject dsCamListPair: dsCamListPairs) {
            content.add(dsCamListPair);
        }

        return content;
    }

    /**
     * Builds the parameters common to both paths: the recording flag always, and from and to only
     * when their time is set.
     */
    private List<Pair<String, String>> getBasicParams() {
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(SVSNetworkUtilsKt.SVSApiParam(SZK_RECORDING, mIsRecording));
        if (mStartTime != null) {
            // Milliseconds are cut to whole seconds by integer division, e.g. a time of 90,500 ms
            // is sent as 90.
            params.add(SVSNetworkUtilsKt.SVSApiParam(SZK_FROM, mStartTime.getTime() / 1000));
        }
        if (mStopTime != null) {
            params.add(SVSNetworkUtilsKt.SVSApiParam(SZK_TO, mStopTime.getTime() / 1000));
        }
        return params;
    }

    private SVSTimelineListVo fetchCgiEventList() throws Exception {
        List<Pair<String, String>> params = getBasicParams();
        // Servers at version 6.2.0 or lower get the single-source enumEvent action with a plain id
        // list; newer ones get enumMultiSrcEvent with the per-server content array.
        if(SVSPkgVersionUtils.INSTANCE.isSVSVersionAtMost(6, 2, 0)) {
            params.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(SZK_ACTION, "enumEvent"));
            params.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(SZK_CAMERA_LISTS, getCameraIdString()));
        } else {
            JsonArray content = getContentJsonArray();
            params.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(SZK_ACTION, "enumMultiSrcEvent"));
            params.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(SZK_CONTENT, content.toString()));
        }
        params.add(SVSNetworkUtilsKt.SVSApiParam(SZK_USER_ID, 0x400));
        final CgiSrvTimelineEventList cgiSrvTimelineEventList = new CgiSrvTimelineEventList();
        cgiSrvTimelineEventList.putParams(params);
        SVSTimelineListVo vo = cgiSrvTimelineEventList.call();
        if (vo == null || vo.getData() == null) {
            // A reply with no data is retried through fetchCgiEventList while mRetries is under
            // three.
            if(mRetries<3) {
                mRetries++;
                vo = fetchCgiEventList();
            }
        }
        // This check runs on the final reply after any retries, so an error is raised, while a
        // reply still empty after three retries is returned as it is, possibly null.
        if (vo != null && vo.getError() != null) {
            throw WebApiException.get(ApiSrvEvent.class, SVSApiErrorInfo.getErrorInfo(vo.getError().getCode()));
        }

        return vo;
    }

    private SVSTimelineListVo fetchApiEventList() throws Exception {
        List<Pair<String, String>> params = getBasicParams();
        // Unlike the CGI path, the content array is sent whatever the server version.
        params.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(SZK_CONTENT, getContentJsonArray().toString()));

        ApiSVSRecordingPicker<SVSTimelineListVo> apiSVSRecordingPicker = new ApiSVSRecordingPicker<>(SVSTimelineListVo.class);
        apiSVSRecordingPicker.setApiMethod("EnumInterval")
                .setApiVersion(1)
                .putParams(params);

        SVSTimelineListVo vo = apiSVSRecordingPicker.call();
        // Same retry rule as the CGI path, using the shared mRetries counter.
        if (vo == null || vo.getData() == null) {
            if(mRetries<3) {
                mRetries++;
                vo = fetchApiEventList();
            }
        }

        if (vo != null && vo.getError() != null) {
            // Error codes are mapped through apiSVSRecordingPicker.getErrorInfo here, whereas the
            // CGI path uses SVSApiErrorInfo.
            throw WebApiException.get(ApiSVSRecordingPicker.class, apiSVSRecordingPicker.getErrorInfo(vo.getError().getCode()));
        }

        return vo;
    }
}

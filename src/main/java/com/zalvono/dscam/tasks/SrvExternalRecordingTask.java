/*
 * Starts or stops external recording on one camera through the Surveillance Station
 * ExternalRecording Record API and returns the response as the task's result. The caller sets the
 * camera id, an action and an optional delay, then runs the task. An error code in the response
 * becomes a WebApiException, while a null response is returned as null.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.net.svswebapi.ApiSrvExternalRecording;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.dscam.vos.svswebapi.misc.SrvExtRecVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.List;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvExternalRecordingTask extends NetworkTask<Void , Void, SrvExtRecVo> {
    /**
     * Maps each action to the text sent as the action parameter: START as "start", STOP as "stop".
     */
    public enum ExtRecAction {
        START("start"),
        STOP("stop");

        private String mStrAction;
        ExtRecAction(String strAction) {
            mStrAction = strAction;
        }

        public String getAction() {
            return mStrAction;
        }
    }

    public static final String SZK_CAMERA_ID = "cameraId";
    public static final String SZK_ACTION = "action";
    public static final String SZK_DELAY_TIME = "delayTime";

    // For camera id
    private int mCameraId;
    // For delay time
    private int mDelayTime = 0;
    // For action
    private ExtRecAction mAction;

    public SrvExternalRecordingTask setCameraId(int cameraId) {
        mCameraId = cameraId;
        return this;
    }

    public SrvExternalRecordingTask setDelayTime(int delayTime) {
        mDelayTime = delayTime;
        return this;
    }

    public SrvExternalRecordingTask setAction(ExtRecAction action) {
        mAction = action;
        return this;
    }

    @Override
    protected SrvExtRecVo doNetworkAction() throws Exception {
        return doApiExtRec();
    }

    private SrvExtRecVo doApiExtRec() throws Exception {
        ApiSrvExternalRecording<SrvExtRecVo> apiRecRec
                = new ApiSrvExternalRecording<>(SrvExtRecVo.class);
        List<BasicKeyValuePair> listParams = new ArrayList<>();
        listParams.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraId)));
        // setAction must be called before running; if mAction is null, this line throws
        // NullPointerException.
        listParams.add(new BasicKeyValuePair(SZK_ACTION, mAction.getAction()));
        // The delay is sent only when positive: a delay of 5 adds delayTime=5, while the default 0
        // or any negative value leaves the parameter out.
        if (mDelayTime > 0) {
            listParams.add(new BasicKeyValuePair(SZK_DELAY_TIME, Integer.toString(mDelayTime)));
        }

        apiRecRec.setApiName("SYNO.SurveillanceStation.ExternalRecording")
                .setApiMethod("Record")
                .setApiVersion(1)
                .putParams(listParams);

        SrvExtRecVo vo = apiRecRec.call();
        if (vo != null) {
            ErrorCodeVo vError = vo.getError();
            if (vError != null) {
                // error occurred
                throw WebApiException.get(ApiSrvExternalRecording.class, SVSApiErrorInfo.getErrorInfo(vError.getCode()));
            }
        }
        return vo;
    }
}

/*
 * Starts or stops recording on one camera through the external recording API, method "Record" at
 * version 1. The caller sets the camera id, the action and an optional delay, and the task returns
 * the reply. A reply with an error becomes a WebApiException, while a null reply is returned as it
 * is.
 */
package com.zalvono.dscam.tasks.camera;

import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvExternalRecording;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.svswebapi.misc.SrvExtRecVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.List;

public class SrvExternalRecordingTask extends NetworkTask<Void, Void, SrvExtRecVo> {

    public static final String SZK_CAMERA_ID = "cameraId";
    public static final String SZK_DELAY_TIME = "delayTime";
    public static final String SZK_ACTION = "action";

    /**
     * Maps each action to the string sent as the "action" parameter.
     */
    public enum ExtRecAction {
        START("start"),
        STOP("stop");

        private final String mStrAction;
        ExtRecAction(String strAction) {
            mStrAction = strAction;
        }

        public String getAction() {
            return mStrAction;
        }
    }

    private int mCameraId;
    /**
     * The default of 0 leaves the delayTime parameter out of the request.
     */
    private int mDelayTime = 0;
    /**
     * Must be set before the task runs; a null action throws NullPointerException when the request
     * is built.
     */
    private ExtRecAction mAction;


    public SrvExternalRecordingTask setCameraId(int cameraId) {
        this.mCameraId = cameraId;
        return this;
    }

    public SrvExternalRecordingTask setDelayTime(int delayTime) {
        this.mDelayTime = delayTime;
        return this;
    }

    public SrvExternalRecordingTask setAction(ExtRecAction action) {
        this.mAction = action;
        return this;
    }

    @Override
    protected SrvExtRecVo doNetworkAction() throws Exception {
        return doApiExtRec();
    }

    private SrvExtRecVo doApiExtRec() throws Exception {
        final ApiSrvExternalRecording<SrvExtRecVo> apiSrvExternalRecording = new ApiSrvExternalRecording<>(SrvExtRecVo.class);
        final List<BasicKeyValuePair> lst = new ArrayList<>();

        lst.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraId)));
        lst.add(new BasicKeyValuePair(SZK_ACTION, mAction.getAction()));
        // Only a positive delay is sent, so 5 adds delayTime=5, while 0 or a negative value omits
        // it.
        if (mDelayTime > 0) {
            lst.add(new BasicKeyValuePair(SZK_DELAY_TIME, Integer.toString(mDelayTime)));
        }

        apiSrvExternalRecording.setApiMethod("Record")
                .setApiVersion(1)
                .putParams(lst);

        final SrvExtRecVo srvExtRecVo = apiSrvExternalRecording.call();

        if (srvExtRecVo != null) {
            if (srvExtRecVo.getError() != null) {
                throw WebApiException.get(ApiSrvExternalRecording.class,
                        apiSrvExternalRecording.getErrorInfo(srvExtRecVo.getError().getCode()));
            }
        }
        return srvExtRecVo;
    }
}

/*
 * Closes the stream session of one camera by sending the video stream API's Close method with the
 * camera id set through setCameraId. closeApiStream turns an error code in the reply into a
 * WebApiException. doNetworkAction discards the reply, so only a thrown exception reaches the
 * task's caller.
 */
package com.zalvono.dscam.tasks;

import com.google.gson.JsonSyntaxException;
import com.zalvono.dscam.net.svswebapi.ApiSrvVideoStream;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

// closes the video stream session of a camera
public class SrvVideoStreamCloseTask extends NetworkTask<Void, Void, Void> {

    public static final String SZK_CAMERA_ID = "cameraId";

    /**
     * Sent as its decimal string; it is 0 if setCameraId was never called.
     */
    private int mCameraId;

    public SrvVideoStreamCloseTask setCameraId(int cameraId) {
        mCameraId = cameraId;
        return this;
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        closeApiStream();
        return null;
    }

    private BasicVo closeApiStream() throws Exception {
        @SuppressWarnings("unchecked")
        final ApiSrvVideoStream<BasicVo> videoStream = new ApiSrvVideoStream<>(BasicVo.class);
        videoStream.setApiName(ApiSrvVideoStream.GetApiName())
                .setApiMethod("Close")
                .setApiVersion(ApiSrvVideoStream.GetVersion())
                .putParam(SZK_CAMERA_ID, Integer.toString(mCameraId));
        // Only JSON syntax failures are caught and printed, giving null. A WebApiException or any
        // other exception passes up to the caller.
        try {
            BasicVo result = videoStream.call();
            if (result != null) {
                ErrorCodeVo errorVo = result.getError();
                if (errorVo != null) {
                    throw WebApiException.get(ApiSrvVideoStream.class, SVSApiErrorInfo.getErrorInfo(errorVo.getCode()));
                }
            }
            return result;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }
}

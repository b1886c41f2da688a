/*
 * Closes a camera's audio stream on the server with the AudioStream Close call, run as a network
 * action. setCameraModel must be called first, because both the audio check and the request read
 * the camera model. No request is sent when the camera has no audio, or when the server's
 * AudioStream API is unknown or below version 2.
 */
package com.zalvono.dscam.tasks;

import android.text.TextUtils;

import com.zalvono.dscam.models.CameraModel;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.svswebapi.ApiSrvAudioStream;
import com.zalvono.dscam.vos.ApiVo;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.List;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvAudioStreamCloseTask extends NetworkTask<Void, Void, Void> {
    private CameraModel mCameraModel;

    public static final String SZK_CAMERA_ID = "cameraId";

    public SrvAudioStreamCloseTask setCameraModel(CameraModel cameraModel) {
        mCameraModel = cameraModel;
        return this;
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        // A camera whose audio codec is empty or "DISABLED", in any letter case, has no stream to
        // close.
        if (!isAudioEnabled()) {
            return null;
        }
        WebAPI webAPI = WebAPI.getInstance();
        ApiVo apiVo = webAPI.getKnownAPI("SYNO.SurveillanceStation.AudioStream");
        // Close is sent only at version 2; a max version of 1, for example, skips the request and
        // the task ends with null.
        if (apiVo != null && 2 <= apiVo.getMaxVersion()) {
            close(2);
        }
        return null;
    }

    private boolean isAudioEnabled() {
        String codec = mCameraModel.getVideoInfo().getAudioCodec();
        return !TextUtils.isEmpty(codec) && !codec.equalsIgnoreCase("DISABLED");
    }

    /**
     * Sends Close with the camera id. A null response is returned without error, while an error
     * code in the response is thrown as a WebApiException.
     */
    private BasicVo close(int version) throws Exception {
        ApiSrvAudioStream<BasicVo> api;
        BasicVo vo;
        List<BasicKeyValuePair> params = new ArrayList<>();

        api = new ApiSrvAudioStream(BasicVo.class);
        params.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraModel.getId())));
        api.setApiName("SYNO.SurveillanceStation.AudioStream")
                .setApiMethod("Close")
                .setApiVersion(version)
                .putParams(params);

        vo = api.call();
        if (vo != null) {
            ErrorCodeVo errorVo = vo.getError();
            if (errorVo != null) {
                throw WebApiException.get(ApiSrvAudioStream.class, SVSApiErrorInfo.getErrorInfo(errorVo.getCode()));
            }
        }

        return vo;
    }
}

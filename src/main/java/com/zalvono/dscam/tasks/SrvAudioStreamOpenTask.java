/*
 * Opens a camera's audio stream, asks the server for its audio format, and builds the URL for
 * streaming that audio. doNetworkAction checks that the camera has audio. It sends Open only when
 * the server's AudioStream API reaches version 2, then runs Query at version 1 and returns the
 * reported format. The URL is built separately from the camera id and mFormat, which only
 * setFormat assigns. So the camera model and the format must both be set before building it.
 */
package com.zalvono.dscam.tasks;

import android.text.TextUtils;

import com.zalvono.dscam.models.CameraModel;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.svswebapi.ApiSrvAudioStream;
import com.zalvono.dscam.vos.ApiVo;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.dscam.vos.svswebapi.stream.SrvAudioStreamQueryVo;
import com.zalvono.dscam.vos.svswebapi.stream.SrvVideoStreamQueryVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.List;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvAudioStreamOpenTask extends NetworkTask<Void, Void, String>  {
    public static final String SZK_CAMERA_ID = "cameraId";
    public static final String SZK_FORMAT = "format";

    private CameraModel mCameraModel;
    /**
     * Holds the latest Query response, replaced on each run that passes the audio check.
     */
    private SrvAudioStreamQueryVo mAudioQueryVo;
    private String mFormat;

    public String getFormat() {
        return mFormat;
    }

    public void setFormat(String format) {
        mFormat = format;
    }

    public SrvAudioStreamOpenTask setCameraModel(CameraModel cameraModel) {
        mCameraModel = cameraModel;
        return this;
    }

    @Override
    protected String doNetworkAction() throws Exception {
        // With no usable audio codec, neither Open nor Query is sent and the result is null.
        if (!isAudioEnabled()) {
            return null;
        }

        WebAPI webAPI = WebAPI.getInstance();
        ApiVo apiVo = webAPI.getKnownAPI("SYNO.SurveillanceStation.AudioStream");
        // When the version is below 2 or the API is unknown, Open is skipped but Query still runs.
        if (apiVo != null && 2 <= apiVo.getMaxVersion()) {
            open(2);
        }

        mAudioQueryVo = queryAudioFormat();
        if (mAudioQueryVo == null) {
            return null;
        }

        // The format comes from the data object; a response without data yields null rather than
        // an error.
        SrvVideoStreamQueryVo.FormatVo formatVo = mAudioQueryVo.getData();
        return formatVo == null ? null : formatVo.getFormat();
    }

    private boolean isAudioEnabled() {
        String codec = mCameraModel.getVideoInfo().getAudioCodec();
        return !TextUtils.isEmpty(codec) && !codec.equalsIgnoreCase("DISABLED");
    }

    /**
     * Only builds the request URI for the Stream method; no network call is made.
     */
    public String buildStreamUrl() {
        ApiSrvAudioStream<BasicVo> apiStream = makeAudioStreamApiRequest();

        return apiStream.makeRequestURI();
    }

    /**
     * Like the other requests here, a null response passes through as null and an error code is
     * thrown as a WebApiException.
     */
    private BasicVo open(int version) throws Exception {
        ApiSrvAudioStream<BasicVo> api;
        BasicVo vo;
        List<BasicKeyValuePair> params = new ArrayList<>();

        api = new ApiSrvAudioStream(BasicVo.class);
        params.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraModel.getId())));
        api.setApiName("SYNO.SurveillanceStation.AudioStream")
                .setApiMethod("Open")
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

    /**
     * Query is always sent at version 1, whatever version Open used.
     */
    private SrvAudioStreamQueryVo queryAudioFormat() throws Exception {
        ApiSrvAudioStream<SrvAudioStreamQueryVo> api;
        SrvAudioStreamQueryVo vo;
        List<BasicKeyValuePair> params = new ArrayList<>();

        api = new ApiSrvAudioStream(SrvAudioStreamQueryVo.class);
        params.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraModel.getId())));
        api.setApiName("SYNO.SurveillanceStation.AudioStream")
                .setApiMethod("Query")
                .setApiVersion(1)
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

    public ApiSrvAudioStream<BasicVo> makeAudioStreamApiRequest() {
        ApiSrvAudioStream<BasicVo> api = new ApiSrvAudioStream(BasicVo.class);
        List<BasicKeyValuePair> params = new ArrayList<>();
        params.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraModel.getId())));
        // mFormat is sent as it stands; doNetworkAction does not assign it, so a format returned
        // by the task must be passed back through setFormat before the URL is built.
        params.add(new BasicKeyValuePair(SZK_FORMAT, mFormat));

        api.setApiName("SYNO.SurveillanceStation.AudioStream")
                .setApiMethod("Stream")
                .setApiVersion(1)
                .putParams(params);

        return api;
    }
}

/*
 * Opens the stream session of one camera in a chosen format, and builds the URL used to read that
 * stream. The task sends the video stream API's Open method with the camera id and the format set
 * beforehand, and throws a WebApiException when the reply carries an error code. The static
 * buildStreamUrl needs no task instance and makes no network call. It only composes the Stream
 * method's request URI for a camera and format.
 */
package com.zalvono.dscam.tasks;

import com.google.gson.JsonSyntaxException;
import com.zalvono.dscam.net.svswebapi.ApiSrvVideoStream;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.List;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvVideoStreamOpenTask extends NetworkTask<Void, Void, Void> {
    @SuppressWarnings("unused")
    private static final String TAG = SrvVideoStreamOpenTask.class.getSimpleName();

    public static final String SZK_CAMERA_ID = "cameraId";
    public static final String SZK_FORMAT = "format";

    /**
     * Format values; buildStreamUrl compares against SZV_MJPEG ignoring case.
     */
    public static final String SZV_MJPEG = "mjpeg";
    public static final String SZV_MPEG4 = "mpeg4";
    public static final String SZV_HLS = "hls";

    private int mCameraId;
    private String mFormat;

    public SrvVideoStreamOpenTask setCameraId(int cameraId) {
        mCameraId = cameraId;
        return this;
    }

    public String getFormat() {
        return mFormat;
    }

    /**
     * Returns void, so unlike setCameraId it cannot be chained.
     */
    public void setFormat(String format) {
        mFormat = format;
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        // The reply is discarded; only an exception from openApiStream tells the caller the open
        // failed.
        openApiStream();
        return null;
    }

    private BasicVo openApiStream() throws Exception {
        @SuppressWarnings("unchecked")
        final ApiSrvVideoStream<BasicVo> videoStream = new ApiSrvVideoStream<>(BasicVo.class);
        List<BasicKeyValuePair> paramList = new ArrayList<BasicKeyValuePair>();
        paramList.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraId)));
        // mFormat goes out exactly as stored, with no check against the SZV_ values.
        paramList.add(new BasicKeyValuePair(SZK_FORMAT, mFormat));
        videoStream.setApiName(ApiSrvVideoStream.GetApiName())
                .setApiMethod("Open")
                .setApiVersion(ApiSrvVideoStream.GetVersion()).putParams(paramList);
        // A JsonSyntaxException is printed and swallowed, giving null. An error-code reply is
        // rethrown as WebApiException.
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

    /**
     * format must be non-null, because equalsIgnoreCase is called on it.
     */
    public static String buildStreamUrl(int cameraId, String format) {
        List<BasicKeyValuePair> paramList = new ArrayList<BasicKeyValuePair>();
        @SuppressWarnings("unchecked")
        final ApiSrvVideoStream<BasicVo> videoStream = new ApiSrvVideoStream<>(BasicVo.class);
        paramList.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(cameraId)));
        paramList.add(new BasicKeyValuePair(SZK_FORMAT, format));
        // Only MJPEG URLs get a timestamp parameter, the current time in whole seconds; for
        // example 12,345 ms gives 12. Each call can therefore yield a different URL.
        if (format.equalsIgnoreCase(SZV_MJPEG)) {
            int timestamp = (int) (System.currentTimeMillis() / 1000);
            paramList.add(new BasicKeyValuePair("timestamp", Integer.toString(timestamp)));
        }
        videoStream.setApiName(ApiSrvVideoStream.GetApiName())
                .setApiMethod("Stream")
                .setApiVersion(ApiSrvVideoStream.GetVersion()).putParams(paramList);
        // The URI comes from the same name, method, version and parameters a real call would use,
        // but no request is sent.
        return videoStream.makeRequestURI();
    }
}

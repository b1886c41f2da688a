/*
 * Decides how a camera's live view is streamed to a libVLC player, then builds the matching URL
 * and media options. The constructor reads the camera model once, through init, to fix the codec,
 * the audio right and the starting streaming type, and debug switches may then override that type.
 * createStreamUrl rebuilds every candidate URL from the current session and server state and
 * returns the one for the chosen type, and makeMediaOptions returns the options for that same
 * type. checkFallback can switch to another type, after which createStreamUrl and makeMediaOptions
 * must be called again so the URL and options match it.
 */
package com.zalvono.dscam.media;

import android.util.Base64;
import android.util.Log;

import com.zalvono.dscam.debug.DebugUtility;
import com.zalvono.dscam.misc.Common;
import com.zalvono.svslib.core.define.CamDefine.VideoType;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.CameraModel;
import com.zalvono.dscam.models.CmsListModel;
import com.zalvono.dscam.models.CmsModel;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.tasks.SrvVideoStreamOpenTask;
import com.zalvono.dscam.utils.NetworkUtils;
import com.zalvono.dscam.utils.PackageVersionUtils;
import com.zalvono.dscam.utils.PreferenceUtils;

import java.net.URL;
import java.util.ArrayList;
import com.zalvono.svslib.core.define.CamDefine;

public class VLCConfiguration {
    private static final String TAG = VLCConfiguration.class.getSimpleName();

    /**
     * Each value selects exactly one of the five path fields in getStreamUrl and decides which
     * options makeMediaOptions adds.
     */
    private static enum StreamingType {
        ST_WEBAPI_STREAMING,
        ST_FROM_CAMERA,
        ST_UNICAST,
        ST_MULTICAST,
        ST_UNICAST_OVER_HTTP,
    }

    /**
     * Arguments in order: streaming key, host, camera id.
     */
    private static final String sStrMulticastPathFormat = "rtsp://syno:%s@%s:554/Sms=%d_mobile.multicast";
    private static final String sStrUnicastPathFormat = "rtsp://syno:%s@%s:554/Sms=%d_mobile.unicast";
    /**
     * Arguments in order: host, port, camera id, DS id, streaming key.
     */
    private static final String sStrUnicastOverHttpPathFormat = "rtsp://%s:%d/webman/3rdparty/SurveillanceStation/cgi/rtsp.cgi?Sms=%d_mobile.unicast&DsId=%d&StmKey=%s";

    /**
     * The from-camera path is set by init, and the other four by updateRTSPStreamUrl, so they stay
     * null until createStreamUrl has run.
     */
    private String mStrWebapiStreamingPath;
    private String mStrFromCameraPath;
    private String mStrMulticastPath;
    private String mStrUnicastPath;
    private String mStrUnicastOverHttpPath;
    /**
     * The RTSP paths use this id when mDsId is 0, and mCamIdOnRecServer otherwise.
     */
    private int mCamIdOnHost;
    private int mCamIdOnRecServer;
    private int mDsId;
    /**
     * Feeds both the over-HTTP URL and the :rtsp-http-port option, and is only set in
     * updateRTSPStreamUrl, so it is 0 until createStreamUrl runs.
     */
    private int mUnicastOverHttpPort;

    /**
     * When true and the type is multicast, checkFallback keeps multicast.
     */
    private boolean mBlForceEnableMulticast;

    private boolean mCanPlayAudio;

    public boolean isCodecMXPEG() {
        return CamDefine.VideoType.MXPEG == mVideoCodec;
    }

    private StreamingType mStreamingType;
    /**
     * Stays UNKNOWN when the camera's codec string matches none of the names checked in init.
     */
    private CamDefine.VideoType mVideoCodec = CamDefine.VideoType.UNKNOWN;

    /**
     * The from-camera override is applied after the over-HTTP one, so with both debug switches on,
     * streaming comes from the camera.
     */
    public VLCConfiguration(CameraModel cameraModel) {
        init(cameraModel);

        if (DebugUtility.isForceRtspOverHttp()) {
            mStreamingType = StreamingType.ST_UNICAST_OVER_HTTP;
        }

        if (DebugUtility.isForceLiveviewFromCamera()) {
            mStreamingType = StreamingType.ST_FROM_CAMERA;
        }
    }

    public int getCamId() {
        return mCamIdOnHost;
    }

    /**
     * Every call re-reads the session URL and streaming keys, so the result reflects the state at
     * call time rather than at construction.
     */
    public String createStreamUrl() {
        updateRTSPStreamUrl();
        return getStreamUrl();
    }

    private String getStreamUrl() {
        String strUrl = null;
        switch (mStreamingType) {
        case ST_WEBAPI_STREAMING:
            strUrl = mStrWebapiStreamingPath;
            break;
        case ST_FROM_CAMERA:
            strUrl = mStrFromCameraPath;
            break;
        case ST_UNICAST:
            strUrl = mStrUnicastPath;
            break;
        case ST_MULTICAST:
            strUrl = mStrMulticastPath;
            break;
        case ST_UNICAST_OVER_HTTP:
            strUrl = mStrUnicastOverHttpPath;
            break;
        default:
            break;
        }

        return strUrl;
    }

    /**
     * Example: an H264 camera on multicast without the audio right gets :rtsp-frame-buffer-size,
     * :rtsp-keep-alive-timeout, :rtsp-mcast and :no-audio; an MXPEG camera on web API streaming
     * gets :avformat-format=mxg and the session cookie. The over-HTTP port is only valid once
     * createStreamUrl has run.
     */
    public ArrayList<String> makeMediaOptions() {
        ArrayList<String> vlcOptions = new ArrayList<>();
        boolean blAvformatMxg = isCodecMXPEG();
        boolean blSynoCookie = mStreamingType == StreamingType.ST_WEBAPI_STREAMING; // a.k.a. MJPEG
        boolean blRtsp = mStreamingType == StreamingType.ST_UNICAST || mStreamingType == StreamingType.ST_MULTICAST || mStreamingType == StreamingType.ST_UNICAST_OVER_HTTP;
        boolean blRtspMcast = mStreamingType == StreamingType.ST_MULTICAST;
        boolean blRtspOverHttp = mStreamingType == StreamingType.ST_UNICAST_OVER_HTTP;

        if (blAvformatMxg) {
            vlcOptions.add(":avformat-format=mxg");
        }

        if (blSynoCookie) {
            vlcOptions.add(":http-external-cookies=id=" + WebAPI.getInstance().getSessionId());
        }

        if (blRtsp) {
            vlcOptions.add(":rtsp-frame-buffer-size=1000000");
            vlcOptions.add(":rtsp-keep-alive-timeout=5000");
        }

        if (blRtspMcast) {
            vlcOptions.add(":rtsp-mcast");
        }

        if (blRtspOverHttp) {
            vlcOptions.add(":rtsp-http");
            vlcOptions.add(String.format(":rtsp-http-port=%d", mUnicastOverHttpPort));
        }

        if (!mCanPlayAudio) {
            vlcOptions.add(":no-audio");
        }

        return vlcOptions;
    }

    /**
     * Returns true only when the type changed. Disabled fallback, forced from-camera, web API
     * streaming and forced multicast are left as they are; otherwise MXPEG moves to web API
     * streaming and every other codec to RTSP over HTTP. Example: H264 on unicast switches to
     * over-HTTP and returns true, and a second call returns false.
     */
    public boolean checkFallback() {
        boolean blChanged = false;

        if (!DebugUtility.isNoRtspFallBack() &&
                !DebugUtility.isForceLiveviewFromCamera() &&
                StreamingType.ST_WEBAPI_STREAMING != mStreamingType &&
                !(StreamingType.ST_MULTICAST == mStreamingType && mBlForceEnableMulticast)) {

            if (VideoType.MXPEG == mVideoCodec) {
                if (StreamingType.ST_WEBAPI_STREAMING != mStreamingType) {
                    mStreamingType = StreamingType.ST_WEBAPI_STREAMING;
                    blChanged = true;
                }
            } else if (StreamingType.ST_UNICAST_OVER_HTTP != mStreamingType) {
                mStreamingType = StreamingType.ST_UNICAST_OVER_HTTP;
                blChanged = true;
            }
        }

        return blChanged;
    }

    private void init(CameraModel cameraModel) {
        mDsId = cameraModel.getOwnerDsId();
        mCamIdOnHost = cameraModel.getId();
        mCamIdOnRecServer = cameraModel.getCamIdOnRecServer();
        mBlForceEnableMulticast = cameraModel.getForceEnableMulticast();

        {
            int iPrivilege = cameraModel.getPrivilege();
            // Audio is allowed only when the privilege mask has the bit with value 8 set.
            mCanPlayAudio = (iPrivilege & 8) != 0;
        }

        {
            // Compared, ignoring case, with each VideoType's toString.
            String strVideoCodec = cameraModel.getVideoInfo().getVideoCodec();
            if (strVideoCodec.equalsIgnoreCase(VideoType.MJPEG.toString()))
                mVideoCodec = VideoType.MJPEG;
            else if (strVideoCodec.equalsIgnoreCase(VideoType.MPEG4.toString()))
                mVideoCodec = VideoType.MPEG4;
            else if (strVideoCodec.equalsIgnoreCase(VideoType.H264.toString()))
                mVideoCodec = VideoType.H264;
            else if (strVideoCodec.equalsIgnoreCase(VideoType.H264PLUS.toString()))
                mVideoCodec = VideoType.H264PLUS;
            else if (strVideoCodec.equalsIgnoreCase(VideoType.H265.toString()))
                mVideoCodec = VideoType.H265;
            else if (strVideoCodec.equalsIgnoreCase(VideoType.MXPEG.toString()))
                mVideoCodec = VideoType.MXPEG;
        }

        {
            String strBase64CamPath = cameraModel.getCamPath();
            if (null != strBase64CamPath) {
                // The camera's own path arrives Base64 encoded and is decoded with the platform
                // default charset; without a path the from-camera URL stays null.
                byte[] byteCamPath = Base64.decode(strBase64CamPath, Base64.DEFAULT);
                mStrFromCameraPath = new String(byteCamPath);
            }
        }

        // Precedence: the from-camera mode, then web API streaming (forced MJPEG preference or an
        // MJPEG/MXPEG codec), then over-HTTP for tunnel, hole-punching or HTTPS-but-HTTP
        // connections, then multicast if enabled, else unicast. Example: an H264 camera reached by
        // hole punching with multicast enabled gets over-HTTP, because that check comes first.
        CameraModel.LiveViewMode iLiveMode = cameraModel.getCamMobileLiveMode();
        if (CameraModel.LiveViewMode.LIVE_VIEW_FROM_CAM == iLiveMode) {
            mStreamingType = StreamingType.ST_FROM_CAMERA;
        } else {
            boolean blUseWebapiStreaming;
            boolean blUseRtspOverHttp;
            {
                boolean fixedMj = PreferenceUtils.isForceMJPEG();
                blUseWebapiStreaming = fixedMj || VideoType.MJPEG == mVideoCodec || VideoType.MXPEG == mVideoCodec;
                blUseRtspOverHttp = NetworkUtils.isQuickConnFromTunnel()
                        || NetworkUtils.isQuickConnByHolePunching()
                        || NetworkUtils.isHttpsButPlayStreamByHttp();
            }

            if (blUseWebapiStreaming) {
                mStreamingType = StreamingType.ST_WEBAPI_STREAMING;
            } else if (blUseRtspOverHttp) {
                mStreamingType = StreamingType.ST_UNICAST_OVER_HTTP;
            } else if (cameraModel.getEnableMulticastMobile()) {
                mStreamingType = StreamingType.ST_MULTICAST;
            } else {
                mStreamingType = StreamingType.ST_UNICAST;
            }
        }
    }

    private void updateRTSPStreamUrl() {
        final CameraDataManager cameraListModel = CameraDataManager.getInstance();
        URL realUrl = WebAPI.getInstance().getRealURL().url();

        int camId = mDsId == 0 ? mCamIdOnHost : mCamIdOnRecServer;
        String strIp;
        String strStreamingKey;
        String strStreamingKeyForHttp;
        CmsModel cmsModel = CmsListModel.getInstance().getCmsMap().get(mDsId);
        // DS id 0 means the camera is on the host, reached at the web API host; otherwise the
        // address comes from the CMS entry for that DS id, e.g. id 3 uses the IP of entry 3.
        if (mDsId == 0) {
            strIp = realUrl.getHost();
        } else {
            strIp = cmsModel.getIp();
        }
        // With separated keys, the per-camera key serves both RTSP and over-HTTP. Otherwise RTSP
        // uses the server's key, and over-HTTP uses the key for id 0, since that URL always
        // targets the web API host.
        if (PackageVersionUtils.isSeparatedStmKey()) {
            strStreamingKey = cameraListModel.getStmKey(mDsId, mCamIdOnHost);
            strStreamingKeyForHttp = strStreamingKey;
        } else {
            strStreamingKey = cameraListModel.getStmKey(mDsId, 0);
            strStreamingKeyForHttp = cameraListModel.getStmKey(0, 0);
        }

        String strCodecFormatForWebapiSteaming;
        if (VideoType.MXPEG == mVideoCodec)
            strCodecFormatForWebapiSteaming = "mjpeg";
        else
            strCodecFormatForWebapiSteaming = "mjpeg";

        mStrWebapiStreamingPath = SrvVideoStreamOpenTask.buildStreamUrl(mCamIdOnHost, strCodecFormatForWebapiSteaming);

        // Over HTTPS with streams forced to HTTP, the preferred HTTP port is used and the web API
        // URL is converted to it. Otherwise the real URL's port is used, or the scheme default
        // when the URL gives none (-1), e.g. 443 for https.
        if (NetworkUtils.isHttpsButPlayStreamByHttp()) {
            mUnicastOverHttpPort = PreferenceUtils.HttpPort();
            mStrWebapiStreamingPath = NetworkUtils.cvtToHttpUrl(mStrWebapiStreamingPath, mUnicastOverHttpPort);
        } else {
            mUnicastOverHttpPort = realUrl.getPort() != -1 ? realUrl.getPort() : realUrl.getDefaultPort();
        }

        mStrUnicastPath = String.format(sStrUnicastPathFormat, strStreamingKey, strIp, camId);
        mStrMulticastPath = String.format(sStrMulticastPathFormat, strStreamingKey, strIp, camId);
        // Always addressed to the web API host; the DsId parameter selects the recording server.
        mStrUnicastOverHttpPath = String.format(sStrUnicastOverHttpPathFormat, realUrl.getHost(), mUnicastOverHttpPort, camId, mDsId, strStreamingKeyForHttp);

        // Streaming keys are masked in the log output
        Log.i(TAG, String.format("Unicast=[%s]\nMulticast=[%s]\nUnicastOverHttp=[%s]\nWebapiStreaming=[%s]\nFromCamera=[%s]",
                String.format(sStrUnicastPathFormat, "***", strIp, camId),
                String.format(sStrMulticastPathFormat, "***", strIp, camId),
                String.format(sStrUnicastOverHttpPathFormat, realUrl.getHost(), mUnicastOverHttpPort, camId, mDsId, "***"),
                mStrWebapiStreamingPath, mStrFromCameraPath));
    }
}

/*
 * Builds the URL a player opens, either for a live camera or for a recorded event. One constructor
 * sets the liveview config and the other the recording config, and mIsLiveview records which; the
 * other stays null. getFullUrl returns a ready camera path when liveview has one, and otherwise
 * composeUrl picks a builder by server package version. Each builder makes a direct URL to the
 * host in the common config. When redirect is set, it instead makes a CMS Redirect URL that names
 * the target by dsId and carries the inner request as JSON in the "webAPI" parameter.
 */
package com.zalvono.dscam.synoplayer;

import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.recording.RecDataManager;
import com.zalvono.dscam.recording.RecModel;
import com.zalvono.svslib.core.define.CamDefine;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;

public class SynoPlayerConfig {
    private static final String TAG = SynoPlayerConfig.class.getSimpleName();
    // . string url key
    public static final String SZK_ARCH_ID = "archId";
    /**
     * These keys serve both as URL query names and as JSON property names in redirect requests.
     */
    public static final String SZK_FRAMESTART = "framestart";
    public static final String SZK_FRAME_COUNT = "frameCount";
    public static final String SZK_EVENT_ID = "eventId";
    public static final String SZK_IS_MJPEG_PLAYER = "isMjpegPlayer";
    public static final String SZK_START_TIME = "startTime";
    public static final String SZK_STOP_TIME = "stopTime";
    public static final String SZK_TIMESTAMP = "timestamp";
    public static final String SZK_DS_ID = "dsId";
    public static final String SZK_MOUNT_ID = "mountId";
    private static final String SZ_BASE_URL = "webapi";
    private static final String SZ_PATH_ENTRY_CGI = "entry.cgi";
    private static final String SZK_API = "api";
    private static final String SZK_METHOD = "method";
    private static final String SZK_VERSION = "version";
    private static final String SZ_WEBAPI_PLAYBACK = "SYNO.SurveillanceStation.Stream";
    private static final String SZ_WEBAPI_PLAYBACK_METHOD = "EventStream";
    private static final int SZ_WEBAPI_PLAYBACK_VERSION = 1;
    private static final String SZ_WEBAPI_STREAMING = "SYNO.SurveillanceStation.Streaming";
    private static final String SZ_WEBAPI_STREAMING_METHOD = "EventStream";
    private static final int SZ_WEBAPI_STREAMING_VERSION = 2;
    private static final String SZ_WEBAPI_LIVEVIEW = "SYNO.SurveillanceStation.Player.LiveviewSrc";
    private static final String SZ_WEBAPI_LIVEVIEW_METHOD = "Play";
    private static final int SZ_WEBAPI_LIVEVIEW_VERSION = 1;
    private static final String SZ_WEBAPI_CMS = "SYNO.SurveillanceStation.CMS";
    private static final String SZ_WEBAPI_CMS_REDIRECT_METHOD = "Redirect";
    private static final int SZ_WEBAPI_CMS_REDIRECT_VERSION = 1;
    /**
     * Set by whichever constructor ran; the getter for the other mode's config then returns null.
     */
    private boolean mIsLiveview = true;
    private SynoPlayerCommonConfig mCommonConfig;
    private SynoPlayerLiveviewConfig mLvConfig;
    private SynoPlayerRecPlayConfig mRecConfig;

    public SynoPlayerConfig(SynoPlayerCommonConfig commonConfig, SynoPlayerLiveviewConfig lvConfig) {
        mIsLiveview = true;
        mCommonConfig = commonConfig;
        mLvConfig = lvConfig;
    }

    public SynoPlayerConfig(SynoPlayerCommonConfig commonConfig, SynoPlayerRecPlayConfig recConfig) {
        mIsLiveview = false;
        mCommonConfig = commonConfig;
        mRecConfig = recConfig;
    }

    public boolean isLiveview() {
        return mIsLiveview;
    }

    public SynoPlayerCommonConfig getCommonConfig() {
        return mCommonConfig;
    }

    public SynoPlayerLiveviewConfig getLiveviewConfig() {
        return mLvConfig;
    }

    public SynoPlayerRecPlayConfig getRecPlayConfig() {
        return mRecConfig;
    }

    public String getFullUrl() {
        // The && short-circuits, so in recording mode the null liveview config is never
        // dereferenced; an empty cam path falls through to composeUrl.
        if (isLiveview() && !getLiveviewConfig().getCamPath().isEmpty()) {
            Log.v(TAG, "cam path is:" + getLiveviewConfig().getCamPath());
            return getLiveviewConfig().getCamPath();
        }
        return composeUrl();
    }

    /**
     * Picks the URL form from the server's package version. It uses the webapi when
     * supported, and otherwise liveview_src.cgi for liveview or streaming.cgi for recordings.
     */
    private String composeUrl() {
        String strUrl;
        if (isLiveview()) {
            // Servers at package version 8.0.0 or later get the entry.cgi LiveviewSrc webapi;
            // older ones get liveview_src.cgi.
            if (SVSPkgVersionUtils.INSTANCE.isSVSVersionAtLeast(8, 0, 0)) {
                strUrl = getUrlFromLiveviewSrcWebapi();
            } else {
                strUrl = getUrlFromLiveviewSrcCgi();
            }
        } else {
            // SVSPkgVersionUtils decides event-stream support; without it, the legacy path must
            // look the recording up locally to fill its parameters.
            if (SVSPkgVersionUtils.INSTANCE.isSupportEventStreamWebapi()) {
                strUrl = getUrlFromRecordingId();
            } else {
                strUrl = getLegacyRecordingUrl();
            }
        }
        Log.v(TAG, "composeUrl(), strUrl = " + strUrl);
        return strUrl;
    }

    //. webapi: SYNO.SurveillanceStation.Player.LiveviewSrc
    private String getUrlFromLiveviewSrcWebapi() {
        String strUrl;
        if (!mCommonConfig.isRedirect()) {
            Uri uriBuilder = new Uri.Builder()
                    .scheme(getProtocol())
                    .encodedAuthority(mCommonConfig.getIp() + ":" + mCommonConfig.getPort()) // this will add port behind ip
                    .appendPath(SZ_BASE_URL)
                    .appendPath(SZ_PATH_ENTRY_CGI)
                    .appendQueryParameter(SZK_API, SZ_WEBAPI_LIVEVIEW)
                    .appendQueryParameter(SZK_METHOD, SZ_WEBAPI_LIVEVIEW_METHOD)
                    .appendQueryParameter(SZK_VERSION, String.valueOf(SZ_WEBAPI_LIVEVIEW_VERSION))
                    .appendQueryParameter("camera", String.valueOf(mLvConfig.getCamIdOnRec()))
                    .appendQueryParameter(SZK_ARCH_ID, String.valueOf(mLvConfig.getArchId()))
                    .appendQueryParameter("profileType", String.valueOf(mLvConfig.getVideoProfile().getValue()))
                    .appendQueryParameter("itemType", String.valueOf(0))
                    .build();
            strUrl = uriBuilder.toString();
        } else {
            // In the redirect form the same parameters become a JSON object with numeric values,
            // such as
            // {"api":"SYNO.SurveillanceStation.Player.LiveviewSrc","method":"Play","version":1,...}.
            // Gson serializes it, and it is sent percent-encoded as the webAPI value of a CMS
            // Redirect call. isMFStream and dsId go on the outer URL.
            JsonObject subRequest = new JsonObject();
            subRequest.addProperty(SZK_API, SZ_WEBAPI_LIVEVIEW);
            subRequest.addProperty(SZK_METHOD, SZ_WEBAPI_LIVEVIEW_METHOD);
            subRequest.addProperty(SZK_VERSION, SZ_WEBAPI_LIVEVIEW_VERSION);
            subRequest.addProperty("camera", mLvConfig.getCamIdOnRec());
            subRequest.addProperty(SZK_ARCH_ID, mLvConfig.getArchId());
            subRequest.addProperty("profileType", mLvConfig.getVideoProfile().getValue());
            // itemType is fixed at 0 in every liveview URL form.
            subRequest.addProperty("itemType", 0);
            Uri uriBuilder = new Uri.Builder()
                    .scheme(getProtocol())
                    .encodedAuthority(mCommonConfig.getIp() + ":" + mCommonConfig.getPort()) // this will add port behind ip
                    .appendPath(SZ_BASE_URL)
                    .appendPath(SZ_PATH_ENTRY_CGI)
                    .appendQueryParameter(SZK_API, SZ_WEBAPI_CMS)
                    .appendQueryParameter(SZK_METHOD, SZ_WEBAPI_CMS_REDIRECT_METHOD)
                    .appendQueryParameter(SZK_VERSION, String.valueOf(SZ_WEBAPI_CMS_REDIRECT_VERSION))
                    .appendQueryParameter("isMFStream", String.valueOf(true))
                    .appendQueryParameter(SZK_DS_ID, String.valueOf(mCommonConfig.getDsId()))
                    .appendQueryParameter("webAPI", new Gson().toJson(subRequest))
                    .build();
            strUrl = uriBuilder.toString();
        }
        return strUrl;
    }

    //. cgi: liveview_src.cgi
    private String getUrlFromLiveviewSrcCgi() {
        String strUrl;
        // The direct CGI form passes only the camera id to liveview_src.cgi, with fixed flags
        // isFromPlugin=1, isCrossSite=0 and itemType=0; it carries no archive id or video profile.
        if (!mCommonConfig.isRedirect()) {
            Uri uriBuilder = new Uri.Builder()
                    .scheme(getProtocol())
                    .encodedAuthority(mCommonConfig.getIp() + ":" + mCommonConfig.getPort()) // this will add port behind ip
                    .appendPath("webman")
                    .appendPath("3rdparty")
                    .appendPath("SurveillanceStation")
                    .appendPath("cgi")
                    .appendPath("liveview_src.cgi")
                    .appendQueryParameter("isFromPlugin", String.valueOf(1))
                    .appendQueryParameter("camera", String.valueOf(mLvConfig.getCamIdOnRec()))
                    .appendQueryParameter("isCrossSite", String.valueOf(0))
                    .appendQueryParameter("itemType", String.valueOf(0))
                    .build();
            strUrl = uriBuilder.toString();
        } else {
            // The redirect form goes through cmsRedirect.cgi. It names the target CGI in
            // redirectCgi and the server in redirectDsId, and uses plain query parameters rather
            // than a JSON body.
            Uri uriBuilder = new Uri.Builder()
                    .scheme(getProtocol())
                    .encodedAuthority(mCommonConfig.getIp() + ":" + mCommonConfig.getPort()) // this will add port behind ip
                    .appendPath("webman")
                    .appendPath("3rdparty")
                    .appendPath("SurveillanceStation")
                    .appendPath("cgi")
                    .appendPath("cmsRedirect.cgi")
                    .appendQueryParameter("redirectCgi", "liveview_src.cgi")
                    .appendQueryParameter("redirectDsId", String.valueOf(mCommonConfig.getDsId()))
                    .appendQueryParameter("isFromPlugin", String.valueOf(1))
                    .appendQueryParameter("camera", String.valueOf(mLvConfig.getCamIdOnRec()))
                    .appendQueryParameter("itemType", String.valueOf(0))
                    .appendQueryParameter("isMFStream", String.valueOf(true))
                    .build();
            strUrl = uriBuilder.toString();
        }
        return strUrl;
    }

    //. webapi: SYNO.SurveillanceStation.Stream
    private String getUrlFromRecordingId() {
        String strUrl;
        // The direct form addresses a recorded event by event type, mount id, event id and archive
        // id; writeHeader is fixed at 0.
        if (!mCommonConfig.isRedirect()) {
            Uri uriBuilder = new Uri.Builder()
                    .scheme(getProtocol())
                    .encodedAuthority(mCommonConfig.getIp() + ":" + mCommonConfig.getPort()) // this will add port behind ip
                    .appendPath(SZ_BASE_URL)
                    .appendPath(SZ_PATH_ENTRY_CGI)
                    .appendQueryParameter(SZK_API, SZ_WEBAPI_PLAYBACK)
                    .appendQueryParameter(SZK_METHOD, SZ_WEBAPI_PLAYBACK_METHOD)
                    .appendQueryParameter(SZK_VERSION, String.valueOf(SZ_WEBAPI_PLAYBACK_VERSION))
                    .appendQueryParameter("recEvtType", String.valueOf(mRecConfig.getEventType()))
                    .appendQueryParameter(SZK_MOUNT_ID, String.valueOf(mRecConfig.getMountId()))
                    .appendQueryParameter(SZK_EVENT_ID, String.valueOf(mRecConfig.getRecordId()))
                    .appendQueryParameter(SZK_ARCH_ID, String.valueOf(mRecConfig.getArchId()))
                    .appendQueryParameter("writeHeader", String.valueOf(0))
                    .build();
            strUrl = uriBuilder.toString();
        } else {
            // The redirect form serializes the same values as JSON numbers inside a CMS Redirect
            // call marked isEventStream=true, with dsId on the outer URL.
            JsonObject subRequest = new JsonObject();
            subRequest.addProperty(SZK_API, SZ_WEBAPI_PLAYBACK);
            subRequest.addProperty(SZK_METHOD, SZ_WEBAPI_PLAYBACK_METHOD);
            subRequest.addProperty(SZK_VERSION, SZ_WEBAPI_PLAYBACK_VERSION);
            subRequest.addProperty("recEvtType", mRecConfig.getEventType());
            subRequest.addProperty(SZK_MOUNT_ID, mRecConfig.getMountId());
            subRequest.addProperty(SZK_EVENT_ID, mRecConfig.getRecordId());
            subRequest.addProperty(SZK_ARCH_ID, mRecConfig.getArchId());
            subRequest.addProperty("writeHeader", 0);
            Uri uriBuilder = new Uri.Builder()
                    .scheme(getProtocol())
                    .encodedAuthority(mCommonConfig.getIp() + ":" + mCommonConfig.getPort()) // this will add port behind ip
                    .appendPath(SZ_BASE_URL)
                    .appendPath(SZ_PATH_ENTRY_CGI)
                    .appendQueryParameter(SZK_API, SZ_WEBAPI_CMS)
                    .appendQueryParameter(SZK_METHOD, SZ_WEBAPI_CMS_REDIRECT_METHOD)
                    .appendQueryParameter(SZK_VERSION, String.valueOf(SZ_WEBAPI_CMS_REDIRECT_VERSION))
                    .appendQueryParameter("isEventStream", String.valueOf(true))
                    .appendQueryParameter(SZK_DS_ID, String.valueOf(mCommonConfig.getDsId()))
                    .appendQueryParameter("webAPI", new Gson().toJson(subRequest))
                    .build();
            strUrl = uriBuilder.toString();
        }
        return strUrl;
    }

    private String getProtocol() {
        String strProtocol;
        // This is the same flag that picked the default port in SynoPlayerCommonConfig, so the
        // scheme and the default port agree.
        if (mCommonConfig.isHttps()) {
            strProtocol = "https";
        } else {
            strProtocol = "http";
        }
        return strProtocol;
    }

    private String getLegacyRecordingUrl() {
        long dLongTimeStamp = System.currentTimeMillis();
        // Seconds since the epoch, narrowed to int, and sent as the timestamp parameter.
        int nTimeStamp = (int) (dLongTimeStamp / 1000);
        // The legacy URL needs fields from the locally held RecModel. If RecDataManager has none
        // for this record id, an empty string is returned, and getFullUrl passes it on unchanged.
        RecModel recModel = RecDataManager.getInstance().getRecModelByRecId(mRecConfig.getRecordId());
        if (recModel == null) {
            return "";
        }
        String strEventId = recModel.getRecId();
        String strUrl;
        if (!mCommonConfig.isRedirect()) {
            // encodedQuery replaces the whole query, so it must come before the
            // appendQueryParameter calls, or the appended parameters would be lost. eventId is
            // therefore first and goes in as given, without percent-encoding.
            Uri.Builder uriBuilder = new Uri.Builder()
                    .scheme(getProtocol())
                    .encodedAuthority(mCommonConfig.getIp() + ":" + mCommonConfig.getPort())// this will add port behind ip
                    .appendPath(SZ_BASE_URL)
                    .appendPath("SurveillanceStation")
                    .appendPath("streaming.cgi")
                    .encodedQuery(SZK_EVENT_ID + "=" + strEventId)
                    .appendQueryParameter(SZK_API, SZ_WEBAPI_STREAMING)
                    .appendQueryParameter(SZK_METHOD, SZ_WEBAPI_STREAMING_METHOD)
                    .appendQueryParameter(SZK_VERSION, String.valueOf(SZ_WEBAPI_STREAMING_VERSION))
                    .appendQueryParameter(SZK_MOUNT_ID, String.valueOf(recModel.getMountId()))
                    .appendQueryParameter(SZK_FRAMESTART, String.valueOf(0))
                    .appendQueryParameter(SZK_TIMESTAMP, String.valueOf(nTimeStamp));
            // Only recordings whose codec string equals the MJPEG enum's toString get
            // isMjpegPlayer=1 plus start time, stop time and frame count.
            if (recModel.getVideoCodec().equals(CamDefine.VideoType.MJPEG.toString())) {
                uriBuilder.appendQueryParameter(SZK_IS_MJPEG_PLAYER, String.valueOf(1));
                uriBuilder.appendQueryParameter(SZK_START_TIME, String.valueOf(recModel.getStartTime()));
                uriBuilder.appendQueryParameter(SZK_STOP_TIME, String.valueOf(recModel.getStopTime()));
                uriBuilder.appendQueryParameter(SZK_FRAME_COUNT, String.valueOf(recModel.getFrameCount()));
            }
            strUrl = uriBuilder.build().toString();
        } else {
            // In this redirect form mountId, framestart and timestamp go into the JSON as strings
            // rather than numbers, and the MJPEG parameters are not added.
            JsonObject subRequest = new JsonObject();
            subRequest.addProperty(SZK_API, SZ_WEBAPI_STREAMING);
            subRequest.addProperty(SZK_METHOD, SZ_WEBAPI_STREAMING_METHOD);
            subRequest.addProperty(SZK_VERSION, SZ_WEBAPI_STREAMING_VERSION);
            subRequest.addProperty(SZK_EVENT_ID, strEventId);
            subRequest.addProperty(SZK_MOUNT_ID, String.valueOf(recModel.getMountId()));
            subRequest.addProperty(SZK_FRAMESTART, String.valueOf(0));
            subRequest.addProperty(SZK_TIMESTAMP, String.valueOf(nTimeStamp));
            // This redirect URL still targets webapi/SurveillanceStation/streaming.cgi rather than
            // entry.cgi.
            Uri uriBuilder = new Uri.Builder()
                    .scheme(getProtocol())
                    .encodedAuthority(mCommonConfig.getIp() + ":" + mCommonConfig.getPort()) // this will add port behind ip
                    .appendPath(SZ_BASE_URL)
                    .appendPath("SurveillanceStation")
                    .appendPath("streaming.cgi")
                    .appendQueryParameter(SZK_API, SZ_WEBAPI_CMS)
                    .appendQueryParameter(SZK_METHOD, SZ_WEBAPI_CMS_REDIRECT_METHOD)
                    .appendQueryParameter(SZK_VERSION, String.valueOf(SZ_WEBAPI_CMS_REDIRECT_VERSION))
                    .appendQueryParameter("isEventStream", String.valueOf(true))
                    .appendQueryParameter(SZK_DS_ID, String.valueOf(mCommonConfig.getDsId()))
                    .appendQueryParameter("webAPI", new Gson().toJson(subRequest))
                    .build();
            strUrl = uriBuilder.toString();
        }

        return strUrl;
    }

}

/*
 * Abstract base for Surveillance Station player configurations. It keeps a DS id and a snapshot
 * bitmap, and passes the time window, offset, stream type and audio type up to SynoPlayerConfig.
 * It also holds what subclasses need to build streaming requests: the query-key and API constants,
 * the http/https and ws/wss schemes picked from the login's HTTPS flag, the server's host:port and
 * the session cookie. Subclasses supply the camera id and model, and isContentDifferent compares
 * the camera id.
 */
package com.zalvono.dscam.synoplayer;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.zalvono.svs.synoplayer.SynoPlayerConfig;
import com.zalvono.dscam.debug.DebugUtility;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.utils.FirebaseManager;
import com.zalvono.dscam.utils.PackageVersionUtils;
import com.zalvono.svslib.core.define.CamDefine;
import com.zalvono.svslib.core.model.LoginModel;
import com.zalvono.svslib.core.util.LogUtility;

import java.net.URL;
import java.util.Date;

public abstract class SVSPlayerBaseConfig extends SynoPlayerConfig {
    /**
     * Any nonzero value makes isRedirect return true; 0 means no redirect.
     */
    protected int mDsId;
    private Bitmap mSnapshot;

    static final String SZK_ID = "id";
    static final String SZK_VERSION = "version";
    static final String SZK_METHOD = "method";
    static final String SZK_API = "api";
    static final String SZK_DS_ID = "dsId";
    static final String SZK_ARCH_ID = "archId";
    static final String SZK_MOUNT_ID = "mountId";
    static final String SZK_EVENT_ID = "eventId";
    static final String SZK_EVENT_TYPE = "recEvtType";
    static final String SZK_FRAMESTART= "framestart";
    static final String SZK_TIMESTAMP= "timestamp";
    static final String SZK_FRAME_COUNT= "frameCount";
    static final String SZK_IS_MJPEG_PLAYER = "isMjpegPlayer";
    static final String SZK_START_TIME = "startTime";
    static final String SZK_STOP_TIME = "stopTime";
    static final String SZ_BASE_URL = "webapi";
    static final String SZ_PATH_ENTRY_CGI = "entry.cgi";
    static final String SZ_WEBAPI_STREAMING = "SYNO.SurveillanceStation.Streaming";
    static final int    SZ_WEBAPI_STREAMING_VERSION = 2;
    static final String SZ_WEBAPI_STREAMING_METHOD = "EventStream";
    static final String SZ_WEBAPI_PLAYBACK = "SYNO.SurveillanceStation.Stream";
    static final int    SZ_WEBAPI_PLAYBACK_VERSION = 1;
    static final String SZ_WEBAPI_PLAYBACK_METHOD = "EventStream";
    static final String SZ_WEBAPI_LIVEVIEW = "SYNO.SurveillanceStation.Player.LiveviewSrc";
    static final int    SZ_WEBAPI_LIVEVIEW_VERSION = 1;
    static final String SZ_WEBAPI_LIVEVIEW_METHOD = "Play";
    static final String SZ_WEBAPI_CMS = "SYNO.SurveillanceStation.CMS";
    static final int    SZ_WEBAPI_CMS_REDIRECT_VERSION = 1;
    static final String SZ_WEBAPI_CMS_REDIRECT_METHOD = "Redirect";
    static final String SZ_WEBSOCKET_AUDIO = "blAudio";
    static final String SZ_WEBSOCKET_STREAM_SOURCE = "stmSrc";
    static final String SZ_WEBSOCKET_METHOD = "MixStream";
    static final String SZ_WEBSOCKET_URL="ss_webstream_task";
    static final String SZ_WEBSOCKET_DeviceType="devType";
    static final String SZ_WEBSOCKET_Profile="profile";

    SVSPlayerBaseConfig(int dsId, Bitmap snapshot, Date stTime, Date edTime, long offset, int streamType,
                        CamDefine.AudioType audioType){

        // The audio type is passed as its enum ordinal, so reordering CamDefine.AudioType changes
        // the number the superclass receives.
        super(stTime, edTime, offset, streamType, audioType.ordinal());
        mDsId = dsId;
        mSnapshot = snapshot;
    }

    @Override
    public void forceDisableWebSocketIfNeeded() {
        // If the package version does not allow websocket streaming, nothing is changed or logged.
        // Otherwise a global debug flag turns websockets off, and an analytics event records
        // whether the login uses HTTPS.
        if(!PackageVersionUtils.isAllowWebSocketStreaming()){
            return;
        }

        DebugUtility.setForceDisableWebSocket(true);

        Bundle bundle = new Bundle();
        bundle.putBoolean("is_https", LoginModel.INSTANCE.isHttps());
        LogUtility.e("SVSPlayerBaseConfig", "Disable web socket temporarily");
        FirebaseManager.INSTANCE.sendAnalyticsLogEvent("syno_streaming_websocket_fallback", bundle);
    }

    @Override
    public String getCookie() {
        // Live view on Surveillance Station 6.2 or below uses the CGI session id. Every other case
        // uses the regular session id, and both are sent as "id=" followed by the id.
        if (isLiveView() && PackageVersionUtils.isSurveillanceStation6_2orBelow()) {
            return "id=" + WebAPI.getInstance().getCGISessionId();
        }

        return "id=" + WebAPI.getInstance().getSessionId();
    }

    String getProtocol(){
        return (LoginModel.INSTANCE.isHttps()) ? "https" : "http";
    }

    String getWebSockectProtocol(){
        return (LoginModel.INSTANCE.isHttps()) ? "wss" : "ws";
    }

    public Bitmap getSnapshot() {
        return mSnapshot;
    }

    public void setSnapshot(Bitmap snapshot) {
        mSnapshot = snapshot;
    }

    /**
     * For example, a dsId of 3 counts as a redirect and 0 does not.
     */
    boolean isRedirect() {
        return mDsId != 0;
    }

    protected String getAddress() {
        URL url = WebAPI.getInstance().getRealURL().url();
        return url.getHost() + ":" + (url.getPort() != -1 ? url.getPort() : url.getDefaultPort());
    }

    @Override
    public boolean isContentDifferent(SynoPlayerConfig config) {
        // The configs count as different if the superclass finds a difference, if the other config
        // is not an SVSPlayerBaseConfig, or if the camera ids differ. The instanceof test is
        // evaluated before the cast, so the cast is reached only for a matching type.
        return super.isContentDifferent(config) || !(config instanceof SVSPlayerBaseConfig) || (getCamId() != ((SVSPlayerBaseConfig) config).getCamId());
    }
    /**
     * Subclasses supply the camera id, which isContentDifferent compares.
     */
    public abstract int getCamId();
    public abstract CamModel getCamModel();
}

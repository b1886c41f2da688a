/*
 * Builds the player configuration for viewing one camera live. It fixes the stream profile and
 * camera ID at construction. It then produces a URL for each transport (multicast RTSP, WebSocket,
 * WebAPI and CGI) and decides the order in which the player tries them. The WebAPI and CGI URLs
 * take a direct form or a CMS redirect form, chosen by isRedirect.
 */
package com.zalvono.dscam.synoplayer;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvono.dscam.homemode.HomeModeManager;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.CmsListModel;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.preferences.CameraSharedPreference;
import com.zalvono.dscam.utils.SessionDataManager;
import com.zalvono.svs.synoplayer.SynoPlayerConfig;
import com.zalvono.svslib.core.define.CamDefine;
import com.zalvono.svslib.core.define.SVSDefine;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.util.SVSNetworkUtils;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.HttpUrl;

public class SVSLiveViewConfig extends SVSPlayerBaseConfig implements TagName {

    /**
     * Filled with the stream key, the server host and the camera ID; 554 is the standard RTSP
     * port.
     */
    private static final String MULTICAST_PATH_FORMAT = "rtsp://syno:%s@%s:554/Sms=%d_mobile.multicast";

    private final CamModel mCamModel;
    private final CamDefine.CamProfile mStmType;
    private final int mCamIdOnRec;
    private final int mArchId;

    /**
     * Built on the first call to getPlayModePriorityList and reused afterward, so later setting
     * changes do not alter it.
     */
    private List<SynoPlayerConfig.PlayMode> mPlayModeList;

    public SVSLiveViewConfig(CamModel camModel) {
        super(camModel.getOwnerDsId(), camModel.getSnapshot(), null, null, 0, camModel.getVideoType(), CamDefine.AudioType.Companion.get(camModel.getAudioType()));

        // mDsId holds the owner DS ID passed to super. A value of 0 selects the camera's ID on the
        // host; any other value selects its ID on the recording server.
        mCamIdOnRec = mDsId == 0 ? camModel.getCamIdOnHost() : camModel.getCamIdOnRecServer();
        // Always 0 here; it is sent as archId in the WebAPI request.
        mArchId = 0;

        final int camIndex = camModel.getId();
        final int cameraProfileSetting = CameraSharedPreference.getInstance().getCameraProfileSetting(camIndex);
        // A stored per-camera choice wins, with -1 meaning none; it is used as a CamProfile
        // ordinal, so it must lie in the enum's range. Next comes the home-mode stream profile,
        // but only when dsId is 0, home mode is on, its stream profile is enabled and this camera
        // is applied. Otherwise the camera's live profile is used.
        if (-1 != cameraProfileSetting) {
            mStmType = CamDefine.CamProfile.values()[cameraProfileSetting];
        } else if (mDsId == 0 && HomeModeManager.getInstance().isHomeModeIn() && HomeModeManager.getInstance().isStreamProfileEnabled() && HomeModeManager.getInstance().isCameraApplied(mCamIdOnRec)) {
            mStmType = HomeModeManager.getInstance().getStreamProfileType();
        } else {
            mStmType = camModel.getLiveProfileType();
        }

        mCamModel = camModel;
        mIsG726LE = mCamModel.isG726LE();
        // Must run after mStmType is set, because the resolution is looked up for that profile.
        setResolution(camModel.getProfileTypeLiveViewResolution(mStmType));
    }

    @Override
    public int getCamId() {
        return mCamModel.getId();
    }

    @Override
    public CamModel getCamModel() {
        return mCamModel;
    }

    @Override
    protected String getWebSocketUrl() {

        // appendPath("") leaves a trailing slash, giving
        // ".../ss_webstream_task/?method=MixStream&...". The profile is sent as its enum ordinal,
        // so profile 2 is sent as "2".
        return new Uri.Builder()
                .scheme(getWebSockectProtocol())
                .encodedAuthority(getAddress())
                .appendPath("ss_webstream_task")
                .appendPath("")
                .appendQueryParameter("method", "MixStream")
                .appendQueryParameter("stmSrc", String.valueOf(0))
                .appendQueryParameter("blAudio", "true")
                .appendQueryParameter("dsId", String.valueOf(mDsId))
                .appendQueryParameter("id", String.valueOf(mCamIdOnRec))
                .appendQueryParameter("devType", String.valueOf(1))
                .appendQueryParameter("profile", String.valueOf(mStmType.ordinal()))
                .build()
                .toString();
    }

    @Override
    public boolean isContentDifferent(SynoPlayerConfig newConfig) {
        if (newConfig instanceof SVSLiveViewConfig) {
            // Only a change of stream profile is checked here; every other difference is left to
            // the base comparison.
            if (mStmType != ((SVSLiveViewConfig) newConfig).mStmType) {
                return true;
            }
        }
        return super.isContentDifferent(newConfig);
    }

    @Override
    protected String getMulticastUrl() {

        // The stream key is looked up by the host camera ID, while the path below uses
        // mCamIdOnRec.
        String stmKey = CameraDataManager.getInstance().getStmKey(mDsId, mCamModel.getCamIdOnHost());
        String ip;
        // Redirected streams use the IP of the CMS entry for this dsId, and a missing entry throws
        // NullPointerException. Otherwise the host of the real server URL is used.
        if (isRedirect()) {
            ip = CmsListModel.getInstance().getCmsMap().get(mDsId).getIp();
        } else {
            ip = WebAPI.getInstance().getRealURL().url().getHost();
        }
        return String.format(Locale.getDefault(), MULTICAST_PATH_FORMAT, stmKey, ip, mCamIdOnRec);
    }

    @Override
    public List<SynoPlayerConfig.PlayMode> getPlayModePriorityList() {

        // Multicast comes first when it qualifies, and WebSocket next when the server allows it.
        // Exactly one of WebApi or Cgi always comes last, so the list holds one to three modes.
        if (mPlayModeList == null) {
            mPlayModeList = new ArrayList<>();

            if (needToTryMulticast()) {
                mPlayModeList.add(SynoPlayerConfig.PlayMode.Multicast);
            }
            if (SVSPkgVersionUtils.INSTANCE.isAllowWebSocketStreaming()) {
                mPlayModeList.add(SynoPlayerConfig.PlayMode.WebSocket);
            }
            mPlayModeList.add(SVSPkgVersionUtils.INSTANCE.isSupportLiveViewSrcWebapi() ? SynoPlayerConfig.PlayMode.WebApi : SynoPlayerConfig.PlayMode.Cgi);
        }

        return mPlayModeList;
    }

    @Override
    protected String getWebApiUrl() {

        // Non-CMS ID.

        if (!isRedirect()) {
            // Direct form: the LiveviewSrc Play request sends its fields as plain query
            // parameters, with the profile as its ordinal.
            return new Uri.Builder()
                    .scheme(getProtocol())
                    .encodedAuthority(getAddress())
                    .appendPath("webapi")
                    .appendPath("entry.cgi")
                    .appendQueryParameter("api", "SYNO.SurveillanceStation.Player.LiveviewSrc")
                    .appendQueryParameter("method", "Play")
                    .appendQueryParameter("version", String.valueOf(1))
                    .appendQueryParameter("camera", String.valueOf(mCamIdOnRec))
                    .appendQueryParameter("archId", String.valueOf(mArchId))
                    .appendQueryParameter("profileType", String.valueOf(mStmType.ordinal()))
                    .appendQueryParameter("itemType", String.valueOf(0))
                    .build()
                    .toString();
        }

        // Redirect form: the same LiveviewSrc fields are packed as JSON, for example
        // {"api":"SYNO.SurveillanceStation.Player.LiveviewSrc",...,"camera":5,...}. That JSON is
        // passed as the webAPI parameter of a CMS Redirect call for mDsId.
        JsonObject wapi = new JsonObject();
        wapi.addProperty("api", "SYNO.SurveillanceStation.Player.LiveviewSrc");
        wapi.addProperty("method", "Play");
        wapi.addProperty("version", 1);
        wapi.addProperty("camera", mCamIdOnRec);
        wapi.addProperty("archId", mArchId);
        wapi.addProperty("profileType", mStmType.ordinal());
        wapi.addProperty("itemType", 0);

        return new Uri.Builder()
                .scheme(getProtocol())
                .encodedAuthority(getAddress())
                .appendPath("webapi")
                .appendPath("entry.cgi")
                .appendQueryParameter("api", "SYNO.SurveillanceStation.CMS")
                .appendQueryParameter("method", "Redirect")
                .appendQueryParameter("version", String.valueOf(1))
                .appendQueryParameter("isMFStream", String.valueOf(true))
                .appendQueryParameter("dsId", String.valueOf(mDsId))
                .appendQueryParameter("webAPI", new Gson().toJson(wapi))
                .build()
                .toString();
    }

    /**
     * Neither form sends mStmType, unlike getWebApiUrl. The redirect form names liveview_src.cgi
     * in redirectCgi and passes mDsId as redirectDsId; only the direct form sends isCrossSite.
     */
    @Override
    protected String getCgiUrl() {

        // Non-CMS ID.
        if (!isRedirect()) {
            return new Uri.Builder()
                    .scheme(getProtocol())
                    .encodedAuthority(getAddress())
                    .appendPath("webman")
                    .appendPath("3rdparty")
                    .appendPath("SurveillanceStation")
                    .appendPath("cgi")
                    .appendPath("liveview_src.cgi")
                    .appendQueryParameter("isFromPlugin", String.valueOf(1))
                    .appendQueryParameter("camera", String.valueOf(mCamIdOnRec))
                    .appendQueryParameter("isCrossSite", String.valueOf(0))
                    .appendQueryParameter("itemType", String.valueOf(0))
                    .build()
                    .toString();
        }

        // CMS ID.

        return new Uri.Builder()
                .scheme(getProtocol())
                .encodedAuthority(getAddress())
                .appendPath("webman")
                .appendPath("3rdparty")
                .appendPath("SurveillanceStation")
                .appendPath("cgi")
                .appendPath("cmsRedirect.cgi")
                .appendQueryParameter("redirectCgi", "liveview_src.cgi")
                .appendQueryParameter("redirectDsId", String.valueOf(mDsId))
                .appendQueryParameter("isFromPlugin", String.valueOf(1))
                .appendQueryParameter("camera", String.valueOf(mCamIdOnRec))
                .appendQueryParameter("itemType", String.valueOf(0))
                .appendQueryParameter("isMFStream", String.valueOf(true))
                .build()
                .toString();
    }

    /**
     * Returns true only when the multicast add-on is enabled, the camera allows mobile multicast,
     * an HTTP URL exists and the connectivity check on that URL returns 1 or 2. Every other case
     * returns false.
     */
    private boolean needToTryMulticast() {
        if (!SessionDataManager.INSTANCE.isAddonEnable(SVSDefine.AddonService.SERVICE_LIVEVIEW_MULTICAST)) {
            return false;
        }
        if (!mCamModel.getEnableMulticastMobile()) {
            return false;
        }
        final HttpUrl httpUrl = WebAPI.getInstance().getHttpUrl();
        if (httpUrl == null) {
            return false;
        }
        final int connectivity = SVSNetworkUtils.INSTANCE.getConnectivity(httpUrl.url());
        if (2 == connectivity || 1 == connectivity) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isLiveView() {
        return true;
    }
}

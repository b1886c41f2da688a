/*
 * Describes how the player should fetch one recorded event, built from either a RecModel or a
 * TimelineRecModel, and turns that description into stream URLs. The constructors pass timing,
 * snapshot, codec and audio details to SVSPlayerBaseConfig and keep the ids the URLs need.
 * getPlayModePriorityList offers WebSocket first when streaming over it is allowed, then WebApi,
 * and getWebSocketUrl or getWebApiUrl builds the matching address. The WebApi address uses either
 * the EventStream entry.cgi or the legacy streaming.cgi, depending on what the server package
 * supports. Each of those has a direct form and a CMS Redirect form, chosen by isRedirect().
 */
package com.zalvono.dscam.synoplayer;

import android.net.Uri;
import android.util.Size;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalvono.svs.synoplayer.SynoPlayerConfig;
import com.zalvono.svslib.core.define.CamDefine;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;
import com.zalvono.dscam.timeLapse.TimeLapseModel;
import com.zalvono.dscam.utils.PackageVersionUtils;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.model.RecModel;
import com.zalvono.svslib.core.model.TimelineRecModel;
import com.zalvono.svslib.core.util.LogUtility;

import java.util.ArrayList;
import java.util.List;

public class SVSRecConfig extends SVSPlayerBaseConfig implements TagName {
    /**
     * Event id placed in every URL; each constructor picks it from its own model.
     */
    private final int mRecId;
    private final int mCamId;
    /**
     * Stays 0 unless the RecModel is a TimeLapseModel, and is sent as recEvtType.
     */
    private int mEventType = 0;
    /**
     * mMountId and mArchId are filled only from a RecModel; a timeline source leaves both at 0.
     */
    private int mMountId = 0;
    private int mArchId = 0;
    /**
     * Exactly one of mRecModel and mTimelineRecModel is set, depending on which constructor ran;
     * getLegacyRecUrl reads whichever one is non-null.
     */
    private RecModel mRecModel;
    private TimelineRecModel mTimelineRecModel;
    /**
     * Built on the first getPlayModePriorityList call and reused after that.
     */
    private List<SynoPlayerConfig.PlayMode> mPlayModeList;

    public SVSRecConfig(RecModel recModel, long seekTimeMs) {
        super(recModel.getDsId(), recModel.getSnapshot(),
              recModel.getStartDate(), recModel.getStopDate(),
              seekTimeMs, recModel.getVideoType().ordinal(), recModel.getAudioType());
        mRecModel = recModel;
        // A dsId of 0 uses the model's own id. Any other dsId uses the id the recording server
        // knows it by, so dsId 2 sends getIdOnRecServer().
        mRecId = recModel.getDsId() == 0 ? recModel.getId() : recModel.getIdOnRecServer();
        mCamId = recModel.getCameraId();
        mMountId = recModel.getMountId();
        mArchId = recModel.getArchId();
        mIsG726LE = recModel.isG726LE();

        // Only time-lapse recordings carry their own event type; every other RecModel keeps 0.
        if (recModel instanceof TimeLapseModel) {
            mEventType = ((TimeLapseModel) recModel).getEventType();
        }

        // The player resolution comes straight from the model's width and height.
        setResolution(new Size(recModel.getWidth(), recModel.getHeight()));
    }

    public SVSRecConfig(TimelineRecModel timelineRecModel, long seekTimeMs) {
        // For a timeline source there is no snapshot, and mount id, archive id and event type stay
        // 0, so the URLs send 0 for them.
        super(timelineRecModel.getDsId(), null, // no snapshot for rec
              timelineRecModel.getStartDate(), timelineRecModel.getStopDate(),
              seekTimeMs, timelineRecModel.getVideoType().ordinal(), timelineRecModel.getAudioType());
        mTimelineRecModel = timelineRecModel;
        // The timeline id is used directly, with no dsId check.
        mRecId = timelineRecModel.getId();
        mCamId = timelineRecModel.getCamId();
        mIsG726LE = timelineRecModel.isG726LE();

        setResolution(new Size(timelineRecModel.getWidth(), timelineRecModel.getHeight()));
    }

    @Override
    public int getCamId() {
        return mCamId;
    }

    @Override
    public CamModel getCamModel() {
        // The camera is looked up in CameraDataManager on every call rather than stored.
        return CameraDataManager.getInstance().getCameraById(getCamId());
    }

    @Override
    public boolean isLiveView() {
        // This config only plays recordings, so it never reports live view.
        return false;
    }

    /* Web Socket format:
        ws[s]://host:port/ss_webstream_task/?
            method=MixStream
            &stmSrc=1
            &recEvtType=int
            &blAudio=true
            &dsId=int
            &id=num
            &mountId=0
            &archId=0
            &start=seconds
            &autoDrop=true
            &refreshHeader=true
            &reverse=true|false
            &[flushTo=seconds]
     */
    @Override
    protected String getWebSocketUrl() {
        // The empty appendPath adds the trailing slash, giving /ss_webstream_task/. start is in
        // whole seconds by integer division, so 90500 ms gives 90. mountId and archId are sent as
        // literal 0 in this URL.
        Uri.Builder builder = new Uri.Builder().scheme(getWebSockectProtocol())
                                               .encodedAuthority(getAddress())
                                               .appendPath("ss_webstream_task")
                                               .appendPath("")
                                               .appendQueryParameter("method", "MixStream")
                                               .appendQueryParameter("stmSrc", String.valueOf(1))
                                               .appendQueryParameter("recEvtType", String.valueOf(mEventType))
                                               .appendQueryParameter("blAudio", "true")
                                               .appendQueryParameter("dsId", String.valueOf(mDsId))
                                               .appendQueryParameter("id", String.valueOf(mRecId))
                                               .appendQueryParameter("mountId", String.valueOf(0))
                                               .appendQueryParameter("archId", String.valueOf(0))
                                               .appendQueryParameter("start", String.valueOf(mSeekTimeMs / 1000))  // seconds
                                               .appendQueryParameter("autoDrop", "true")
                                               .appendQueryParameter("refreshHeader", "true")
                                               .appendQueryParameter("reverse", mIsReverse ? "true" : "false");
        // Forward playback also sends flushTo, with the same value as start; reverse playback
        // leaves it out.
        if (!mIsReverse) {
            builder.appendQueryParameter("flushTo", String.valueOf(mSeekTimeMs / 1000)); // seconds
        }

        return builder.build().toString();
    }

    @Override
    protected String getWebApiUrl() {
        // Servers that support the event stream webapi get the entry.cgi URL; others get the
        // legacy streaming.cgi URL.
        return SVSPkgVersionUtils.INSTANCE.isSupportEventStreamWebapi() ? getRecUrl() : getLegacyRecUrl();
    }

    @Override
    public List<SynoPlayerConfig.PlayMode> getPlayModePriorityList() {
        // The list is fixed at first use, so a later change in isAllowWebSocketStreaming does not
        // alter it. WebApi is always the last entry, whether or not WebSocket comes first.
        if (mPlayModeList == null) {
            mPlayModeList = new ArrayList<>();
            if (PackageVersionUtils.isAllowWebSocketStreaming()) {
                mPlayModeList.add(SynoPlayerConfig.PlayMode.WebSocket);
            }
            mPlayModeList.add(SynoPlayerConfig.PlayMode.WebApi);
        }

        return mPlayModeList;
    }
    @Override
    public String getUrl() {
        // Logs the URL from the base class each time it is requested.
        String url = super.getUrl();
        LogUtility.d(getTagName(), "player url: " + url);
        return url;
    }

    private String getRecUrl() {
        // In the direct form, the EventStream parameters go straight into the entry.cgi query.
        if (!isRedirect()) {
            return new Uri.Builder().scheme(getProtocol())
                            .encodedAuthority(getAddress())
                            .appendPath("webapi")
                            .appendPath("entry.cgi")
                            .appendQueryParameter("api", "SYNO.SurveillanceStation.Stream")
                            .appendQueryParameter("method", "EventStream")
                            .appendQueryParameter("version", String.valueOf(1))
                            .appendQueryParameter("recEvtType", String.valueOf(mEventType))
                            .appendQueryParameter("mountId", String.valueOf(mMountId))
                            .appendQueryParameter("eventId", String.valueOf(mRecId))
                            .appendQueryParameter("archId", String.valueOf(mArchId))
                            .build()
                            .toString();
        }

        // In the redirect form, the same parameters are packed into JSON and passed, Gson-encoded,
        // as the webAPI value of a CMS Redirect call that also names mDsId.
        JsonObject webApiJson = new JsonObject();
        webApiJson.addProperty("api", "SYNO.SurveillanceStation.Stream");
        webApiJson.addProperty("method", "EventStream");
        webApiJson.addProperty("version", 1);
        webApiJson.addProperty("recEvtType", mEventType);
        webApiJson.addProperty("mountId", mMountId);
        webApiJson.addProperty("eventId", mRecId);
        webApiJson.addProperty("archId", mArchId);
        return new Uri.Builder().scheme(getProtocol())
                                          .encodedAuthority(getAddress())
                                          .appendPath("webapi")
                                          .appendPath("entry.cgi")
                                          .appendQueryParameter("api", "SYNO.SurveillanceStation.CMS")
                                          .appendQueryParameter("method", "Redirect")
                                          .appendQueryParameter("version", String.valueOf(1))
                                          .appendQueryParameter("isEventStream", String.valueOf(true))
                                          .appendQueryParameter("dsId", String.valueOf(mDsId))
                                          .appendQueryParameter("webAPI", new Gson().toJson(webApiJson))
                                          .build()
                                          .toString();
    }

    private String getLegacyRecUrl() {
        // Request time in whole seconds, narrowed to int.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        long startTime = 0, stopTime = 0, frameCount = 0;
        boolean isMjpeg = false;

        // RecModel times are used as they are, while timeline start and stop are divided by 1000,
        // so 1500000 becomes 1500. For a RecModel, MJPEG is detected by comparing the codec string
        // with the MJPEG enum name.
        if (mRecModel != null) {
            startTime = mRecModel.getStartTime();
            stopTime = mRecModel.getStopTime();
            frameCount = mRecModel.getFrameCount();
            isMjpeg = (mRecModel.getVideoCodec().equals(CamDefine.VideoType.MJPEG.toString()));
        } else if (mTimelineRecModel != null) {
            startTime = mTimelineRecModel.getRecStartTime() / 1000;
            stopTime = mTimelineRecModel.getRecStopTime() / 1000;
            frameCount = mTimelineRecModel.getFrameCount();
            isMjpeg = mTimelineRecModel.isMJPEG();
        } else {
            // With neither model held there is nothing to request, so the URL is empty.
            return "";
        }

        if (!isRedirect()) {
            // encodedQuery puts eventId first, and the parameters appended after it follow it in
            // the query.
            Uri.Builder builder = new Uri.Builder().scheme(getProtocol())
                                  .encodedAuthority(getAddress())
                                  .appendPath("webapi")
                                  .appendPath("SurveillanceStation")
                                  .appendPath("streaming.cgi")
                                  .encodedQuery("eventId=" + mRecId)
                                  .appendQueryParameter("api", "SYNO.SurveillanceStation.Streaming")
                                  .appendQueryParameter("method", "EventStream")
                                  .appendQueryParameter("version", String.valueOf(2))
                                  .appendQueryParameter("mountId", String.valueOf(mMountId))
                                  .appendQueryParameter("framestart", String.valueOf(0))
                                  .appendQueryParameter("timestamp", String.valueOf(timestamp));
            // Only MJPEG playback adds the time range and the frame count.
            if (isMjpeg) {
                builder.appendQueryParameter("isMjpegPlayer", String.valueOf(1));
                builder.appendQueryParameter("startTime", String.valueOf(startTime));
                builder.appendQueryParameter("stopTime", String.valueOf(stopTime));
                builder.appendQueryParameter("frameCount", String.valueOf(frameCount));
            }
            return builder.build().toString();
        }

        // In the redirect form, the legacy parameters go into JSON with eventId as a number and
        // the rest as strings; the MJPEG extras are not included.
        JsonObject webApiJson = new JsonObject();
        webApiJson.addProperty("api", "SYNO.SurveillanceStation.Streaming");
        webApiJson.addProperty("method", "EventStream");
        webApiJson.addProperty("version", 2);
        webApiJson.addProperty("eventId", mRecId);
        webApiJson.addProperty("mountId", String.valueOf(mMountId));
        webApiJson.addProperty("framestart", String.valueOf(0));
        webApiJson.addProperty("timestamp", String.valueOf(timestamp));
        // The redirect request keeps the streaming.cgi path but asks for the CMS Redirect api and
        // names mDsId.
        return new Uri.Builder().scheme(getProtocol())
                                          .encodedAuthority(getAddress())
                                          .appendPath("webapi")
                                          .appendPath("SurveillanceStation")
                                          .appendPath("streaming.cgi")
                                          .appendQueryParameter("api", "SYNO.SurveillanceStation.CMS")
                                          .appendQueryParameter("method", "Redirect")
                                          .appendQueryParameter("version", String.valueOf(1))
                                          .appendQueryParameter("isEventStream", String.valueOf(true))
                                          .appendQueryParameter("dsId", String.valueOf(mDsId))
                                          .appendQueryParameter("webAPI", new Gson().toJson(webApiJson))
                                          .build()
                                          .toString();
    }
}

package com.zalvono.dscam.utils;

import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.net.svswebapi.ApiSrvStreaming;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import com.zalvono.svslib.core.define.CamDefine;

/**
 * Builds streaming request URIs for recordings and formats playback times.
 */
public class RecordingUtils {

    public final static String SZK_MOUNT_ID = "mountId";
    public final static String SZK_TIMESTAMP = "timestamp";
    public final static String SZK_FRAMESTART = "framestart";
    public final static String SZK_EVENT_ID = "eventId";

    /**
     * utility method for making ApiSrvStreaming API request
     *
     * @param timestamp sent as the event id when eventId is 0 or on older packages
     * @param eventId   the event id
     * @param mountId   link to rec server
     * @param frame     the frame to start from
     * @param did       the device id
     * @param isMjpeg   whether or not the CAM video protocol is MJPG
     * @return the request URI
     */
    public static String makeStreamingApiRequest(String timestamp, long eventId,
                                                 int mountId, long frame, int did, boolean isMjpeg) {
        // Wall-clock seconds at request time, sent as the timestamp parameter; the recording's own
        // timestamp goes in eventId.
        int sec = (int) (System.currentTimeMillis() / 1000);
        ApiSrvStreaming<Void> apiStream = new ApiSrvStreaming<>(Void.class);
        List<BasicKeyValuePair> params = new ArrayList<>();

        // Two request shapes: Stream v1 with mountId and the DS id when this holds, else Streaming
        // v2, which sends neither.
        if (PackageVersionUtils.isSlaveRecLogSyncRemoved()) {
            // append params
            String eventIdStr = (0 != eventId) ? Long.toString(eventId) : timestamp;
            params.add(new BasicKeyValuePair(SZK_EVENT_ID, eventIdStr));
            params.add(new BasicKeyValuePair(SZK_MOUNT_ID, Integer.toString(mountId)));
            params.add(new BasicKeyValuePair(SZK_TIMESTAMP, Integer.toString(sec)));
            params.add(new BasicKeyValuePair(SZK_FRAMESTART, Long.toString(frame)));
            apiStream.setApiName(ApiSrvStreaming.SZ_API_STREAM).setApiVersion(1)
                    .putParams(params);
            apiStream.setDsId(did);
            // MJPEG recordings use the multipart fetch; every other format uses EventStream.
            if (true == isMjpeg) {
                apiStream.setApiMethod(ApiSrvStreaming.SZ_METHOD_EVT_MULTIPART_FETCH);
            } else {
                apiStream.setApiMethod(ApiSrvStreaming.SZ_METHOD_EVENT_STREAM);
            }
        } else {
            // append params
            params.add(new BasicKeyValuePair(SZK_EVENT_ID, timestamp));
            params.add(new BasicKeyValuePair(SZK_TIMESTAMP, Integer.toString(sec)));
            params.add(new BasicKeyValuePair(SZK_FRAMESTART, Long.toString(frame)));
            apiStream.setApiName(ApiSrvStreaming.SZ_API_STREAMING).setApiMethod(ApiSrvStreaming.SZ_METHOD_EVENT_STREAM)
                    .setApiVersion(2).putParams(params);
        }
        return apiStream.makeRequestURI();
    }

    /**
     * Formats mm:ss, or hh:mm:ss from one hour up, with a leading minus for negatives. Sub-second
     * parts are dropped and hours do not wrap: 3723500 gives 01:02:03, -65000 gives -01:05.
     */
    public static String millisToString(long mili) {
        StringBuilder mBuilder = new StringBuilder();
        mBuilder.setLength(0);
        // handle minus time
        if (0L > mili) {
            mili = Math.abs(mili);
            mBuilder.append("-");
        }

        long total = mili / 1000;
        int sec = (int) (total % 60);
        int min = (int) ((total / 60) % 60);
        int hr = (int) (total / 3600);
        if (total / 3600 > 0) {
            mBuilder.append(String.format(Locale.getDefault(), "%02d:%02d:%02d", hr, min, sec));
        } else {
            mBuilder.append(String.format(Locale.getDefault(), "%02d:%02d", min, sec));
        }

        return mBuilder.toString();
    }

    /**
     * @param videoType
     * @return whether the MJPEG player is needed
     */
    public static boolean isMjpegPlayerNeeded(String videoType) {
        // videoType is only read when the first test passes, and then it must not be null. With
        // the Stream v1 path, MJPEG never needs this player.
        return !PackageVersionUtils.isSlaveRecLogSyncRemoved() && videoType.equalsIgnoreCase(CamDefine.VideoType.MJPEG.toString());
    }
}

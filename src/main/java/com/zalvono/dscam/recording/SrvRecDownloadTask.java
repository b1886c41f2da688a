/*
 * Builds and runs a server request that downloads one recording as an InputStream. The
 * constructors take the recording's ids either from a RecModel or, through create, as raw ids with
 * dsId 0. getRequest wraps getParams in an ApiSrvEvent download call at API version 4, and
 * doNetworkAction runs that call. The offset and play times are optional and are only sent when
 * they are set to something other than -1.
 */
package com.zalvono.dscam.recording;

import com.zalvono.dscam.net.svswebapi.ApiSrvEvent;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.svslib.core.model.RecModel;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SrvRecDownloadTask extends NetworkTask<Void, Void, InputStream> {
    private int mEventId = 0;
    private int mDsId = 0;
    private int mMountId = 0;
    private int mArchId = 0;
    /**
     * A value of -1 means unset, and getParams then leaves playTimeMs out of the request; the same
     * applies to mOffsetTimeMs.
     */
    private long mPlayTimeMs = -1;
    private long mOffsetTimeMs = -1;
    /**
     * This field is protected so subclasses can change it; it is always sent and defaults to 0.
     */
    protected int mRecEvtType = 0;

    private static final String EVENT_ID = "eventId";
    private static final String MOUNT_ID = "mountId";
    private static final String ARCH_ID = "archId";
    private static final String ENABLE_AUDIO = "enableAudio";
    private static final String OFFSET_TIME_MS = "offsetTimeMs";
    private static final String PLAY_TIME_MS = "playTimeMs";
    private static final String REC_EVT_TYPE = "recEvtType";

    /**
     * The constructor is private, so callers go through create or the RecModel constructors.
     */
    private SrvRecDownloadTask(int eventId, int dsId, int mountId, int archId) {
        mEventId = eventId;
        mDsId = dsId;
        mMountId = mountId;
        mArchId = archId;
    }
    /**
     * Passing -1 for either time leaves that parameter out of the request.
     */
    public SrvRecDownloadTask(RecModel rec, long offsetTimeMs, long playTimeMs) {
        this(rec);
        mOffsetTimeMs = offsetTimeMs;
        mPlayTimeMs = playTimeMs;
    }
    /**
     * The older recording list's form: the recording on the local DS (dsId 0).
     */
    public static SrvRecDownloadTask create(int eventId, int mountId, int archId) {
        return new SrvRecDownloadTask(eventId, 0, mountId, archId);
    }
    public SrvRecDownloadTask(RecModel rec) {
        this(rec.getId(), rec.getDsId(), rec.getMountId(), rec.getArchId());
    }

    @Override
    protected InputStream doNetworkAction() throws Exception {
        // A fresh request is built on every run, and the stream that call returns becomes the
        // task's result.
        return this.getRequest().call();
    }

    public ApiSrvEvent<InputStream> getRequest() {
        ApiSrvEvent<InputStream> apiRequest = new ApiSrvEvent<>(InputStream.class);
        // mDsId comes from the RecModel, or is 0 when the task was built through create.
        apiRequest.setApiMethod(ApiSrvEvent.SZ_METHOD_DOWNLOAD)
                .setApiVersion(4)
                .setDsId(mDsId)
                .putParams(this.getParams());
        return apiRequest;
    }

    protected List<BasicKeyValuePair> getParams(){
        List<BasicKeyValuePair> params = new ArrayList<>();
        params.add(new BasicKeyValuePair(EVENT_ID, Integer.toString(mEventId)));
        params.add(new BasicKeyValuePair(MOUNT_ID, Integer.toString(mMountId)));
        params.add(new BasicKeyValuePair(ARCH_ID, Integer.toString(mArchId)));
        params.add(new BasicKeyValuePair(ENABLE_AUDIO, Boolean.toString(true)));
        params.add(new BasicKeyValuePair(REC_EVT_TYPE, Integer.toString(mRecEvtType)));
        // With an offset of 5000, offsetTimeMs=5000 is added; with -1 it is skipped, so -1 itself
        // can never be sent as a real offset.
        if(mOffsetTimeMs != -1) {
            params.add(new BasicKeyValuePair(OFFSET_TIME_MS, Long.toString(mOffsetTimeMs)));
        }
        if(mPlayTimeMs != -1) {
            params.add(new BasicKeyValuePair(PLAY_TIME_MS, Long.toString(mPlayTimeMs)));
        }
        return params;
    }
}

/*
 * Player configuration for an MJPEG recording that is fetched over a single web API URL. It fixes
 * the media types, uses the start time as the start date with no stop date, and offers WebApi as
 * its only play mode, so getUrl returns the given URL. getMode reports MPM_NONE rather than live
 * view or playback.
 */
package com.zalvono.svs.synoplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MjpegConfig extends SynoPlayerConfig {
    private String mUrl;
    private String mCookie;

    public MjpegConfig(String strUrl, String strCookie, long playTimeMs, long startTimeMs) {
        // video type 1, audio type 0
        super(new Date(startTimeMs), null,playTimeMs,1, 0);
        mUrl = strUrl;
        mCookie = strCookie;
    }


    @Override
    public String getCookie() {
        return mCookie;
    }

    @Override
    protected String getWebApiUrl() {
        return mUrl;
    }

    @Override
    public List<PlayMode> getPlayModePriorityList() {
        List<PlayMode> list = new ArrayList<>();
        list.add(PlayMode.WebApi);
        return list;
    }

    @Override
    public void forceDisableWebSocketIfNeeded() {
    }

    @Override
    public boolean isLiveView() {
        return false;
    }

    @Override
    public int getMode() {
        return MPM_NONE;
    }
}

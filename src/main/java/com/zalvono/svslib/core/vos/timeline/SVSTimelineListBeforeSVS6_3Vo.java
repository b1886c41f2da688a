package com.zalvono.svslib.core.vos.timeline;

/** multiPlayer.cgi reply up to 6.2.0: one flat list of camera timelines. */
public class SVSTimelineListBeforeSVS6_3Vo {
    private SVSTimelineListVo.SVSTimelineVo.SVSTimelineDataListVo[] camera;

    public SVSTimelineListVo.SVSTimelineVo.SVSTimelineDataListVo[] getCamera() {
        return camera;
    }
}

package com.zalvono.svslib.core.vos.timeline;

/** multiPlayer.cgi reply from 6.3 to 7.2: camera timelines grouped per DS. */
public class SVSTimelineListSVS6_3to7_2Vo {
    private SVSTimelineListVo.SVSTimelineVo.SVSTimelineDataListVo[][] cameras;

    public SVSTimelineListVo.SVSTimelineVo.SVSTimelineDataListVo[][] getCameras() {
        return cameras;
    }
}

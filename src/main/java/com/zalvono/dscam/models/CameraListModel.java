/*
 * Builds a swipe list of CamModel items from an array of camera records, wrapping each record
 * through a private factory.
 */
package com.zalvono.dscam.models;

import com.zalvono.svslib.core.vos.cam.SVSCamListVo;

public class CameraListModel extends SwipeListModel<CamModel, SVSCamListVo.SVSCamsVo.SVSCamVo> {

    /**
     * Handed to the superclass, which calls construct once per record to make the CamModel for
     * that entry.
     */
    private static class CameraListFactory implements SwipeListFactory<CamModel, SVSCamListVo.SVSCamsVo.SVSCamVo> {
        @Override
        public CamModel construct(SVSCamListVo.SVSCamsVo.SVSCamVo data) {
            return new CamModel(data);
        }
    }

    public CameraListModel() {
    }

    public CameraListModel(SVSCamListVo.SVSCamsVo.SVSCamVo[] data) {
        super(data, new CameraListFactory());
    }
}

package com.zalvono.dscam.tasks.camera.ptz;

import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvPtz;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.ApiVo;
import com.zalvono.dscam.vos.BasicVo;

/**
 * Triggers auto focus on one camera. Both ids are final, so each instance targets exactly one
 * camera and DS.
 */
public class SrvPtzAutofocusTask extends NetworkTask<Void, Void, Void> {
    // The task reports its outcome through its own state; a Void result is null.
    { setAcceptNullResult(true); }

    public static final String SZK_CAMERA_ID = "cameraId";

    private final int mCameraId;
    private final int mDsId;

    /**
     * @param cameraId Camera ID
     * @param dsId DS Tunnel ID
     */
    public SrvPtzAutofocusTask(int cameraId, int dsId) {
        mCameraId = cameraId;
        mDsId = dsId;
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        doApiControl();
        return null;
    }

    /**
     * Use WebAPI to trigger PTZ auto focus
     */
    private BasicVo doApiControl() throws Exception {
        ApiSrvPtz<BasicVo> api = new ApiSrvPtz<>(BasicVo.class);

        ApiVo ptzVersion = WebAPI.getInstance()
                .getKnownAPI("SYNO.SurveillanceStation.PTZ");

        // Asks for at least version 2 even if the server reports less. A reported 1 becomes 2, and
        // a reported 3 stays 3.
        api.setApiMethod("AutoFocus")
                .setApiVersion(Math.max(ptzVersion.getMaxVersion(), 2))
                .setDsId(mDsId)
                .putParam(SZK_CAMERA_ID, Integer.toString(mCameraId));

        // This call will block until request finish and result returns or exception occurs
        BasicVo vo = api.call();
        // A null response counts as success. Only an error in the response body raises
        // WebApiException.
        if (vo != null && vo.getError() != null) {
            throw WebApiException.get(ApiSrvPtz.class, api.getErrorInfo(vo.getError().getCode()));
        }
        return vo;
    }
}

/*
 * Asks the server, for one camera on a given ds id, whether two-way audio is occupied, using
 * method "CheckOccupied" at version 1, and returns the reply. A reply with an error becomes a
 * WebApiException.
 */
package com.zalvono.dscam.tasks.camera;

import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvTwoWayAudio;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.svswebapi.camera.SrvTwoWayAudioCheckOccupiedVo;
import com.zalvono.svslib.core.util.LogUtility;

public class SrvTwoWayAudioTask extends NetworkTask<Void, Void, SrvTwoWayAudioCheckOccupiedVo> {

    private final static String SZK_CAM_ID = "camId";

    private final int mCameraId;
    private final int mDsId;

    public SrvTwoWayAudioTask(int cameraId, int dsId) {
        mCameraId = cameraId;
        mDsId = dsId;
    }

    @Override
    protected SrvTwoWayAudioCheckOccupiedVo doNetworkAction() throws Exception {
        // A negative id skips the request and yields null, while zero passes this check.
        if (mCameraId < 0 || mDsId < 0) {
            LogUtility.e(getTagName(), "Miss cameraId or dsId");
            return null;
        }
        return fetchApiTwoWayAudio();
    }

    private SrvTwoWayAudioCheckOccupiedVo fetchApiTwoWayAudio() throws Exception {
        final ApiSrvTwoWayAudio<SrvTwoWayAudioCheckOccupiedVo> apiSrvTwoWayAudio =
                new ApiSrvTwoWayAudio<>(SrvTwoWayAudioCheckOccupiedVo.class);
        apiSrvTwoWayAudio.setApiMethod("CheckOccupied")
                .setApiVersion(1)
                .setDsId(mDsId)
                .putParam(SZK_CAM_ID, Integer.toString(mCameraId));
        final SrvTwoWayAudioCheckOccupiedVo srvTwoWayAudioCheckOccupiedVo = apiSrvTwoWayAudio.call();

        // A null reply is returned as it is rather than treated as an error.
        if (srvTwoWayAudioCheckOccupiedVo != null) {
            if (srvTwoWayAudioCheckOccupiedVo.getError() != null) {
                throw WebApiException.get(ApiSrvTwoWayAudio.class,
                        apiSrvTwoWayAudio.getErrorInfo(srvTwoWayAudioCheckOccupiedVo.getError().getCode()));
            }
        }
        return srvTwoWayAudioCheckOccupiedVo;
    }
}

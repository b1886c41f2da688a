/*
 * Sends one DoorControl request (version 1) for a single camera on a given server, passing the
 * camera id and a fixed operation code. The task produces no value.
 */
package com.zalvono.dscam.tasks.camera;

import com.zalvono.dscam.net.svswebapi.ApiSrvCameraIntercom;
import com.zalvono.dscam.tasks.NetworkTask;

public class IntercomDoorControlTask extends NetworkTask<Void, Void, Void> {
    // The call returns nothing: an empty result is its success.
    { setAcceptNullResult(true); }
    private final int mCamId;
    private final int mDsId;
    public IntercomDoorControlTask(int camId, int dsId) {
        mCamId = camId;
        mDsId = dsId;
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        ApiSrvCameraIntercom<Void> api = new ApiSrvCameraIntercom<>(Void.class);
        // The server id goes through setDsId rather than a parameter. The reply is not inspected,
        // and the method returns null whatever it holds.
        api.setApiMethod("DoorControl")
                .setApiVersion(1)
                .setDsId(mDsId)
                .putParam("cameraId", Integer.toString(mCamId))
                .putParam("operation", Integer.toString(2));

        api.call();
        return null;
    }
}

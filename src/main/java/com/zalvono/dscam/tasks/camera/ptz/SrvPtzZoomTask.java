/*
 * Sends one PTZ zoom command for a camera through ApiSrvPtz using method "Zoom" at API version 2.
 * Callers set the camera id and a PtzZoomControl with the chained setters, then the network step
 * builds the cameraId and control parameters and blocks on the call. An error code in the reply
 * becomes a WebApiException, and the reply itself is dropped by doNetworkAction.
 */
package com.zalvono.dscam.tasks.camera.ptz;

import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvPtz;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.List;

public class SrvPtzZoomTask extends NetworkTask<Void, Void, Void> {
    // The task reports its outcome through its own state; a Void result is null.
    { setAcceptNullResult(true); }

    public static final String SZK_CAMERA_ID = "cameraId";
    public static final String SZK_CONTROL = "control";

    /**
     * Sent as the cameraId parameter; it defaults to 0 when setCameraId is not called.
     */
    private int mCameraId;
    /**
     * Must be set before the task runs, because a null control throws NullPointerException at
     * getControl() while the parameters are built.
     */
    private PtzZoomControl mControl;

    public SrvPtzZoomTask setCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
        return this;
    }

    public SrvPtzZoomTask setControl(PtzZoomControl control) {
        this.mControl = control;
        return this;
    }


    @Override
    protected Void doNetworkAction() throws Exception {
        doApiControl();
        return null;
    }

    /**
     * Use WebAPI to control PTZ Zoom
     */
    private BasicVo doApiControl() throws Exception {
        ApiSrvPtz<BasicVo> api = new ApiSrvPtz<>(BasicVo.class);

        List<BasicKeyValuePair> params = new ArrayList<>();
        params.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraId)));
        params.add(new BasicKeyValuePair(SZK_CONTROL, mControl.getControl()));

        api.setApiMethod("Zoom")
                .setApiVersion(2)
                .putParams(params);

        // This call will block until request finish and result returns or exception occurs
        BasicVo vo = api.call();
        // Only a non-null reply that carries an error object is converted, using api.getErrorInfo
        // on its code. A null reply is returned as is.
        if (vo != null && vo.getError() != null) {
            throw WebApiException.get(ApiSrvPtz.class, api.getErrorInfo(vo.getError().getCode()));
        }
        return vo;
    }


    /**
     * Each constant holds the exact string sent as the control parameter; for example, ZOOM_IN
     * sends "zoomin", which is a different value from IN's "in".
     */
    public enum PtzZoomControl {
        IN ("in"),
        IN_START("inStart"),
        IN_STOP("inStop"),
        OUT("out"),
        OUT_START("outStart"),
        OUT_STOP("outStop"),
        ZOOM_IN("zoomin"),
        ZOOM_OUT("zoomout");


        private String control;

        PtzZoomControl(String control) {
            this.control = control;
        }

        public String getControl() {
            return this.control;
        }
    }
}

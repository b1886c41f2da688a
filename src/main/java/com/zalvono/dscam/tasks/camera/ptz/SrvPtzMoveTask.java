/*
 * Sends one PTZ move command for a camera through ApiSrvPtz using method "Move" at API version 2.
 * Callers configure the task with the chained setters before it runs, and the network step builds
 * the cameraId and direction parameters, blocks on the call and turns an error code in the reply
 * into a WebApiException. The reply object is returned by doApiMove but dropped by
 * doNetworkAction, so success is signalled only by the absence of an exception.
 */
package com.zalvono.dscam.tasks.camera.ptz;

import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvPtz;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.List;

public class SrvPtzMoveTask extends NetworkTask<Void, Void, Void> {
    // The task reports its outcome through its own state; a Void result is null.
    { setAcceptNullResult(true); }

    public static final String SZK_CAMERA_ID = "cameraId";
    public static final String SZK_DIRECTION = "direction";

    /**
     * Sent as the cameraId parameter; it is 0 if setCameraId is never called.
     */
    private int mCameraId;
    /**
     * Must be set before the task runs, because a null direction makes getDirection() throw a
     * NullPointerException while the parameters are built.
     */
    private PtzMoveDirection mDirection;

    public SrvPtzMoveTask setCameraId(int mCameraId) {
        this.mCameraId = mCameraId;
        return this;
    }


    public SrvPtzMoveTask setDirection(PtzMoveDirection mDirection) {
        this.mDirection = mDirection;
        return this;
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        doApiMove();
        return null;
    }

    /**
     * Use WebAPI to control PTZ Move
     */
    private BasicVo doApiMove() throws Exception {
        ApiSrvPtz<BasicVo> api = new ApiSrvPtz<>(BasicVo.class);

        List<BasicKeyValuePair> params = new ArrayList<>();
        params.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraId)));
        params.add(new BasicKeyValuePair(SZK_DIRECTION, mDirection.getDirection()));

        api.setApiMethod("Move")
                .setApiVersion(2)
                .putParams(params);

        // This call will block until request finish and result returns or exception occurs
        BasicVo vo = api.call();
        // A null reply passes through unchecked; only a reply that carries an error object becomes
        // a WebApiException, built from api.getErrorInfo for that error code.
        if (vo != null && vo.getError() != null) {
            throw WebApiException.get(ApiSrvPtz.class, api.getErrorInfo(vo.getError().getCode()));
        }
        return vo;
    }


    /**
     * Each constant holds the exact string sent as the direction parameter; for example,
     * RIGHT_STOP sends "rightStop" and HOME sends "home".
     */
    public enum PtzMoveDirection {
        UP("up"),
        UP_START("upStart"),
        UP_STOP("upStop"),
        DOWN("down"),
        DOWN_START("downStart"),
        DOWN_STOP("downStop"),
        LEFT("left"),
        LEFT_START("leftStart"),
        LEFT_STOP("leftStop"),
        RIGHT("right"),
        RIGHT_START("rightStart"),
        RIGHT_STOP("rightStop"),
        HOME("home");


        private final String direct;

        PtzMoveDirection(String direction) {
            this.direct = direction;
        }

        public String getDirection() {
            return this.direct;
        }
    }

}

/*
 * Sends one auto-pan or object-tracking command, either a step or a stop, for one camera. The
 * caller sets the camera, an optional DS id, the move method and the move type through the chained
 * setters before the task runs. doNetworkAction then chooses the request format from the highest
 * PTZ API version the server reports. Both paths translate the same two enums into their own
 * protocol values.
 */
package com.zalvono.dscam.tasks.camera.ptz;

import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.svscgi.CgiSrvCameraLens;
import com.zalvono.dscam.net.svswebapi.ApiSrvCameraLens;
import com.zalvono.dscam.tasks.AbstractNetworkTask;
import com.zalvono.svslib.core.util.SVSNetworkUtilsKt;
import com.zalvono.svslib.core.vos.BasicVo;

public class SrvPtzAutoTask extends AbstractNetworkTask<BasicVo> {
    private static final String SZK_CAMERA = "camera";

    public enum MoveMethod {
        AutoPan, ObjectTracking
    }

    public enum MoveType {
        Step, Stop
    }

    /**
     * The DS id defaults to 0 and is sent only by the web API path; the CGI path never reads it.
     */
    private int mDsId = 0;
    private int mCameraId;
    private MoveMethod mMoveMethod;
    private MoveType mMoveType;

    @Override
    protected BasicVo doNetworkAction() throws Exception {
        // A PTZ API max version of 5 or more selects the web API request, which is pinned to
        // version 5. Anything lower, for example 4, falls back to the CGI lens call.
        if (5 <= WebAPI.getInstance().getKnownAPI("SYNO.SurveillanceStation.PTZ").getMaxVersion()) {
            return doWebapiControl();
        } else {
            return doCgiControl();
        }
    }

    public SrvPtzAutoTask setCameraId(int camId) {
        mCameraId = camId;
        return this;
    }

    public SrvPtzAutoTask setDsId(int dsId) {
        mDsId = dsId;
        return this;
    }

    public SrvPtzAutoTask setMoveMethod(MoveMethod mode) {
        mMoveMethod = mode;
        return this;
    }

    public SrvPtzAutoTask setMoveType(MoveType type) {
        mMoveType = type;
        return this;
    }

    /**
     * Maps the enums to CGI action and command constants and sends the camera id under the
     * "camera" key. It reports success as soon as doRequest returns without throwing, and no
     * response body is read.
     */
    private BasicVo doCgiControl() throws Exception {
        CgiSrvCameraLens api = new CgiSrvCameraLens();

        final CgiSrvCameraLens.ACTION action;
        // Switching on a null enum throws NullPointerException, so setMoveMethod and setMoveType
        // must both be called before the task runs.
        switch (mMoveMethod) {
            case AutoPan: {
                action = CgiSrvCameraLens.ACTION.ACTION_AUTOPAN;
                break;
            }
            case ObjectTracking: {
                action = CgiSrvCameraLens.ACTION.ACTION_TRACKING;
                break;
            }
            default:
                throw new Exception("Invalid move method");
        }

        final CgiSrvCameraLens.COMMAND command;
        switch (mMoveType) {
            case Step: {
                command = CgiSrvCameraLens.COMMAND.COMMAND_STEP;
                break;
            }
            case Stop: {
                command = CgiSrvCameraLens.COMMAND.COMMAND_STOP;
                break;
            }
            default:
                throw new Exception("Invalid move type");
        }

        api.putParam(SVSNetworkUtilsKt.SVSApiParam(SZK_CAMERA, mCameraId));
        api.doRequest(command, action);
        return new BasicVo(true, null);
    }

    /**
     * The web API path sends the move method as the API method name, with ObjectTracking becoming
     * "ObjTracking", plus cameraId and moveType parameters. It returns the parsed BasicVo from
     * call() as is.
     */
    private BasicVo doWebapiControl() throws Exception {
        ApiSrvCameraLens<BasicVo> api = new ApiSrvCameraLens<>(BasicVo.class);

        final String method;
        switch (mMoveMethod) {
            case AutoPan: {
                method = "AutoPan";
                break;
            }
            case ObjectTracking: {
                method = "ObjTracking";
                break;
            }
            default:
                throw new Exception("Invalid move method");
        }
        final String moveType;
        switch (mMoveType) {
            case Step: {
                moveType = "Step";
                break;
            }
            case Stop: {
                moveType = "Stop";
                break;
            }
            default:
                throw new Exception("Invalid move type");
        }

        return api.setApiMethod(method)
                .setApiVersion(5)
                .setDsId(mDsId)
                .putParam(SVSNetworkUtilsKt.SVSApiParam("cameraId", mCameraId))
                .putParam(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted("moveType", moveType))
                .call();
    }

}

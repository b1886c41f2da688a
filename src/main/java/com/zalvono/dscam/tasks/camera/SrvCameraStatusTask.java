/*
 * Builds a GetInfo request for the camera ids, with the basic fields and the additional device,
 * video and schedule data. It first probes WebAPI for version 6 of the camera API and uses version
 * 3 if that probe fails. The reply is stored in mCameraInfoVo before parseApiCameraInfo reads it,
 * so the fetch must come first. Only the camera-model constructor turns on the in-place update.
 */
package com.zalvono.dscam.tasks.camera;

import android.text.TextUtils;

import com.zalvono.dscam.exceptions.NoApiException;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvCamera;
import com.zalvono.dscam.tasks.AbstractNetworkTask;
import com.zalvono.svslib.core.define.CamDefine;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.vos.BasicVo;
import com.zalvono.svslib.core.vos.cam.SVSCamListLogVo;
import com.zalvono.svslib.core.vos.cam.SVSCamListVo;

import java.util.Collections;
import java.util.List;

/**
 * Fetches the info of the given cameras. The result is the camera info reply. When built with a
 * camera model, that camera's status fields are also refreshed in place.
 */
public class SrvCameraStatusTask extends AbstractNetworkTask<SVSCamListVo> {

    private final static String SZK_CAMERA_IDS = "cameraIds";

    /**
     * Holds the latest reply; parseApiCameraInfo reads it instead of taking a parameter.
     */
    private SVSCamListVo mCameraInfoVo = null;
    private final CamModel mCamModel;
    private final List<Integer> mCameraIds;

    public SrvCameraStatusTask(CamModel camModel) {
        mCamModel = camModel;
        // A null model leaves the ids null, so doNetworkAction makes no request.
        mCameraIds = camModel == null ? null : Collections.singletonList(camModel.getId());
    }

    public SrvCameraStatusTask(int cameraId) {
        // Delegates to the list form, so no model is updated for a bare id.
        this(Collections.singletonList(cameraId));
    }

    public SrvCameraStatusTask(List<Integer> cameraIds) {
        mCamModel = null;
        mCameraIds = cameraIds;
    }

    @Override
    protected SVSCamListVo doNetworkAction() throws Exception {
        // Without a camera, no request is made and the result is null.
        if (mCameraIds == null) {
            return null;
        }
        mCameraInfoVo = fetchApiCameraInfo(mCameraIds);
        if (mCamModel != null) {
            parseApiCameraInfo();
        }
        return mCameraInfoVo;
    }

    @Override
    protected Class<? extends BasicVo> getLogFormClassType() {
        return SVSCamListLogVo.class;
    }

    private SVSCamListVo fetchApiCameraInfo(List<Integer> cameraIds) throws Exception {
        final ApiSrvCamera<SVSCamListVo> apiSrvCamera = new ApiSrvCamera<>(SVSCamListVo.class);

        // fall back to version 3 when version 6 of the camera API is unavailable
        int apiVersion = 6;
        try {
            // Only NoApiException triggers the fallback; any other exception from the probe ends
            // the task.
            WebAPI.getInstance().fetchAPI("SYNO.SurveillanceStation.Camera", 6);
        } catch (NoApiException e) {
            LogUtility.e(getTagName(), "Fetch api: SYNO.SurveillanceStation.Camera" + 6 + " Exception", e);
            apiVersion = 3;
        }
        apiSrvCamera.setApiMethod("GetInfo")
                .setApiVersion(apiVersion)
                .putParam(SZK_CAMERA_IDS, TextUtils.join(",", cameraIds))
                .putParam("basic", "true")
                .putParam("additional", "device,video,schedule");

        final SVSCamListVo srvCamListVo = apiSrvCamera.call();

        // A null reply is not an error here; it is returned, and the parse then does nothing.
        if (srvCamListVo != null) {
            if (srvCamListVo.getError() != null) {
                throw WebApiException.get(ApiSrvCamera.class,
                        apiSrvCamera.getErrorInfo(srvCamListVo.getError().getCode()));
            }
        }
        return srvCamListVo;
    }

    /**
     * Returns whether the connection or recording status changed; doNetworkAction ignores this
     * value.
     */
    private boolean parseApiCameraInfo() {
        if (mCameraInfoVo == null) {
            return false;
        }
        final SVSCamListVo.SVSCamsVo svsCamsVo = mCameraInfoVo.getData();
        if (svsCamsVo == null) {
            return false;
        }
        final SVSCamListVo.SVSCamsVo.SVSCamVo[] camArray = svsCamsVo.getCameras();
        if (camArray == null) {
            return false;
        }
        // An empty camera array leaves the model untouched.
        if (camArray.length < 1) {
            return false;
        }

        final CamDefine.LegacyCamStatus oldCamStatus = mCamModel.getStatus();
        final CamDefine.CamRecStatus oldCamRecStatus = mCamModel.getRecStatus();

        // Only the first camera in the reply is used; the model constructor always asks for one
        // id.
        mCamModel.setStatus(camArray[0].getLegacyCamStatus());
        mCamModel.setRecStatus(camArray[0].getRecStatus());
        // Resolutions are only copied when video data came back; otherwise the model keeps its old
        // values.
        if (camArray[0].getAdditional() != null
                && camArray[0].getAdditional().getVideo() != null) {
            mCamModel.setLiveResolution(camArray[0].getAdditional().getVideo().getLiveResolution());
            mCamModel.setRecordResolution(camArray[0].getAdditional().getVideo().getRecResolution());
        }

        // The statuses are compared by identity, which for enum constants is the same as equality.
        return (oldCamStatus != mCamModel.getStatus() || oldCamRecStatus != mCamModel.getRecStatus());
    }

}

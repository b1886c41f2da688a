/*
 * Enables or disables a list of cameras on the server in one request, choosing the camera API
 * method "Enable" or "Disable" at version 3 from the flag set by setEnableTask. doNetworkAction
 * joins the camera ids into one parameter and calls the API. A reply carrying an error becomes a
 * WebApiException. A null reply counts as success, and the task's own result is always null.
 */
package com.zalvono.dscam.tasks.camera;

import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvCamera;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.utils.PackageVersionUtils;
import com.zalvono.dscam.vos.BasicVo;

import java.util.List;

public class SrvCameraOperateTask extends NetworkTask<Void, Void, Void> {
    // The call returns nothing: an empty result is its success.
    { setAcceptNullResult(true); }

    private final static String SZK_CAMERA_IDS = "cameraIds";

    private final List<CamModel> mCamModels;
    /**
     * Defaults to false, so a task built without setEnableTask disables the cameras.
     */
    private boolean mblEnableTask;

    public SrvCameraOperateTask(List<CamModel> camModels) {
        mCamModels = camModels;
    }

    public SrvCameraOperateTask setEnableTask(boolean blTrigger) {
        mblEnableTask = blTrigger;
        return this;
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        OperateApiCameras();
        return null;
    }

    private void OperateApiCameras() throws Exception {
        final ApiSrvCamera<BasicVo> apiSrvOperateCameras = new ApiSrvCamera<>(BasicVo.class);

        final StringBuilder strbCameraIds = new StringBuilder();
        apiSrvOperateCameras.setApiMethod(mblEnableTask ? "Enable" : "Disable")
                .setApiVersion(3);
        // Commas go only between ids, so ids 3, 7 and 12 give "3,7,12", and an empty list sends an
        // empty string.
        for(CamModel camModel : mCamModels) {
            if (strbCameraIds.length() != 0) {
                strbCameraIds.append(',');
            }
            strbCameraIds.append(camModel.getId());
        }

        // make sure to add quote for new version
        if (PackageVersionUtils.supportNewWebAPI()) {
            // With the newer web API the id list is wrapped in double quotes, so ids 3 and 7 are
            // sent as "\"3,7\"".
            apiSrvOperateCameras.putParam(SZK_CAMERA_IDS, "\"" + strbCameraIds.toString() + "\"");
        } else {
            apiSrvOperateCameras.putParam(SZK_CAMERA_IDS, strbCameraIds.toString());
        }

        final BasicVo srvBasicVo = apiSrvOperateCameras.call();

        if (srvBasicVo != null) {
            if (srvBasicVo.getError() != null) {
                throw WebApiException.get(ApiSrvCamera.class,
                        apiSrvOperateCameras.getErrorInfo(srvBasicVo.getError().getCode()));
            }
        }
    }
}

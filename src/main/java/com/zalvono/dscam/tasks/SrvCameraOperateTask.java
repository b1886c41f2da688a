/*
 * Enables or disables a set of cameras with one Camera API call, choosing the method from the flag
 * set through setEnableTask. The camera ids are joined with commas and wrapped in quotes when
 * PackageVersionUtils reports support for the newer web API. An error code in the response is
 * thrown as WebApiException, and the response is kept in mOpCamerasVo.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.models.CameraModel;
import com.zalvono.dscam.net.svswebapi.ApiSrvCamera;
import com.zalvono.dscam.utils.PackageVersionUtils;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.dscam.vos.ErrorCodeVo;

import java.util.ArrayList;
import java.util.List;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvCameraOperateTask extends NetworkTask<Void, Void, Void>{
    public static final String TAG = "SrvCameraOperateTask";
    public static final String SZK_CAMERA_IDS = "cameraIds";

    public SrvCameraOperateTask() {
        super();
    }

    /**
     * Starts as an empty list. setCameraModels stores the caller's list itself, so changes the
     * caller makes before the run appear in the request.
     */
    private List<CameraModel>   mCameraModels = new ArrayList<>();
    /**
     * Defaults to false, which sends Disable unless setEnableTask(true) is called.
     */
    private boolean             mblEnableTask;
    private BasicVo             mOpCamerasVo;

    public SrvCameraOperateTask setCameraModels(List<CameraModel> cameraModels) {
        mCameraModels = cameraModels;
        return this;
    }

    public SrvCameraOperateTask setEnableTask(boolean blEnableTask) {
        mblEnableTask = blEnableTask;
        return this;
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        mOpCamerasVo = OperateApiCameras();
        return null;
    }

    @Override
    protected void onPostSuccess(Void result){
        if (mOpCamerasVo != null && mOpCamerasVo.isSuccess()) {
            for (CameraModel model: mCameraModels) {}
        }
    }

    private BasicVo OperateApiCameras() throws Exception {
        ApiSrvCamera<BasicVo> apiCamera = new ApiSrvCamera<BasicVo>( BasicVo.class );
        StringBuffer cameraIds = new StringBuffer();

        if (mblEnableTask)
            apiCamera.setApiMethod( "Enable" );
        else
            apiCamera.setApiMethod( "Disable" );

        apiCamera.setApiName( "SYNO.SurveillanceStation.Camera" );
        apiCamera.setApiVersion( 3 );

        // Joins ids without a trailing comma: models with ids 3 and 7 give "3,7". An empty list
        // sends an empty string.
        for (CameraModel model: mCameraModels) {
            if (cameraIds.length() != 0)
                cameraIds.append(',');
            cameraIds.append(model.getId());
        }

        if (PackageVersionUtils.supportNewWebAPI())
            apiCamera.putParam(SZK_CAMERA_IDS, "\"" + cameraIds.toString() + "\"");
        else
            apiCamera.putParam(SZK_CAMERA_IDS, cameraIds.toString());

        BasicVo vo = apiCamera.call();

        if( vo != null ) {
            ErrorCodeVo error = vo.getError() ;
            if( error != null ) {
                throw WebApiException.get(ApiSrvCamera.class, SVSApiErrorInfo.getErrorInfo( error.getCode() ));
            }
        }

        return vo;
    }
}

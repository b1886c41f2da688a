/*
 * Refreshes one camera's status and recording status and reports whether either changed.
 * doNetworkAction requests camera info for the model given to setCameraModel, which must be set
 * first. It copies the first camera's status fields into that model and returns true only on a
 * change. The request uses API version 6 when fetchAPI accepts it and falls back to 3 when
 * fetchAPI throws NoApiException.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.exceptions.NoApiException;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.models.CameraModel;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.svswebapi.ApiSrvCamera;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.dscam.vos.svswebapi.camera.SrvCameraInfoVo;
import com.zalvono.dscam.vos.svswebapi.camera.SrvCameraListVo;
import com.zalvono.dscam.vos.svswebapi.camera.SrvCameraVo;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvCameraStatusTask extends NetworkTask<Void, Void, Boolean> {
    private static final String TAG = "SrvCameraStatusTask";

    public static final String SZK_CAMERA_IDS = "cameraIds";

    private SrvCameraInfoVo mCameraInfoVo;
    private CameraModel mCameraModel;

    public SrvCameraStatusTask(){
        super();
        mCameraInfoVo = null;
    }

    public SrvCameraStatusTask setCameraModel(CameraModel model) {
        mCameraModel = model;
        return this;
    }

    @Override
    protected Boolean doNetworkAction() throws Exception {
        // A result of false means either that nothing changed or that the response had no usable
        // camera; the caller cannot tell these apart.
        mCameraInfoVo = fetchApiCameraInfo(mCameraModel.getId());
        return parseApiCameraInfo();
    }

    private SrvCameraInfoVo fetchApiCameraInfo(final int cameraId) throws Exception {
        ApiSrvCamera apiCamera = new ApiSrvCamera<>( SrvCameraInfoVo.class );
        SrvCameraInfoVo vo = null;
        int API_cameraVersion;

        try {
            // The return value is ignored; only whether this call throws NoApiException decides
            // the version.
            WebAPI.getInstance().fetchAPI("SYNO.SurveillanceStation.Camera", 6);
            API_cameraVersion = 6;
        } catch (NoApiException e) {
            API_cameraVersion = 3;
        }

        apiCamera.setApiName( "SYNO.SurveillanceStation.Camera" )
                 .setApiMethod( "GetInfo" )
                 .setApiVersion( API_cameraVersion )
                 .putParam( SZK_CAMERA_IDS, Integer.toString( cameraId ) );

        vo = (SrvCameraInfoVo) apiCamera.call();

        if( vo != null ) {
            ErrorCodeVo error = vo.getError() ;
            if( error != null ) {
                throw WebApiException.get(ApiSrvCamera.class, SVSApiErrorInfo.getErrorInfo( error.getCode() ));
            }
        }

        return vo;
    }

    /**
     * Reads only the first camera. It returns false and leaves the model unchanged if any level of
     * the response is missing or the array is empty.
     */
    private boolean parseApiCameraInfo() {
        if (mCameraInfoVo == null)
            return false;

        // data
        SrvCameraListVo.SrvCamerasVo cameras_data = mCameraInfoVo.getData();
        if (cameras_data == null)
            return false;

        // cameras
        SrvCameraVo[] vos = cameras_data.getCameras();
        if (vos == null)
            return false;

        if (vos.length < 1)
            return false;

        // The old values are captured before the setters run so they can be compared afterwards.
        Common.CameraStatus oldStatus = mCameraModel.getStatus();
        Common.CameraRecStatus oldRecStatus = mCameraModel.getRecStatus();

        mCameraModel.setStatus(vos[0].getStatus());
        mCameraModel.setRecStatus(vos[0].getRecStatus());

        // The comparison uses !=, so it checks references, not equals.
        return ((oldStatus != mCameraModel.getStatus()) || (oldRecStatus != mCameraModel.getRecStatus()));
    }
}

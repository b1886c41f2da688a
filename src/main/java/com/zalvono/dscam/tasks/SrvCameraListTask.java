/*
 * Fetches the camera list from the Surveillance Station Camera API and merges it into the
 * CameraDataManager instance. doNetworkAction stores the response, and onPostSuccess parses it.
 * The manager's list is reset only when the page offset is zero, so later pages add to the first.
 * Empty responses are retried up to three times, and an error code in the response is thrown as
 * WebApiException.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.svswebapi.ApiSrvCamera;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.svslib.core.vos.cam.SVSCamListVo;
import com.zalvono.svslib.core.vos.cam.SVSCamListVo.SVSCamsVo.SVSCamVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.List;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvCameraListTask extends NetworkTask<Void, Void, Void>{
    private CameraDataManager mCameraDataManager;
    private SVSCamListVo mCameraListVo;
    /**
     * Shared across recursive calls of fetchWebApiCameraList and never reset, so one task instance
     * makes at most three retries.
     */
    private int mRetries;

    public SrvCameraListTask() {
        super();
        mCameraDataManager = CameraDataManager.getInstance();
        mRetries = 0;
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        doFetchWebApiCameraListJob();
        return null;
    }

    @Override
    protected void onPostSuccess(Void result){
        super.onPostSuccess(result) ;
        parseApiCameraList();
    }

    /**
     * Public so callers can fetch without going through onPostSuccess; parseApiCameraList must
     * then be called separately to apply the result.
     */
    public void doFetchWebApiCameraListJob() throws Exception {
        mCameraListVo = fetchWebApiCameraList();
    }

    /**
     * The highest known API version is mapped down to 8, 6 or 3 (for example, 7 becomes 6), and
     * only version 8 adds the extra flag parameters.
     */
    private SVSCamListVo fetchWebApiCameraList() throws Exception {
        ApiSrvCamera<SVSCamListVo> apiCamera = new ApiSrvCamera<>( SVSCamListVo.class );
        List<BasicKeyValuePair> params = new ArrayList<>();
        SVSCamListVo vo = null;

        int API_cameraVersion = WebAPI.getInstance().getKnownAPI("SYNO.SurveillanceStation.Camera").getMaxVersion();
        if (8 <= API_cameraVersion)
            API_cameraVersion = 8;
        else if (6 <= API_cameraVersion)
            API_cameraVersion = 6;
        else
            API_cameraVersion = 3;

        params.add(new BasicKeyValuePair("additional", "device,video"));

        if (8 <= API_cameraVersion) {
            params.add(new BasicKeyValuePair("basic", "true"));
            params.add(new BasicKeyValuePair("streamInfo", "true"));
            params.add(new BasicKeyValuePair("optimize", "true"));
            params.add(new BasicKeyValuePair("ptz", "true"));
            params.add(new BasicKeyValuePair("eventDetection", "true"));
            params.add(new BasicKeyValuePair("deviceOutCap", "true"));
            params.add(new BasicKeyValuePair("fisheye", "true"));
            params.add(new BasicKeyValuePair("camAppInfo", "true"));
            params.add(new BasicKeyValuePair("blGetMulticastInfo", "true"));
        }

        apiCamera.setApiName( "SYNO.SurveillanceStation.Camera" )
                 .setApiMethod( "List" )
                 .setApiVersion( API_cameraVersion )
                 .putParams( params );

        vo = apiCamera.call();
        // retry up to three times when no data came back
        if ((vo == null || vo.getData() == null) && mRetries < 3) {
            mRetries ++;
            // Recurses with the same parameters. After the counter reaches three, the last result
            // is returned even if it is still empty.
            vo = fetchWebApiCameraList();
        }

        if (vo != null) {
            ErrorCodeVo error = vo.getError() ;
            if( error != null ) {
                throw WebApiException.get(ApiSrvCamera.class, SVSApiErrorInfo.getErrorInfo( error.getCode() ));
            }
        }

        return vo;
    }

    /**
     * Returns without touching the manager if the response, its data, or its camera array is
     * missing.
     */
    public void parseApiCameraList(){
        if (mCameraListVo == null)
            return;

        // data
        SVSCamListVo.SVSCamsVo cameras_data = mCameraListVo.getData();
        if (cameras_data == null)
            return;

        // cameras
        SVSCamVo[] camera_datas = cameras_data.getCameras();
        if (camera_datas == null)
            return;

        // Offset zero means the first page, so the old list is cleared before merging. Any other
        // offset adds to what is already there.
        if (cameras_data.getOffset() == 0)
            mCameraDataManager.resetCameraList();

        mCameraDataManager.updateCameraList(camera_datas);
        mCameraDataManager.setTotal(cameras_data.getTotal());
    }
}

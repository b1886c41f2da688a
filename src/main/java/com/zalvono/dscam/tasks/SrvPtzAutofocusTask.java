/*
 * Asks the server to autofocus one PTZ camera through the PTZ web API's AutoFocus method. The
 * version sent is the highest the server is known to support, but never below 2. The caller sets
 * camera and server ids before running. A reply carrying an error code is turned into a
 * WebApiException.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.svswebapi.ApiSrvPtz;
import com.zalvono.dscam.vos.ApiVo;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvPtzAutofocusTask extends NetworkTask<Void, Void, Void> {

	// Constants
	public static final String SZK_CAMERA_ID	= "cameraId";
	
	// Variables
	private int mCameraId;
	/**
	 * Defaults to 0 when setDsId is not called.
	 */
	private int mDsId = 0;
	
	// Member Functions
	@Override
	protected Void doNetworkAction() throws Exception {
		doApiControl();
		return null;
	}
	
	public SrvPtzAutofocusTask setCameraId(int id) {
		mCameraId = id;
		return this;
	}

	public SrvPtzAutofocusTask setDsId(int id) {
		mDsId = id;
		return this;
	}
	
	private BasicVo doApiControl() throws Exception {
		ApiSrvPtz<BasicVo> api = new ApiSrvPtz<>(BasicVo.class);
		ApiVo vo = WebAPI.getInstance()
				.getKnownAPI("SYNO.SurveillanceStation.PTZ");
		// The request version is the larger of the known maximum and 2. For example, a known
		// maximum of 5 sends 5, while a maximum of 1 still sends 2.
		int ptzVersion = Math.max(vo.getMaxVersion(), 2);
		
		api.setApiName("SYNO.SurveillanceStation.PTZ")
		.setApiMethod("AutoFocus")
		.setApiVersion(ptzVersion)
		.setDsId(mDsId)
		.putParam(SZK_CAMERA_ID, Integer.toString(mCameraId));
		
		BasicVo basciVo = api.call();
		if (basciVo != null)
		{
			ErrorCodeVo errorVo = basciVo.getError();
			if (errorVo != null)
			{
				// The server's numeric code is mapped to error info and thrown, so the task fails
				// instead of returning the reply.
				throw WebApiException.get(ApiSrvPtz.class, SVSApiErrorInfo.getErrorInfo(errorVo.getCode()));
			}
		}

		return basciVo;
	}
}

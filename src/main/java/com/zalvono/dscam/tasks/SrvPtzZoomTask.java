/*
 * Sends one zoom command to a PTZ camera through version 2 of the PTZ API's Zoom method. Each enum
 * constant holds the exact string sent as the control parameter. A reply carrying an error code
 * becomes a WebApiException.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.net.svswebapi.ApiSrvPtz;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.List;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvPtzZoomTask extends NetworkTask<Void, Void, Void> {

	// Constants
	public static final String SZK_CAMERA_ID	= "cameraId";
	public static final String SZK_CONTROL		= "control";

	// Enum
	public enum PtzZoomControl {
		/**
		 * The IN and OUT groups each have a plain, a Start and a Stop form, and each form maps to
		 * a different wire string.
		 */
		IN("in"),
		IN_START ("inStart"),
		IN_STOP("inStop"),
		
		OUT("out"),
		OUT_START("outStart"),
		OUT_STOP("outStop"),

		/**
		 * These send the single lowercase words zoomin and zoomout, which differ from the strings
		 * of IN and OUT.
		 */
		ZOOM_IN("zoomin"),
		ZOOM_OUT("zoomout"),;

		private String control = null;
		PtzZoomControl(String control_) {
			control = control_;
		}
		public String getControl() {
			return control;
		}
	}
	
	// Variables
	private int mCameraId;
	
	/**
	 * Must be set before running; if it is null, building the parameters throws
	 * NullPointerException.
	 */
	private PtzZoomControl mControl;	
	
	// Member Functions
	@Override
	protected Void doNetworkAction() throws Exception {
		doApiControl();
		return null;
	}

	public SrvPtzZoomTask setCameraId(int id) {
		mCameraId = id;
		return this;
	}

	public SrvPtzZoomTask setControl(PtzZoomControl control) {
		mControl = control;
		return this;
	}
	
	private BasicVo doApiControl() throws Exception {
		ApiSrvPtz<BasicVo> api = new ApiSrvPtz<>(BasicVo.class);
		List<BasicKeyValuePair> pairs = new ArrayList<>();
		
		// For example, camera 4 with OUT_STOP sends cameraId=4 and control=outStop.
		pairs.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraId)));
		pairs.add(new BasicKeyValuePair(SZK_CONTROL, mControl.getControl()));
		
		// No server id is set on this request; the task has no field for one.
		api.setApiName("SYNO.SurveillanceStation.PTZ")
			.setApiMethod("Zoom")
			.setApiVersion(2)
			.putParams(pairs);
		
		BasicVo basciVo = api.call();
		if (basciVo != null)
		{
			ErrorCodeVo errorVo = basciVo.getError();
			if (errorVo != null)
			{
				// The server's error code is mapped to error info and thrown, ending the task as a
				// failure.
				throw WebApiException.get(ApiSrvPtz.class, SVSApiErrorInfo.getErrorInfo(errorVo.getCode()));
			}
		}

		return basciVo;
	}
}

/*
 * Starts or stops auto-pan or object tracking on one PTZ camera. The caller sets camera, method
 * and move type through chained setters, then runs the task. doNetworkAction picks a transport
 * from the PTZ API version the server is known to support: the web API at version 5 or above,
 * otherwise the older CGI. Each path maps the same two enums onto its own words. The reply is
 * never inspected, so failures surface only as exceptions thrown by the call itself.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.svscgi.CgiSrvCameraLens;
import com.zalvono.dscam.net.svswebapi.ApiSrvCameraLens;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.List;

public class SrvPtzAutoTask extends NetworkTask<Void, Void, Void> {

	// Constants
	private static final String SZK_CAMERA				= "camera";
		
	// Enum
	public enum MoveType {
		Step,
		Stop,
	}
	
	public enum MoveMethod {
		AutoPan,
		ObjectTracking,
	}
	
	// Variables
	private int mCameraId;
	private MoveType mMoveType;
	private MoveMethod mMoveMethod;
	/**
	 * Used only by the web API path; the CGI request carries no server id. The default is 0.
	 */
	private int mDsId = 0;
	
	// Member Functions
	@Override
	protected Void doNetworkAction() throws Exception {
		// PTZ web API version 5 and later supports auto pan / tracking; older servers use the CGI
		if (5 <= WebAPI.getInstance().getKnownAPI("SYNO.SurveillanceStation.PTZ").getMaxVersion()) {
			// If getKnownAPI returns null for the PTZ API, the version check itself throws before
			// either path runs.
			doWebapiControl();
		} else {
			doCgiControl();
		}
		return null;
	}
	
	/**
	 * Each setter returns this so the calls can be chained before running.
	 */
	public SrvPtzAutoTask setCameraId(int id) {
		mCameraId = id;
		return this;
	}

	public SrvPtzAutoTask setDsId(int id) {
		mDsId = id;
		return this;
	}
	
	public SrvPtzAutoTask setMoveMethod(MoveMethod moveMethod) {
		mMoveMethod = moveMethod;
		return this;
	}
	
	public SrvPtzAutoTask setMoveType(MoveType moveType) {
		mMoveType = moveType;
		return this;
	}
	
	private BasicVo doCgiControl() throws Exception {
		CgiSrvCameraLens cgi = new CgiSrvCameraLens();
		
		CgiSrvCameraLens.ACTION cgiAction;
		CgiSrvCameraLens.COMMAND cgiCommand;
		// A Java switch on a null enum throws NullPointerException, so setMoveMethod and
		// setMoveType must both be called before the task runs.
		switch (mMoveMethod) {
		case AutoPan:
			cgiAction = CgiSrvCameraLens.ACTION.ACTION_AUTOPAN;
			break;
		case ObjectTracking:
			cgiAction = CgiSrvCameraLens.ACTION.ACTION_TRACKING;
			break;
		// No current constant can reach this branch. It throws if a new MoveMethod constant is
		// added without a CGI mapping.
		default:
			throw new Exception("Invalid move method");
		}
		switch (mMoveType) {
		case Step:
			cgiCommand = CgiSrvCameraLens.COMMAND.COMMAND_STEP;
			break;
		case Stop:
			cgiCommand = CgiSrvCameraLens.COMMAND.COMMAND_STOP;
			break;
		default:
			throw new Exception("Invalid move type");
		}
		
		cgi.putParam(SZK_CAMERA, Integer.toString(mCameraId));
		// The CGI reply is ignored and the method always returns null.
		cgi.doRequest(cgiCommand, cgiAction);
		
		return null;
	}

	private void doWebapiControl() throws Exception {
		ApiSrvCameraLens<BasicVo> api = new ApiSrvCameraLens<>(BasicVo.class);
		String apiMethod = null;
		String apiMoveType = null;
		List<BasicKeyValuePair> pairs = new ArrayList<>();
		
		switch (mMoveMethod) {
		case AutoPan:
			apiMethod = "AutoPan";
			break;
		case ObjectTracking:
			apiMethod = "ObjTracking";
			break;
		default:
			throw new Exception("Invalid move method");
		}
		switch (mMoveType) {
		case Step:
			apiMoveType = "Step";
			break;
		case Stop:
			apiMoveType = "Stop";
			break;
		default:
			throw new Exception("Invalid move type");
		}
		
		// For example, camera 7 with AutoPan and Step sends method AutoPan with cameraId=7 and
		// moveType=Step.
		pairs.add(new BasicKeyValuePair("cameraId", Integer.toString(mCameraId)));
		pairs.add(new BasicKeyValuePair("moveType", apiMoveType));
		
		api.setApiName("SYNO.SurveillanceStation.PTZ")
			.setApiMethod(apiMethod)
			.setApiVersion(5)
			.setDsId(mDsId)
			.putParams(pairs);
		
		// The returned value is discarded.
		api.call();
	}
}

/*
 * Sends one pan, tilt or home command to a PTZ camera through version 2 of the PTZ API's Move
 * method. Each enum constant carries the exact string sent as the direction parameter. doApiMove
 * builds the cameraId and direction parameters and sends them. An error code in the reply is
 * rethrown as a WebApiException.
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

public class SrvPtzMoveTask extends NetworkTask<Void, Void, Void> {

	// Constants
	public static final String SZK_CAMERA_ID	= "cameraId";
	public static final String SZK_DIRECTION	= "direction";

	// Enum
	public enum PtzMoveDirection {

		/**
		 * Up, down, left and right each come in three forms: a plain direction plus Start and Stop
		 * variants, each with its own wire string.
		 */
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

		private String direct = null;
		PtzMoveDirection(String value) {
			direct = value;
		}
		public String getDirection() {
			return direct;
		}
	}
	
	// Variables
	private int mCameraId = 0;
	/**
	 * Must be set before running; if it is null, building the parameters throws
	 * NullPointerException.
	 */
	private PtzMoveDirection mDirection;
	
	// Member Functions
	@Override
	protected Void doNetworkAction() throws Exception {
		doApiMove();
		return null;
	}
	
	public SrvPtzMoveTask setCameraId(int id) {
		mCameraId = id;
		return this;
	}

	public SrvPtzMoveTask setDirection(PtzMoveDirection direction) {
		mDirection = direction;
		return this;
	}
	
	private BasicVo doApiMove() throws Exception {
		ApiSrvPtz<BasicVo> api = new ApiSrvPtz<>(BasicVo.class);
		List<BasicKeyValuePair> pairs = new ArrayList<>();
		
		// For example, camera 3 with LEFT_START sends cameraId=3 and direction=leftStart.
		pairs.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraId)));
		pairs.add(new BasicKeyValuePair(SZK_DIRECTION, mDirection.getDirection()));
		
		// Unlike most of the other PTZ tasks, no server id is set on this request; the task has no
		// field for one.
		api.setApiName("SYNO.SurveillanceStation.PTZ")
			.setApiMethod("Move")
			.setApiVersion(2)
			.putParams(pairs);
		
		BasicVo basciVo = api.call();
		if (basciVo != null)
		{
			ErrorCodeVo errorVo = basciVo.getError();
			if (errorVo != null)
			{
				// Any error code in the reply aborts the task with a WebApiException.
				throw WebApiException.get(ApiSrvPtz.class, SVSApiErrorInfo.getErrorInfo(errorVo.getCode()));
			}
		}

		return basciVo;
	}
}

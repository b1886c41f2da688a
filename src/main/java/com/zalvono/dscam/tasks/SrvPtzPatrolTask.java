/*
 * Either lists a camera's PTZ patrols one page at a time or starts one patrol, depending on the
 * method string given to setMethod. doNetworkAction sends the request and keeps a list reply in
 * mListPatrolVo. onPostSuccess then copies that reply into the shared PtzPatrolListModel
 * singleton. setMethod must be called before the task runs. Both requests turn a reply error code
 * into a WebApiException.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.models.PtzPatrolListModel;
import com.zalvono.dscam.net.svswebapi.ApiSrvPtz;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.dscam.vos.svswebapi.ptz.SrvPtzListPatrolVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.List;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvPtzPatrolTask extends NetworkTask<Void, Void, Void> {
	// The task reports its outcome through its own state; a Void result is null.
	{ setAcceptNullResult(true); }


	// Constants
	public static final String SZK_CAMERA_ID	= "cameraId";
	public static final String SZK_PATROL_ID	= "patrolId";
	public static final String SZK_OFFSET		= "offset";
	public static final String SZK_LIMIT		= "limit";
	
	// Variables
	private String mStrMethod;
	private int mCameraId;
	private int mPatrolId;
	private int mOffset;
	/**
	 * The page size defaults to 100 and the offset to 0, so an unconfigured list request asks for
	 * the first 100 patrols.
	 */
	private int mLimit = 100;
	private int mDsId  = 0;
	/**
	 * Written during doNetworkAction and read in onPostSuccess. It carries the list reply between
	 * the two phases.
	 */
	private SrvPtzListPatrolVo mListPatrolVo;
	/**
	 * The shared model instance is captured when the task is created; parsePatrolList writes into
	 * it.
	 */
	private PtzPatrolListModel mPatrolListModel = PtzPatrolListModel.getInstance();
	
	// Member Functions
	@Override
	protected Void doNetworkAction() throws Exception {
		// Switching on a null String throws NullPointerException, so a missing setMethod call
		// fails the task here.
		switch (mStrMethod) {
			case "ListPatrol":
				mListPatrolVo = fetchPatrolList();
				break;
			case "RunPatrol":
				doRunPatrol();
				break;
			// Any other method string sends nothing, yet the task still completes successfully
			// with a null result.
			default:
				break;
		}

		return null;
	}
	
	@Override
	protected void onPostSuccess(Void result) {
		super.onPostSuccess(result);

		// Only a list request has anything to copy into the model; RunPatrol leaves the model
		// untouched.
		if (true == mStrMethod.equals("ListPatrol"))
		{
			parsePatrolList();
		}
	}

	public SrvPtzPatrolTask setMethod(String strMethod) {
		mStrMethod = strMethod;
		return this;
	}

	public SrvPtzPatrolTask setCameraId(int id) {
		mCameraId = id;
		return this;
	}

	public SrvPtzPatrolTask setOffset(int offset) {
		mOffset = offset;
		return this;
	}

	public SrvPtzPatrolTask setLimit(int limit) {
		mLimit = limit;
		return this;
	}

	public SrvPtzPatrolTask setDsId(int dsId) {
		mDsId = dsId;
		return this;
	}

	public SrvPtzPatrolTask setPatrolId(int id) {
		mPatrolId = id;
		return this;
	}

	private SrvPtzListPatrolVo fetchPatrolList() throws Exception {
		ApiSrvPtz<SrvPtzListPatrolVo> api = new ApiSrvPtz<>(SrvPtzListPatrolVo.class);
		List<BasicKeyValuePair> pairs = new ArrayList<>();
		
		pairs.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraId)));
		// Paging example: offset 0 with limit 100 asks for patrols 0 to 99, and the next page uses
		// offset 100.
		pairs.add(new BasicKeyValuePair(SZK_OFFSET, Integer.toString(mOffset)));
		pairs.add(new BasicKeyValuePair(SZK_LIMIT, Integer.toString(mLimit)));
		
		api.setApiName("SYNO.SurveillanceStation.PTZ")
			.setApiMethod("ListPatrol")
			.setApiVersion(2)
			.setDsId(mDsId)
			.putParams(pairs);
		
		SrvPtzListPatrolVo basciVo = api.call();
		if (basciVo != null)
		{
			ErrorCodeVo errorVo = basciVo.getError();
			if (errorVo != null)
			{
				throw WebApiException.get(ApiSrvPtz.class, SVSApiErrorInfo.getErrorInfo(errorVo.getCode()));
			}
		}
		return basciVo;
	}
	
	/**
	 * Copies id, name, stay time and sequence of each patrol into new model entries. It returns
	 * without touching the model if the reply, its data or its patrol array is null.
	 */
	private void parsePatrolList() {
		List<PtzPatrolListModel.PtzPatrolModel> subList;
		
		if (null == mListPatrolVo)
		{
			return;
		}
		
		SrvPtzListPatrolVo.PtzPatrolsVo data = mListPatrolVo.getData();
		if (null == data)
		{
			return;
		}
		
		subList = new ArrayList<PtzPatrolListModel.PtzPatrolModel>();
		SrvPtzListPatrolVo.PtzPatrolVo[] listPatrolVo = data.getPatrols();
		if (null == listPatrolVo)
		{
			return;
		}
		// An empty patrol array still reaches the model as an empty page at the reply's offset.
		for (SrvPtzListPatrolVo.PtzPatrolVo patrol : listPatrolVo)
		{

			PtzPatrolListModel.PtzPatrolModel patrolModel = new PtzPatrolListModel.PtzPatrolModel();
			patrolModel.setId(patrol.getId());
			patrolModel.setName(patrol.getName());
			patrolModel.setStayTime(patrol.getStayTime());
			patrolModel.setSequence(patrol.getSequence());

			subList.add(patrolModel);
		}
		// The page is placed at the offset reported in the reply, not at mOffset. The total is
		// updated after the page is stored.
		mPatrolListModel.setSubPatrolList(subList, data.getOffset());
		mPatrolListModel.setTotal(data.getTotal());
	}
	
	private BasicVo doRunPatrol() throws Exception {
		ApiSrvPtz<BasicVo> api = new ApiSrvPtz<>(BasicVo.class);
		ArrayList<BasicKeyValuePair> pairs = new ArrayList<>();
		
		pairs.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraId)));
		pairs.add(new BasicKeyValuePair(SZK_PATROL_ID, Integer.toString(mPatrolId)));

		api.setApiName("SYNO.SurveillanceStation.PTZ")
			.setApiMethod("RunPatrol")
			.setApiVersion(2)
			.setDsId(mDsId)
			.putParams(pairs);
		
		// The reply is checked for an error code here, but doNetworkAction discards it.
		BasicVo basicVo = api.call();
		
		if (basicVo != null)
		{
			ErrorCodeVo errorVo = basicVo.getError();
			if (errorVo != null)
			{
				throw WebApiException.get(ApiSrvPtz.class, SVSApiErrorInfo.getErrorInfo(errorVo.getCode()));
			}
		}

		return basicVo;
	}
}

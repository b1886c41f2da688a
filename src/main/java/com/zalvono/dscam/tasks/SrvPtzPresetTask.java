/*
 * Either lists a camera's PTZ presets one page at a time or moves the camera to one preset. The
 * method string given to setMethod chooses the branch and is also sent as the API method name.
 * doNetworkAction keeps a list reply in mListPresetVo, and onPostSuccess copies it into the shared
 * PtzPresetListModel singleton. Both requests turn a reply error code into a WebApiException.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.models.PtzPresetListModel;
import com.zalvono.dscam.net.svswebapi.ApiSrvPtz;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.dscam.vos.svswebapi.ptz.SrvPtzListPresetVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.List;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvPtzPresetTask extends NetworkTask<Void, Void, Void> {
	// The task reports its outcome through its own state; a Void result is null.
	{ setAcceptNullResult(true); }


	// Constants
	public static final String SZK_CAMERA_ID	= "cameraId";
	public static final String SZK_PRESET_ID	= "presetId";
	public static final String SZK_OFFSET		= "offset";
	public static final String SZK_LIMIT		= "limit";
	
	// Variables
	private String mStrMethod;
	private int mCameraId;
	private int mPresetId;
	private int mOffset;
	/**
	 * The page size defaults to 100 and the offset to 0, so an unconfigured list request asks for
	 * the first 100 presets.
	 */
	private int mLimit = 100;
	private int mDsId  = 0;
	/**
	 * Written during doNetworkAction and read in onPostSuccess; it carries the list reply between
	 * the two phases.
	 */
	private SrvPtzListPresetVo mListPresetVo;
	/**
	 * The shared model instance is captured when the task is created; parsePresetList writes into
	 * it.
	 */
	private PtzPresetListModel mPresetListModel = PtzPresetListModel.getInstance();
	
	// Member Functions
	@Override
	protected Void doNetworkAction() throws Exception {
		// A null method string throws NullPointerException here. Any string other than the two
		// cases sends nothing and still succeeds.
		switch (mStrMethod) {
			case "ListPreset":
				mListPresetVo = fetchPresetList();
				break;
			case "GoPreset":
				doGoPreset();
				break;
			default:
				break;
		}

		return null;
	}
	
	@Override
	protected void onPostSuccess(Void result) {
		super.onPostSuccess(result);

		// Only ListPreset produced data to copy; after GoPreset the model is left as it was.
		switch (mStrMethod) {
			case "ListPreset":
				parsePresetList();
				break;
			default:
				break;
		}
	}
	
	public SrvPtzPresetTask setMethod(String strMethod) {
		mStrMethod = strMethod;
		return this;
	}

	public SrvPtzPresetTask setCameraId(int id) {
		mCameraId = id;
		return this;
	}

	public SrvPtzPresetTask setDsId(int id) {
		mDsId = id;
		return this;
	}

	public SrvPtzPresetTask setOffset(int offset) {
		mOffset = offset;
		return this;
	}

	public SrvPtzPresetTask setLimit(int limit) {
		mLimit = limit;
		return this;
	}

	public SrvPtzPresetTask setPresetId(int id) {
		mPresetId = id;
		return this;
	}

	private SrvPtzListPresetVo fetchPresetList() throws Exception {
		ApiSrvPtz<SrvPtzListPresetVo> api = new ApiSrvPtz<>(SrvPtzListPresetVo.class);
		List<BasicKeyValuePair> pairs = new ArrayList<>();
		
		pairs.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraId)));
		pairs.add(new BasicKeyValuePair(SZK_OFFSET, Integer.toString(mOffset)));
		pairs.add(new BasicKeyValuePair(SZK_LIMIT, Integer.toString(mLimit)));
		
		// mStrMethod is passed straight through as the API method. This branch is reached only
		// when it equals ListPreset.
		api.setApiName("SYNO.SurveillanceStation.PTZ")
			.setApiMethod(mStrMethod)
			.setApiVersion(2)
			.setDsId(mDsId)
			.putParams(pairs);
		
		SrvPtzListPresetVo basciVo = api.call();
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
	 * Returns without touching the model if the reply, its data or its preset array is null.
	 */
	private void parsePresetList() {
		List<PtzPresetListModel.PtzPresetModel> subList;
		
		if (null == mListPresetVo)
		{
			return;
		}
		
		SrvPtzListPresetVo.PtzPresetsVo data = mListPresetVo.getData();
		if (null == data)
		{
			return;
		}
		
		subList = new ArrayList<PtzPresetListModel.PtzPresetModel>();
		SrvPtzListPresetVo.PtzPresetVo[] listPresetVo = data.getPresets();
		if (null == listPresetVo)
		{
			return;
		}
		// Only the id and name of each preset are copied. An empty array yields an empty page.
		for (SrvPtzListPresetVo.PtzPresetVo preset : listPresetVo)
		{
			PtzPresetListModel.PtzPresetModel presetModel = new PtzPresetListModel.PtzPresetModel();
			presetModel.setId(preset.getId());
			presetModel.setName(preset.getName());
			subList.add(presetModel);
		}
		// The page is handed to the model at the offset reported by the server, not at mOffset.
		// The total follows.
		mPresetListModel.appendSubPresetList(subList, data.getOffset());
		mPresetListModel.setTotal(data.getTotal());
	}
	
	private BasicVo doGoPreset() throws Exception {
		ApiSrvPtz<BasicVo> api = new ApiSrvPtz<>(BasicVo.class);
		ArrayList<BasicKeyValuePair> pairs = new ArrayList<>();
		
		pairs.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraId)));
		pairs.add(new BasicKeyValuePair(SZK_PRESET_ID, Integer.toString(mPresetId)));
		// As with the list request, the method string GoPreset doubles as the API method name.
		api.setApiName("SYNO.SurveillanceStation.PTZ")
			.setApiMethod(mStrMethod)
			.setApiVersion(2)
			.setDsId(mDsId)
			.putParams(pairs);
		
		// The reply is checked for an error code and then discarded by doNetworkAction.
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

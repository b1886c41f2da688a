/*
 * Fetches the camera list from the server in OnWorking; ParseData, called afterwards, rebuilds the
 * shared Common.m_CamList from the JSON reply.
 */
package com.zalvono.dscam;

import com.zalvono.ThreadWork;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LoadCameraListThread extends ThreadWork {
	String m_strRet;
	
	@Override
	public void OnWorking() {
		m_strRet = ConnectionManager.doEnumCamera();
	}
	
	/**
	 * Clears the list first. An empty reply returns false with nothing added; a JSON error returns
	 * false but keeps cameras parsed before it.
	 */
	public boolean ParseData()
	{
		Common.m_CamList.clear();
		if(m_strRet.compareTo("")==0)
			return false;
		
		boolean bRet = true;
		try {
			JSONObject jsonRoot = new JSONObject(m_strRet);
			bRet = jsonRoot.getBoolean("success");
			if(bRet == true){
				JSONObject jsonData = jsonRoot.getJSONObject("data");
				JSONArray jsonCams = jsonData.getJSONArray("camera");
				for(int i=0;i<jsonCams.length();i++){
					JSONObject jsonCam = new JSONObject(jsonCams.getString(i));
					CameraItem cam = CameraItem.fromJson(jsonCam);
					Common.m_CamList.add(cam);
				}
			}
		} catch (JSONException e) {
			bRet = false;
			e.printStackTrace();
		}
		return bRet;
	}

}

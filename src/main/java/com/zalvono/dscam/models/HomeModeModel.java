/*
 * Lazily creates one shared holder whose public mVo field carries the home mode record, starting
 * as an empty HomeModeVo.
 */
package com.zalvono.dscam.models;

import com.zalvono.dscam.vos.svswebapi.homemode.HomeModeVo;

public class HomeModeModel extends BasicModel{
	private static HomeModeModel instance = null;
	public HomeModeVo mVo = new HomeModeVo();
	public static HomeModeModel getInstance() {
		if(null == instance) {
			instance = new HomeModeModel();
		}
		return instance;
	}
}

/*
 * Sends a license-key check for one server through the license web API and returns the parsed
 * reply. The constructor captures the server id and the key list. doNetworkAction sends both as
 * request parameters. An error code in the reply becomes a thrown WebApiException.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.net.svswebapi.ApiSrvLicense;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.dscam.vos.svswebapi.license.LicenseVerifyVo;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvLicenseVerifyTask extends NetworkTask<Void, Void, LicenseVerifyVo> {

	//variables
	private int mDsId;
	/**
	 * Sent unchanged as the licenseList parameter; no splitting or formatting happens here.
	 */
	private String mStrCodeList;
	
	//Search Key Words
	private static final String KEY_DS_ID		= "serverId";
	private static final String KEY_CODE_LIST	= "licenseList";

	public SrvLicenseVerifyTask (int dsId, String licenseNo) {
		super();
		mDsId 		= dsId;
		mStrCodeList = licenseNo;
	}
	
	@Override
	protected LicenseVerifyVo doNetworkAction() throws Exception {
		ApiSrvLicense<LicenseVerifyVo> api = new ApiSrvLicense<LicenseVerifyVo>(LicenseVerifyVo.class);
		api.setApiName("SYNO.SurveillanceStation.License");
		api.setApiMethod("VerifyKey");
        api.setApiVersion(1);

        api.putParam(KEY_DS_ID, String.valueOf(mDsId));
        api.putParam(KEY_CODE_LIST, mStrCodeList);		
		LicenseVerifyVo verifyVo = api.call();
		
		// A null reply is not treated as a failure; it passes through as a null result.
		if (verifyVo != null)
		{
			ErrorCodeVo errorVo = verifyVo.getError();

			if (errorVo != null)
			{
				throw WebApiException.get(ApiSrvLicense.class, SVSApiErrorInfo.getErrorInfo(errorVo.getCode()));
			}
		}

		return verifyVo;		
	}
}

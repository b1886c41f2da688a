/*
 * Holds a register token and its oauth id for pairing with the SNS server. The values are either
 * set directly or parsed from a JSON object.
 */
package com.zalvono.dscam.sns;

import com.zalvono.svslib.core.util.LogUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterToken
{
//------------------------------------------------------------------------------
// constants
//------------------------------------------------------------------------------
	public static final String TOKEN = "token";
	/**
	 * TOKEN and OAUTH_ID are the JSON keys that parse reads.
	 */
	public static final String OAUTH_ID = "oauth_id";

//------------------------------------------------------------------------------
// member variables
//------------------------------------------------------------------------------
	private String mToken = "";
	private long mAuthId = 0;

//------------------------------------------------------------------------------
// public functions
//------------------------------------------------------------------------------
	public String getToken()
	{
		return this.mToken;
	}

	public void setToken(String token)
	{
		this.mToken = token;
	}

	public long getAuthId()
	{
		return this.mAuthId;
	}

	public void setAuthId(long authId)
	{
		this.mAuthId = authId;
	}

	public static RegisterToken parse(final JSONObject payload)
	{
		// A null payload yields null; absent keys keep the defaults "" and 0.
		if (payload == null) return null;

		RegisterToken registerToken = new RegisterToken();
		try {
			if (payload.has(TOKEN)) {
				registerToken.mToken = payload.getString(TOKEN);
			}
			if (payload.has(OAUTH_ID)) {
				registerToken.mAuthId = payload.getLong(OAUTH_ID);
			}
		} catch (JSONException e) {
			// A JSONException, such as an oauth_id that is not a number, is only logged, and the
			// partly filled object is still returned.
			LogUtility.e("RegisterToken", "Parse register token Exception", e);
		}
		return registerToken;
	}
}

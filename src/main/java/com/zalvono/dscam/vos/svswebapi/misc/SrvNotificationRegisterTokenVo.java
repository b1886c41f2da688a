/*
 * Wraps a token response whose data is a TokenVo with a token string and a numeric oauth_id, both
 * read through getters only.
 */
package com.zalvono.dscam.vos.svswebapi.misc;

import com.zalvono.dscam.vos.BasicVo;

public class SrvNotificationRegisterTokenVo extends BasicVo {
	private TokenVo data;
	
	public TokenVo getData() {
		return data;
	}

	public class TokenVo {
		
		private String token;
		private long oauth_id;
		
		public long getOauthId() {
			return oauth_id;
		}
		
		public String getToken() {
			return token;
		}
	}

}

/*
 * Carries the server address, account, password, one-time code and HTTPS choice used to log in,
 * with a dev-token flag that starts false.
 */
package com.zalvono.dscam.models;

public class LoginData {

	private String mAddress;
	private String mAccount;
	private String mPassword;
	private String mOtpCode;
	private boolean mHTTPS;
	private boolean mblDevTokenEnabled = false;

	public String getAccount() {
		return mAccount;
	}

	public String getPassword() {
		return mPassword;
	}

	public String getOtpCode() {
		return mOtpCode;
	}

	public String getAddress() {
		return mAddress;
	}

	public boolean isHTTPS() {
		return mHTTPS;
	}

	/**
	 * Each setter for the login fields returns this object so calls can be chained;
	 * setDevTokenEnabled returns nothing and must be called on its own.
	 */
	public LoginData setAccount(String account) {
		mAccount = account;
		return this;
	}

	public LoginData setPasswd(String passwd) {
		mPassword = passwd;
		return this;
	}

	public LoginData setOtpCode(String otp) {
		mOtpCode = otp;
		return this;
	}

	public LoginData setAddress(String address) {
		mAddress = address;
		return this;
	}

	public LoginData setHTTPS(boolean https) {
		mHTTPS = https;
		return this;
	}

	public boolean isDevTokenEnabled() {
		return mblDevTokenEnabled;
	}

	public void setDevTokenEnabled(boolean blDevTokenEnabled) {
		mblDevTokenEnabled = blDevTokenEnabled;
	}
}

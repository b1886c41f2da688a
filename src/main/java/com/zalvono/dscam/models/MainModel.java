/*
 * Holds the shared navigation index and login-loading flag, posting a matching event on the bus
 * only when a setter actually changes the value.
 */
package com.zalvono.dscam.models;

import com.zalvono.dscam.recording.BusProvider;

public class MainModel extends BasicModel {
	public enum EventType {
		NAV_INDEX,
		IS_LOGIN_LOADING
	}
	private EventType eventType;
	private int navIndex;
	private boolean isLoginLoading;

	public EventType getEventType() {
		return eventType;
	}

	public int getNavIndex() {
		return navIndex;
	}

	public void setNavIndex(int navIndex) {
		if (this.navIndex != navIndex) {
			this.navIndex = navIndex;
			BusProvider.getInstance().post(EventType.NAV_INDEX);
		}
	}

	public boolean isLoginLoading() {
		return isLoginLoading;
	}

	public void setLoginLoading(boolean loginLoading) {
		if (isLoginLoading != loginLoading) {
			isLoginLoading = loginLoading;
			BusProvider.getInstance().post(EventType.IS_LOGIN_LOADING);
		}
	}

	/**
	 * Clears only the loading flag and leaves the navigation index as it is; it runs once when the
	 * single instance is first created.
	 */
	public void reset() {
		isLoginLoading = false;
	}

	private static MainModel instance;

	public static MainModel getInstance() {
		if (instance == null) {
			instance = new MainModel();
			instance.reset();
		}
		return instance;
	}
}

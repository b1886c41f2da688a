/*
 * Holds login form input, account privileges and server package info in one lazily created shared
 * instance. The setters for the form fields and the loading flag post the matching EventType on
 * the BusProvider bus only when the value changes, so listeners can refresh. The admin flag, the
 * user privilege and the three package version strings are backed by the settings
 * SharedPreferences: setters write through with commit, and getters reread the stored value on
 * every call. The permission and license fields are plain in-memory values and post no events.
 */
package com.zalvono.dscam.models;

import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.recording.BusProvider;

public class LoginModel extends BasicModel {
	/**
	 * Setters post the constant itself as the bus event, so subscribers tell which field changed
	 * by the value they receive.
	 */
	public static enum EventType { ADDRESS, ACCOUNT, PASSWD, IS_HTTPS, IS_STAY_LOGIN, IS_LOGIN_LOADING };
	
	private static LoginModel instance = null;
	
	private EventType eventType;
	private String address;
	private String account;
	private String passwd;
	private boolean isHttps;
	private boolean isStayLogin;
	private boolean isLoginLoading;
	private int cameraNumber;
	private int isAdmin;
	private int userPriv;
	private int liscenseNumber;
	private int maxCameraSupport;
	private boolean isLicenseEnough;
	private boolean allowCameraEdit;
	private boolean allowLiveviewSnapshot;
	private boolean allowRecSnapshot;
	private boolean allowManualRec;
	private boolean allowDeleteRec;
	private boolean allowLockRec;
	private boolean allowDownloadRec;
	private boolean allowPlayback;
	private boolean allowHomeModeSwitch;
	private boolean allowHomeModeEdit;
	private boolean allowHomeModeBind;
	private boolean allowSnapshotView;
	private boolean allowSnapshotLock;
	private boolean allowSnapshotDelete;
	private boolean allowSnapshotDownload;
	private String serial;
	private String path;
	private String pkgVerBuild;
	private String pkgVerMajor;
	private String pkgVerMinor;
	
	/**
	 * One-way flag: finishInit sets it, and nothing in this class clears it, reset included.
	 */
	private boolean init = false;

	public void finishInit() {
		init = true;
	}

	/**
	 * Stays false from construction until finishInit is called.
	 */
	public boolean isInited() {
		return init;
	}
	
	public EventType getEventType() {
		return eventType;
	}

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		// Compares by reference, so an equal string held in a different object still counts as a
		// change and posts ADDRESS; passing the same reference posts nothing.
		if(this.address != address){
			this.address = address;
			BusProvider.getInstance().post(EventType.ADDRESS);
		}
	}
	
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		// Same reference check as setAddress; posts ACCOUNT on a change.
		if(this.account != account){
			this.account = account;
			BusProvider.getInstance().post(EventType.ACCOUNT);
		}
	}
	
	public String getPasswd() {
		return passwd;
	}
	public void setPasswd(String passwd) {
		// Same reference check; posts PASSWD on a change.
		if(this.passwd != passwd){
			this.passwd = passwd;
			BusProvider.getInstance().post(EventType.PASSWD);
		}
	}
	
	public boolean isHttps() {
		return isHttps;
	}
	public void setHttps(boolean isHttps) {
		// Posts IS_HTTPS only when the value flips; calling setHttps(true) twice posts once.
		if(this.isHttps != isHttps){
			this.isHttps = isHttps;
			BusProvider.getInstance().post(EventType.IS_HTTPS);
		}
	}
	
	public boolean isStayLogin() {
		return isStayLogin;
	}
	public void setStayLogin(boolean isStayLogin) {
		// Posts IS_STAY_LOGIN only when the flag actually changes.
		if(this.isStayLogin != isStayLogin){
			this.isStayLogin = isStayLogin;
			BusProvider.getInstance().post(EventType.IS_STAY_LOGIN);
		}
	}
	
	public boolean isLoginLoading() {
		return isLoginLoading;
	}
	public void setLoginLoading(boolean isLoginLoading) {
		// Posts IS_LOGIN_LOADING only on a real change, so setting true and then false posts
		// twice.
		if(this.isLoginLoading != isLoginLoading){
			this.isLoginLoading = isLoginLoading;
			BusProvider.getInstance().post(EventType.IS_LOGIN_LOADING);
		}
	}
	
	public int getCameraNumber() {
		return cameraNumber;
	}
	public void setCameraNumber(int cameraNumber) {
		this.cameraNumber = cameraNumber;
	}
	
	public int isAdmin() {
		// Rereads the persisted value on each call, replacing the field, and returns 0 when
		// nothing has been stored yet.
		isAdmin = App.getContext().getSharedPreferences("settings",0).getInt("isAdmin", 0);
		return isAdmin;
	}
	
	public void setAdmin(int isAdmin) {
		this.isAdmin = isAdmin;
		// commit writes synchronously, so the next isAdmin call sees the new value; mode 0 opens
		// the app-private settings file.
		App.getContext().getSharedPreferences("settings",0).edit().putInt("isAdmin", this.isAdmin).commit();
	}

	public int getUserPriv() {
		// Same pattern as isAdmin: the stored preference, defaulting to 0, always replaces the
		// in-memory field.
		userPriv = App.getContext().getSharedPreferences("settings",0).getInt("userPriv", 0);
		return userPriv;
	}

	public void setUserPriv(int userPriv) {
		this.userPriv = userPriv;
		App.getContext().getSharedPreferences("settings",0).edit().putInt("userPriv", this.userPriv).commit();
	}

	public int getLiscenseNumber() {
		return liscenseNumber;
	}

	public void setLiscenseNumber(int liscenseNumber) {
		this.liscenseNumber = liscenseNumber;
	}

	public int getMaxCameraSupport() {
		return maxCameraSupport;
	}

	public void setMaxCameraSupport(int maxCameraSupport) {
		this.maxCameraSupport = maxCameraSupport;
	}

	/**
	 * A plain field, false until set; unlike admin and privilege it is not persisted.
	 */
	public boolean getIsLicenseEnough() {
		return isLicenseEnough;
	}

	public void setIsLicenseEnough(boolean isLicenseEnough) {
		this.isLicenseEnough = isLicenseEnough;
	}

	/**
	 * The permission flags from here on are in-memory only, default to false and post no events
	 * when changed.
	 */
	public boolean getAllowCameraEdit() {
		return allowCameraEdit;
	}

	public void setAllowCameraEdit(boolean allowCameraEdit) {
		this.allowCameraEdit = allowCameraEdit;
	}

	public boolean getAllowLiveviewSnapshot() {
		return allowLiveviewSnapshot;
	}

	public void setAllowLiveviewSnapshot(boolean allowLiveviewSnapshot) {
		this.allowLiveviewSnapshot = allowLiveviewSnapshot;
	}

	public boolean getAllowRecSnapshot() {
		return allowRecSnapshot;
	}

	public void setAllowRecSnapshot(boolean allowRecSnapshot) {
		this.allowRecSnapshot = allowRecSnapshot;
	}

	public boolean getAllowManualRec() {
		return allowManualRec;
	}

	public void setAllowManualRec(boolean allowManualRec) {
		this.allowManualRec = allowManualRec;
	}

	public boolean getAllowDeleteRec() {
		return allowDeleteRec;
	}

	public void setAllowDeleteRec(boolean allowDeleteRec) {
		this.allowDeleteRec = allowDeleteRec;
	}

	public boolean getAllowLockRec() {
		return allowLockRec;
	}

	public void setAllowLockRec(boolean allowLockRec) {
    	this.allowLockRec = allowLockRec;
	}

	public boolean getAllowDownloadRec() {
		return allowDownloadRec;
	}

	public void setAllowDownloadRec(boolean allowDownloadRec) {
		this.allowDownloadRec = allowDownloadRec;
	}

	public boolean getAllowPlayback() {
		return allowPlayback;
	}

	public void setAllowPlayback(boolean allowPlayback) {
		this.allowPlayback = allowPlayback;
	}

	public boolean getAllowSnapshotView() {
		return allowSnapshotView;
	}

	public void setAllowSnapshotView(boolean allowSnapshotView) {
		this.allowSnapshotView = allowSnapshotView;
	}

	public boolean getAllowSnapshotLock() {
		return allowSnapshotLock;
	}

	public void setAllowSnapshotLock(boolean allowSnapshotLock) {
		this.allowSnapshotLock = allowSnapshotLock;
	}

	public boolean getAllowSnapshotDelete() {
		return allowSnapshotDelete;
	}

	public void setAllowSnapshotDelete(boolean allowSnapshotDelete) {
		this.allowSnapshotDelete = allowSnapshotDelete;
	}

	public boolean getAllowSnapshotDownload() {
		return allowSnapshotDownload;
	}

	public void setAllowSnapshotDownload(boolean allowSnapshotDownload) {
		this.allowSnapshotDownload = allowSnapshotDownload;
	}

	public boolean getAllowHomeModeSwitch() {
		return allowHomeModeSwitch;
	}

	public void setAllowHomeModeSwitch(boolean allowHomeModeSwitch) {
		this.allowHomeModeSwitch = allowHomeModeSwitch;
	}

	public boolean getAllowHomeModeEdit() {
		return allowHomeModeEdit;
	}

	public void setAllowHomeModeEdit(boolean allowHomeModeEdit) {
		this.allowHomeModeEdit = allowHomeModeEdit;
	}

	public boolean getAllowHomeModeBind() {
		return allowHomeModeBind;
	}

	public void setAllowHomeModeBind(boolean allowHomeModeBind) {
		this.allowHomeModeBind = allowHomeModeBind;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}
	
	public String getPkgVerBuild() {
		// Stored under the key pkgBuild rather than the field name; returns an empty string until
		// setPkgVerBuild has committed a value.
		pkgVerBuild = App.getContext().getSharedPreferences("settings",0).getString("pkgBuild", "");
		return pkgVerBuild;
	}

	public void setPkgVerBuild(String pkgBuild) {
		this.pkgVerBuild = pkgBuild;
		App.getContext().getSharedPreferences("settings",0).edit().putString("pkgBuild", this.pkgVerBuild).commit();
	}
	
	public String getPkgVerMajor() {
		// Key pkgBuildMajor; an empty string when unset.
		pkgVerMajor = App.getContext().getSharedPreferences("settings",0).getString("pkgBuildMajor", "");
		return pkgVerMajor;
	}

	public void setPkgVerMajor(String pkgBuildMajor) {
		this.pkgVerMajor = pkgBuildMajor;
		App.getContext().getSharedPreferences("settings",0).edit().putString("pkgBuildMajor", this.pkgVerMajor).commit();
	}
	
	public String getPkgVerMinor() {
		// Key pkgBuildMinor; an empty string when unset.
		pkgVerMinor = App.getContext().getSharedPreferences("settings",0).getString("pkgBuildMinor", "");
		return pkgVerMinor;
	}

	public void setPkgVerMinor(String pkgBuildMinor) {
		this.pkgVerMinor = pkgBuildMinor;
		App.getContext().getSharedPreferences("settings",0).edit().putString("pkgBuildMinor", this.pkgVerMinor).commit();
	}
	
	public void reset() {
		// Assigns the fields directly instead of calling the setters, so none of the form events
		// are posted.
		address = "";
		account = "";
		passwd = "";
		isHttps = false;
		isStayLogin = false;
		isLoginLoading = false;
		// Admin and privilege go through their setters so that the stored 0 also reaches
		// SharedPreferences; permissions, license counts, serial, path and package versions keep
		// their values.
		this.setAdmin(0);
		this.setUserPriv(0);
	}
	
	public static LoginModel getInstance() {
		// Created on the first call and returned from then on, so every caller shares the same
		// state.
		if(null == instance){
			instance = new LoginModel();
		}
		return instance;
	}
}

/*
 * Pairs this device with the SNS server in three steps: fetch a register token and oauth id
 * through ApiSrvNotification, read the stored push token, then send a pair request to register.php
 * with device, app and push provider details. On success, the target id from the reply is saved in
 * the SNS preferences. doNetworkAction stores both tokens in fields, and onPostExecute reads them
 * back for the callback, so the callback gets tokens only after a successful run.
 */
package com.zalvono.dscam.sns;

import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.net.svswebapi.ApiSrvNotification;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.dscam.vos.svswebapi.notification.SrvNotificationRegisterTokenVo;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSNetworkUtilsKt;
import com.zalvono.sylib.pushutil.common.PushUtil;
import com.zalvono.sylib.pushutil.common.ServiceProviderType;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

public class PairingTask extends AbsSNSTask<Boolean> implements TagName
{
//------------------------------------------------------------------------------
// member variables
//------------------------------------------------------------------------------
	private final String uuid;
	private final String appVersion;
	private final Callback callback;
	/**
	 * Filled during doNetworkAction and read in onPostExecute; stays null if the register-token
	 * step fails.
	 */
	private RegisterToken registerToken;
	private String deviceToken;

//------------------------------------------------------------------------------
// constructor
//------------------------------------------------------------------------------
	PairingTask(String appVer, String uuid, Callback callback) {
		this.appVersion = appVer;
		this.uuid = uuid;
		this.callback = callback;
	}

	/*
	 * Callback used by PairingTask after completing the job.
	 * @param	success		Whether pairing successful or not.
	 * @param	regToken	Register token obtained from the server.
	 * @param	devyToken	The push device token of this device.
	 */

	public interface Callback {
		void run(boolean success, String regToken, String devyToken);
	}

//------------------------------------------------------------------------------
// implements functions
//------------------------------------------------------------------------------
	@Override
	protected Boolean doNetworkAction() throws Exception
	{
		// Every failure path, including any exception thrown below, ends in false, so the callback
		// learns only whether pairing succeeded.
		try {
			// Preparation - Get register token and device token
			registerToken = getRegisterToken();
			if (registerToken == null) {
				LogUtility.e(getTagName(), "Fail to get register token");
				return false;
			}
			LogUtility.v(getTagName(), "Register token obtained, auth id: " + registerToken.getAuthId());

			deviceToken = PrefUtils.getPushToken();
			// Logs only whether a device token exists, not its value.
			LogUtility.v(getTagName(), "Device token present: " + !TextUtils.isEmpty(deviceToken) + ", auth id: " + registerToken.getAuthId());

			// Pairing also stops when the push flavor is anything other than "wwOfficial", even if
			// a device token exists. Because of short-circuiting, an empty token is rejected
			// before the flavor is read.
			if (TextUtils.isEmpty(deviceToken) || !PrefUtils.getPushFlavor().equals("wwOfficial")) {
				LogUtility.e(getTagName(), "Fail to get device token");
				return false;
			}

			// Send pair device request
			SNSResponse res = pairDevice(registerToken, deviceToken);
			if (res.isSuccess()) {
				SharedPreferences pref = SNSUtils.getPreferences(App.getContext());
				// apply() writes the target id asynchronously; it is saved only when the server
				// reports success.
				pref.edit().putInt(Definition.TARGET_ID, res.getTargetId()).apply();
			} else {
				LogUtility.e(getTagName(), "Fail to pair device");
			}

			return res.isSuccess();
		} catch (Exception ex) {
			LogUtility.e(getTagName(), "Fail to do pairing task", ex);
		}

		return false;
	}

	@Override
	protected void onPostExecute(Boolean success) {
		if (this.callback != null) {
			// Tokens are passed only on success. On failure registerToken may be null, and the
			// ternaries keep it from being dereferenced.
			this.callback.run(success, success ? this.registerToken.getToken() : null, success ? this.deviceToken : null);
		}
	}

//------------------------------------------------------------------------------
// private functions
//------------------------------------------------------------------------------
	// Get register token and oauth_id from the server
	private RegisterToken getRegisterToken() {
		// Returns null when the API call reports an error, returns no data or throws;
		// doNetworkAction treats null as failure.
		RegisterToken registerToken = null;

		ApiSrvNotification<SrvNotificationRegisterTokenVo> api =
				new ApiSrvNotification<>(SrvNotificationRegisterTokenVo.class);

		api.setApiMethod(ApiSrvNotification.SZ_METHOD_GET_REGISTER_TOKEN).setApiVersion(1);

		try {
			SrvNotificationRegisterTokenVo result = api.call();
			if (result.isSuccess()) {
				SrvNotificationRegisterTokenVo.TokenVo tokenVo = result.getData();
				if (tokenVo != null) {
					registerToken = new RegisterToken();
					registerToken.setToken(tokenVo.getToken());
					registerToken.setAuthId(tokenVo.getOauthId());
				}
			} else {
				LogUtility.e(getTagName(), "Fail to get register token. (error code: " + result.getError().getCode() + ")");
			}
		} catch (Exception e) {
			LogUtility.e(getTagName(), "Fail to get register token", e);
		}

		return registerToken;
	}

	private SNSResponse pairDevice(final RegisterToken regToken, final String deviceToken)
	{
		// This pair request declares api_version 2 to the server.
		final int API_VERSION = 2;
		List<Pair<String,String>> list = new ArrayList<>();
		list.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_UUID, uuid));
		// Numeric values, api_version here and oauth_id below, go through SVSApiParam; the strings
		// use the WithoutDoubleQuoted variant.
		list.add(SVSNetworkUtilsKt.SVSApiParam(KEY_API_VERSION, API_VERSION));
		list.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_MODEL, Build.MODEL));
		list.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_APP_VERSION, appVersion));
		list.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_ANDROID_VERSION, Build.VERSION.RELEASE));
		// The device model is sent both as model and as the device name.
		list.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_NAME, Build.MODEL));
		list.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_ACTION, ActionCommand.ANDROID_PAIR.action()));
		list.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_EVENT_CATEGORY, EventCategory.getSurvCategory().getName()));
		list.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_REGISTER_TOKEN, regToken.getToken()));
		list.add(SVSNetworkUtilsKt.SVSApiParam(KEY_OAUTH_ID, regToken.getAuthId()));
		list.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_REGISTRATION_ID, deviceToken));

		// The sdk field follows the push provider: FCM sends "GCM", Xiaomi sends "XMPUSH", and any
		// other provider falls through to "GETUI".
		if (ServiceProviderType.FCM == PushUtil.getServiceProviderType()) {
			list.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_SDK, "GCM"));
			// app_category is added only for FCM when the plain SURVEILLANCE category is in use,
			// not when personal notifications apply.
			if (EventCategory.getSurvCategory() == EventCategory.SURVEILLANCE) {
				list.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_APP_CATEGORY, Definition.APP_CATEGORY));
			}
		} else if (ServiceProviderType.XIAOMI == PushUtil.getServiceProviderType()) {
			list.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_SDK, "XMPUSH"));
		} else {
			list.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_SDK, "GETUI"));
		}

		return sendRequest(SNS_REGISTER_PHP, list);
	}
}

/*
 * Manages push-notification pairing for the signed-in account using two preference stores. The SNS
 * store from Utils.get holds the register token, the device token and the serial. The
 * "PUSH_ENABLED" store keeps one boolean per account@address key. doPairing and doUnpairing hand
 * the work to SNSManager, and their listeners update both stores, reset NotificationDataManager
 * and send the NOTIFICATION_* broadcasts. hasNotification reads the stored state and asks
 * SNSManager for pair info to decide whether notifications are usable.
 */
package com.zalvono.dscam.sns;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.misc.ThreadWork;
import com.zalvono.dscam.models.LoginModel;
import com.zalvono.dscam.models.NotificationDataManager;
import com.zalvono.dscam.utils.PreferenceUtils;
import com.zalvono.dscam.utils.SynoUtils;

public class SynoSnsUtils {

	/**
	 * Wait in milliseconds (one minute) before a failed unpair is tried again.
	 */
	private static final long UNPAIR_RETRY_TIME = 60000;
	public static final String NOTIFICATION_CHANGED = "com.zalvono.DScam.notificationchanged";
	public static final String NOTIFICATION_UPDATED = "com.zalvono.DScam.updated";
	public static final String NOTIFICATION_LAUNCH = "com.zalvono.DScam.notificationlaunch";
	public static final String NOTIFICATION_FAILED = "com.zalvono.DScam.failed";

	public static boolean hasSerial(Context c) {
		SharedPreferences pref = Utils.get(c);
		// True only when a non-empty serial was stored, which the success path of doPairing does.
		return (pref.getString(Definition.SERIAL_NUMBER, "").length() > 0);
	}

	public static boolean hasNotification(Context c) {

		SharedPreferences pref = Utils.get(c);
		if (pref == null) {
			return false;
		}

		// check device push status
		if (getLocalPushStatus(c) == null) {
			return false;
		}

		// check pair status
		String currToken = pref.getString(Definition.REGISTER_TOKEN, "");
		// An empty token is passed on when none is stored; the pairing counts as unsupported only
		// when the reply succeeds but lacks Definition.EVENT_CATEGORY.
		SNSResponse res = SNSManager.getPairInfo(c, currToken);
		boolean hasPairButUnsupport = false;
		if( res.isSuccess() && (false == res.hasEventCategory(Definition.EVENT_CATEGORY))) {
			hasPairButUnsupport = true;
		}
		// The null case already returned false above, so this unboxes a stored value; push must be
		// on, the pairing supported and a serial stored.
		return (getLocalPushStatus(c) && !hasPairButUnsupport && hasSerial(c));
	}

	public static Boolean getLocalPushStatus(Context c){
		SharedPreferences pushPref = c.getSharedPreferences("PUSH_ENABLED", Context.MODE_PRIVATE);
		SharedPreferences settingPref = c.getSharedPreferences(PreferenceUtils.SETTINGS, Context.MODE_PRIVATE);

		String ip = settingPref.getString(PreferenceUtils.SZK_SETTINGS_ADDRESS, "");
		String account = settingPref.getString(PreferenceUtils.SZK_SETTINGS_ACCOUNT, "");
		String pushKey = account + "@" + ip;

		if(pushPref.contains(pushKey)){
			return pushPref.getBoolean(pushKey, true);
		}
		return null;

	}

	public static void enablePush(Context c){
		SharedPreferences pref = c.getSharedPreferences("PUSH_ENABLED", Context.MODE_PRIVATE);
		SharedPreferences mPref = c.getSharedPreferences(PreferenceUtils.SETTINGS, Context.MODE_PRIVATE);
		String ip = mPref.getString(PreferenceUtils.SZK_SETTINGS_ADDRESS, "");
		String account = mPref.getString(PreferenceUtils.SZK_SETTINGS_ACCOUNT, "");
		String pushKey = account + "@" + ip;
		// A missing key reads as true, so an account with no stored choice gets paired; only an
		// explicit false written by setPush skips pairing.
		if(pref.getBoolean(pushKey, true)){
			doPairing(c);
		}
	}


	public static void setPush(Context c, boolean isEnable){
		SharedPreferences pref = c.getSharedPreferences("PUSH_ENABLED", Context.MODE_PRIVATE);
		SharedPreferences mPref = c.getSharedPreferences(PreferenceUtils.SETTINGS, Context.MODE_PRIVATE);
		String ip = mPref.getString(PreferenceUtils.SZK_SETTINGS_ADDRESS, "");
		String account = mPref.getString(PreferenceUtils.SZK_SETTINGS_ACCOUNT, "");
		String pushKey = account + "@" + ip;
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(pushKey, isEnable);
		// commit writes synchronously, so getLocalPushStatus sees the new value as soon as this
		// returns.
		editor.commit();
	}

	public static void doPairing(final Context c) {

		ThreadWork oTwork = new ThreadWork() {
			public void OnWorking() {

				SNSManager.doPairProcessing(c, new SNSManager.PairListener() {

					@Override
					public void success(String reg_token, String dev_token) {
						SharedPreferences pref = Utils.get(c);
						// Each put uses its own editor and commit, so the three values are written
						// one after another rather than as one update.
						pref.edit().putString(Definition.REGISTER_TOKEN, reg_token).commit();
						pref.edit().putString(Definition.DEVICE_TOKEN, dev_token).commit();
						LoginModel mLoginModel = LoginModel.getInstance();
						pref.edit().putString(Definition.SERIAL_NUMBER, mLoginModel.getSerial()).commit();

						c.sendBroadcast(new Intent(NOTIFICATION_CHANGED));

						setPush(c, true);
						NotificationDataManager.Companion.getInstance().resetData();
						NotificationDataManager.Companion.getInstance().refreshList();
					}

					@Override
					public void failed(SNSResponse res) {
						// A failed pairing wipes the whole SNS store, so hasSerial and the stored
						// tokens read as empty afterwards.
						Utils.get(c).edit().clear().commit();
						c.sendBroadcast(new Intent(NOTIFICATION_CHANGED));
						c.sendBroadcast(new Intent(NOTIFICATION_FAILED));

					}

				});

			}

			public void OnComplete() {
				c.sendBroadcast(new Intent(NOTIFICATION_UPDATED));
			}
		};

        oTwork.StartWork();
	}

	public static void doUnpairing(Context c) {
		doUnpairing(c, false);
	}

	public static void doUnpairing(final Context c, final boolean onLogout) {
        final SharedPreferences pref = Utils.get(c);
		final String token = pref.getString(Definition.REGISTER_TOKEN, "");

		// With no register token there is nothing to unpair, and no broadcast is sent.
		if (TextUtils.isEmpty(token)) {
			return;
		}

		final SNSManager.PairListener listener = new SNSManager.PairListener() {

			@Override
			public void success(String reg_token, String dev_token) {
				// Clearing the store also removes the register token, so a later doUnpairing
				// returns at once.
				Utils.get(c).edit().clear().commit();
				c.sendBroadcast(new Intent(NOTIFICATION_CHANGED));

				// . not in logout process, need disable local push
				if (!onLogout) {
					setPush(c, false);
				}
				NotificationDataManager.Companion.getInstance().resetData();
			}

			@Override
			public void failed(SNSResponse res) {

				c.sendBroadcast(new Intent(NOTIFICATION_FAILED));

				try {
					// The wait blocks whichever thread SNSManager calls failed on for the full
					// minute.
					Thread.sleep(SynoSnsUtils.UNPAIR_RETRY_TIME);
				} catch (InterruptedException e) {
					//Do nothing.
				}
				// . retry unless the user is an admin
				if (SynoUtils.getUserPriv() != Common.PrivAuth.PRIV_AUTH_ADMIN) {
					// The retry goes through the one-argument overload, so onLogout is false on
					// retries; it re-reads the token and stops if the store was cleared meanwhile.
					doUnpairing(c);
				}
			}

		};

		//. check is already in async thread. If so, just process here
		if(Looper.myLooper() != Looper.getMainLooper()){
			SNSManager.unPairProcessing(c, token, listener);
			c.sendBroadcast(new Intent(NOTIFICATION_UPDATED));
		}else{
			// From the main thread the request moves into a ThreadWork, whose OnComplete sends
			// NOTIFICATION_UPDATED.
			ThreadWork oTwork = new ThreadWork() {
				public void OnWorking() {
					SNSManager.unPairProcessing(c, token, listener);
				}

				public void OnComplete() {
					c.sendBroadcast(new Intent(NOTIFICATION_UPDATED));
				}
			};

			oTwork.StartWork();
		}
		
	}
}

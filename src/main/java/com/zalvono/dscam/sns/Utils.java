/*
 * Helpers for the push-notification code. They give access to the SNS preference store, format and
 * parse short date-times and build the app version string. They also fill message templates whose
 * placeholders have the form __key__ from an extra-data map.
 */
package com.zalvono.dscam.sns;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.zalvono.dscam.misc.App;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Utils {
    private static final String TOKEN_TEMPLATE = "__%s__";

	public static SharedPreferences get(Context context) {
    	if (context == null) {
    		return null;
    	}
		// Mode 0 is Context.MODE_PRIVATE.
		return context.getSharedPreferences(Definition.SNS_PREFS_NAME, 0);
	}


	public static String formatDateTime(long d) {
		DateFormat dateFormat = DateFormat.getDateTimeInstance(
				DateFormat.SHORT, DateFormat.SHORT
		);
		return dateFormat.format(d);
	}
	
	public static String formatDateTime(Date d) {
		DateFormat dateFormat = DateFormat.getDateTimeInstance(
				DateFormat.SHORT, DateFormat.SHORT
		);
		return dateFormat.format(d);
		
	}
	
	public static Date parseDateTime(String s) throws ParseException {
		String fmt;
		// SimpleDateFormat supports pattern letter X (ISO 8601 offsets) only from API 24, so older
		// devices parse the zone with z. In both patterns the zone follows the seconds with no
		// space.
		if (Build.VERSION.SDK_INT < 24)
			fmt = "yyyy-MM-dd HH:mm:ssz";
		else
			fmt = "yyyy-MM-dd HH:mm:ssX";
		SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.getDefault());
		return sdf.parse(s);
	}
	
	public static String getVersionName(Context context) {
	    try {
	        ComponentName comp = new ComponentName(context, context.getClass());
	        PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
	        // versionCode is zero-padded to three digits, so code 7 yields "<versionName>-007".
	        return String.format("%s-%03d", pinfo.versionName, pinfo.versionCode);
	    } catch( PackageManager.NameNotFoundException e ) {
	      return null;
	    }
	}
	
	public static String convertPushMessage(Context context, String type, HashMap<String, String> data, int resFail) {
		if (type == null) return null;
		String strResName = "mail_" + type.toLowerCase();
		int nId = context.getResources().getIdentifier(strResName, "string", context.getPackageName());
		// getIdentifier returns 0 when no string resource has that name; type "Motion" looks up
		// "mail_motion" and falls back to resFail if it is absent.
		if(0 >= nId) {
            nId = resFail;
        }
		String convertedMsg = context.getString(nId);
		if (data != null) {
			for (String key : data.keySet()) {
				// Each key k replaces every literal "__k__" in the template with its value.
				convertedMsg = convertedMsg.replace(String.format(TOKEN_TEMPLATE, key), data.get(key));
			}
		}
		return convertedMsg;
	}
	
	public static String convertRawData(String rawData, HashMap<String, String> data) {
		if (rawData == null || rawData.length() == 0) return null;
		// Turns "%k%" placeholders into "__k__" so the same TOKEN_TEMPLATE substitution as in
		// convertPushMessage applies; any other % also becomes "__".
		String convertedMsg = rawData.replaceAll("%", "__");
		if (data != null) {
			for (String key : data.keySet()) {
				convertedMsg = convertedMsg.replace(String.format(TOKEN_TEMPLATE, key), data.get(key));
			}
		}
		return convertedMsg;
	}

	/**
	 * Get the value of extra_data
	 * 
	 * @param data
	 *            The hash map of extra_data
	 * @param key
	 *            The key of extra_data
	 * @return The value of extra_data
	 */
	public static String getItemInExtraData(HashMap<String, String> data, String key) {
		if (data != null && data.containsKey(key)) {
			return data.get(key);
		}

		return null;
	}

	public static NotificationManager getNotificationManager() {
		Context context = App.getContext();
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}

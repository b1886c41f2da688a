/*
 * Constants shared by the SNS push code: the preferences file name, preference keys, the app
 * category value sent when pairing over FCM, and the notification icon resource.
 */
package com.zalvono.dscam.sns;

import com.zalvono.dscam.R;

public class Definition
{
	public static final String ACTION_NOTIFICATION = "com.zalvono.DScam.NOTIFICATION_ACTION";

	public static final String SNS_PREFS_NAME = "DSCAM_PREFS";

	public static final String REGISTER_TOKEN = "register_token";
	public static final String DEVICE_TOKEN = "device_token";
	/**
	 * Key under which PairingTask stores the target id returned after a successful pairing.
	 */
	public static final String TARGET_ID = "target_id";
	public static final String EVENT_CATEGORY = "event_category";
	public static final String APP_CATEGORY = "surveillance_fcm";

	public static final String SERIAL_NUMBER = "serial_number";
	public static final String ACCOUNT = "account";

	public static final String SENDER_ID = "YOUR_SENDER_ID";

	public static final int NOTIFICATION_ICON_RESID = R.drawable.notification_icon;
}

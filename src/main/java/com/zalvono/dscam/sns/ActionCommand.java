package com.zalvono.dscam.sns;

import java.util.Locale;

// The action string sent to the SNS server is the lower-cased enum name.
public enum ActionCommand
{
	// commands for dscam
	ANDROID_INFO,
	ANDROID_PAIR_INFO,
	ANDROID_PAIR,
	ANDROID_UNPAIR,
	ANDROID_UNPAIR_ALL,
	ANDROID_PULL;

	public String action()
	{
		return this.name().toLowerCase(Locale.ENGLISH);
	}
}

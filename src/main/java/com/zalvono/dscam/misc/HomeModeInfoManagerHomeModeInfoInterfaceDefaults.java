package com.zalvono.dscam.misc;

public abstract class HomeModeInfoManagerHomeModeInfoInterfaceDefaults
{
	/**
	 * No-op default for onRefreshComplete, taking the implementing instance as listener.
	 */
	public static void onRefreshComplete(
			final com.zalvono.dscam.misc.HomeModeInfoManager.HomeModeInfoInterface listener) {}
}

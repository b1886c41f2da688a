package com.zalvono.DScam.misc;

public abstract class HomeModeInfoManagerHomeModeInfoInterfaceDefaults
{
	/**
	 * No-op default for onRefreshComplete, taking the implementing instance as $this.
	 */
	public static void onRefreshComplete(
			final com.zalvono.DScam.misc.HomeModeInfoManager.HomeModeInfoInterface $this) {}
}

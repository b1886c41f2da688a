package com.zalvono.dscam.misc;

public abstract class HomeModeInfoManagerHomeModeInfoInterfaceDefaults
{
	/**
	 * No-op default for onRefreshComplete, taking the implementing instance as $this.
	 */
	public static void onRefreshComplete(
			final com.zalvono.dscam.misc.HomeModeInfoManager.HomeModeInfoInterface $this) {}
}

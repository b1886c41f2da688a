package com.zalvono.dscam.utils

import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashlyticsUtil: CrashlyticsInterface {
	/**
	 * The Firebase instance is fetched on the first enable call.
	 */
	private val crashlytics: FirebaseCrashlytics by lazy { FirebaseCrashlytics.getInstance() }

	override fun enable(enabled: Boolean) {
		// Reports queued while collection was off are dropped, not sent.
		if (enabled) {
			crashlytics.deleteUnsentReports() // drop all earlier unsent reports
		}
		crashlytics.setCrashlyticsCollectionEnabled(enabled) // enable or disable crashlytics reports
	}
}

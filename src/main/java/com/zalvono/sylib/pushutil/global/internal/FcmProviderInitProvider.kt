package com.zalvono.sylib.pushutil.global.internal

import com.zalvono.sylib.pushutil.common.internal.ServiceProviderHelper
import com.zalvono.sylib.pushutil.common.internal.ServiceProviderInitProvider

/**
 * This class should be declared to 'AndroidManifest.xml' before any other content providers (depend on priority).
 * ContentProvider is created before onCreate() callback and add convenient access to the context member in any classes
 */
class FcmProviderInitProvider : ServiceProviderInitProvider() {

    /**
     * Returns the FCM singleton, so the base init provider uses FCM as the push provider.
     */
    override val provider: ServiceProviderHelper.IfProvider
        get() = FcmProvider
}

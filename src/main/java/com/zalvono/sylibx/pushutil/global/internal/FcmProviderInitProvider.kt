package com.zalvono.sylibx.pushutil.global.internal

import com.zalvono.sylibx.pushutil.common.internal.ServiceProviderHelper
import com.zalvono.sylibx.pushutil.common.internal.ServiceProviderInitProvider

/**
 * Sets FCM up as the push provider; declared in the manifest.
 */
class FcmProviderInitProvider : ServiceProviderInitProvider() {
    override val provider: ServiceProviderHelper.IfProvider
        get() = FcmProvider
}

/*
 * Picks the push provider object handed to ServiceProviderInitProvider. It returns XiaomiProvider
 * when ChinaUtil.isMiUi holds and a non-empty xiaomi_app_id string resource is present, and
 * GetuiProvider otherwise.
 */
package com.zalvono.sylibx.pushutil.china.internal

import com.zalvono.sylibx.pushutil.china.R
import com.zalvono.sylibx.pushutil.china.internal.getui.GetuiProvider
import com.zalvono.sylibx.pushutil.china.internal.xiaomi.XiaomiProvider
import com.zalvono.sylibx.pushutil.common.internal.ServiceProviderHelper
import com.zalvono.sylibx.pushutil.common.internal.ServiceProviderInitProvider

class ChinaProviderInitProvider : ServiceProviderInitProvider() {
    override val provider: ServiceProviderHelper.IfProvider
        get() {
            // A null context gives an empty id, which forces the GetuiProvider fallback.
            val xiaomiAppId = context?.getString(R.string.xiaomi_app_id).orEmpty()
            return if (ChinaUtil.isMiUi && xiaomiAppId.isNotEmpty()) {
                XiaomiProvider
            } else {
                GetuiProvider
            }
        }
}

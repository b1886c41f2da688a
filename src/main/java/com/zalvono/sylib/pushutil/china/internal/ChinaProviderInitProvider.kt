/*
 * Chooses the push provider for ServiceProviderInitProvider: Xiaomi when ChinaUtil reports MIUI,
 * otherwise Getui.
 */
package com.zalvono.sylib.pushutil.china.internal

import com.zalvono.sylib.pushutil.china.internal.getui.GetuiProvider
import com.zalvono.sylib.pushutil.china.internal.xiaomi.XiaomiProvider
import com.zalvono.sylib.pushutil.common.internal.ServiceProviderHelper
import com.zalvono.sylib.pushutil.common.internal.ServiceProviderInitProvider

class ChinaProviderInitProvider : ServiceProviderInitProvider() {

    /**
     * The getter runs again on each read, so each access repeats the MIUI check.
     */
    override val provider: ServiceProviderHelper.IfProvider
        get() = if (ChinaUtil.isMiUi()) XiaomiProvider else GetuiProvider
}

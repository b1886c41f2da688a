package com.zalvono.dscam.misc

import com.zalvono.svslibx.log.SLogCategory

// The category name is the enum constant's own name
enum class LogCategory: SLogCategory {
    /**
     * Renaming any constant changes the category name written to the logs.
     */
    Notification,
    HomeMode,
    CamWizard,
    SynoWifiCam,
    ApiResult;
}

package com.zalvono.dscam.misc

/**
 * The server's apps as AddOns GetAppsStatus reports them; each name is the field of that reply's
 * appsStatus that tells whether the app is enabled (SVSAppsStatusVo.isEnabled reads it by name).
 */
enum class SVSApp {
    TimeLapse
}

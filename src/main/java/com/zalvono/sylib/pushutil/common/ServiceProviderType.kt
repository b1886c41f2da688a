package com.zalvono.sylib.pushutil.common

/**
 * Type the push service provider in this app
 */
enum class ServiceProviderType {
    /**
     * getServiceProviderType reports which one of these this app uses.
     */
    FCM,
    XIAOMI,
    GETUI
}

package com.zalvono.sylibx.pushutil.common

/**
 * Type of the push service provider in this app
 */
enum class ServiceProviderType {
    FCM,
    XIAOMI,
    GETUI
}

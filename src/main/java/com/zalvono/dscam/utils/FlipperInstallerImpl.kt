/*
 * Singleton that keeps the interface's defaults: install does nothing, no interceptor.
 */
package com.zalvono.dscam.utils

object FlipperInstallerImpl : FlipperInstallerInterface

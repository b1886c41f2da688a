/*
 * Holds one Espresso counting idling resource that tests register so they wait while login work is
 * counted as busy.
 */
package com.zalvono.sylibx.switchaccount.core.util

import androidx.test.espresso.IdlingRegistry
import androidx.test.espresso.idling.CountingIdlingResource
import kotlin.jvm.JvmStatic

object LoginIdleResourceUtil {
    private val resource = CountingIdlingResource("LoginIdleResource")

    fun register() {
        println("register")
        IdlingRegistry.getInstance().register(resource)
    }

    fun unregister() {
        IdlingRegistry.getInstance().unregister(resource)
    }

    @JvmStatic
    fun increment() {
        // Incrementing only when idle caps the count at one, so a single decrement undoes any
        // number of increments.
        if (resource.isIdleNow) {
            resource.increment()
        }
    }

    @JvmStatic
    fun decrement() {
        if (!resource.isIdleNow) {
            resource.decrement()
        }
    }
}

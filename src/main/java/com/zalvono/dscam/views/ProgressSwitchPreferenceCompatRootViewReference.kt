/*
 * Wraps one ProgressSwitchPreferenceCompat's rootView as a Kotlin mutable property reference with
 * no argument needed. get and set cast the stored receiver and read or write its rootView, while
 * name, signature and owner describe that property.
 */
package com.zalvono.dscam.views

import android.view.View

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ProgressSwitchPreferenceCompatRootViewReference(compat: ProgressSwitchPreferenceCompat) : MutablePropertyReference0(compat) {
    override fun get() = (this.receiver as ProgressSwitchPreferenceCompat).rootView

    /**
     * A value that is not a View, including null, makes the cast throw.
     */
    override fun set(value: Any?) {
        (this.receiver as ProgressSwitchPreferenceCompat).rootView = value as View
    }

    override val name: String
        get() = "rootView"

    override fun getSignature(): String {
        return "getRootView()Landroid/view/View;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ProgressSwitchPreferenceCompat::class.java)
    }
}

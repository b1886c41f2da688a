/*
 * Wraps one ProgressSwitchPreferenceCompat's switchWidget as a Kotlin mutable property reference
 * needing no argument. get and set cast the stored receiver and read or write its switchWidget,
 * while name, signature and owner describe that property.
 */
package com.zalvono.dscam.views

import android.widget.LinearLayout

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ProgressSwitchPreferenceCompatSwitchWidgetReference(compat: ProgressSwitchPreferenceCompat) : MutablePropertyReference0(compat) {
    override fun get() = (this.receiver as ProgressSwitchPreferenceCompat).switchWidget

    /**
     * A value that is not a LinearLayout, including null, makes the cast throw.
     */
    override fun set(value: Any?) {
        (this.receiver as ProgressSwitchPreferenceCompat).switchWidget = value as LinearLayout
    }

    override val name: String
        get() = "switchWidget"

    override fun getSignature(): String {
        return "getSwitchWidget()Landroid/widget/LinearLayout;"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ProgressSwitchPreferenceCompat::class.java)
    }
}

/*
 * Password variant of the input field that changes only the defaults read during construction:
 * masked text input and a visibility-toggle end icon.
 */
package com.zalvono.svslib.ui.component.edit

import android.content.Context
import android.text.InputType
import android.util.AttributeSet

import com.google.android.material.textfield.TextInputLayout

class SVSPasswordInputText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SVSInputText(context, attrs, defStyle) {
    /**
     * Overridden as getters rather than initialised fields, because the base init reads them
     * before this subclass's fields would be set.
     */
    override val defaultInputType: Int
        get() = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD

    override val defaultEndIconMode: Int
        get() = TextInputLayout.END_ICON_PASSWORD_TOGGLE
}

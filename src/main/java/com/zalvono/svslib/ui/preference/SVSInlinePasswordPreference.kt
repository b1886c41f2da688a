/*
 * The inline text preference preset for passwords: the input type masks the text, and the end icon
 * toggles its visibility, while everything else is inherited unchanged.
 */
package com.zalvono.svslib.ui.preference

import android.content.Context
import android.text.InputType
import android.util.AttributeSet

import androidx.preference.R

import com.google.android.material.textfield.TextInputLayout.END_ICON_PASSWORD_TOGGLE

class SVSInlinePasswordPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.preferenceStyle,
    defStyleRes: Int = 0
) : SVSInlineEditTextPreference(context, attrs, defStyleAttr, defStyleRes) {

    override var inputType = (InputType.TYPE_CLASS_TEXT
            or InputType.TYPE_TEXT_VARIATION_PASSWORD)

    override var endIconMode = END_ICON_PASSWORD_TOGGLE
}

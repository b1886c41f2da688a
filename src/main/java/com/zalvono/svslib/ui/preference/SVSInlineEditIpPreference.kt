package com.zalvono.svslib.ui.preference

import android.content.Context
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.util.AttributeSet

import androidx.preference.PreferenceViewHolder
import androidx.preference.R

import com.zalvono.svslib.core.util.isValidIpv4
import com.zalvono.svslib.core.util.str

class SVSInlineEditIpPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.preferenceStyle,
    defStyleRes: Int = 0
) : SVSInlineEditHostNamePreference(context, attrs, defStyleAttr, defStyleRes) {

    override var inputType = InputType.TYPE_CLASS_PHONE

    override var emptyErrorHint: CharSequence = str(com.zalvono.svslib.core.R.string.empty_ip_check, context)

    init {
        // Runs after the base init has read errorHint from the layout, so an XML value wins over
        // the IP format message; the host-name message the parent init filled in does not.
        if (defaultErrorHint == null || defaultErrorHint == str(com.zalvono.svslib.ui.R.string.bad_hostname, context)) {
            defaultErrorHint = str(com.zalvono.svslib.core.R.string.error_ip_format, context)
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // Runs after the base bind has applied the input type, and limits typed characters to
        // digits and dots.
        binding?.svsInputText?.keyListener = DigitsKeyListener.getInstance("0123456789.")
    }

    override fun isInputLegal(input: String): Boolean {
        // Empty input never reaches here; updateError handles it through emptyIsError.
        return input.isValidIpv4()
    }
}

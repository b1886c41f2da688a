/*
 * Accepts only host names for an inline edit preference, using isValidHost. It sets a fixed
 * message for empty input and defaults the invalid-input hint to bad_hostname.
 */
package com.zalvono.svslib.ui.preference

import android.content.Context
import android.util.AttributeSet
import com.zalvono.svslib.core.util.isValidHost
import com.zalvono.svslib.core.util.str
import com.zalvono.svslib.ui.R

open class SVSInlineEditHostNamePreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.preference.R.attr.preferenceStyle,
    defStyleRes: Int = 0
) : SVSInlineEditTextPreference(context, attrs, defStyleAttr, defStyleRes) {
    override var emptyErrorHint: CharSequence = R.string.empty_host_check.str(context)

    init {
        // Only fills the hint when the base class left defaultErrorHint null, so a hint that is
        // already set is kept.
        if (defaultErrorHint == null) {
            defaultErrorHint = R.string.bad_hostname.str(context)
        }
    }

    override fun isInputLegal(input: String): Boolean {
        return input.isValidHost()
    }
}

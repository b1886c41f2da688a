/*
 * Accepts whole numbers in an inline edit preference, with an optional inclusive range. Init
 * forces a number input type and reads android:min and android:max, which must be given together.
 * From that range it derives the error hint, the empty-input hint and the placeholder.
 * isInputLegal parses the input and checks it against the range.
 */
package com.zalvono.svslib.ui.preference

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import androidx.core.content.res.getIntOrThrow
import com.zalvono.svslib.core.util.synoStr
import com.zalvono.svslib.ui.R

class SVSInlineEditNumberPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.preference.R.attr.preferenceStyle,
    defStyleRes: Int = 0
) : SVSInlineEditTextPreference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * A null min or max means no range check is made; the hints are built only in init, so later
     * changes do not update them.
     */
    var min: Int? = null

    var max: Int? = null

    init {
        initNumberAttribute(attrs)
        initHint()
    }

    private fun initNumberAttribute(attrs: AttributeSet?) {
        // When the number class bit is missing, the whole input type is replaced; otherwise the
        // existing flags are kept.
        if (inputType and InputType.TYPE_CLASS_NUMBER == 0) {
            inputType = InputType.TYPE_CLASS_NUMBER
        }

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SVSInlineEditNumberPreference)
        try {
            // getIntOrThrow throws IllegalArgumentException when the attribute is absent, which
            // leaves the bound null.
            min = typedArray.getIntOrThrow(R.styleable.SVSInlineEditNumberPreference_android_min)
        } catch (ignore: IllegalArgumentException) {
            // graceful failure
        }
        try {
            max = typedArray.getIntOrThrow(R.styleable.SVSInlineEditNumberPreference_android_max)
        } catch (ignore: IllegalArgumentException) {
            // graceful failure
        }

        // Declaring only one bound, for example min without max, fails construction.
        if ((min == null && max != null) || (min != null && null == max)) {
            throw IllegalArgumentException("Should apply range with min and max in the same time.")
        }

        // For example, min 1 and max 100 fill the range tip with "1" and "100"; an error hint that
        // is already set is kept.
        if (defaultErrorHint == null && min != null && max != null) {
            defaultErrorHint = R.string.input_range_between_tip.synoStr(
                context, *arrayOf(min.toString(), max.toString())
            )
        }

        if (min != null && max != null) {
            // Unlike the error hint, the empty-input message is always replaced whenever a range
            // exists.
            emptyErrorHint = R.string.input_range_between_tip.synoStr(
                context, *arrayOf(min.toString(), max.toString())
            )
        }
        typedArray.recycle()
    }

    override fun isInputLegal(input: String): Boolean {
        return try {
            val number = input.toInt()
            // Local copies allow a smart cast to Int for the range. "50" passes 1..100, "150"
            // fails, and "" or "5a" throw NumberFormatException, which returns false. Without a
            // range, any parseable Int passes.
            val min = min
            val max = max

            (min == null || max == null) || ((min..max).contains(number))
        } catch (e: NumberFormatException) {
            return false
        }
    }

    private fun initHint() {
        // Runs after initNumberAttribute, so the bounds are already read; the placeholder is
        // filled only when none was set.
        if (hint.isEmpty() && min != null && max != null) {
            hint = R.string.input_range_between_tip.synoStr(
                context, *arrayOf(min.toString(), max.toString())
            )
        }
    }
}

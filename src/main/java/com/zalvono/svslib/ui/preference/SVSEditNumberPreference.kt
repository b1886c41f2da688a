/*
 * Stores a whole number in value and exposes it to the text-editing base class as text, parsed on
 * write and formatted on read. The dialog checks input against min..max, gives the raw string to
 * the change listener, and stores it only if accepted; the error hint is built from min and max
 * each time it is read.
 */
package com.zalvono.svslib.ui.preference

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import com.zalvono.svslib.core.util.synoStr
import com.zalvono.svslib.ui.R
import com.zalvono.svslib.ui.utils.withEditText

/**
 * Edits a whole number in a dialog, accepted only within min..max. The change listener gets the
 * typed number as a String; the summary shows the value with its unit.
 */
open class SVSEditNumberPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.preference.R.attr.editTextPreferenceStyle,
    defStyleRes: Int = 0
) : SVSEditTextPreference(context, attrs, defStyleAttr, defStyleRes) {

    var value: Int = 0
        set(value) {
            field = value
            notifyChanged()
        }

    var min: Int = 0
    var max: Int = Int.MAX_VALUE

    private var unitString: String = ""

    override var text: CharSequence
        get() = value.toString()
        set(newText) {
            // Unparsable text, such as 12a, leaves value unchanged instead of throwing.
            newText.toString().toIntOrNull()?.let { value = it }
        }

    override val defaultErrorHint: CharSequence
        get() = R.string.input_range_between_tip.synoStr(context, min.toString(), max.toString())

    init {
        // With min 1 and max 10, 5 passes, 0 and 11 fail, and 3000000000 fails because it
        // overflows Int and parses to null.
        textValidator = { input -> input.toIntOrNull()?.let { it in min..max } ?: false }
        summaryProvider = Preference.SummaryProvider<SVSEditNumberPreference> {
            "${it.value} ${it.unitString}".trim()
        }
    }

    fun setUnitString(unit: String) {
        unitString = unit
        notifyChanged()
    }

    override fun showEditTextDialog() = AlertDialog.Builder(context)
        .setTitle(dialogTitle)
        .withEditText(text = text, hint = hint ?: "", inputType = InputType.TYPE_CLASS_NUMBER)
        .setErrorHint(errorHint ?: "")
        .apply { textValidator?.also(::setInputValidator) }
        .setPositiveButton(com.zalvono.sylib.core.R.string.str_ok) { _, _, input ->
            if (callChangeListener(input)) {
                text = input
            }
            true
        }
        .setNegativeButton(com.zalvono.sylib.core.R.string.str_cancel) { _, _, _ -> }
        .show()
}

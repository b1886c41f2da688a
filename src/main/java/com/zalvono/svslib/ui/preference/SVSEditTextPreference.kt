/*
 * A preference that shows its text as the summary and edits that text in an AlertDialog with a
 * text field. At construction it reads the hint and dialog title from attributes. A click opens
 * the dialog, seeded with the current text, hint, error hint and optional validator. A confirmed
 * value must pass the change listener before it replaces the text, and each replacement calls
 * notifyChanged so the summary is redrawn.
 */
package com.zalvono.svslib.ui.preference

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.R

import com.zalvono.svslib.ui.preference.base.SVSPreference
import com.zalvono.svslib.ui.utils.withEditText

open class SVSEditTextPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.editTextPreferenceStyle,
    defStyleRes: Int = 0
) : SVSPreference(context, attrs, defStyleAttr, defStyleRes) {

    open val defaultHint: CharSequence get() = ""

    open val defaultErrorHint: CharSequence get() = ""

    var dialogTitle: String? = null

    private var _text: CharSequence = ""

    /**
     * Writes go through notifyChanged so SimpleSummaryProvider picks up the new value.
     */
    open var text: CharSequence
        get() = _text
        set(value) {
            _text = value
            notifyChanged()
        }

    /**
     * A null value, whether never set or absent from XML, reads back as defaultHint, so the getter
     * never returns null; errorHint falls back to defaultErrorHint the same way.
     */
    var hint: CharSequence? = null
        get() = field ?: defaultHint

    var errorHint: CharSequence? = null
        get() = field ?: defaultErrorHint

    var textValidator: ((String) -> Boolean)? = null

    init {
        initAttribute(attrs)
        summaryProvider = SimpleSummaryProvider
    }

    override fun onClick() {
        super.onClick()
        showEditTextDialog()
    }

    protected open fun showEditTextDialog() = AlertDialog.Builder(context)
        .setTitle(dialogTitle)
        .withEditText(
            text = text,
            hint = hint ?: ""
        )
        .setErrorHint(errorHint ?: "")
        .apply {
            // The validator is installed only when one is set; an SVSTextValidator fits here
            // because it is itself a (String) -> Boolean.
            textValidator?.also(::setInputValidator)
        }
        .setPositiveButton(com.zalvono.sylib.core.R.string.str_ok) { _, _, text ->
            if (callChangeListener(text)) {
                this.text = text
            }
            true
        }
        .setNegativeButton(com.zalvono.sylib.core.R.string.str_cancel) { _, _, _ -> }
        .show()

    // Falls back to the title when no dialog title is given
    private fun initAttribute(attrs: AttributeSet?) {
        val attribute =
            context.obtainStyledAttributes(attrs, com.zalvono.svslib.ui.R.styleable.SVSEditTextPreference)
        // A missing hint attribute gives null, which the hint getter turns into defaultHint.
        hint = attribute.getString(com.zalvono.svslib.ui.R.styleable.SVSEditTextPreference_android_hint)
        dialogTitle =
            attribute.getString(com.zalvono.svslib.ui.R.styleable.SVSEditTextPreference_android_dialogTitle)
                ?: attribute.getString(com.zalvono.svslib.ui.R.styleable.SVSEditTextPreference_android_title)
        // Recycled only after every read, since the typed array cannot be used afterwards.
        attribute.recycle()
    }

    /** A named check of the typed text; it can stand wherever [textValidator] takes a function. */
    interface SVSTextValidator : (String) -> Boolean {
        fun validate(text: String): Boolean

        /**
         * Invoking the object as a function forwards to validate, so validator("abc") returns
         * validate("abc").
         */
        override fun invoke(text: String): Boolean = validate(text)
    }

    // Shows the current text as the summary
    object SimpleSummaryProvider : Preference.SummaryProvider<SVSEditTextPreference> {
        override fun provideSummary(preference: SVSEditTextPreference): CharSequence {
            // An empty text gives an empty summary.
            return preference.text
        }
    }
}

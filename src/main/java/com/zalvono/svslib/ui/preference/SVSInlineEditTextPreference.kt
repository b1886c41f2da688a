/*
 * A preference that hosts an editable text field directly in its own row instead of a dialog. Each
 * property setter mirrors its value into the bound widget through an update method, and each of
 * those does nothing while binding is null. At bind time the preference attaches its text and
 * focus listeners, then pushes all state at once. Typed text must pass the change listener before
 * it is stored. The error state is recomputed when text or emptyIsError is set and when the field
 * loses focus, but not on each keystroke.
 */
package com.zalvono.svslib.ui.preference

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.core.content.res.getIntOrThrow
import androidx.preference.PreferenceViewHolder
import androidx.preference.R

import com.google.android.material.textfield.TextInputLayout.END_ICON_NONE
import com.zalvono.svslib.ui.databinding.WidgetEditTextPreferenceBinding
import com.zalvono.svslib.ui.preference.base.SVSPreference

/**
 * Use [SVSInputText] instead but sync text, we keep this class to provide
 *  it as a preference.
 *
 * - title use for set label for text field
 * - error used for setErrorHint for text field but can't be null, clean by setting as " "
 * */
open class SVSInlineEditTextPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.preferenceStyle,
    defStyleRes: Int = 0
) : SVSPreference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Null until onBindViewHolder runs, so every value set during construction is stored but only
     * reaches the widget at the first bind; it is protected so subclasses can reach the field.
     */
    protected var binding: WidgetEditTextPreferenceBinding? = null

    /**
     * Updates from typing land here rather than in text, so they skip updateError.
     */
    private var _text: CharSequence = ""
        set(value) {
            field = value
            updateText()
        }

    /**
     * Setting text programmatically also refreshes the widget (via _text) and recomputes isError.
     */
    open var text: CharSequence
        get() = _text
        set(value) {
            _text = value
            updateError()
        }

    /**
     * Hint inside text editor
     */
    open var hint: CharSequence = ""
        set(value) {
            field = value
            updateHint()
        }

    /**
     * Set when mark [emptyIsError] true
     */
    open var emptyErrorHint: CharSequence = " "
        set(value) {
            field = value
            updateErrorText()
        }

    /**
     * Default hint of error when input illegal.
     */
    open var defaultErrorHint: CharSequence? = null
        set(value) {
            field = value
            updateErrorText()
        }

    /**
     * A value from setErrorHint overrides defaultErrorHint while the input is in error.
     */
    private var errorHint: CharSequence? = null

    /**
     * If set false, will not treat empty input as error.
     */
    var emptyIsError = false
        set(value) {
            field = value
            updateError()
        }

    /**
     * Return true when the input is acceptable
     */
    var inputChecker: ((String) -> Boolean)? = null

    /**
     * Only updateError assigns it; each assignment refreshes the error display.
     */
    var isError: Boolean = false
        private set(value) {
            field = value
            updateErrorText()
        }

    open var inputType = InputType.TYPE_CLASS_TEXT
        set(value) {
            field = value
            updateInputType()
        }

    open var maxLength: Int? = null
        set(value) {
            field = value
            updateMaxLength()
        }

    open var endIconMode: Int = END_ICON_NONE
        set(value) {
            field = value
            updateEndIconMode()
        }

    open var imeOptions: Int = EditorInfo.IME_ACTION_DONE
        set(value) {
            field = value
            updateContent()
        }

    open var editorActionListener: TextView.OnEditorActionListener? = null
        set(value) {
            field = value
            updateOnEditorActionListener()
        }

    /**
     * Example: text "" with emptyIsError true gives emptyErrorHint; text "abc" with isError true
     * and no errorHint gives defaultErrorHint; otherwise null.
     */
    open fun getErrorHint(): CharSequence? {
        return when {
            text.isEmpty() && emptyIsError -> emptyErrorHint
            isError -> errorHint ?: defaultErrorHint
            else -> null
        }
    }

    open fun setErrorHint(value: CharSequence?) {
        errorHint = value
        updateErrorText()
    }

    /**
     * Empty text is an error only when emptyIsError is set. Non-empty text fails if isInputLegal
     * rejects it or inputChecker returns false, and a null checker counts as a pass, since null ==
     * false is false.
     */
    protected open fun updateError() {
        isError = when {
            text.isEmpty() -> emptyIsError
            else -> !isInputLegal(text.toString()) || inputChecker?.invoke(text.toString()) == false
        }
    }

    /**
     * The widget uses the title as its label, so it is pushed after the base class stores it.
     */
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        updateTitle()
    }

    /**
     * Runs after the property initializers above it, so the setters called by initAttribute find
     * their fields ready; binding is still null, so nothing is pushed yet.
     */
    init {
        setLayoutResource(com.zalvono.svslib.ui.R.layout.widget_edit_text_preference)
        initAttribute(attrs)
    }

    private fun initAttribute(attrs: AttributeSet?) {
        val attribute =
            context.obtainStyledAttributes(
                attrs,
                com.zalvono.svslib.ui.R.styleable.SVSInlineEditTextPreference
            )
        imeOptions = attribute.getInt(
            com.zalvono.svslib.ui.R.styleable.SVSInlineEditTextPreference_android_imeOptions,
            EditorInfo.IME_ACTION_DONE
        )
        // Falls back to the current value, so a subclass default survives an absent attribute.
        inputType = attribute.getInt(
            com.zalvono.svslib.ui.R.styleable.SVSInlineEditTextPreference_android_inputType,
            inputType
        )
        hint = attribute.getString(com.zalvono.svslib.ui.R.styleable.SVSInlineEditTextPreference_android_hint)
            ?: hint
        // Null when the attribute is absent.
        defaultErrorHint =
            attribute.getString(com.zalvono.svslib.ui.R.styleable.SVSInlineEditTextPreference_errorHint)
        // getIntOrThrow throws IllegalArgumentException when the attribute is not defined, which
        // leaves maxLength null.
        try {
            maxLength =
                attribute.getIntOrThrow(com.zalvono.svslib.ui.R.styleable.SVSInlineEditTextPreference_android_maxLength)
        } catch (e: IllegalArgumentException) {
            // just ignore throw
        }
        attribute.recycle()
    }

    /**
     * Kept in one field so that each bind re-adds this same instance right after
     * clearTextChangedListener.
     */
    private val innerTextChangeListener: (String) -> Unit = { onTextChanged(it) }

    /**
     * Sets up listeners only; values are pushed by updateContent, which onBindViewHolder calls
     * right after this.
     */
    protected open fun observeInputText() {
        binding?.svsInputText?.apply {
            imeOptions = this@SVSInlineEditTextPreference.imeOptions
            clearTextChangedListener()
            addTextChangedListener(innerTextChangeListener)
            clearFocusChangedListener()
            addFocusChangedListener { _, hasFocus ->
                if (!hasFocus) updateError()
            }
        }
    }

    /**
     * Pushes every property to the widget in one pass; called at each bind and whenever imeOptions
     * changes.
     */
    protected open fun updateContent() {
        updateInputType()
        updateIMEOptions()
        updateMaxLength()
        updateOnEditorActionListener()
        updateText()
        updateTitle()
        updateHint()
        updateErrorText()
        updateEndIconMode()
    }

    /**
     * When the change listener rejects newText, updateText writes the stored text back, so the
     * rejected edit is reverted in the field.
     */
    protected open fun onTextChanged(newText: String): Boolean {
        val consume = callChangeListener(newText)
        if (consume) {
            _text = newText
        } else {
            updateText()
        }
        return consume
    }

    protected open fun updateIMEOptions() {
        binding?.svsInputText?.imeOptions = imeOptions
    }

    protected open fun updateOnEditorActionListener() {
        binding?.svsInputText?.setOnEditorActionListener(editorActionListener)
    }

    protected open fun updateInputType() {
        binding?.svsInputText?.inputType = inputType
    }

    protected open fun updateMaxLength() {
        binding?.svsInputText?.maxLength = maxLength
    }

    protected open fun updateEndIconMode() {
        binding?.svsInputText?.endIconMode = endIconMode
    }

    protected open fun updateTitle() {
        binding?.svsInputText?.title = title
    }

    protected open fun updateHint() {
        binding?.svsInputText?.hint = hint
    }

    protected open fun updateErrorText() {
        binding?.svsInputText?.apply {
            this.isError = this@SVSInlineEditTextPreference.isError
            this.errorHint = this@SVSInlineEditTextPreference.getErrorHint()
        }
    }

    protected open fun updateText() {
        binding?.svsInputText?.text = text
    }

    /**
     * A recycled row may bring a different view, so the binding is rebuilt from this holder every
     * time before listeners and values are applied.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        binding = WidgetEditTextPreferenceBinding.bind(holder.itemView)
        observeInputText()
        updateContent()
    }

    /**
     * Checked only for non-empty text and before inputChecker; subclasses override it to restrict
     * the accepted format.
     */
    protected open fun isInputLegal(input: String): Boolean {
        return true
    }
}

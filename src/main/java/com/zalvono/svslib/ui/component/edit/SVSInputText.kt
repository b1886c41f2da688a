/*
 * Wraps a Material TextInputLayout and its edit field in a FrameLayout, and exposes the field's
 * text, input type, IME options, end icon, helper text and error text as properties that write
 * straight through to the inflated binding. During construction the XML attributes are applied
 * through these same property setters, so each setter's side effect (error display, length filter,
 * text update) also runs in init. Text the user types reaches registered listeners through an
 * inner TextWatcher. Text set through the text property is applied while that watcher is detached,
 * so it is not reported. Focus changes go out to a separate listener list.
 */
package com.zalvono.svslib.ui.component.edit

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.text.method.KeyListener
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.res.getIntOrThrow

import com.google.android.material.textfield.TextInputLayout
import com.zalvono.svslib.ui.R
import com.zalvono.svslib.ui.databinding.WidgetSvsInputTextBinding
import com.zalvono.svslib.ui.utils.SoftInputUtils
import com.zalvono.svslib.ui.utils.colorStateList
import com.zalvono.svslib.ui.utils.getInflater

open class SVSInputText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Inflated on first access, which first happens during init when the attribute setters run.
     */
    private val binding: WidgetSvsInputTextBinding by lazy { WidgetSvsInputTextBinding.inflate(getInflater(this), this) }
    protected open var defaultBgColor: ColorStateList = context.colorStateList(R.color.C18)
    private var customBgColor: ColorStateList? = null

    /**
     * Reads fall back to defaultBgColor while no custom colour is set. Assigning null restores the
     * default and reapplies the tint at once.
     */
    var bgColor: ColorStateList?
        get() = customBgColor ?: defaultBgColor
        set(value) {
            customBgColor = value
            initBackgroundColor()
        }

    var keyListener: KeyListener?
        get() = binding.editText.keyListener
        set(value) {
            binding.editText.keyListener = value
        }

    var imeOptions: Int
        get() = binding.editText.imeOptions
        set(value) {
            binding.editText.imeOptions = value
        }

    private val defaultIMEOptions = EditorInfo.IME_ACTION_DONE
    protected open val defaultInputType: Int = InputType.TYPE_CLASS_TEXT
    open var inputType: Int
        get() = binding.editText.inputType
        set(value) {
            binding.editText.inputType = value
        }

    open var endIconMode: Int
        get() = binding.inputLayout.endIconMode
        set(value) {
            binding.inputLayout.endIconMode = value
        }
    protected open val defaultEndIconMode: Int = TextInputLayout.END_ICON_NONE

    open var title: CharSequence?
        get() = binding.inputLayout.hint
        set(value) {
            binding.inputLayout.hint = value
        }

    open var text: CharSequence?
        get() = binding.editText.text
        set(value) {
            updateText(value)
        }

    open var hint: CharSequence?
        get() = binding.inputLayout.helperText
        set(value) {
            binding.inputLayout.helperText = value
        }

    /**
     * Turns the layout's error state on or off. The message shown comes from errorHint, which is
     * non-null only while this is true.
     */
    var isError: Boolean = false
        set(value) {
            field = value
            updateErrorHint()
        }

    /**
     * Example: with isError true, errorHint never set and defaultErrorHint "Required", the getter
     * returns "Required". With isError false it returns null, whatever was stored.
     */
    open var errorHint: CharSequence? = null
        get() = if (isError) field ?: defaultErrorHint else null
        set(value) {
            field = value
            updateErrorHint()
        }
    open var defaultErrorHint: CharSequence? = null
        set(value) {
            field = value
            updateErrorHint()
        }

    /**
     * null means no length limit. Each assignment replaces the edit field's filter array through
     * updateInputFilter.
     */
    open var maxLength: Int? = null
        set(value) {
            field = value
            updateInputFilter()
        }

    init {
        initAttribute(attrs)
    }

    /**
     * Example: maxLength 10 gives one LengthFilter(10). null gives an empty array, which clears
     * any filter set earlier.
     */
    protected open val inputFilter: Array<InputFilter.LengthFilter>
        get() = maxLength?.let { arrayOf(InputFilter.LengthFilter(it)) } ?: arrayOf()

    /**
     * Android calls onFinishInflate only for views inflated from XML, so a view built in code gets
     * its tint only when bgColor is assigned.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        updateContent()
        initBackgroundColor()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // The inner field is disabled together with the container, and its text colour switches
        // from C1 to C3.
        binding.editText.isEnabled = enabled
        binding.editText.setTextColor(context.getColor(if (enabled) R.color.C1 else R.color.C3))
    }

    fun setOnEditorActionListener(listener: TextView.OnEditorActionListener?) {
        binding.editText.setOnEditorActionListener(listener)
    }

    fun setSelectionToEnd() {
        // Falls back to 0 when the text is null, so the caret goes to the start of an empty field.
        binding.editText.setSelection(text?.length ?: 0)
    }

    fun selectAll() {
        binding.editText.selectAll()
    }

    fun showSoftInput() {
        SoftInputUtils.show(binding.editText)
    }

    fun hideSoftInput(): Boolean? {
        return SoftInputUtils.hide(binding.editText)
    }

    private val onTextChangedListeners = mutableListOf<(String) -> Unit>()
    fun addTextChangedListener(listener: (String) -> Unit) = onTextChangedListeners.add(listener)
    fun removeTextChangedListener(listener: (String) -> Unit) = onTextChangedListeners.remove(listener)
    fun clearTextChangedListener() = onTextChangedListeners.clear()
    /**
     * Within this class it is called only from the inner watcher's afterTextChanged, so overrides
     * see user edits and not assignments made through text.
     */
    protected open fun onTextChanged(newText: String) {
        onTextChangedListeners.forEach { it.invoke(newText) }
    }

    private val onFocusChangedListeners = mutableListOf<View.OnFocusChangeListener>()
    fun addFocusChangedListener(listener: View.OnFocusChangeListener) = onFocusChangedListeners.add(listener)
    fun removeFocusChangedListener(listener: View.OnFocusChangeListener) = onFocusChangedListeners.remove(listener)
    fun clearFocusChangedListener() = onFocusChangedListeners.clear()
    /**
     * Listeners run in registration order. The forwarding focus listener is installed on the edit
     * field only inside updateText's posted block.
     */
    protected open fun onFocusChanged(view: View, isFocus: Boolean) {
        onFocusChangedListeners.forEach { it.onFocusChange(view, isFocus) }
    }

    /**
     * Pushes the current error state and length limit onto the widgets. Runs after inflation, once
     * the attributes have been read.
     */
    protected open fun updateContent() {
        updateErrorHint()
        updateInputFilter()
    }

    /**
     * afterTextChanged hands on the whole current text as a String. The other two callbacks do
     * nothing.
     */
    private val innerTextWatcher = object : TextWatcher {
        override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
        override fun afterTextChanged(s: Editable?) {
            onTextChanged(s.toString())
        }
    }

    protected open fun updateText(newText: CharSequence?) {
        val editText = binding.editText
        // Leaves the field untouched when its String content already equals the new value.
        if (editText.text.toString() != newText) {
            // Detaching the watcher before setText keeps this programmatic change from reaching
            // the onTextChanged listeners.
            editText.removeTextChangedListener(innerTextWatcher)
            editText.setText(newText)
        }
        // Reattaching is deferred so that innerTextWatcher, declared after init, is already
        // initialised when init's text assignment reaches here.
        post {
            // Removing first stops the watcher from being registered twice, since every call to
            // updateText posts another reattach.
            editText.removeTextChangedListener(innerTextWatcher)
            editText.addTextChangedListener(innerTextWatcher)
            // Replaces any focus listener set directly on the inner field with one that forwards
            // to onFocusChanged.
            editText.setOnFocusChangeListener { view, isFocus -> onFocusChanged(view, isFocus) }
        }
    }

    protected open fun updateErrorHint() {
        binding.inputLayout.isErrorEnabled = isError
        binding.inputLayout.error = errorHint
    }

    protected open fun updateInputFilter() {
        binding.editText.filters = inputFilter
    }

    protected open fun initBackgroundColor() {
        binding.editText.backgroundTintList = bgColor
    }

    private fun initAttribute(attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.SVSInputText
        )
        // When one of these string attributes is absent, the current value is kept instead of
        // being overwritten with null.
        title = typedArray.getString(R.styleable.SVSInputText_android_title) ?: title
        text = typedArray.getString(R.styleable.SVSInputText_android_text) ?: text
        hint = typedArray.getString(R.styleable.SVSInputText_android_hint) ?: hint
        // Unlike the lines above, a missing errorHint attribute stores null, which leaves
        // defaultErrorHint to supply the message.
        errorHint = typedArray.getString(R.styleable.SVSInputText_errorHint)
        // The default values are read through open properties, so a subclass's getter override
        // takes effect even though this runs in the base constructor.
        inputType = typedArray.getInt(R.styleable.SVSInputText_android_inputType, defaultInputType)
        imeOptions = typedArray.getInt(R.styleable.SVSInputText_android_imeOptions, defaultIMEOptions)
        endIconMode = typedArray.getInt(R.styleable.SVSInputText_endIconMode, defaultEndIconMode)
        try {
            // getIntOrThrow tells an absent attribute apart from every integer value, which getInt
            // with a default value could not do.
            maxLength = typedArray.getIntOrThrow(R.styleable.SVSInputText_android_maxLength)
        } catch (e: IllegalArgumentException) {
            // maxLength attribute not set; keep no length limit
        }
        // Hands the TypedArray back to the system. It must not be read after this point.
        typedArray.recycle()
    }
}

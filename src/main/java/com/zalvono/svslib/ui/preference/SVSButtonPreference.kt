/*
 * Displays a preference row that contains an SVSButton, with the row's title and icon shown on the
 * button. Its background colour, foreground colour and style are read from XML in init. On every
 * bind the row view is re-bound and all stored state is pushed onto the button, because the view
 * may have held another state before. The binding kept from the last bind lets a later buttonStyle
 * change restyle the visible button at once. Before the first bind the binding is null, so the
 * value is only stored and is applied at bind time.
 */
package com.zalvono.svslib.ui.preference

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import androidx.preference.PreferenceViewHolder
import com.zalvono.svslib.ui.R
import com.zalvono.svslib.ui.component.button.SVSButton
import com.zalvono.svslib.ui.databinding.WidgetSvsButtonPreferenceBinding
import com.zalvono.svslib.ui.preference.base.SVSPreference

open class SVSButtonPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.preference.R.attr.preferenceStyle,
    defStyleRes: Int = 0
) : SVSPreference(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Called on a button click, not a row click, and read when the click happens, so it can be
     * replaced after binding.
     */
    var onButtonClickListener: View.OnClickListener? = null

    var buttonStyle: SVSButton.ButtonStyle = SVSButton.ButtonStyle.Medium
        set(value) {
            // The field is stored first, so updateButton re-applies the value on the next bind
            // even when no view is bound yet.
            field = value
            binding?.svsButton?.setButtonStyle(value)
        }

    /**
     * Both stay null unless the attribute is present, and null is passed through to the button as
     * is.
     */
    private var bgColor: ColorStateList? = null
    private var fgColor: ColorStateList? = null

    /**
     * Points at the row from the most recent onBindViewHolder.
     */
    var binding: WidgetSvsButtonPreferenceBinding? = null

    init {
        layoutResource = R.layout.widget_svs_button_preference
        val a = context.obtainStyledAttributes(attrs, R.styleable.SVSButtonPreference)

        // The presence check runs on the raw AttributeSet, so a colour that is set only through a
        // style or theme is not read.
        if (attrs?.getAttributeValue("http://schemas.android.com/apk/res/android", "colorBackground") != null) {
            this.bgColor = a.getColorStateList(R.styleable.SVSButton_android_colorBackground)
        }
        if (attrs?.getAttributeValue("http://schemas.android.com/apk/res/android", "colorForeground") != null) {
            this.fgColor = a.getColorStateList(R.styleable.SVSButton_android_colorForeground)
        }
        // The style is stored as an enum ordinal that defaults to Medium, and ButtonStyle.get maps
        // it back. Assigning through the setter is harmless here because binding is still null.
        buttonStyle = SVSButton.ButtonStyle.get(
            a.getInt(R.styleable.SVSButton_svsButtonStyle, SVSButton.ButtonStyle.Medium.ordinal)
        )

        a.recycle()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The binding is recreated on each bind because the holder can be a different view each
        // time.
        binding = WidgetSvsButtonPreferenceBinding.bind(holder.itemView)
        updateButton()
    }

    /**
     * Re-applies the listener, colours, title, icon and style in full, so a reused view never
     * keeps another state. The listener lambda reads onButtonClickListener only when the button is
     * clicked.
     */
    protected open fun updateButton() {
        binding?.svsButton?.apply {
            setOnClickListener { onButtonClickListener?.onClick(it) }
            setBgColor(this@SVSButtonPreference.bgColor)
            setFgColor(this@SVSButtonPreference.fgColor)
            setText(this@SVSButtonPreference.title)
            icon = this@SVSButtonPreference.icon
            setButtonStyle(this@SVSButtonPreference.buttonStyle)
        }
    }
}

package com.zalvono.svslib.ui.component.button

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton
import com.zalvono.svslib.ui.R

/**
 * The app's button: a MaterialButton whose padding follows a [ButtonStyle] and whose colours are
 * the ones set in XML (android:colorBackground / android:colorForeground) or by [setBgColor] /
 * [setFgColor], else the class defaults that subclasses override.
 */
open class SVSButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.materialButtonStyle
) : MaterialButton(context, attrs, defStyleAttr) {

    enum class ButtonStyle(val paddingResId: Int) {
        Small(R.dimen.svs_button_padding_small),
        Medium(R.dimen.svs_button_padding_medium),
        Large(R.dimen.svs_button_padding_large);

        companion object {
            @JvmStatic
            fun get(ordinal: Int): ButtonStyle = entries.getOrElse(ordinal) { Medium }
        }
    }

    open var defaultBgColor: ColorStateList = context.getColorStateList(R.color.app_color)
    open var defaultFgColor: ColorStateList = ColorStateList.valueOf(Color.WHITE)

    private var bgColor: ColorStateList? = null
    private var fgColor: ColorStateList? = null

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.SVSButton)
        bgColor = a.getColorStateList(R.styleable.SVSButton_android_colorBackground)
        fgColor = a.getColorStateList(R.styleable.SVSButton_android_colorForeground)
        setButtonStyle(ButtonStyle.get(a.getInt(R.styleable.SVSButton_svsButtonStyle, ButtonStyle.Medium.ordinal)))
        a.recycle()
    }

    fun setBgColor(color: ColorStateList?) {
        bgColor = color
        applyColors()
    }

    fun setFgColor(color: ColorStateList?) {
        fgColor = color
        applyColors()
    }

    fun setButtonStyle(style: ButtonStyle) {
        val padding = resources.getDimensionPixelSize(style.paddingResId)
        setPadding(padding, padding, padding, padding)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Subclass defaults are set after this class's init, so colours are applied here too.
        applyColors()
    }

    private fun applyColors() {
        @Suppress("SENSELESS_COMPARISON")
        if (defaultBgColor == null) return // still inside the constructor
        backgroundTintList = bgColor ?: defaultBgColor
        val fg = fgColor ?: defaultFgColor
        setTextColor(fg)
        iconTint = fg
    }
}

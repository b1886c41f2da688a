/*
 * Overrides SVSButton's two default colour lists with the selection_button_bg background and the
 * app_color foreground.
 */
package com.zalvono.svslib.ui.component.button

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import com.zalvono.svslib.ui.R

/** A secondary action: light background, app-coloured text. */
open class SVSSecondaryButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.materialButtonStyle
) : SVSButton(context, attrs, defStyleAttr) {
    /**
     * Both lists are resolved once, at construction, through the given context and its theme.
     */
    override var defaultBgColor: ColorStateList = context.getColorStateList(R.color.selection_button_bg)
    override var defaultFgColor: ColorStateList = context.getColorStateList(R.color.app_color)
}

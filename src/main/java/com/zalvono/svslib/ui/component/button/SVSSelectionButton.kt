/*
 * Declares a Material-styled button variant that swaps the inherited default background and
 * foreground for its own colour state lists.
 */
package com.zalvono.svslib.ui.component.button

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import com.zalvono.svslib.ui.R

open class SVSSelectionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.materialButtonStyle
): SVSButton(context, attrs, defStyleAttr) {
    override var defaultBgColor: ColorStateList = context.getColorStateList(R.color.selection_button_bg)
    override var defaultFgColor: ColorStateList = context.getColorStateList(R.color.selection_button_fg)
}

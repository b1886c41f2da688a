package com.zalvono.svslib.ui.component.button

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import com.zalvono.svslib.ui.R

open class SVSNoBgSelectionButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.materialButtonStyle
): SVSButton(context, attrs, defStyleAttr) {
    /**
     * Replaces the inherited default background with a transparent colour state list and the
     * default foreground with its own list.
     */
    override var defaultBgColor: ColorStateList = context.getColorStateList(android.R.color.transparent)
    override var defaultFgColor: ColorStateList = context.getColorStateList(R.color.no_bg_selection_button_fg)
}

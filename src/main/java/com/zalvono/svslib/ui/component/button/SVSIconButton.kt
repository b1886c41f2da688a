/*
 * Makes an icon-only SVSButton: transparent background, app_color foreground, and an icon placed
 * against the text with no gap.
 */
package com.zalvono.svslib.ui.component.button

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import com.zalvono.svslib.ui.R

/** A button that shows only its icon, centred, on a transparent background. */
open class SVSIconButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.materialButtonStyle
) : SVSButton(context, attrs, defStyleAttr) {
    override var defaultBgColor: ColorStateList = context.getColorStateList(android.R.color.transparent)
    override var defaultFgColor: ColorStateList = context.getColorStateList(R.color.app_color)

    init {
        // Text-relative gravity with zero padding keeps a textless icon centred; a gap would push
        // it aside.
        iconGravity = ICON_GRAVITY_TEXT_START
        iconPadding = 0
    }
}

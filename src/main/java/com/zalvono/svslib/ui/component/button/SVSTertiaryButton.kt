/*
 * Builds an outlined SVSButton: transparent background, app_color text, and a stroke in the same
 * app_color list.
 */
package com.zalvono.svslib.ui.component.button

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import com.zalvono.svslib.ui.R

/** A minor action: transparent background with an app-coloured outline and text. */
open class SVSTertiaryButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.materialButtonStyle
) : SVSButton(context, attrs, defStyleAttr) {
    override var defaultBgColor: ColorStateList = context.getColorStateList(android.R.color.transparent)
    override var defaultFgColor: ColorStateList = context.getColorStateList(R.color.app_color)

    init {
        // Width is a dimension resource rounded to whole pixels for this screen.
        strokeWidth = resources.getDimensionPixelSize(R.dimen.svs_tertiary_button_stroke_width)
        // Kotlin runs initializers in source order, so defaultFgColor above is already set here.
        strokeColor = defaultFgColor
    }
}

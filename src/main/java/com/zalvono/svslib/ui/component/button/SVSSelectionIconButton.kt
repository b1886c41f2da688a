/*
 * Keeps SVSIconButton's centred icon but swaps its colours for the selection_button_bg and
 * selection_button_fg lists.
 */
package com.zalvono.svslib.ui.component.button

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import com.zalvono.svslib.ui.R

/** An icon button whose colours follow its selected state, like SVSSelectionButton's. */
open class SVSSelectionIconButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.materialButtonStyle
) : SVSIconButton(context, attrs, defStyleAttr) {
    /**
     * A ColorStateList picks a colour per view state, so these vary only as far as their resources
     * define states.
     */
    override var defaultBgColor: ColorStateList = context.getColorStateList(R.color.selection_button_bg)
    override var defaultFgColor: ColorStateList = context.getColorStateList(R.color.selection_button_fg)
}

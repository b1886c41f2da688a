/*
 * A preference category whose title can be hidden: setShowText stores a flag and asks for a
 * rebind, and each bind sets the title view's visibility from that flag.
 */
package com.zalvono.svslib.ui.preference

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceViewHolder

/** A preference category of the SVS screens. */
open class SVSPreferenceCategory @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.preference.R.attr.preferenceCategoryStyle,
    defStyleRes: Int = 0
) : PreferenceCategory(context, attrs, defStyleAttr, defStyleRes) {

    private var isShowText = true

    /** Shows or hides the category's title text. */
    fun setShowText(show: Boolean) {
        isShowText = show
        // Rebinding the row lets onBindViewHolder apply the new flag to a row already on screen.
        notifyChanged()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // GONE also drops the title's space; a layout without a title view is left as it is.
        holder.findViewById(android.R.id.title)?.visibility = if (isShowText) View.VISIBLE else View.GONE
    }
}

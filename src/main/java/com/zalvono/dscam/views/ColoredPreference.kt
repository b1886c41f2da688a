/*
 * A Preference whose title is recolored to app_color each time its row is bound; its shorter
 * constructors fall back to the standard preferenceStyle attribute and no style resource.
 */
package com.zalvono.dscam.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.zalvono.dscam.R
import com.zalvono.svslib.core.util.SVSUtils

class ColoredPreference(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
    Preference(context, attrs, defStyleAttr, defStyleRes) {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, androidx.preference.R.attr.preferenceStyle)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context,
        attrs,
        defStyleAttr,
        0,
    )
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // Rows are rebound as they scroll, so the color is reapplied on each bind; a layout
        // lacking the title view is left unchanged.
        val textView = holder.itemView.findViewById<TextView>(android.R.id.title)
        if (textView != null) {
            textView.setTextColor(SVSUtils.getColor(R.color.app_color))
        }
    }
}

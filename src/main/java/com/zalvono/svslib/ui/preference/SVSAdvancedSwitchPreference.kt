/*
 * Makes the switch widget the only control that toggles this preference. A tap on the row does
 * nothing, the switch stays clickable, and taps on the surrounding widget frame are forwarded to
 * the switch. Each bind moves the row's right inset into the frame, so the frame's touch area
 * extends to the row's right edge.
 */
package com.zalvono.svslib.ui.preference

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.Switch
import androidx.core.view.updatePadding
import androidx.preference.PreferenceViewHolder
import androidx.preference.R
import com.zalvono.svslib.ui.preference.base.SVSSwitchPreference
import com.zalvono.svslib.ui.utils.dimen

open class SVSAdvancedSwitchPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.switchPreferenceStyle,
    defStyleRes: Int = 0
) : SVSSwitchPreference(context, attrs, defStyleAttr, defStyleRes) {

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The as? cast yields null when the view is missing or is not a Switch, and the step is
        // then skipped.
        val holderSwitch = holder.findViewById(android.R.id.switch_widget) as? Switch
        holderSwitch?.apply {
            isClickable = true
        }
        updateTouchArea(holder)
    }

    /**
     * Left empty so a tap on the row neither toggles the value nor runs the base click handling.
     */
    override fun onClick() { /* nothing */ }

    private fun updateTouchArea(holder: PreferenceViewHolder) {
        val register = holder.findViewById(android.R.id.switch_widget)
        val widgetFrame = holder.findViewById(android.R.id.widget_frame)
        widgetFrame?.apply {
            // Any tap in the frame calls performClick on the switch, which widens its touch
            // target.
            setOnClickListener { register?.performClick() }
            val typedValue = TypedValue()
            // Resolves the theme attribute to a resource id, then dimen reads that dimension, and
            // toInt truncates it for setPadding.
            this@SVSAdvancedSwitchPreference.context.theme.resolveAttribute(android.R.attr.listPreferredItemPaddingRight, typedValue, true)
            val listPreferredItemPaddingRight = this@SVSAdvancedSwitchPreference.context.dimen(typedValue.resourceId)
            setPadding(paddingLeft, paddingTop, listPreferredItemPaddingRight.toInt(), paddingBottom)

            // Clearing the row's right padding and padding the frame inside instead keeps the
            // switch inset from the edge while the frame reaches the row's border.
            holder.itemView.updatePadding(right = 0)
        }
    }
}

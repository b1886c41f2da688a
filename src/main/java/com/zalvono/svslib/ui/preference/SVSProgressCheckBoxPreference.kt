/*
 * Swaps a checkbox preference's checkbox for an indeterminate spinner while isBusy is true, and
 * blocks clicks on the row for that time. The preference owns a single spinner view, which each
 * bind moves into the new row before the busy state is applied again. Setting isBusy or calling
 * setChecked runs updateView, which hides the checkbox at once but brings it back only after a
 * short delay.
 */
package com.zalvono.svslib.ui.preference

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.preference.CheckBoxPreference
import androidx.preference.PreferenceViewHolder

import com.zalvono.svslib.ui.R
import com.zalvono.svslib.ui.utils.dimen

open class SVSProgressCheckBoxPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.preference.R.attr.checkBoxPreferenceStyle,
    defStyleRes: Int = 0
) : CheckBoxPreference(context, attrs, defStyleAttr, defStyleRes) {

    companion object {
        /**
         * How long the spinner stays after busy ends. For example, if isBusy goes false and then
         * true again 300 ms later, both delayed restores see isBusy true and do nothing.
         */
        private const val DELAY_MS = 500L
    }

    private var rootView: View? = null
    private var checkBoxWidget: LinearLayout? = null
    private val progressBar = ProgressBar(context).apply {
        isIndeterminate = true
        visibility = View.GONE
        val size = context.dimen(R.dimen.svs_progress_switch_preference_size).toInt()
        layoutParams = LinearLayout.LayoutParams(size, size).also {
            it.setMargins(
                context.dimen(R.dimen.svs_progress_switch_preference_margin).toInt(),
                0,
                0,
                0
            )
        }
    }

    /**
     * Each assignment runs updateView, even when the value is unchanged, so the bound row always
     * reflects the latest value.
     */
    var isBusy = false
        set(value) {
            field = value
            updateView()
        }

    /**
     * A new checked value ends any busy state first, so the checkbox comes back showing the result
     * after DELAY_MS.
     */
    override fun setChecked(checked: Boolean) {
        isBusy = false
        super.setChecked(checked)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        rootView = holder.itemView
        (progressBar.parent as? ViewGroup)?.removeView(progressBar)
        // A recycled row may still hold the bar of the preference it was bound to before.
        (holder.itemView as ViewGroup).run {
            for (i in childCount - 1 downTo 0) if (getChildAt(i) is ProgressBar) removeViewAt(i)
        }
        (holder.itemView as ViewGroup).addView(progressBar)
        checkBoxWidget = holder.itemView.findViewById<LinearLayout>(android.R.id.widget_frame)!!
        updateView()
    }

    private fun updateView() {
        // Blocks taps on the whole row while busy. This runs even before the first bind, because
        // rootView is nullable.
        rootView?.isClickable = !isBusy
        val checkBoxWidget = checkBoxWidget ?: return

        if (isBusy) {
            checkBoxWidget.post { this.checkBoxWidget?.visibility = View.GONE }
            progressBar.post { progressBar.visibility = View.VISIBLE }
        } else {
            // Restore the checkbox later, unless the preference became busy again in the meantime
            checkBoxWidget.postDelayed({ if (!isBusy) this.checkBoxWidget?.visibility = View.VISIBLE }, DELAY_MS)
            progressBar.postDelayed({ if (!isBusy) progressBar.visibility = View.GONE }, DELAY_MS)
        }
    }
}

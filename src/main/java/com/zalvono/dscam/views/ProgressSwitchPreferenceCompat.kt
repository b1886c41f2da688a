/*
 * Shows an indeterminate ProgressBar in place of a switch preference's switch while isBusy is
 * true. Binding moves the bar into the item view and finds the platform widget_frame holding the
 * switch; updateView swaps their visibility, so nothing changes on screen before the first
 * onBindViewHolder. setChecked clears the busy flag, and the swap back is delayed and rechecks
 * isBusy.
 */
package com.zalvono.dscam.views

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.preference.PreferenceViewHolder
import androidx.preference.SwitchPreferenceCompat

import com.zalvono.dscam.R
import com.zalvono.dscam.utils.SynoUtils

/**
 * Switch preference that shows an indeterminate ProgressBar in place of the switch while it is busy.
 */
class ProgressSwitchPreferenceCompat @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.switchPreferenceCompatStyle,
    defStyleRes: Int = 0
) : SwitchPreferenceCompat(context, attrs, defStyleAttr, defStyleRes) {
    /**
     * Every assignment, even of the same value, runs updateView.
     */
    var isBusy = false
        set(value) {
            field = value
            updateView()
        }
    /**
     * Both views are set only in onBindViewHolder; updateView checks isInitialized before touching
     * them.
     */
    internal lateinit var rootView: View
    internal lateinit var switchWidget: LinearLayout

    /**
     * A single bar per preference, moved into whichever item view is bound; its size and end
     * margin come from dimension resources.
     */
    private val progressBar = ProgressBar(context).apply {
        isIndeterminate = true
        visibility = View.GONE
        layoutParams = LinearLayout.LayoutParams(
            SynoUtils.getDimension(R.dimen.progress_switch_preference_length),
            SynoUtils.getDimension(R.dimen.progress_switch_preference_length)
        ).apply {
            setMargins(0, 0, SynoUtils.getDimension(R.dimen.progress_switch_preference_margin), 0)
        }
    }

    /**
     *  Clears the busy state and sets the checked state of the switch
     */
    override fun setChecked(checked: Boolean) {
        isBusy = false
        super.setChecked(checked)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        // The progress bar is moved into the bound item view; the switch lives in the system "widget_frame".
        holder.itemView.also {
            rootView = it
            // A view can have only one parent, so the bar is detached from its previous item view
            // before addView.
            if (progressBar.parent is ViewGroup) {
                (progressBar.parent as ViewGroup).removeView(progressBar)
            }
            // A recycled item view may still hold the bar of the preference it was bound to before.
            for (i in (rootView as ViewGroup).childCount - 1 downTo 0) {
                // Walking from the last index down keeps removeViewAt from shifting children not
                // yet visited.
                val child = (rootView as ViewGroup).getChildAt(i)
                if (child is ProgressBar && child !== progressBar) {
                    (rootView as ViewGroup).removeViewAt(i)
                }
            }
            (rootView as ViewGroup).addView(progressBar)
        }

        switchWidget = rootView.findViewById<LinearLayout>(
            Resources.getSystem().getIdentifier("widget_frame", "id", "android")
        )

        updateView()
    }

    private fun updateView() {
        if (::rootView.isInitialized) {
            // The item view is made non-clickable while busy, so taps on it are not handled.
            rootView.isClickable = isBusy.not()
        }

        if (!::switchWidget.isInitialized) return

        if (isBusy) {
            switchWidget.post {
                switchWidget.visibility = View.GONE
            }
            progressBar.post {
                progressBar.visibility = View.VISIBLE
            }
        } else {
            // E.g. busy is cleared at 0 ms and set again at 200 ms: at 500 ms both callbacks see
            // isBusy true and leave the bar shown.
            switchWidget.postDelayed({
                if (isBusy.not()) {
                    switchWidget.visibility = View.VISIBLE
                }
            }, DELAY_MS)
            progressBar.postDelayed({
                if (isBusy.not()) {
                    progressBar.visibility = View.GONE
                }
            }, DELAY_MS)
        }
    }

    companion object {
        private const val DELAY_MS = 500L
    }
}

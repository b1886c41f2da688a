package com.zalvono.svslib.ui.preference

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.preference.PreferenceViewHolder

import com.zalvono.svslib.ui.R
import com.zalvono.svslib.ui.preference.base.SVSSwitchPreference
import com.zalvono.svslib.ui.utils.dimen

/**
 * A switch row that shows a spinning progress bar in place of its switch while [isBusy], e.g.
 * while the server setting behind it loads or saves; the row takes no clicks meanwhile.
 */
open class SVSProgressSwitchPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.preference.R.attr.switchPreferenceStyle,
    defStyleRes: Int = 0
) : SVSSwitchPreference(context, attrs, defStyleAttr, defStyleRes) {

    companion object {
        private const val DELAY_MS = 500L
    }

    private var rootView: View? = null
    private var switchWidget: LinearLayout? = null
    private val progressBar = ProgressBar(context).apply {
        isIndeterminate = true
        visibility = View.GONE
        val size = context.dimen(R.dimen.svs_progress_switch_preference_size).toInt()
        layoutParams = LinearLayout.LayoutParams(size, size).also {
            it.setMargins(context.dimen(R.dimen.svs_progress_switch_preference_margin).toInt(), 0, 0, 0)
        }
    }

    var isBusy = false
        set(value) {
            field = value
            updateView()
        }

    /** As in SVSProgressCheckBoxPreference: any checked-state change ends the busy state. */
    override fun setChecked(checked: Boolean) {
        isBusy = false
        super.setChecked(checked)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        rootView = holder.itemView
        // One progress bar reused across binds: detached from the previous row first.
        (progressBar.parent as? ViewGroup)?.removeView(progressBar)
        (holder.itemView as ViewGroup).addView(progressBar)
        switchWidget = holder.itemView.findViewById(android.R.id.widget_frame)
        updateView()
    }

    private fun updateView() {
        rootView?.isClickable = !isBusy
        val switchWidget = switchWidget ?: return
        if (isBusy) {
            switchWidget.post { this.switchWidget?.visibility = View.GONE }
            progressBar.post { progressBar.visibility = View.VISIBLE }
        } else {
            // The switch comes back later, unless the row became busy again in the meantime.
            switchWidget.postDelayed({ if (!isBusy) this.switchWidget?.visibility = View.VISIBLE }, DELAY_MS)
            progressBar.postDelayed({ if (!isBusy) progressBar.visibility = View.GONE }, DELAY_MS)
        }
    }
}

/*
 * A Preference with start, end and extra end icons, whose shown title can pass through a decorate
 * function while realText keeps the plain title. Setting the function re-applies the current title
 * through it. Each icon is hidden when its id equals 0.
 */
package com.zalvono.dscam.views

import android.content.Context
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.zalvono.dscam.R
import com.zalvono.dscam.databinding.PreferenceStartEndIconLayoutBinding
import com.zalvono.svslib.core.util.str

/**
 * The Preference that can decorate its title while setting.
 */
open class DecorateTextPreference(context: Context): Preference(context) {
    /**
     * realText may still be empty if the title was set some other way, so the current title seeds
     * it before being re-applied.
     */
    var decorateFunction: ((CharSequence) -> CharSequence)? = null
        set(value) {
            field = value
            if (this.realText.isEmpty()) {
                this.realText = title ?: ""
            }
            this.setTitle(realText)
        }
    var realText: CharSequence = ""
        private set

    var startIconId: Int = EMPTY_IMAGE_ID

    var endIconId: Int = EMPTY_IMAGE_ID

    var endExtraIconId: Int = EMPTY_IMAGE_ID

    init {
        layoutResource = R.layout.preference_start_end_icon_layout
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        PreferenceStartEndIconLayoutBinding.bind(holder.itemView).apply {
            startIcon.setImageResource(startIconId)
            startIcon.visibility = if (startIconId == EMPTY_IMAGE_ID) View.GONE else View.VISIBLE
            endIcon.setImageResource(endIconId)
            endIcon.visibility = if (endIconId == EMPTY_IMAGE_ID) View.GONE else View.VISIBLE
            endExtraIcon.setImageResource(endExtraIconId)
            endExtraIcon.visibility = if (endExtraIconId == EMPTY_IMAGE_ID) View.GONE else View.VISIBLE
        }
    }

    /**
     * A null title is ignored, leaving realText and the shown title as they were.
     */
    override fun setTitle(title: CharSequence?) {
        if (title == null) return
        realText = title
        if (decorateFunction == null) {
            super.setTitle(title)
        } else {
            super.setTitle(decorateFunction?.invoke(title))
        }
    }

    /**
     * realText is resolved from the resource id so that later decoration works on the plain
     * string; without a function the id is applied a second time.
     */
    override fun setTitle(titleId: Int) {
        super.setTitle(titleId)
        realText = titleId.str(context)
        if (decorateFunction == null) {
            super.setTitle(titleId)
        } else {
            super.setTitle(decorateFunction?.invoke(realText))
        }
    }

    companion object {
        const val EMPTY_IMAGE_ID = 0
    }
}

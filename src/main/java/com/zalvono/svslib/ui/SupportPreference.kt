/*
 * A preference row titled with the support string, whose click intent is rebuilt from
 * SupportUrlUtil.getSupportIntent on every bind. In the layout editor's edit mode binding skips
 * that call, so previews render without building an intent.
 */
package com.zalvono.svslib.ui

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.zalvono.sylib.ui3.feedback.SupportUrlUtil

class SupportPreference @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.preference.R.attr.preferenceStyle, defStyleRes: Int = 0
) : Preference(context, attrs, defStyleAttr, defStyleRes) {

    init {
        setTitle(com.zalvono.sylib.core.R.string.str_support)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        if (!holder.itemView.isInEditMode) {
            intent = SupportUrlUtil.getSupportIntent(context)
        }
    }
}

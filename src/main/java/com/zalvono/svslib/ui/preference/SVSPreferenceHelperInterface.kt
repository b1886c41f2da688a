package com.zalvono.svslib.ui.preference

import android.widget.TextView
import androidx.preference.PreferenceViewHolder

/** What the SVS preferences add to a bound row: a title that wraps instead of being cut. */
interface SVSPreferenceHelperInterface {
    fun onBindViewHolder(holder: PreferenceViewHolder) {
        (holder.findViewById(android.R.id.title) as? TextView)?.isSingleLine = false
    }
}

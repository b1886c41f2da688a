/*
 * The base plain preference in the library. It binds a row with Preference's standard binding and
 * then applies the shared SVSPreferenceHelperInterface binding to the same holder.
 */
package com.zalvono.svslib.ui.preference.base

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import androidx.preference.R
import com.zalvono.svslib.ui.preference.SVSPreferenceHelperInterface

open class SVSPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.preferenceStyle,
    defStyleRes: Int = 0
) : Preference(context, attrs, defStyleAttr, defStyleRes), SVSPreferenceHelperInterface {

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        // Qualified super calls are required because both supertypes provide onBindViewHolder, and
        // the standard binding must come first.
        super<Preference>.onBindViewHolder(holder)
        super<SVSPreferenceHelperInterface>.onBindViewHolder(holder)
    }
}

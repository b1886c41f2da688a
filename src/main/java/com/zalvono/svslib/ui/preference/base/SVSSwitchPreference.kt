/*
 * A SwitchPreference that binds its row with the standard switch binding and then applies the
 * shared SVSPreferenceHelperInterface binding.
 */
package com.zalvono.svslib.ui.preference.base

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceViewHolder
import androidx.preference.R
import androidx.preference.SwitchPreference
import com.zalvono.svslib.ui.preference.SVSPreferenceHelperInterface

open class SVSSwitchPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.switchPreferenceStyle,
    defStyleRes: Int = 0
) : SwitchPreference(context, attrs, defStyleAttr, defStyleRes), SVSPreferenceHelperInterface {

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        // The switch binding runs before the helper, so the helper works on views that are already
        // populated.
        super<SwitchPreference>.onBindViewHolder(holder)
        super<SVSPreferenceHelperInterface>.onBindViewHolder(holder)
    }
}

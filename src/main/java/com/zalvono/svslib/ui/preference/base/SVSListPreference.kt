/*
 * A ListPreference whose dialog has no negative button. Its row binding runs the standard
 * ListPreference binding first and then the shared SVSPreferenceHelperInterface binding.
 */
package com.zalvono.svslib.ui.preference.base

import android.content.Context
import android.util.AttributeSet
import androidx.preference.ListPreference
import androidx.preference.PreferenceViewHolder
import com.zalvono.svslib.ui.preference.SVSPreferenceHelperInterface

class SVSListPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.preference.R.attr.dialogPreferenceStyle,
    defStyleRes: Int = 0
) : ListPreference(context, attrs, defStyleAttr, defStyleRes), SVSPreferenceHelperInterface {

    init {
        // With null text, the dialog is built without a negative button.
        negativeButtonText = null
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        // Both supertypes declare onBindViewHolder, so each is called by qualified super. The
        // helper runs last so it sees the views after standard binding.
        super<ListPreference>.onBindViewHolder(holder)
        super<SVSPreferenceHelperInterface>.onBindViewHolder(holder)
    }
}

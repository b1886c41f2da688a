package com.zalvono.svslib.ui.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceCategory

/** A preference category of the SVS screens. */
open class SVSPreferenceCategory @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.preference.R.attr.preferenceCategoryStyle,
    defStyleRes: Int = 0
) : PreferenceCategory(context, attrs, defStyleAttr, defStyleRes)

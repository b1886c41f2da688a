/*
 * A Preference that only swaps in the preference_navigation_layout row layout; all behavior comes
 * from the androidx Preference base class.
 */
package com.zalvono.dscam.views

import android.content.Context
import android.util.AttributeSet

import androidx.preference.Preference

import com.zalvono.dscam.R

class NavigationPreference(context: Context, attrs: AttributeSet? = null) :
    Preference(context, attrs) {

    init {
        layoutResource = R.layout.preference_navigation_layout
    }
}

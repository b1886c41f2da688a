/*
 * Contract for screens that open a filter activity and expose a cancel button for clearing search
 * results.
 */
package com.zalvono.dscam.timeLapse

import android.view.View

interface FilterInterface {
    fun openFilterActivity()
    val filterCancelButton: View?
    fun setSearchResultCancelListener(listener: View.OnClickListener?) {
        if (listener != null) {
            filterCancelButton?.setOnClickListener(listener)
        }
    }
}

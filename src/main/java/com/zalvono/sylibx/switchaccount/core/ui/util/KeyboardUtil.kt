/*
 * Hides the soft keyboard of the window the given view is attached to.
 */
package com.zalvono.sylibx.switchaccount.core.ui.util

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtil {
    fun hideKeyboard(view: View) {
        // Does nothing if the input method service is not available.
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

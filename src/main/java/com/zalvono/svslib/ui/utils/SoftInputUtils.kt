/*
 * Shows and hides the soft keyboard through the system InputMethodManager. show focuses the field,
 * and if its window has no focus yet, it waits on a window-focus listener before asking for the
 * keyboard. Keyboard requests are posted and made only while the field is focused. hide clears the
 * keyboard for a view's window and returns the manager's result, or null when no manager is
 * available.
 */
package com.zalvono.svslib.ui.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object SoftInputUtils {

    @JvmStatic
    fun show(editText: EditText) {
        editText.requestFocus()
        if (editText.hasWindowFocus()) {
            editText.showSoftInput()
        } else {
            editText.viewTreeObserver.addOnWindowFocusChangeListener(
                object : ViewTreeObserver.OnWindowFocusChangeListener {
                    override fun onWindowFocusChanged(hasFocus: Boolean) {
                        // If the field has lost focus by the time its window gains focus, the
                        // listener stays registered and tries again on the next window-focus
                        // change.
                        if (editText.hasFocus()) {
                            editText.showSoftInput()
                            editText.viewTreeObserver.removeOnWindowFocusChangeListener(this)
                        }
                    }
                }
            )
        }
    }

    @JvmStatic
    fun hide(activity: Activity): Boolean? {
        return hide(activity.window.decorView)
    }

    @JvmStatic
    fun hide(view: View): Boolean? {
        return view.context.getInputMethodManager()?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private fun EditText.showSoftInput() {
        if (isFocused) {
            post {
                getInputMethodManager()?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    private fun View.getInputMethodManager(): InputMethodManager? = context.getInputMethodManager()

    private fun Context.getInputMethodManager(): InputMethodManager? =
        getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
}

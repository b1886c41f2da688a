/*
 * Binds a hidden trigger onto a preference item and shows a password dialog that passes an
 * accepted entry to a callback.
 */
package com.zalvono.svslib.core.util

import android.app.Activity
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import com.zalvono.svslib.core.R
import com.zalvono.sylibx.applog.ui.util.EasterEggHandler
import java.util.HashSet
import java.util.Locale

object EasterEggUtility {

    fun bindPref(triggerPref: Preference, onTriggered: () -> Unit) {
        // onTriggered runs only when the handler reports a count of 0; all other counts are
        // ignored.
        EasterEggHandler(repeatCount = 5, delayDuration = 2000L, handleEasterEgg = { count: Int ->
            when (count) {
                0 -> {
                    onTriggered()
                }
            }
        }).bind(triggerPref)
    }

    /**
     * Does nothing for a null activity; the dialog can't be cancelled, so OK is the only way to
     * close it.
     */
    fun showHint(activity: Activity?, passwordSet: HashSet<String>, callback: (password: String) -> Unit) {
        val activity = activity ?: return
        val editText = EditText(activity)
        AlertDialog.Builder(activity)
            .setView(editText)
            .setPositiveButton(R.string.str_ok) { _, _ ->
                val password = editText.text.toString().trim().lowercase(Locale.getDefault())
                // Input is trimmed and lowercased first, so only lowercase set entries can ever
                // match.
                if (passwordSet.contains(password))
                    callback(password)
            }
            .setCancelable(false)
            .show()
    }
}

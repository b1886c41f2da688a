/*
 * Extends AlertDialog.Builder with two helpers that each configure the builder and return a
 * builder for chaining. One fills a single-choice list whose rows show a title above a summary and
 * closes the dialog after a pick. The other sets an SVSInputText as the dialog's content view and
 * returns an SVSEditTextDialogBuilder that holds both the builder and that field.
 */
@file:JvmName("SVSAlertDialogUtilsKt")

package com.zalvono.svslib.ui.utils

import android.content.DialogInterface
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zalvono.svslib.ui.R
import com.zalvono.svslib.ui.component.edit.SVSInputText

fun AlertDialog.Builder.setSingleChoiceItemsWithSummary(
    items: List<Pair<String, String>>,
    checkedItem: Int,
    listener: DialogInterface.OnClickListener
): AlertDialog.Builder {
    setSingleChoiceItems(
        object : ArrayAdapter<CharSequence>(
            context,
            R.layout.select_dialog_singlechoice_with_summary,
            android.R.id.text1,
            items.map { it.first }
        ) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                // The adapter's list holds only the first value of each pair, and the second value
                // is looked up by the same position. For example, row 1 shows items[1].first and
                // items[1].second. If the row layout has no summary view, the safe call leaves
                // that row unchanged.
                view.findViewById<TextView>(android.R.id.summary)?.text = items[position].second
                return view
            }
        },
        checkedItem
    ) { dialog, which ->
        listener.onClick(dialog, which)
        // The caller's listener runs first, then the dialog is cancelled, so one tap both reports
        // the choice and closes the dialog.
        dialog.cancel()
    }
    return this
}

fun AlertDialog.Builder.withEditText(
    text: CharSequence = "",
    hint: CharSequence = "",
    inputType: Int = InputType.TYPE_CLASS_TEXT,
    endIconMode: Int = 0,
): SVSEditTextDialogBuilder {
    val editText = SVSInputText(context).apply {
        this.text = text
        this.hint = hint
        this.inputType = inputType
        this.endIconMode = endIconMode
    }
    setView(editText)
    return SVSEditTextDialogBuilder(this, editText)
}

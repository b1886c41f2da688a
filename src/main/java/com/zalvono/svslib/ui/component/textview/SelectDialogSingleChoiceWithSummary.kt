package com.zalvono.svslib.ui.component.textview

import android.content.Context
import android.util.AttributeSet
import android.widget.Checkable
import android.widget.CheckedTextView
import android.widget.LinearLayout

/**
 * A row of a single-choice dialog list: a checkable title (android:id/text1) with a summary under
 * it. The list's choice checks the title.
 */
class SelectDialogSingleChoiceWithSummary @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), Checkable {

    private val title: CheckedTextView?
        get() = findViewById(android.R.id.text1)

    override fun isChecked(): Boolean = title?.isChecked == true

    override fun setChecked(checked: Boolean) {
        title?.isChecked = checked
    }

    override fun toggle() {
        isChecked = !isChecked
    }
}

/*
 * Shows a read-only string in a preference row, with the text and its color read from XML
 * attributes at construction and changeable later through the properties. Each setter calls
 * notifyChanged so the row is rebound, and onBindViewHolder copies both values into the summary
 * view of its own layout.
 */
package com.zalvono.svslib.ui.preference

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import com.zalvono.svslib.core.util.str
import com.zalvono.svslib.ui.R
import com.zalvono.svslib.ui.databinding.WidgetTextPreferenceBinding
import com.zalvono.svslib.ui.preference.base.SVSPreference
import com.zalvono.svslib.ui.utils.color
import androidx.preference.PreferenceViewHolder

/*
 * 1. Display a read-only string.
 * 2. In XML, specify attribute android:text="@string/your_text"
 */
@Suppress("LeakingThis")
class SVSTextPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.preference.R.attr.preferenceStyle,
    defStyleRes: Int = 0
) : SVSPreference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * The setter calls notifyChanged so a visible row is rebound with the new string.
     */
    var text: CharSequence = ""
        set(value) {
            field = value
            notifyChanged()
        }

    /**
     * The default is resolved from the context when the object is built; the XML textColor
     * attribute can replace it in init.
     */
    @ColorInt
    var textColor: Int = context.color(R.color.C1)
        set(value) {
            field = value
            notifyChanged()
        }

    init {
        // The layout must have a summary view, because onBindViewHolder binds it through
        // WidgetTextPreferenceBinding.
        layoutResource = R.layout.widget_text_preference

        val a = context.obtainStyledAttributes(attrs, R.styleable.SVSTextPreference)
        val text = a.getString(R.styleable.SVSTextPreference_android_text)
        // A missing android:text attribute gives null, which is stored as an empty string.
        this.text = text ?: ""
        textColor = a.getInt(R.styleable.SVSTextPreference_android_textColor, textColor)
        // The TypedArray is recycled only after both reads, since it cannot be read after
        // recycling.
        a.recycle()
    }

    fun setText(@StringRes res: Int) {
        // Assigning through the text property also fires notifyChanged.
        text = str(res, context)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        // The base binding runs first, so the text, visibility and color set below replace
        // whatever it left on the summary view.
        super.onBindViewHolder(holder)
        with(WidgetTextPreferenceBinding.bind(holder.itemView).summary) {
            text = this@SVSTextPreference.text
            visibility = View.VISIBLE
            setTextColor(textColor)
        }
    }
}

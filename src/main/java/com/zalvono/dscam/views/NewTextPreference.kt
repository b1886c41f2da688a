/*
 * A preference that shows a fixed text in a custom layout. The text is read once at construction
 * from the app-namespace "text" attribute and resolved through toSVSString, then copied into the
 * layout's TextView each time the row is bound; setText keeps the stored value and any bound view
 * in step.
 */
package com.zalvono.dscam.views

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.zalvono.dscam.R
import com.zalvono.dscam.homemode.toSVSString

class NewTextPreference(context: Context, attrs: AttributeSet) : Preference(context, attrs) {

    private var text = ""

    init {
        layoutResource = R.layout.preference_text_layout
        text = getStringFromAttribute(attrs)
    }

    lateinit var textView: TextView

    private fun setText(value: String){
        text = value
        // textView is assigned only in onBindViewHolder, so before the first bind this guard
        // avoids an UninitializedPropertyAccessException and the stored value is shown at bind
        // time instead.
        if (::textView.isInitialized) {
            textView.text = value
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        textView = holder.itemView.findViewById(R.id.text_preference)
        textView.text = text
    }

    // Drops the first character and resolves the rest as an SVS string id; falls back to the raw value.
    private fun getStringFromAttribute(attrs: AttributeSet): String {
        val value = attrs.getAttributeValue(XML_NS, "text")
        return if (value != null) {
            try {
                // A resource reference arrives as "@" followed by digits, so "@123" becomes code
                // 123; a plain text such as "Hello" fails parsing and is returned unchanged by the
                // catch, and a null result becomes "".
                val code = Integer.parseInt(value.substring(1))
                toSVSString(code)
            } catch (e: Exception) {
                value
            } ?: ""
        } else {
            ""
        }
    }

    companion object {
        const val XML_NS = "http://schemas.android.com/apk/res-auto"
    }
}

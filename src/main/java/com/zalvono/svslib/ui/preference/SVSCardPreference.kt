/*
 * Renders a card preference: its edit button forwards clicks to a stored callback, and its data
 * container is refilled with one inflated row per entry in dataPairs on every bind.
 */
package com.zalvono.svslib.ui.preference

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.zalvono.svslib.ui.R
import com.zalvono.svslib.ui.preference.base.SVSPreference

/** A card showing its title, one row per (label, value) pair and an edit button. */
open class SVSCardPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.preference.R.attr.preferenceStyle,
    defStyleRes: Int = 0
) : SVSPreference(context, attrs, defStyleAttr, defStyleRes) {

    var dataPairs: List<Pair<String, String>> = emptyList()
        set(value) {
            // Assigning a new list calls notifyChanged so the bound row is rebuilt with the new
            // rows.
            field = value
            notifyChanged()
        }

    private var onEditButtonClickListener: (() -> Unit)? = null

    init {
        layoutResource = R.layout.widget_svs_card_preference
    }

    fun setOnEditButtonClickListener(listener: () -> Unit) {
        onEditButtonClickListener = listener
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The click lambda reads the callback when clicked, so a listener set after binding still
        // takes effect.
        holder.findViewById(R.id.edit_button)?.setOnClickListener { onEditButtonClickListener?.invoke() }
        val container = holder.findViewById(R.id.data_container) as? LinearLayout ?: return
        // Views are reused across binds, so old rows are removed first; without this each bind
        // would append another copy.
        container.removeAllViews()
        val inflater = LayoutInflater.from(context)
        dataPairs.forEach { (label, content) ->
            val row = inflater.inflate(R.layout.widget_svs_card_preference_content, container, false)
            row.findViewById<TextView>(R.id.section_title).text = label
            row.findViewById<TextView>(R.id.section_content).text = content
            container.addView(row)
        }
    }
}

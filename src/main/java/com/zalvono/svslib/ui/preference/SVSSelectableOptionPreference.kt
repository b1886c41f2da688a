/*
 * A preference row that, on each bind, draws one button per option from getOptions into the
 * container of its layout and marks the one equal to selectedOption. A tap on another button
 * stores that option, rebinds the row and calls the listener.
 */
package com.zalvono.svslib.ui.preference

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.preference.PreferenceViewHolder
import com.google.android.material.button.MaterialButton
import com.zalvono.svslib.ui.R
import com.zalvono.svslib.ui.preference.base.SVSPreference

/**
 * A row of option buttons of which one is selected. Subclasses list the options; tapping one
 * selects it and tells the selection change listener.
 */
abstract class SVSSelectableOptionPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.preference.R.attr.preferenceStyle,
    defStyleRes: Int = 0
) : SVSPreference(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Sealed, so the when in onBindViewHolder covers both kinds without an else; neither kind
     * overrides equals, so two options match only when they are the same instance.
     */
    sealed class Option(val value: Int, @StringRes val textResId: Int)

    /** An option shown as text. */
    class TextOption(value: Int, @StringRes textResId: Int) : Option(value, textResId)

    /** An option shown as an icon, its text read out for accessibility. */
    class IconOption(value: Int, @DrawableRes val iconResId: Int, @StringRes textResId: Int) : Option(value, textResId)

    var selectedOption: Option? = null
        private set

    /**
     * The Java setter is renamed because it would otherwise have the same signature as
     * setOnSelectionChangeListener below.
     */
    @set:JvmName("assignOnSelectionChangeListener")
    var onSelectionChangeListener: ((Option?) -> Unit)? = null

    init {
        // The layout must hold a LinearLayout with the id container, or onBindViewHolder stops
        // before adding any button.
        layoutResource = R.layout.widget_svs_icon_selection_preference
    }

    abstract fun getOptions(): List<Option>

    fun setOnSelectionChangeListener(listener: (Option?) -> Unit) {
        onSelectionChangeListener = listener
    }

    /** Selects the option without telling the listener. */
    fun setOption(option: Option?) {
        selectedOption = option
        notifyChanged()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val container = holder.findViewById(R.id.container) as? LinearLayout ?: return
        // Clears the buttons of an earlier bind of this recycled row, which would otherwise be
        // shown twice.
        container.removeAllViews()
        val inflater = LayoutInflater.from(context)
        getOptions().forEach { option ->
            val button = inflater.inflate(R.layout.widget_svs_icon_selection_preference_button, container, false) as MaterialButton
            when (option) {
                is TextOption -> button.setText(option.textResId)
                is IconOption -> {
                    button.setIconResource(option.iconResId)
                    button.contentDescription = context.getString(option.textResId)
                }
            }
            button.isSelected = option == selectedOption
            button.setOnClickListener {
                // A tap on the option already selected does nothing; selectedOption is set before
                // the listener runs, so the listener reads the new choice.
                if (option != selectedOption) {
                    setOption(option)
                    onSelectionChangeListener?.invoke(option)
                }
            }
            container.addView(button)
        }
    }
}

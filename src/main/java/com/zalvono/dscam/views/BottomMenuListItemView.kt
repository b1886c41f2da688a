/*
 * A menu row that binds lazily to child views it does not inflate itself, showing text, an
 * optional icon, a check mark, a divider and an optional custom widget. Setters push values
 * straight into the bound views. Text color follows the enabled state.
 */
package com.zalvono.dscam.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.zalvono.dscam.databinding.ItemBottomMenuListBinding
import com.zalvono.svslib.core.util.SVSUtils
import com.zalvono.svslib.ui.R

class BottomMenuListItemView : ConstraintLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    @JvmField var mTxtDesc: TextView? = null
    @JvmField var mIconChecker: ImageView? = null

    /**
     * bind() looks up views already attached as children; the lazy delegate defers that lookup
     * until the first setter runs.
     */
    private val binding: ItemBottomMenuListBinding by lazy { ItemBottomMenuListBinding.bind(this) }

    var text: CharSequence = ""
        set(value) {
            field = value
            binding.textDesc.text = field
        }

    /**
     * Kept as a resource id and resolved through SVSUtils.getColor on each update: this color
     * while enabled, C8 while disabled.
     */
    @ColorRes
    var defaultTextColorId: Int = R.color.C1
        set(value) {
            field = value
            updateTextColor()
        }

    /**
     * -1 hides the icon and skips loading it; any other value, even 0, makes the icon visible.
     */
    var iconResId: Int = -1
        set(value) {
            field = value
            binding.icon.isVisible = value != -1
            if (value != -1) {
                binding.icon.setImageResource(value)
            }
        }

    var isChecked: Boolean = false
        set(value) {
            field = value
            binding.iconChecker.isVisible = value
        }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // update text color
        updateTextColor()
    }

    /**
     * Clears any earlier custom view first, so the container holds at most one, sized to wrap its
     * content.
     */
    fun setCustomWidget(view: View) {
        binding.customWidget.isVisible = true
        binding.customWidget.removeAllViews()
        binding.customWidget.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    fun setText(text: String) {
        this.text = text
    }

    fun setCheck(checked: Boolean) {
        isChecked = checked
    }

    /**
     * Sets a raw color int; the next setEnabled call or defaultTextColorId change overwrites it.
     */
    fun setColor(color: Int) {
        binding.textDesc.setTextColor(color)
    }

    fun setDividerVisible(isVisible: Boolean) {
        binding.divider.isVisible = isVisible
    }

    private fun updateTextColor() {
        binding.textDesc.setTextColor(SVSUtils.getColor(if (isEnabled) defaultTextColorId else R.color.C8))
    }
}

/*
 * Shows one bottom menu item whose icon image and caption are set by finding child views by id on
 * every call, so those children must already be attached to this frame.
 */
package com.zalvono.dscam.views

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.zalvono.dscam.R

class BottomMenuIconItemView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    @JvmField var mMenuIcon: ImageView? = null
    @JvmField var mIconDesc: TextView? = null

    /**
     * If no child has this id, the safe call makes this a silent no-op.
     */
    fun setIcon(resId: Int) {
        findViewById<ImageView>(R.id.menu_icon)?.setImageResource(resId)
    }

    fun setIconDesc(strDesc: String) {
        val iconDescTextView = findViewById<TextView>(R.id.menu_icon_desc)
        iconDescTextView?.text = strDesc
    }
}

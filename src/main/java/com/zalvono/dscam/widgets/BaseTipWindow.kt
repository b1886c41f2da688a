package com.zalvono.dscam.widgets

import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.zalvono.dscam.R
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity
import razerdp.basepopup.BasePopupWindow

/**
 * A full-screen tip: a title, an image and a message that the subclass names, closed by its OK
 * button or a tap outside it.
 */
abstract class BaseTipWindow(context: SVSBaseActivity) : BasePopupWindow(context, -1, -1) {
    abstract val titleResId: Int
    abstract val imageResId: Int
    abstract val messageResId: Int

    override fun onCreatePopupView(): View =
        LayoutInflater.from(context).inflate(R.layout.popup_tip_window, null)

    override fun initAnimaView(): View = findViewById(R.id.tip_content)

    override fun initShowAnimation(): Animation = AlphaAnimation(0f, 1f).apply { duration = 200 }

    override fun getClickToDismissView(): View = popupWindowView

    override fun showPopupWindow() {
        // Filled here: the subclass's values are not set yet while the base constructor runs.
        (findViewById(R.id.tip_title) as TextView).setText(titleResId)
        (findViewById(R.id.tip_image) as ImageView).setImageResource(imageResId)
        (findViewById(R.id.tip_message) as TextView).setText(messageResId)
        (findViewById(R.id.tip_ok) as Button).setOnClickListener { dismiss() }
        super.showPopupWindow()
    }
}

package com.zalvono.sylibx.switchaccount.core.ui.util

import android.view.View

/**
 * GONE also removes the view from layout, so neighbours take its space.
 */
fun View.setVisibleOrGone(toShow: Boolean) {
    this.visibility = (if (toShow) View.VISIBLE else View.GONE)
}

/**
 * The same, with the view as the first argument.
 */
@JvmName("setViewVisibleOrGone")
fun setVisibleOrGone(view: View, toShow: Boolean) = view.setVisibleOrGone(toShow)

/**
 * INVISIBLE keeps the view's space in the layout.
 */
fun View.setVisibleOrInvisible(toShow: Boolean) {
    this.visibility = (if (toShow) View.VISIBLE else View.INVISIBLE)
}

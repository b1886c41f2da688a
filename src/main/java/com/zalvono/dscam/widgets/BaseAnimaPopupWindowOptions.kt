/*
 * Extension helpers that add a list or icon option to a BaseAnimaPopupWindow and wire its click to
 * a plain lambda. The overloads that take resource ids resolve the text with the window's context
 * and pass it on to the String overload. That overload adds the item through the window's own
 * addMenuListOption. It then applies the icon, the text colour and the red dot only when they are
 * asked for.
 */
package com.zalvono.dscam.widgets

import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zalvono.dscam.views.BottomMenuIconItemView
import com.zalvono.dscam.views.BottomMenuListItemView
import com.zalvono.svslib.ui.R

/*
 * The menu options the Kotlin popups add: an optional icon, the text, an optional text colour,
 * an optional red dot (a setting that asks for attention) and the click action.
 */

fun BaseAnimaPopupWindow.addMenuListOption(@StringRes textRes: Int, onClick: () -> Unit): BottomMenuListItemView =
    addMenuListOption(null, context.getString(textRes), null, false, onClick)

/**
 * iconRes comes first, so a call with only a text id and a lambda picks the two-argument overload
 * above. This one is reached with named arguments.
 */
fun BaseAnimaPopupWindow.addMenuListOption(
    @DrawableRes iconRes: Int? = null,
    @StringRes textRes: Int,
    @ColorRes textColorRes: Int? = null,
    redDot: Boolean = false,
    onClick: () -> Unit
): BottomMenuListItemView = addMenuListOption(iconRes, context.getString(textRes), textColorRes, redDot, onClick)

fun BaseAnimaPopupWindow.addMenuListOption(
    @DrawableRes iconRes: Int?,
    text: String,
    @ColorRes textColorRes: Int?,
    redDot: Boolean,
    onClick: () -> Unit
): BottomMenuListItemView = addMenuListOption(text).apply {
    // A null icon or colour leaves the item's own default in place.
    iconRes?.let { iconResId = it }
    textColorRes?.let { defaultTextColorId = it }
    if (redDot) {
        // The dot is an oval of the same size on each side, taken from an existing padding
        // dimension, and it is set as the item's custom widget. Its minimum width and height match
        // the drawable size.
        val size = resources.getDimensionPixelSize(R.dimen.svs_button_icon_padding)
        setCustomWidget(View(context).apply {
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(context.getColor(R.color.C24))
                setSize(size, size)
            }
            minimumWidth = size
            minimumHeight = size
        })
    }
    // The listener ignores the clicked view and only calls onClick. Setting another listener later
    // replaces this one.
    setOnClickListener { onClick() }
}

fun BaseAnimaPopupWindow.addMenuIconOption(
    @DrawableRes iconRes: Int,
    @StringRes textRes: Int,
    onClick: () -> Unit
): BottomMenuIconItemView = addMenuIconOption(iconRes, context.getString(textRes)).apply {
    // The icon option is wired the same way: the lambda runs on each click, and the clicked view
    // is not passed on.
    setOnClickListener { onClick() }
}

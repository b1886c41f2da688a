/*
 * Groups view helpers for hit-testing touches, toggling the enabled look and visibility from data,
 * making clickable text spans, reading the tablet flag, switching fullscreen and finding an
 * activity's content root. No state is kept between calls. Each helper works only on its
 * arguments, except isTablet, which reads resources through SVSManager.context.
 */
package com.zalvono.svslib.ui.utils

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.zalvono.svslib.core.model.SVSManager
import com.zalvono.svslib.core.util.SVSUtils
import com.zalvono.svslib.core.util.str
import com.zalvono.svslib.ui.R
import kotlin.jvm.JvmStatic

object SVSUiUtils {

    /**
     * Namespace URIs of app-defined and framework attributes, as used when reading attributes from
     * XML.
     */
    const val XML_APP = "http://schemas.android.com/apk/res-auto"
    const val XML_ANDROID = "http://schemas.android.com/apk/res/android"

    fun isTouchOnView(event: MotionEvent, target: View?): Boolean {
        // The event coordinates are truncated to ints. They must be in the target's parent's
        // coordinate space for the overload below to be meaningful.
        return isTouchOnView(event.x.toInt(), event.y.toInt(), target)
    }

    /**
     * getHitRect gives the target's bounds in its parent's coordinates, so x and y must use that
     * same space. A null target always gives false.
     */
    fun isTouchOnView(x: Int, y: Int, target: View?): Boolean {
        target?.let {
            val rect = Rect()
            target.getHitRect(rect)
            return rect.contains(x, y)
        }
        return false
    }

    /**
     * set view alpha according to a boolean value.
     *
     * @param v           The view to be set alpha.
     * @param blEnabled   True: alpha 1.0f, False: alpha 0.3f
     */
    fun setViewEnabled(v: View?, blEnabled: Boolean) {
        v?.isEnabled = blEnabled
        // A disabled view is also dimmed to 30% opacity.
        v?.alpha = if (blEnabled) 1f else 0.3f
    }

    /**
     * this will automatically set View's visibility.
     *
     * @param v               The view to be set visibility.
     * @param text            The text to be set.
     */
    fun setTextViewVisibility(v: TextView?, text: CharSequence?) {
        v?.text = text
        // Only null hides the view; an empty string is still set and the view stays visible.
        v?.visibility = if (text != null) View.VISIBLE else View.GONE
    }

    /**
     * this will automatically set View's visibility.
     *
     * @param v               The view to be set visibility.
     * @param imgId           The image resource id.
     */
    fun setImageViewVisibility(v: ImageView?, @DrawableRes imgId: Int) {
        v?.let {
            // -1 means no image and hides the view. Any other id, 0 included, is set on the view
            // and shown.
            if (imgId != -1) {
                it.setImageResource(imgId)
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.GONE
            }
        }
    }

    fun createClickableLink(
        context: Context,
        @StringRes resId: Int,
        @ColorRes colorId: Int = R.color.C20,
        clickListener: (() -> Unit)? = null,
    ): SpannableString {
        // Resolves the string resource with str, then delegates, so both overloads produce the
        // same span.
        return createClickableLink(
            text = resId.str(context),
            colorId = colorId,
            clickListener = clickListener,
        )
    }

    fun createClickableLink(
        text: String,
        @ColorRes colorId: Int = R.color.C20,
        clickListener: (() -> Unit)? = null,
    ): SpannableString {
        return SpannableString(text).also {
            // The span covers the whole text, from 0 to its length. Taps reach it only when the
            // TextView has a movement method such as LinkMovementMethod, which setContentClickable
            // sets.
            it.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        clickListener?.invoke()
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        // super applies the default link styling, such as the underline, then the
                        // colour for colorId replaces the text colour on each draw.
                        super.updateDrawState(ds)
                        ds.color = SVSUtils.getColor(colorId)
                    }
                },
                0,
                it.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE,
            )
        }
    }

    fun isTablet(): Boolean {
        return SVSManager.context.resources.getBoolean(R.bool.is_tablet)
    }

    fun setStatusBarVisibility(activity: Activity, visible: Boolean) {
        when {
            // Visible clears FLAG_FULLSCREEN and hidden adds it; the flag applies to the whole
            // activity window.
            visible -> activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            else -> activity.window.addFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
            )
        }
    }

    /**
     * Get root view of the current activity
     */
    @JvmStatic
    fun getRootView(activity: Activity): View {
        // android.R.id.content is the frame that holds the activity's content view. The not-null
        // assertion throws if the lookup returns null.
        return activity.findViewById<View>(android.R.id.content)!!
    }
}

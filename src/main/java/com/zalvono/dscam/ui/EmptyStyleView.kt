/*
 * Fills an empty-state layout of an image, a text and a button, found by id among its children. A
 * resource id of -1 hides the matching view, and the button is hidden by default. For the text,
 * the home mode message gets a tappable learn-more link that opens a help page through an
 * ACTION_VIEW intent. The CMS tip gets the paired host name, and any other id is set as plain
 * text. The second updateStyle reuses the first, then shows the caller's text and link.
 */
package com.zalvono.dscam.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalvono.dscam.R
import com.zalvono.dscam.homemode.toSVSString
import com.zalvono.dscam.models.CmsListModel
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.SVSUtils

/**
 *  Empty style layout
 */
class EmptyStyleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), TagName {
    /**
     * Held here and applied only in onAttachedToWindow.
     */
    private var emptyStyleButtonListener: OnClickListener? = null
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A listener set after the view is attached takes effect only when the view is next
        // attached.
        findViewById<TextView?>(R.id.empty_style_btn)?.setOnClickListener(emptyStyleButtonListener)
    }

    fun updateStyle(imgId: Int, textId: Int, btnId: Int = -1) {
        // If any of the three child views is missing, the method returns without changing
        // anything.
        if (findViewById<ImageView>(R.id.empty_style_image) == null || findViewById<TextView>(R.id.empty_style_text) == null || findViewById<TextView>(
                R.id.empty_style_btn
            ) == null
        ) {
            return
        }
        if (imgId == -1) {
            findViewById<ImageView>(R.id.empty_style_image).visibility = GONE
        } else {
            findViewById<ImageView>(R.id.empty_style_image).setImageResource(imgId)
            findViewById<ImageView>(R.id.empty_style_image).visibility = VISIBLE
        }
        if (textId == -1) {
            findViewById<TextView>(R.id.empty_style_text).visibility = GONE
        } else {
            // The view keeps the movement method from an earlier home mode call, but plain text
            // has no clickable spans for it to act on.
            when (textId) {
                R.string.home_mode_empty_text -> {
                    with(findViewById<TextView>(R.id.empty_style_text)) {
                        movementMethod = LinkMovementMethod.getInstance()
                        // Translucent highlight color shown while the link is pressed.
                        highlightColor = 0x22000000
                        text = TextUtils.concat(
                            toSVSString(R.string.home_mode_empty_text), "\n", getLearnMoreText()
                        )
                    }
                }

                // Passes textId together with the paired host name from the CmsListModel instance
                // to SVSUtils.getSynoString.
                R.string.license_cms_tip ->
                    findViewById<TextView>(R.id.empty_style_text).text =
                        SVSUtils.getSynoString(textId, CmsListModel.getInstance().cmsPairedHostName)

                else ->
                    findViewById<TextView>(R.id.empty_style_text).setText(textId)
            }
            findViewById<TextView>(R.id.empty_style_text).visibility = VISIBLE
        }

        if (btnId == -1) {
            findViewById<TextView>(R.id.empty_style_btn).visibility = GONE
        } else {
            findViewById<TextView>(R.id.empty_style_btn).setText(btnId)
            findViewById<TextView>(R.id.empty_style_btn).visibility = VISIBLE
        }
    }

    /** Shows [imgId] and [text] with the tappable [linkText] on the next line, and no button. */
    fun updateStyle(imgId: Int, text: CharSequence, linkText: CharSequence) {
        // Sets the image and hides both the text and the button, since btnId defaults to -1. The
        // text view is then shown again below.
        updateStyle(imgId, -1)
        // With no text view, the method stops after the image update.
        val textView = findViewById<TextView>(R.id.empty_style_text) ?: return
        // linkText is used as given, so any clickable span must already be on it.
        // LinkMovementMethod lets such spans receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.text = TextUtils.concat(text, "\n", linkText)
        textView.visibility = VISIBLE
    }

    private fun getLearnMoreText(): SpannableString {
        val learnMore = toSVSString(R.string.str_learn_more)
        val spannableString = SpannableString(learnMore)
        // The span covers the whole learn-more string, from 0 to its length.
        spannableString.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                SynoUtils.startActivityWithFlag(
                    tagName,
                    context,
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/home-mode"))
                )
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Set after super, which applies the default link look, so this color replaces the
                // default link color.
                ds.color = resources.getColor(R.color.settings_header)
            }
        }, 0, learnMore.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    fun setOnEmptyStyleButtonListener(listener: OnClickListener?) {
        emptyStyleButtonListener = listener
    }
}

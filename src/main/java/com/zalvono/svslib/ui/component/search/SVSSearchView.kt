/*
 * Gives a search field that stays expanded, starts without focus and sits on a pill-shaped
 * background. The base view holds one internal listener, registered once during construction. The
 * listener that callers supply is kept in a field, and the internal one forwards to it, clearing
 * focus first on submit.
 */
package com.zalvono.svslib.ui.component.search

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.R
import androidx.appcompat.widget.SearchView

class SVSSearchView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.searchViewStyle
) : SearchView(context, attrs, defStyleAttr) {
    private var onQueryTextListener: OnQueryTextListener? = null

    init {
        setIconifiedByDefault(false)
        isIconified = false
        if (!isInEditMode) {
            clearFocus()
        }

        // Forward query events to the listener given to setOnQueryTextListener.
        super.setOnQueryTextListener(object : OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                clearFocus()
                // With no listener set, false reports the submit as not handled.
                return onQueryTextListener?.onQueryTextSubmit(query) ?: false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                return onQueryTextListener?.onQueryTextChange(newText) ?: false
            }
        })

        // Fully rounded background.
        val drawable = GradientDrawable()
        drawable.setColor(context.getColorStateList(com.zalvono.svslib.ui.R.color.C14))
        // The radius is larger than any view size, so the drawable caps it at half the shorter
        // side, giving semicircular ends.
        drawable.cornerRadius = Float.MAX_VALUE
        background = drawable
    }

    /**
     * Only stores the listener, while the base keeps the forwarder from init, so replacing or
     * clearing this field never unregisters it.
     */
    override fun setOnQueryTextListener(listener: OnQueryTextListener?) {
        onQueryTextListener = listener
    }
}

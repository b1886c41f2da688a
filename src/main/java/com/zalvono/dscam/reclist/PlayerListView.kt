package com.zalvono.dscam.reclist

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.zalvono.dscam.R
import com.zalvono.dscam.adapters.swipeable.FloatingPlayerListAdapter
import com.zalvono.svslib.core.util.str

/**
 * The list under the floating player (recordings of a camera, the recording page, notifications).
 * While a search runs, the empty style shows loadingText beside its progress in place of the
 * empty image and text.
 */
abstract class PlayerListView<A : FloatingPlayerListAdapter<*, *>> : ListViewWithEmptyStyle<A> {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    open val loadingText: CharSequence
        get() = R.string.str_loading.str(context)

    var isLoading = false
        set(value) {
            field = value
            updateView()
            emptyStyleView.findViewById<View>(R.id.empty_style_loading_progress_view)?.visibility =
                if (value) View.VISIBLE else View.GONE
            if (value) {
                emptyStyleView.findViewById<View>(R.id.empty_style_image)?.visibility = View.GONE
                emptyStyleView.findViewById<TextView>(R.id.empty_style_text)?.text = loadingText
            }
        }
}

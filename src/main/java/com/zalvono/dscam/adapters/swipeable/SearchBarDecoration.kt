package com.zalvono.dscam.adapters.swipeable

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.svslib.ui.component.search.SVSSearchView

/**
 * The search bar floats over the top of the list; the first row is pushed down by the bar's
 * height so the bar covers no row while the list is at its top.
 */
open class SearchBarDecoration(protected val searchBar: SVSSearchView) : RecyclerView.ItemDecoration() {

    protected open val searchBarHeight: Int
        get() = if (searchBar.visibility == View.GONE) 0 else (searchBar.parent as? View)?.height?.takeIf { it > 0 } ?: searchBar.height

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, if (parent.getChildAdapterPosition(view) == 0) searchBarHeight else 0, 0, 0)
    }
}

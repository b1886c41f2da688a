package com.zalvono.dscam.adapters.swipeable

import android.view.View
import com.zalvono.svslib.ui.component.search.SVSSearchView

/**
 * Room for the search bar above the camera search results; the bar sits directly in the list's
 * frame, so only its own height counts.
 */
class CamSearchListDecoration(searchBar: SVSSearchView) : SearchBarDecoration(searchBar) {
    override val searchBarHeight: Int
        get() = if (searchBar.visibility == View.GONE) 0 else searchBar.height
}

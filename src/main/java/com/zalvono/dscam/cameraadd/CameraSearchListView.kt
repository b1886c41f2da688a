/*
 * Turns on the base list view's search bar and pull-to-refresh, and passes each keystroke to the
 * adapter as its filter text.
 */
package com.zalvono.dscam.cameraadd

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.SearchView
import com.zalvono.dscam.R
import com.zalvono.svslib.core.util.str

/**
 * The search result list, with pull-to-refresh to search again and the search bar filtering the
 * rows by keyword.
 */
class CameraSearchListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0,
) : CameraAddBaseListView<CameraSearchAdapter>(context, attrs, defStyle) {

    override val isRefreshable: Boolean = true
    override var emptyText: CharSequence = str(R.string.no_camera_found, context)

    init {
        searchBar.visibility = View.VISIBLE
        searchBar.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submission to the SearchView's default handling; filtering
            // has already happened as the text changed.
            override fun onQueryTextSubmit(query: String): Boolean = false

            override fun onQueryTextChange(newText: String): Boolean {
                // While no adapter is set, nothing is filtered, and this listener does not apply
                // that text later.
                adapter?.apply {
                    filterText = newText
                    applyListFilter()
                }
                return false
            }
        })
    }
}

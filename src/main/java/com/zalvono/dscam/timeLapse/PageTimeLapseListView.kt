/*
 * Shows a paged list of time-lapse items that asks for more data as the user scrolls, and can show
 * a banner with a filtered-result count. When the base class sets up scroll listeners, this view
 * also adds an endless-scroll listener sized to how many items fit on screen. When that listener
 * calls for more, it shows the loading decoration and passes the current item count to
 * TimeLapseController. The banner methods work on child views looked up by id.
 */
package com.zalvono.dscam.timeLapse

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dscam.R
import com.zalvono.dscam.misc.App
import com.zalvono.dscam.ui.EndlessRecyclerViewScrollListener
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.util.SVSUtils

class PageTimeLapseListView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : BaseTimeLapseListView<PageTimeLapseListAdapter>(context, attrs, defStyle) {
    var isLoading = false
    override val isRefreshable = true
    var isTimeLapseEnabled = true

    /**
     * The message depends on isTimeLapseEnabled: the no-event text when it is true, otherwise the
     * time-lapse empty-style text.
     */
    override val emptyText: String
        get() = SVSUtils.getString(if (isTimeLapseEnabled) R.string.str_no_event else R.string.timelapse_empty_style_text)

    override fun addListViewScrollListener() {
        super.addListViewScrollListener()
        val displayMetrics = App.getContext().resources.displayMetrics
        // Screen height minus action bar height, divided by the camera item height, gives the item
        // count passed to the listener; for example (1920 - 112) / 200 = 9 after integer division.
        val itemHeight = displayMetrics.heightPixels - SynoUtils.getDimension(R.dimen.action_bar_default_height)
        val visibleItemCount = itemHeight / SynoUtils.getDimension(R.dimen.camera_item_height)
        listView.addOnScrollListener(ScrollListener(visibleItemCount))
    }

    inner class ScrollListener constructor(visibleItemCount: Int) :
        EndlessRecyclerViewScrollListener(listView.layoutManager as LinearLayoutManager, visibleItemCount) {
        override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
            // The loading decoration is turned on before the request, so it is already visible
            // while more items load.
            setLoadingItemDecorationVisible(true)
            TimeLapseController.loadData(totalItemsCount)
        }
    }

    fun setSearchResultLayoutVisibility(isVisible: Boolean) {
        findViewById<ConstraintLayout>(R.id.search_result_layout).visibility =
            if (isVisible) View.VISIBLE else View.GONE
    }

    fun updateSearchResult(searchCount: Int) {
        // Only counts above one pick the plural string, so zero and one both get the single-item
        // text; for example, 3 gives the plural form.
        val stringResId = if (1 < searchCount) {
            R.string.str_filtered_items
        } else {
            R.string.str_one_filtered_item
        }

        findViewById<ConstraintLayout>(R.id.search_result_layout).setBackgroundColor(SynoUtils.getColor(R.color.rec_search_result_normal))

        findViewById<TextView>(R.id.search_result_text).text =
            SVSUtils.getSynoString(stringResId, searchCount.toString())
    }
}

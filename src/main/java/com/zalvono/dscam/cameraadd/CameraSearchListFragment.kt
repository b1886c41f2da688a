/*
 * Shows the search results as a refreshable list for the parent search fragment and keeps the
 * selection in step with the shared view model. Search results and the filter flag come in from
 * viewModel.searchViewModel and are pushed into an adapter tied to the list view's search bar.
 * Selection changes in the adapter are published back through viewModel.updateSelectedCamera. On
 * resume and on leave, each item's selected state is first reset from the view model and then
 * republished.
 */
package com.zalvono.dscam.cameraadd

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.dscam.views.SwipeListView
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.ui.component.search.SVSSearchView

class CameraSearchListFragment : CameraAddBaseListFragment<CameraSearchAdapter, CameraSearchListView>(), TagName {

    private fun createOnItemListener(): CameraSearchItemListener = CameraSearchItemListener()

    override fun createListView(container: ViewGroup): CameraSearchListView = CameraSearchListView(container.context).apply {
        // Pull-to-refresh starts a new search through the shared search view model.
        addOnRefreshListener {
            viewModel.searchViewModel.startSearch(this@CameraSearchListFragment)
        }
    }

    override fun createAdapter(swipeListView: SwipeListView): CameraSearchAdapter {
        // The !! requires the list view to exist by the time the adapter is built.
        val searchBar: SVSSearchView = listViewWithEmptyStyle!!.searchBar
        val listener: SwipeListAdapter.OnItemClickListener<CamAddModel, CameraSearchViewHolder> = createOnItemListener()
        return CameraSearchAdapter(swipeListView, searchBar, listener).apply {
            // On every selection change, row 0 is redrawn and the new selection is published to
            // the view model.
            setOnSelectionChangedListener { _ ->
                notifyItemChanged(0)
                updateSelectedCamera()
            }
            setOnDataSetChangedListener {
                listViewWithEmptyStyle?.updateView()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.searchViewModel.observeSearchResult(this) {
            // The !! requires the observed search result to be non-null.
            applyListData(it!!)
        }
        viewModel.searchViewModel.observeNeedFilterExist(this) {
            // The flag is stored first because applyListFilter reads it.
            adapter.needFilterExist = it!!
            adapter.applyListFilter()
        }
        viewModel.onManualAddListener = {
            scrollToTop()
        }
    }

    override fun onResume() {
        super.onResume()

        // The view model's selection overwrites the adapter's, so selections made elsewhere in the
        // flow show up here.
        adapter.getDataList().forEach { camAddModel ->
            adapter.setSelected(camAddModel, viewModel.isSelected(camAddModel))
        }
        updateSelectedCamera()
    }

    fun onLeave() {
        adapter.getDataList().forEach { camAddModel ->
            adapter.setSelected(camAddModel, viewModel.isSelected(camAddModel))
        }
        updateSelectedCamera()
    }

    private fun updateSelectedCamera() = viewModel.updateSelectedCamera(adapter.selectedList)

    private fun scrollToTop() {
        // Scrolls to position 1, not 0.
        listViewLayoutManager?.scrollToPosition(1)
    }
}

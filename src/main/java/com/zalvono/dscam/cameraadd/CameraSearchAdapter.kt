/*
 * Adapter for the camera search results. It puts a select-all header row above the models, toggles
 * selection through that header, and filters rows by an optional already-added check and by
 * keyword. Construction turns on multi-selection and adds an item decoration built from the search
 * bar.
 */
package com.zalvono.dscam.cameraadd

import android.view.View
import android.view.ViewGroup
import com.zalvono.dscam.adapters.swipeable.CamSearchListDecoration
import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.databinding.WidgetSelectAllItemBinding
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.dscam.models.CameraDataManager
import com.zalvono.dscam.views.SwipeListView
import com.zalvono.string.R
import com.zalvono.svslib.core.util.str
import com.zalvono.svslib.ui.component.search.SVSSearchView
import com.zalvono.svslib.ui.utils.inflater

class CameraSearchAdapter(
        swipeListView: SwipeListView,
        private val searchBar: SVSSearchView,
        onItemClickListener: SwipeListAdapter.OnItemClickListener<CamAddModel, CameraSearchViewHolder>
) : CameraAddBaseAdapter<CameraSearchViewHolder>(swipeListView, onItemClickListener) {
    /**
     * A single header model is created once and reused every time the list is regenerated.
     */
    private val headerModel by lazy { createHeaderModel() }
    /**
     * When true, rows whose serial number already exists in CameraDataManager are dropped during
     * filtering.
     */
    var needFilterExist = false

    init {
        // Set select all button as multi-selection, default checked status is decided by isAllSelected()
        onSelectionModeChanged(true)
        // Item decoration bound to the search bar
        swipeListView.addItemDecoration(CamSearchListDecoration(searchBar))
    }

    override fun createSwipeViewHolder(adapter: SwipeListAdapter<CamAddModel, CameraSearchViewHolder>, itemView: View): CameraSearchViewHolder {
        return CameraSearchViewHolder(this, itemView)
    }

    override fun createHeaderView(parent: ViewGroup, viewType: Int): View {
        return WidgetSelectAllItemBinding.inflate(parent.inflater, parent, false).apply {
            // Both the row and the checkbox toggle selection, because the clickable checkbox
            // handles its own clicks instead of passing them to the row.
            root.setOnClickListener { toggleSelectAll() }
            selectAllCheckbox.setOnClickListener { toggleSelectAll() }
        }.root
    }

    override fun onBindHeader(holder: SwipeListAdapter.SwipeViewHolder<CamAddModel>) {
        val model = holder.model
        // The label and the checked state are re-read from isAllSelected on every bind, so the
        // header follows the current selection.
        val stringRes = if (isAllSelected) R.string.deselect_all else R.string.select_all
        model.headerName = str(stringRes, holder.itemView.context)
        val binding = WidgetSelectAllItemBinding.bind(holder.itemView)
        binding.selectAllCheckbox.isChecked = isAllSelected
    }

    override fun generateListWithHeader(list: List<CamAddModel>): ArrayList<CamAddModel> {
        val listWithHeader = ArrayList<CamAddModel>()
        // Exactly one header is put in front of the models, for example 3 models give a 4-item
        // list, so headerCount is reset to 1 each time.
        headerCount = 1
        listWithHeader.add(headerModel)
        listWithHeader.addAll(list)
        return listWithHeader
    }

    /**
     * Filters a copy, leaving the input list untouched. The existing-camera filter runs first and
     * the keyword filter second, and an empty keyword keeps every row.
     */
    override fun filterListModel(listModel: ArrayList<CamAddModel>, filterText: String): MutableList<CamAddModel> {
        fun MutableList<CamAddModel>.filterExist() = filter {
            if (needFilterExist)
                !CameraDataManager.getInstance().isExist(it.serialNumber)
            else true
        }.toMutableList()

        fun MutableList<CamAddModel>.filterByKeyword() = filter {
            if (filterText.isEmpty()) true
            else it.match(filterText)
        }.toMutableList()

        return listModel
                .toMutableList()
                .filterExist()
                .filterByKeyword()
    }
}

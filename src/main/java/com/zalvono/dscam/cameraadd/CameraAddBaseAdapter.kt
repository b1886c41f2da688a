/*
 * Adapts camera-add lists to the swipeable list with header rows turned off. Each list assigned to
 * listModel loses its header entries, is kept as unfilteredList, passes through filterListModel
 * with filterText, and only then reaches the base adapter, after which the data-set listener runs.
 * Selection lives in two places, the model's isSelected flag and the inherited selectedSet, and
 * setSelected keeps them in step.
 */
package com.zalvono.dscam.cameraadd

import android.view.View
import android.view.ViewGroup
import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.databinding.ItemSwipeListBinding
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.dscam.views.SwipeListView
import com.zalvono.svslib.ui.utils.getInflater

abstract class CameraAddBaseAdapter<Holder : CameraAddBaseViewHolder<*>>(swipeListView: SwipeListView, onItemClickListener: SwipeListAdapter.OnItemClickListener<CamAddModel, Holder>) : SwipeListAdapter<CamAddModel, Holder>(swipeListView, onItemClickListener) {

    /** The list as last given, before filterListModel; applyListFilter filters it again. */
    private var unfilteredList = arrayListOf<CamAddModel>()
    private var onSelectionChangedListener: ((List<CamAddModel>) -> Unit)? = null
    private var onDataSetChangedListener: (() -> Unit)? = null

    /** The search text that filterListModel applies; empty keeps every item. */
    var filterText: String = ""

    override var listModel: ArrayList<CamAddModel>
        get() = super.listModel
        set(value) {
            // Header entries are dropped first, so filterListModel and unfilteredList only ever
            // hold camera items.
            unfilteredList = ArrayList(value.filter { !it.isHeader })
            // With the default filterListModel this is a plain copy, so the shown list equals
            // unfilteredList.
            super.listModel = ArrayList(filterListModel(unfilteredList, filterText))
            // Runs after every assignment, including each applyListFilter call.
            onDataSetChangedListener?.invoke()
        }

    /**
     * The count check stops an empty list from counting as all selected, since 0 == 0 would
     * otherwise hold.
     */
    val isAllSelected: Boolean
        get() = listItemCount > 0 && selectedSet.size == listItemCount

    /**
     * Items come out in data-list order, not in the order they were selected.
     */
    val selectedList: ArrayList<CamAddModel>
        get() = ArrayList(getDataList().filter { selectedSet.contains(it) })

    protected open fun filterListModel(listModel: ArrayList<CamAddModel>, filterText: String): MutableList<CamAddModel> =
        listModel.toMutableList()

    /**
     * Going through the setter filters the stored list again with the current filterText, so call
     * this after changing filterText.
     */
    fun applyListFilter() {
        listModel = unfilteredList
    }

    /**
     * Only the flag and the set change here; onSelectionChanged is not called, so the selection
     * listener is not notified.
     */
    fun setSelected(model: CamAddModel, isSelected: Boolean) {
        model.isSelected = isSelected
        if (isSelected) selectedSet.add(model) else selectedSet.remove(model)
    }

    fun setOnSelectionChangedListener(listener: (List<CamAddModel>) -> Unit) {
        onSelectionChangedListener = listener
    }

    fun setOnDataSetChangedListener(listener: () -> Unit) {
        onDataSetChangedListener = listener
    }

    override fun onSelectionChanged() {
        onSelectionChangedListener?.invoke(selectedList)
    }


    override fun createHeaderModel(headerName: String): CamAddModel = CamAddModel.create(true)

    override fun createHeaderView(parent: ViewGroup, viewType: Int): View = run {
        return ItemSwipeListBinding.inflate(parent.getInflater(), parent, false).root
    }

    /**
     * Returns a copy with no header rows inserted and sets headerCount to 0 to match.
     */
    override fun generateListWithHeader(list: List<CamAddModel>) = ArrayList(list).also {
        headerCount = 0
    }

    override fun getUsingStickyHeader(): Boolean = false

    override fun onBindHeader(holder: SwipeViewHolder<CamAddModel>) {
        // nothing to do
    }
}

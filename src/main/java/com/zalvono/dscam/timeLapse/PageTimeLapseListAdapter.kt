/*
 * Adapter for the paged time-lapse list that groups items by day under sticky header rows.
 * generateListWithHeader delegates to generateListModel, which rebuilds the list with one header
 * model before each distinct date. Header rows bind their name into the title view. Selection
 * changes are forwarded to the owning PageTimeLapseFragment, which updates its bottom menu and
 * toolbar count.
 */
package com.zalvono.dscam.timeLapse

import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.views.SwipeListView
import com.zalvono.svslib.core.util.SVSDateUtils
import java.util.ArrayList
import java.util.HashSet

class PageTimeLapseListAdapter(
    controller: TimeLapseController,
    swipeListView: SwipeListView,
    onItemClickListener: SwipeListAdapter.OnItemClickListener<TimeLapseModel, TimeLapseViewHolder>
) : BaseTimeLapseListAdapter(controller, swipeListView, onItemClickListener) {

    override fun getUsingStickyHeader(): Boolean = true

    override fun createHeaderModel(headerName: String): TimeLapseModel = TimeLapseModel().apply {
        this.setHeaderName(headerName)
    }

    override fun onBindHeader(holder: SwipeListAdapter.SwipeViewHolder<TimeLapseModel>) {
        if (holder is SwipeListAdapter.SwipeHeaderViewHolder) {
            holder.run {
                swipeableTitle?.text = model.headerName
            }
        }
    }

    override fun generateListWithHeader(list: List<TimeLapseModel>) = generateListModel(list)

    override fun onSelectionChanged() {
        super.onSelectionChanged()
        // This forwarding happens only in selection mode, and only when the controller's fragment
        // is a PageTimeLapseFragment.
        if (isSelectionMode) {
            (controller.fragment as? PageTimeLapseFragment)?.run {
                updateBottomMenuItemStatus(selectedSet)
                updateSelectedTextOnToolbar(selectedSet.size)
            }
        }
    }

    fun getSelectedModelList(): List<TimeLapseModel> = selectedSet.toList()

    fun generateListModel(list: List<TimeLapseModel>): ArrayList<TimeLapseModel> {
        // headerCount is reset and then recounted, one per distinct date.
        headerCount = 0
        val groupedList = ArrayList<TimeLapseModel>()
        // Existing header rows are dropped before the dates are collected, and the dates keep
        // their first-seen order. For example, items A1, B1, A2 produce header A, A1, A2, header
        // B, B1. The date!! throws if fetchDate returns null.
        list.filter { !it.isHeader }.map { SynoUtils.fetchDate(it.startDate) }.distinct().forEach { date ->
            headerCount++
            groupedList.add(createHeaderModel(SVSDateUtils.getDateText(date!!)))
            groupedList.addAll(list.filter { SynoUtils.fetchDate(it.startDate) == date })
        }
        return groupedList
    }
}

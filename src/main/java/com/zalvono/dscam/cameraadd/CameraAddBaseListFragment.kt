package com.zalvono.dscam.cameraadd

import androidx.fragment.app.activityViewModels
import com.zalvono.dscam.fragments.BaseListFragment
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.dscam.reclist.ListViewWithEmptyStyle

/**
 * A list of cameras inside a step of the add-camera wizard, sharing the wizard's view model.
 */
abstract class CameraAddBaseListFragment<Adapter : CameraAddBaseAdapter<*>, ListView : CameraAddBaseListView<Adapter>> :
    BaseListFragment<CamAddModel, Adapter, ListView>() {

    val viewModel by activityViewModels<CameraAddViewModel>()

    /** Shows the loading view instead of the list while set. */
    var isLoading: Boolean = false
        set(value) {
            field = value
            listViewWithEmptyStyle?.updatePageView(
                if (value) ListViewWithEmptyStyle.PageState.BUSY else ListViewWithEmptyStyle.PageState.NORMAL
            )
        }

    fun applyListData(list: List<CamAddModel>) {
        setListData(ArrayList(list))
        if (isLoading) {
            listViewWithEmptyStyle?.updatePageView(ListViewWithEmptyStyle.PageState.BUSY)
        }
    }
}

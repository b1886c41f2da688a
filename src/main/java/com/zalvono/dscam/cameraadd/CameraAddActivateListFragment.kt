package com.zalvono.dscam.cameraadd

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.views.SwipeListView
import kotlinx.coroutines.launch

/**
 * The cameras that still need an account and password set, under the input header.
 */
class CameraAddActivateListFragment : CameraAddSimpleListFragment() {

    override fun createAdapter(swipeListView: SwipeListView): CameraAddSimpleAdapter =
        CameraAddActivateAdapter(swipeListView, createOnItemListener())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read while attached: the flow can emit as the wizard has already moved past this page.
        val needActivateCameraFlow = viewModel.activateViewModel.needActivateCameraFlow
        viewLifecycleOwner.lifecycleScope.launch {
            needActivateCameraFlow.collect { applyListData(it) }
        }
    }
}

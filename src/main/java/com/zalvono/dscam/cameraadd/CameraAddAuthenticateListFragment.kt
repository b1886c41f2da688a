package com.zalvono.dscam.cameraadd

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.views.SwipeListView
import kotlinx.coroutines.launch

/**
 * The activated cameras that still need credentials, under the input header.
 */
class CameraAddAuthenticateListFragment : CameraAddSimpleListFragment() {

    override fun createAdapter(swipeListView: SwipeListView): CameraAddSimpleAdapter =
        CameraAddAuthenticateAdapter(swipeListView, createOnItemListener())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Read while attached: the flow can emit as the wizard has already moved past this page.
        val needAuthCameraFlow = viewModel.authViewModel.needAuthCameraFlow
        viewLifecycleOwner.lifecycleScope.launch {
            needAuthCameraFlow.collect { applyListData(it) }
        }
    }
}

/*
 * Shows list states in a paragraph style, where the empty layout also carries the initial loading
 * indicator. After the parent class has handled the state, its separate loading view is always
 * hidden.
 */
package com.zalvono.dscam.fragments

import android.view.View
import com.zalvono.dscam.viewmodels.RecyclerViewModel
import com.zalvono.dscam.viewmodels.RecyclerViewModel.RecyclerUiState.Empty
import com.zalvono.dscam.viewmodels.RecyclerViewModel.RecyclerUiState.FilterEmpty
import com.zalvono.dscam.viewmodels.RecyclerViewModel.RecyclerUiState.Initializing

abstract class SimpleParagraphListFragment<DataType> : SimpleListFragment<DataType>() {

    override fun onListUiStateChange(
        uiState: RecyclerViewModel.RecyclerUiState,
        isLoading: Boolean
    ) {
        super.onListUiStateChange(uiState, isLoading)

        loadingBinding.root.visibility = View.GONE

        emptyBinding.root.visibility =
            if (listOf(Empty, FilterEmpty, Initializing).any { it == uiState }) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // For example, Initializing shows the empty layout with its progress, and Empty while
        // loading shows both. A filled list while loading sets the progress visible, but it stays
        // unseen inside the gone empty layout.
        emptyBinding.emptyStyleLoadingProgressView.root.visibility =
            if (uiState == Initializing || isLoading) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }
}

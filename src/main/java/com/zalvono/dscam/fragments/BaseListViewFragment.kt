/*
 * Runs a swipeable, filterable list screen backed by a RecyclerViewModel. onCreate builds the
 * layout, wraps the subclass adapter with the swipe manager, hooks the search box, and then
 * launches three collectors on the view model. State changes arrive through onListUiStateChange,
 * which sets the visibility of the loading, empty, list and search bar views and records the
 * loading flag. The swipe listener reads that flag too, so pull-to-refresh stays off while loading
 * or while an item is being swiped. Subclasses supply the adapter and the loading and empty
 * layouts, which are inflated lazily into their containers on first use.
 */
package com.zalvono.dscam.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.SearchView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator
import com.zalvono.dscam.R
import com.zalvono.dscam.adapters.swipeable.BaseSwipeListAdapter
import com.zalvono.dscam.adapters.swipeable.SearchBarDecoration
import com.zalvono.dscam.databinding.ListFragmentContainerBinding
import com.zalvono.dscam.viewmodels.RecyclerViewModel
import com.zalvono.dscam.viewmodels.RecyclerViewModel.RecyclerUiState
import com.zalvono.dscam.viewmodels.RecyclerViewModel.RecyclerUiState.Empty
import com.zalvono.dscam.viewmodels.RecyclerViewModel.RecyclerUiState.Error
import com.zalvono.dscam.viewmodels.RecyclerViewModel.RecyclerUiState.FilterEmpty
import com.zalvono.dscam.viewmodels.RecyclerViewModel.RecyclerUiState.Initializing
import com.zalvono.dscam.viewmodels.RecyclerViewModel.RecyclerUiState.Normal
import com.zalvono.sylib.advrecyclerview.swipeable.SynoRecyclerViewSwipeManager

import kotlinx.coroutines.launch

abstract class BaseListViewFragment<DataType, LoadingVB : ViewBinding, EmptyVB : ViewBinding> : FragmentWithLifecycleLog() {

    open val hasSearchBar = true
    protected abstract val isRefreshable: Boolean
    protected open val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

    /**
     * Built on first use from binding.searchBar, and only added to the list when hasSearchBar is
     * true.
     */
    protected open val listItemDecoration: SearchBarDecoration by lazy { SearchBarDecoration(binding.searchBar) }
    internal val swipeManager: SynoRecyclerViewSwipeManager by lazy { SynoRecyclerViewSwipeManager() }

    abstract fun createAdapter(): BaseSwipeListAdapter<DataType>
    protected abstract fun inflateLoading(
        inflater: LayoutInflater,
        root: ViewGroup?,
        attachToRoot: Boolean
    ): LoadingVB

    protected abstract fun inflateEmptyView(
        inflater: LayoutInflater,
        root: ViewGroup?,
        attachToRoot: Boolean
    ): EmptyVB

    /**
     * The first access inflates the subclass layout and attaches it to loadingStyleContainer;
     * onListUiStateChange makes that access before setting visibility.
     */
    protected val loadingBinding: LoadingVB by lazy {
        inflateLoading(layoutInflater, binding.loadingStyleContainer, true)
    }

    protected val emptyBinding: EmptyVB by lazy {
        inflateEmptyView(layoutInflater, binding.emptyStyleContainer, true)
    }

    /**
     * Lazy, so createAdapter runs once; initRecyclerView hands this same instance to the swipe
     * manager to wrap.
     */
    internal val adapter: BaseSwipeListAdapter<DataType> by lazy { createAdapter() }
    protected open val recyclerViewModel: RecyclerViewModel<DataType> by viewModels()

    /**
     * Inflated once with no parent and reused; onCreate already reaches into it, before
     * onCreateView returns its root.
     */
    protected val binding: ListFragmentContainerBinding by lazy {
        ListFragmentContainerBinding.inflate(layoutInflater)
    }

    /**
     * Last loading flag passed to onListUiStateChange; the swipe listener reads it when a swipe
     * ends.
     */
    private var isListLoading = false

    /**
     * Turns refresh off while a swipe runs and turns it back on only when not loading. For
     * example, a swipe that finishes mid-load leaves refresh off until the next state change.
     */
    private val swipeListener = object : SynoRecyclerViewSwipeManager.OnItemSwipeEventListener {
        override fun onItemSwipeStarted(position: Int) {
            setRefreshLayoutEnabled(false)
        }

        override fun onItemSwipeFinished(position: Int, result: Int, direction: Int) {
            setRefreshLayoutEnabled(isListLoading.not())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initLayout()
        initRecyclerView()
        initSearchBar()

        // Each flow gets its own coroutine, and all three are cancelled with the fragment's
        // lifecycle scope.
        recyclerViewModel.apply {
            lifecycleScope.launch { collectUiState(this@BaseListViewFragment) }
            lifecycleScope.launch { collectLoading(this@BaseListViewFragment) }
            lifecycleScope.launch { collectErrors(this@BaseListViewFragment) }
        }
    }

    /**
     * For example, FilterEmpty shows the empty view and keeps the search bar, Error shows only the
     * empty view, and Initializing shows only the loading view.
     */
    open fun onListUiStateChange(uiState: RecyclerUiState, isLoading: Boolean) {
        isListLoading = isLoading
        setRefreshLayoutEnabled(isLoading.not())

        // Stops the refresh spinner on every state change, whatever the state.
        binding.swipeRefreshLayout.isRefreshing = false
        loadingBinding.root.isVisible = uiState == Initializing
        // Error state means the list shall be empty.
        emptyBinding.root.isVisible = uiState in listOf(Empty, FilterEmpty, Error)
        binding.recyclerView.isVisible = uiState == Normal
        binding.searchBar.isVisible = hasSearchBar && uiState in listOf(Normal, FilterEmpty)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = binding.root

    /**
     * The callback is replaced each time rather than toggling the layout's enabled flag; when
     * isRefreshable is false, refresh stays off whatever isEnabled is.
     */
    fun setRefreshLayoutEnabled(isEnabled: Boolean) {
        with(binding.swipeRefreshLayout) {
            // Reporting that the child can scroll up keeps pull-to-refresh from triggering.
            setOnChildScrollUpCallback { _, _ -> !isEnabled || !isRefreshable }
        }
    }

    /**
     * Adds to the listeners already registered, such as the search bar slider set in initLayout.
     */
    protected fun addOnScrollListener(listener: RecyclerView.OnScrollListener) {
        binding.recyclerView.addOnScrollListener(listener)
    }

    private fun initLayout() {
        with(binding.swipeRefreshLayout) {
            setColorSchemeColors(requireContext().getColor(R.color.app_color))
            // The spinner is cleared at once, and refreshData runs in the fragment's lifecycle
            // scope.
            setOnRefreshListener {
                isRefreshing = false
                lifecycleScope.launch { recyclerViewModel.refreshData() }
            }
        }

        if (hasSearchBar) {
            binding.recyclerView.addItemDecoration(listItemDecoration)
            binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // Slide the search bar out of view along with the scrolled list.
                    binding.searchBar.parent.let {
                        it as View
                        // For example, with a height of 120 and translationY of -50, a downward dy
                        // of 100 gives -150, which is clamped to -120; a dy of -30 gives -20.
                        it.translationY = (it.translationY - dy).coerceIn(-it.height.toFloat(), 0f)
                    }
                }
            })
        }
    }

    /**
     * The list sees the subclass adapter only through the wrapper that the swipe manager builds
     * around it.
     */
    private fun initRecyclerView() = binding.recyclerView.run {
        swipeManager.setOnItemSwipeEventListener(swipeListener)
        adapter = swipeManager.createWrappedAdapter(this@BaseListViewFragment.adapter)
        itemAnimator = SwipeDismissItemAnimator().apply { supportsChangeAnimations = false }
        // Qualified because inside run the bare name would resolve to the RecyclerView's own
        // layoutManager.
        layoutManager = this@BaseListViewFragment.layoutManager
        swipeManager.attachRecyclerView(binding.recyclerView)
    }

    private fun initSearchBar() {
        binding.searchBar.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Every keystroke updates the view model's filter; returning false leaves the
            // SearchView's default handling in place.
            override fun onQueryTextChange(newText: String): Boolean {
                recyclerViewModel.updateFilterString(newText)
                return false
            }

            // Submitting adds nothing, because filtering already follows each text change.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }
        })
    }
}

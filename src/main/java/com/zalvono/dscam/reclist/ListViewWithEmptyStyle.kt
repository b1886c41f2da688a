/*
 * Builds a list screen as an abstract FrameLayout. It inflates a layout with pull-to-refresh, a
 * loading indicator, an empty-style view and a search bar, then adds a SwipeListView in code.
 * showView keeps one of loading, empty or list visible, chosen from the page state and the
 * adapter's item count. Assigning the adapter wraps it with a swipe manager. Pull-to-refresh is
 * switched off while an item is being swiped or selection mode is active. initLayout runs inside
 * the superclass constructor, so the open addListViewScrollListener runs before a subclass's own
 * properties are initialized.
 */
package com.zalvono.dscam.reclist

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator
import com.zalvono.dscam.R
import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.ui.EmptyStyleView
import com.zalvono.dscam.ui.LoadingProgressView
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.views.SwipeListView
import com.zalvono.sylib.advrecyclerview.swipeable.SynoRecyclerViewSwipeManager
import com.zalvono.svslib.ui.component.search.SVSSearchView

abstract class ListViewWithEmptyStyle<Adapter : SwipeListAdapter<*, *>> : FrameLayout {

    enum class ViewType {
        UNDEFINED, NONE, LOADING, EMPTY, LIST
    }

    enum class PageState {
        BUSY, NORMAL
    }

    /**
     * These lazy lookups only work after initLayout has inflated refresh_list_view into this view.
     */
    private val swipeRefreshLayout: SwipeRefreshLayout by lazy { findViewById(R.id.swipe_refresh_layout) }
    private val container: FrameLayout by lazy { findViewById(R.id.swipe_refresh_layout_container) }
    private val loadingProgressView: LoadingProgressView by lazy { findViewById(R.id.loading_progress_view) }
    val emptyStyleView: EmptyStyleView by lazy { findViewById(R.id.empty_style_view) }
    val searchBar: SVSSearchView by lazy { findViewById(R.id.search_bar) }
    /**
     * Created in code rather than inflated; prependListView inserts it into the container.
     */
    val listView: SwipeListView by lazy { SwipeListView(context) }

    private val onRefreshListeners: ArrayList<() -> Unit> by lazy { arrayListOf() }
    /**
     * Starts as UNDEFINED so the first showView call always applies the visibilities.
     */
    private var currentViewType: ViewType = ViewType.UNDEFINED

    /**
     * The setter needs a non-null value: each assignment builds a new swipe manager, wraps the
     * adapter, installs the wrapper on listView and gives the manager back to the adapter.
     */
    var adapter: Adapter? = null
        set(value) {
            field = value
            val recyclerViewSwipeManager = SynoRecyclerViewSwipeManager()
            recyclerViewSwipeManager.setOnItemSwipeEventListener(swipeListener)
            val wrappedAdapter = recyclerViewSwipeManager.createWrappedAdapter(adapter!!)
            listView.adapter = wrappedAdapter
            listView.itemAnimator = SwipeDismissItemAnimator().apply {
                supportsChangeAnimations = false
            }

            recyclerViewSwipeManager.attachRecyclerView(listView)
            adapter!!.swipeManager = recyclerViewSwipeManager
        }

    constructor(context: Context, attrs: AttributeSet?, defStyle:Int) : super(context, attrs, defStyle) {
        initLayout()
    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
    }

    constructor(context: Context) : this(context, null) {
    }

    abstract val emptyImgId: Int
    abstract val emptyText: CharSequence
    /**
     * With the default false, setRefreshLayoutEnabled can never turn pull-to-refresh on.
     */
    open val isRefreshable: Boolean = false

    /**
     * Parsed as (listItemCount ?: 0) <= 0, so a null adapter counts as empty.
     */
    val isEmpty: Boolean
        get() = adapter?.listItemCount ?: 0 <= 0

    fun setRefreshLayoutEnabled(blEnabled: Boolean) {
        swipeRefreshLayout.isEnabled = blEnabled && isRefreshable
    }

    /**
     * BUSY stops any refresh spinner and shows the loading view. NORMAL chooses between the empty
     * view and the list from the adapter contents.
     */
    fun updatePageView(state: PageState) {
        when (state) {
            PageState.BUSY -> {
                setRefreshLayoutEnabled(false)
                swipeRefreshLayout.isRefreshing = false
                showView(ViewType.LOADING)
            }
            PageState.NORMAL -> {
                // "!= true" treats a null adapter as not being in selection mode.
                setRefreshLayoutEnabled(adapter?.isSelectionMode != true)
                updateView()
            }
        }
    }

    /**
     * Shows the list or, when it holds nothing, the empty style.
     */
    fun updateView() {
        showView(if (isEmpty) ViewType.EMPTY else ViewType.LIST)
    }

    fun addOnRefreshListener(listener:(()->Unit)?) {
        listener?.let {
            // A listener already in the list is not added twice; lambdas are compared with equals,
            // which for most lambdas means the same instance.
            if( !onRefreshListeners.contains(it) ) {
                onRefreshListeners.add(it)
            }
        }
    }

    /**
     * Returns false when the listener was not registered.
     */
    fun removeOnRefreshListener(listener: () -> Unit) :Boolean = onRefreshListeners.remove(listener)

    private fun initLayout() {
        LayoutInflater.from(context).inflate(R.layout.refresh_list_view, this, true)
        initSwipeRefreshLayout()
        // Runs after inflation because it needs the container found in the inflated layout.
        prependListView()
    }

    private fun initSwipeRefreshLayout() {
        swipeRefreshLayout.setColorSchemeColors(SynoUtils.getColor(R.color.LightBlue))
        swipeRefreshLayout.setOnRefreshListener( object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The qualified call reaches the view's onRefresh; an unqualified onRefresh() here
                // would call this listener method again.
                this@ListViewWithEmptyStyle.onRefresh()
            }
        })
    }

    protected open fun onRefresh() {
        // Listeners run in the order they were added.
        onRefreshListeners.forEach { it.invoke() }
    }

    private fun updateEmptyStyleView() {
        // The text is a CharSequence, set after the image, so the style is given no text id.
        emptyStyleView.updateStyle(emptyImgId, -1)
        // The text view is looked up inside emptyStyleView, and the CharSequence is set after
        // updateStyle has run.
        emptyStyleView.findViewById<TextView>(R.id.empty_style_text)?.apply {
            text = emptyText
            visibility = View.VISIBLE
        }
    }

    protected open fun addListViewScrollListener() {} // add listener to listView (override if needed)

    private fun prependListView() {
        listView.visibility = View.GONE
        addListViewScrollListener()
        // Index 0 puts the list below the container's other children; -1 is MATCH_PARENT for both
        // width and height.
        container.addView(listView, 0, FrameLayout.LayoutParams(-1, -1))
    }

    private fun setViewVisibility(targetView: View, blVisible: Boolean) {
        targetView.visibility = if (blVisible) View.VISIBLE else View.GONE
    }

    private fun showView(type: ViewType) {
        // Runs on every call, even when the type is unchanged, so changes to emptyImgId or
        // emptyText still show.
        updateEmptyStyleView()
        // A repeat request for the current type leaves the visibilities untouched.
        if (currentViewType != type) {
            currentViewType = type
            setViewVisibility(emptyStyleView, type == ViewType.EMPTY)
            setViewVisibility(loadingProgressView, type == ViewType.LOADING)
            setViewVisibility(listView, type == ViewType.LIST)
        }
    }

    private val swipeListener: SynoRecyclerViewSwipeManager.OnItemSwipeEventListener =
        object : SynoRecyclerViewSwipeManager.OnItemSwipeEventListener {
            override fun onItemSwipeStarted(position: Int) {
                // Pull-to-refresh stays off for the whole swipe gesture.
                setRefreshLayoutEnabled(false)
            }

            override fun onItemSwipeFinished(position: Int, result: Int, action: Int) {
                // Restores the same rule updatePageView applies in NORMAL state.
                setRefreshLayoutEnabled(adapter?.isSelectionMode != true)
            }
        }
}

/*
 * Base for list fragments that build a swipeable list view with an empty-state style plus its
 * adapter, track one selected model and push data into the adapter. onCreateView calls initView,
 * which creates the list view, then the adapter from its inner list, then attaches any scroll
 * listener set earlier and finally calls initialListView. Subclasses hook addDataListener and
 * removeDataListener, which run in onStart and onStop.
 */
package com.zalvono.dscam.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.reclist.ListViewWithEmptyStyle
import com.zalvono.dscam.views.SwipeListView
import com.zalvono.svslib.core.model.Swipeable

/**
 * Parent Fragment for many list type fragments.
 */
abstract class BaseListFragment<Model : Swipeable, Adapter : SwipeListAdapter<Model, *>, ListView : ListViewWithEmptyStyle<Adapter>> : FragmentWithLifecycleLog() {

    /**
     * Stays null until initView runs; only subclasses can replace it.
     */
    var listViewWithEmptyStyle: ListView? = null
        protected set
    private var readyListener: (() -> Unit)? = null

    /**
     * The setter hands over the old field before assigning, so the previous listener is detached
     * and the new one attached; before initView nothing is attached, and initView adds whatever is
     * stored then.
     */
    var scrollListener: RecyclerView.OnScrollListener? = null
        set(value) {
            changeScrollListener(value, field)
            field = value
        }

    /**
     * Assigned only in initView; reading it earlier, as onResume and selectedModel do, throws, so
     * check isAdapterInitialized when unsure.
     */
    lateinit var adapter: Adapter

    val isAdapterInitialized: Boolean
        get() = this::adapter.isInitialized

    val listViewLayoutManager: LinearLayoutManager?
        get() {
            // Null when there is no list view or its layout manager is not a LinearLayoutManager.
            return listViewWithEmptyStyle?.listView?.layoutManager as? LinearLayoutManager
        }
    abstract fun createListView(container: ViewGroup): ListView
    abstract fun createAdapter(swipeListView: SwipeListView): Adapter
    protected open fun initialListView() {}
    protected open fun addDataListener() {}
    protected open fun removeDataListener() {}

    open var selectedModel: Model?
        get() {
            return adapter.selectedModel
        }
        set(value) {
            adapter.selectedModel = value
        }

    // TODO: should combine selectedModel and selectedPos.
    /** Index of the selected model in the list, or -1 if nothing is selected. */
    @get:Deprecated("Use selectedModel", ReplaceWith("selectedModel"))
    val selectedPos: Int
        get() {
            // indexOf gives -1 both when selectedModel is null and when it is not in the list.
            return adapter.listModel.indexOf(selectedModel)
        }

    /** reset selected model and position, then all won't be shown as selected.  */
    protected open fun resetSelection() {
        selectedModel = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With a null container nothing is built, and the returned view is whatever
        // listViewWithEmptyStyle already holds.
        container?.let { initView(it) }
        return listViewWithEmptyStyle
    }

    fun initView(container: ViewGroup) {
        val listView = createListView(container)
        listView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        listViewWithEmptyStyle = listView

        // The adapter is made after the list view because it needs the inner SwipeListView.
        adapter = createAdapter(listView.listView)
        listView.adapter = adapter

        scrollListener?.let { listener ->
            listView.listView.addOnScrollListener(listener)
        }
        initialListView()
    }

    override fun onStart() {
        super.onStart()
        // The ready callback fires at most once, since it is cleared after the first onStart.
        readyListener?.invoke()
        readyListener = null
        addDataListener()
    }

    override fun onStop() {
        // Data listeners are removed before the base onStop runs, mirroring onStart where they are
        // added after it.
        removeDataListener()
        super.onStop()
    }

    override fun onResume() {
        super.onResume()

        adapter.notifyDataSetChanged()
    }

    open fun setListData(dataList: ArrayList<Model>) {
        // Replacing the data also sets the page state to NORMAL, clearing any empty style shown
        // before.
        adapter.listModel = dataList
        listViewWithEmptyStyle?.updatePageView(ListViewWithEmptyStyle.PageState.NORMAL)
        adapter.notifyDataSetChanged()
    }

    fun appendListData(dataList: ArrayList<Model>?) {
        // A null list is ignored; otherwise items are added to the adapter's current list and the
        // page state is left as is.
        dataList?.let {
            adapter.listModel.addAll(dataList)
            adapter.notifyDataSetChanged()
        }
    }

    fun selectModelAndScroll(model: Model) {
        selectedModel = model
        scrollToSelectedItem()
    }

    private fun changeScrollListener(newListener: RecyclerView.OnScrollListener?, oldListener: RecyclerView.OnScrollListener?) {
        // Setting the same listener again returns here, so it is never added to the list view
        // twice.
        if (newListener == oldListener) {
            return
        }
        listViewWithEmptyStyle?.listView?.run listView@{
            oldListener?.run {
                this@listView.removeOnScrollListener(this)
            }
            newListener?.run {
                this@listView.addOnScrollListener(this)
            }
        }
    }

    open fun scrollToSelectedItem() {
        selectedModel?.run {
            val index = adapter.listModel.indexOf(this)
            if (index != -1) {
                // Runs only when the model is found, and is skipped if the fragment has no view.
                // For a model at index 5, the posted call runs scrollToPosition(5).
                view?.post {
                    listViewLayoutManager?.scrollToPosition(index)
                }
            }
        }
    }

    fun updateUI() {
        // Nudge the list by one pixel and back to force it to redraw
        view?.post {
            listViewWithEmptyStyle?.scrollBy(0, -1)
            listViewWithEmptyStyle?.scrollBy(0, 1)
        }
    }
}

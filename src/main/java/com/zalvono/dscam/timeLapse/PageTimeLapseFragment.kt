/*
 * Shows the paged list of time-lapse recordings and connects its adapter and list view to a
 * TimeLapseController. onViewCreated gives the controller the adapter and a data listener,
 * registers a Back callback for selection mode, then calls loadData. loadData marks the list as
 * loading and turns off the select and search buttons until the controller's onReloadCompleted
 * callback turns them back on. Filtering goes through an activity started for a result, and an OK
 * result updates the controller's filter and reloads. The isInSelectionMode setter drives the Back
 * callback, so Back leaves selection mode instead of leaving the screen.
 */
package com.zalvono.dscam.timeLapse

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.zalvono.dscam.R
import com.zalvono.dscam.adapters.SwipeListSelectionModeInterface
import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.misc.App
import com.zalvono.dscam.models.FloatingPlayerManager
import com.zalvono.dscam.utils.FirebaseManager
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.views.SwipeListView
import com.zalvono.svslib.core.model.LoginModel
import com.zalvono.svslib.core.util.SVSStringUtils
import com.zalvono.svslib.core.vos.rec.SVSRecListVo
import com.zalvono.svslib.ui.utils.context
import java.util.ArrayList

class PageTimeLapseFragment : BaseTimeLapseFragment<PageTimeLapseListAdapter, PageTimeLapseListView>(),
    SelectionModeInterface<PageTimeLapseListView>, PageFragmentInterface, FilterInterface {

    override fun getOptionsMenuLayoutId(): Int = R.menu.menu_rec_list
    override fun getFragmentId(): Int = R.id.nav_timeLapse_list
    override fun getTitleId(): Int = R.string.time_lapse
    val title: String
        get() = SVSStringUtils.getString(getTitleId())

    override val fragment: PageTimeLapseFragment
        get() = this

    /**
     * The setter enables the Back callback only while selecting. Before onViewCreated the callback
     * is still null, so setting the flag then changes nothing else.
     */
    override var isInSelectionMode = false
        set(value) {
            field = value
            selectionBackCallback?.isEnabled = value
        }

    /**
     * Created in onViewCreated and bound to viewLifecycleOwner, so it is removed with the view.
     */
    private var selectionBackCallback: OnBackPressedCallback? = null

    override fun getNeedToShowSelectionButton(): Boolean = true

    override val listController: TimeLapseController
        get() = controller
    override fun getMenu(): Menu? = toolbarFromActivity?.menu
    override val toolbarFromActivity: Toolbar?
        get() = activity?.findViewById(R.id.toolbar)

    override val adapterInterface: SwipeListSelectionModeInterface
        get() = adapter
    override val listView: PageTimeLapseListView?
        get() = listViewWithEmptyStyle
    override val filterCancelButton: View
        get() = requireView().findViewById(R.id.search_result_btn_cancel)

    /**
     * Selection is offered when the user holds at least one of the delete, lock or download
     * permissions.
     */
    override fun needToEnableSelectionButton(): Boolean =
        LoginModel.allowDeleteRec || LoginModel.allowLockRec || LoginModel.allowDownloadRec

    init {
        initOptionMenu(this)
    }

    override fun createAdapter(
        swipeListView: SwipeListView,
        itemClickListener: SwipeListAdapter.OnItemClickListener<TimeLapseModel, TimeLapseViewHolder>
    ): PageTimeLapseListAdapter =
        PageTimeLapseListAdapter(controller, swipeListView, itemClickListener)

    override fun createListView(container: ViewGroup): PageTimeLapseListView =
        PageTimeLapseListView(container.context).apply {
            addOnRefreshListener { loadData() }
            // The listener writes to whatever view the fragment's listView property returns when
            // it fires, not to this apply receiver directly.
            controller.addTimeLapseEnableStateListener {
                this@PageTimeLapseFragment.listView?.isTimeLapseEnabled = it
            }
        }

    override fun onAttach(context: Context) {
        // Both supertypes define onAttach, so each is called explicitly, with the base fragment
        // first.
        super<BaseTimeLapseFragment>.onAttach(context)
        super<PageFragmentInterface>.onAttach(context)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // In selection mode the regular menu is not inflated, but the button states below are
        // still refreshed.
        if (!isInSelectionMode && getOptionsMenuLayoutId() != 0) {
            inflater.inflate(getOptionsMenuLayoutId(), menu)
        }
        // Select is enabled only when the adapter has items, and search only when the controller's
        // lapseMap is non-empty.
        updateSelectionButtonStatus(adapter.itemCount != 0)
        setSearchButtonEnabled(TimeLapseController.lapseMap.isNotEmpty())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Opens the navigation drawer only if the activity's drawer_layout is a DrawerLayout.
            // The item is consumed either way.
            android.R.id.home ->
                (requireActivity().findViewById<View>(R.id.drawer_layout) as? DrawerLayout)?.openDrawer(GravityCompat.START)

            R.id.menu_item_rec_select -> enterSelectionMode()
            R.id.menu_item_rec_search -> openFilterActivity()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initSelectionMode()
        // The callback starts with the current selection state, and the isInSelectionMode setter
        // toggles it afterwards.
        selectionBackCallback =
            requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, isInSelectionMode) {
                leaveSelectionMode()
            }

        updateActivityStyle(this)

        // The adapter and listener must be set before loadData, because the reload callbacks use
        // both.
        controller.adapter = adapter
        controller.timeLapseDataListener = createDataListener()
        // Cancel on the search result bar clears the filter and reloads through the controller.
        setSearchResultCancelListener { controller.clearFilterAndRefresh() }

        loadData()
    }

    override fun loadData() {
        listViewWithEmptyStyle?.apply {
            setSearchResultLayoutVisibility(false)
            // This guard skips disabling the buttons again when a load is already running.
            // super.loadData still runs in both cases.
            if (!isLoading) {
                isLoading = true
                updateSelectionButtonStatus(false)
                setSearchButtonEnabled(false)
            }
        }
        super.loadData()
    }

    override fun onResume() {
        super.onResume()

        activity?.let {
            FirebaseManager.setCurrentScreen(it, javaClass.simpleName)
        }
    }

    override fun onItemClick(holder: TimeLapseViewHolder) {
        // Without playback permission an error dialog is shown instead of the player.
        if (LoginModel.allowPlayback) {
            FloatingPlayerManager.play(holder.context, holder.model, adapter.getDataList())
        } else {
            SynoUtils.getPlaintAlertDialogBuilder(
                context,
                com.zalvono.string.R.string.error,
                R.string.tip_play_event_priv
            ).show()
        }
    }

    override fun openFilterActivity() {
        // The request code must match the check in onActivityResult.
        SynoUtils.startActivityForResultWithFlag(
            tagName,
            this,
            controller.buildIntentWithFilterModel(App.getContext()),
            TimeLapseFilterActivity.REQUEST_FILTER
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes are ignored. The reload runs only after the
        // controller has applied the returned filter.
        if (requestCode == TimeLapseFilterActivity.REQUEST_FILTER && resultCode == Activity.RESULT_OK) {
            controller.updateFilterModel(data) { loadData() }
        }
    }

    private fun updateFragmentStatus() {
        // A null list view counts as not empty here, so the select button is enabled in that case.
        updateSelectionButtonStatus(listViewWithEmptyStyle?.isEmpty != true)
        updateSearchResultBar()
        // The select button itself is only re-enabled while in selection mode.
        if (isInSelectionMode) {
            setSelectButtonEnabled(true)
        }
        setSearchButtonEnabled(true)
    }

    private fun updateSearchResultBar() {
        // The result bar is visible only while a filter is active, and it shows the controller's
        // total count.
        listViewWithEmptyStyle?.setSearchResultLayoutVisibility(controller.isTimeLapseFiltered)
        listViewWithEmptyStyle?.updateSearchResult(controller.totalTimeLapseCount)
    }

    private fun createDataListener(): TimeLapseController.TimeLapseDataListener {
        return object : TimeLapseController.TimeLapseDataListener {
            /**
             * After each reload the selection is cleared, the buttons are refreshed and the
             * loading state and loading decoration are turned off.
             */
            override fun onReloadCompleted() {
                adapter.notifyDataSetChanged()
                controller.clearSelectedModel()
                updateFragmentStatus()
                listViewWithEmptyStyle?.isLoading = false
                listViewWithEmptyStyle?.setLoadingItemDecorationVisible(false)
                listViewWithEmptyStyle?.scrollBy(0, 0)
            }

            override fun onDataStateChanged() {
                adapter.notifyDataSetChanged()
            }

            /**
             * When time lapse is disabled, the list is emptied whatever the result. When it is
             * enabled but the result is null or unsuccessful, the current list is left unchanged.
             * A successful result with no events gives an empty list.
             */
            override fun onDataFiltered(isTimeLapseEnabled: Boolean, result: SVSRecListVo?) {
                if (isTimeLapseEnabled) {
                    if(result?.isSuccess == true) {
                        setListData(
                            result.data?.events?.map {
                                TimeLapseModel(it)
                            }?.let {
                                ArrayList(it)
                            } ?: arrayListOf()
                        )
                    }
                } else {
                    setListData(arrayListOf())
                }
            }

            /**
             * Load-more appends instead of replacing, and passes null when the result has no
             * events. The loading decoration is hidden in every branch.
             */
            override fun onDataLoadMoreCompleted(isTimeLapseEnabled: Boolean, result: SVSRecListVo?) {
                if (isTimeLapseEnabled) {
                    if(result?.isSuccess == true) {
                        appendListData(
                            result.data?.events?.map {
                                TimeLapseModel(it)
                            }?.let { ArrayList(it) }
                        )
                    }
                } else {
                    setListData(arrayListOf())
                }
                listViewWithEmptyStyle?.setLoadingItemDecorationVisible(false)
            }
        }
    }
}

/*
 * Shows the floating player's timeline entries as a swipeable list and keeps the list's selection
 * in step with the playback position. The list holds recordings, actions or instant search
 * results. When TimelineDataManager finishes an update, the timeline data listener copies the
 * recordings and actions inside the player's query bounds, plus the controller's instant search
 * results, and reverses all three. updateListData then picks one of these lists by playMode and
 * passes it to setListData. playMode lives on the floating player, and setting it resets the
 * timeline controller. A seek date that matches no list item is kept as pending and tried again
 * after the next setListData.
 */
package com.zalvono.dscam.reclist

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.R
import com.zalvono.dscam.adapters.swipeable.FloatingPlayerRecListAdapter
import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.cameraedit.CamEditDefine
import com.zalvono.dscam.cameraedit.InstantSearchController
import com.zalvono.dscam.cameraedit.InstantSearchTimeRangeActivity
import com.zalvono.dscam.cameraedit.InstantSearchTimeRangeViewModel
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.models.FloatingPlayerManager
import com.zalvono.dscam.models.TimelineInstantSearchModel
import com.zalvono.dscam.timeline.TimelineController
import com.zalvono.dscam.timeline.TimelineDataManager
import com.zalvono.dscam.timeline.TimelinePlayerManager
import com.zalvono.dscam.views.NewFloatingPlayer
import com.zalvono.dscam.views.PlayerControlPanel
import com.zalvono.dscam.views.SwipeListView
import com.zalvono.dscam.widgets.FloatingPlayerRecListHeaderWindow
import com.zalvono.dscam.widgets.InstantSearchPopupWindow
import com.zalvono.svs.synoplayer.SynoPlayerConfig
import com.zalvono.svslib.core.define.CamDefine
import com.zalvono.svslib.core.manager.RecDataManager
import com.zalvono.svslib.core.model.LoginModel
import com.zalvono.svslib.core.model.TimelineActionModel
import com.zalvono.svslib.core.model.TimelineModel
import com.zalvono.svslib.core.model.TimelineRecModel
import com.zalvono.svslib.core.util.LogUtility
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.Vector
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class PlayerRecListFragment : PlayerBaseListFragment<TimelineModel, FloatingPlayerRecListAdapter, PlayerRecListView>() {

    override var type = PlayerBaseListFragment.FragmentType.CAMERA
    /**
     * Both listeners are created once and cached, so removeDataListener unregisters the same
     * instances that addDataListener registered.
     */
    private var recDataListener: RecController.RecDataListener? = null
    private var timelineDataListener: TimelineDataManager.UpdateDataCompleteListener? = null
    /**
     * These three lists are replaced as a whole, in reversed order, on each successful timeline
     * update; updateListData reads only the one that matches playMode.
     */
    private var timelineRecList = Vector<TimelineRecModel>()
    private var timelineActionList = Vector<TimelineActionModel>()
    private var timelineInstantSearchList = Vector<TimelineInstantSearchModel>()

    override fun createAdapter(swipeListView: SwipeListView): FloatingPlayerRecListAdapter {
        // Reading timelinePlayerManager here can assign floatingPlayer from the global player if
        // none is set yet.
        return FloatingPlayerRecListAdapter(
            swipeListView,
            createRecCallBackListener(),
            playerInfo as View,
            timelinePlayerManager.timelineController,
            floatingPlayer
        )
    }

    override fun createListView(container: ViewGroup): PlayerRecListView {
        // With no camera model, the list view is built without playback privilege.
        return PlayerRecListView(container.context, camModel?.hasPrivilege(CamDefine.CamPrivilege.PLAYBACK) ?: false)
    }

    /**
     * Every assignment of a player that has an instant search controller wires that controller's
     * listeners and launches one more loading-state collector. The timelinePlayerManager getter
     * can also assign this property.
     */
    override var floatingPlayer: NewFloatingPlayer? = null
        set(value) {
            field = value
            // Starting a search clears the selection and pending seek before switching to instant
            // search mode, which also resets the timeline controller.
            value?.instantSearchController?.let { isc ->
                isc.onInstantSearchStartListener = {
                    resetSelection()
                    bindPlayerInfoViewTreeObserver()
                    playMode = TimelineController.PlayMode.PLAY_INSTANT_SEARCH
                }

                // New Instant Search result collector, observe correct situation
                lifecycleScope.launch {
                    // A true value passes at once, while a false value must hold for 2 seconds. So
                    // a loading flag that turns false and then true again within 2 s never reports
                    // done. collectLatest cancels the previous block when a new value arrives.
                    isc.isLoadingState
                        // Collect and wait until loading is done for 2/0 second(s)
                        .debounce { if (it) 0.seconds else 2.seconds }
                        .flowWithLifecycle(this@PlayerRecListFragment.lifecycle)
                        .collectLatest {
                            // Timeline data is fetched for the controller's time range only when
                            // loading has ended while in instant search mode. The results are
                            // pushed into the timeline controller inside the fetch callback,
                            // before the list is rebuilt.
                            if (playMode == TimelineController.PlayMode.PLAY_INSTANT_SEARCH && !it) {
                                // Loading Done
                                timelinePlayerManager.timelineController.fetchTimelineData(
                                    isc.startTime, isc.stopTime, true
                                ) {
                                    // Synchronize data
                                    timelinePlayerManager.timelineController.setInstantSearchModels(isc.instantSearchResult)

                                    updateListData()
                                    // Status might be changed, show correct message or not
                                    playerControlPanel?.mTimelineView?.invalidate()
                                }
                            }
                            // The spinner follows the debounced value in every mode, not only
                            // during instant search.
                            isLoading = it
                        }
                }
                // Resetting returns to recording mode, clears the overlay and rebuilds the list
                // from the recording list. A player opened from multi view is first put back into
                // fullscreen mode.
                isc.onInstantSearchResetListener = {
                    floatingPlayer?.run {
                        if (isOpenFromMultiView) {
                            updateFullscreenMode(true)
                        }
                    }
                    playMode = TimelineController.PlayMode.PLAY_REC
                    floatingPlayer?.clearInstantSearchOverlay()
                    updateListData()
                }
            }
        }

    /**
     * The list view shows the search progress while instant search loads.
     */
    private var isLoading: Boolean
        get() = listViewWithEmptyStyle?.isLoading ?: false
        set(value) {
            // With no list view, setting this does nothing and reading it gives false.
            listViewWithEmptyStyle?.isLoading = value
        }

    /**
     * With no player, this reads as PLAY_REC and the setter does nothing. Inside apply, playMode
     * and timelinePlayerManager refer to the player's own members.
     */
    var playMode: TimelineController.PlayMode
        get() {
            return floatingPlayer?.playMode ?: TimelineController.PlayMode.PLAY_REC
        }
        private set(value) {
            floatingPlayer?.apply {
                playMode = value
                timelinePlayerManager.timelineController.reset()
            }
        }

    private val isEventOnly: Boolean
        get() {
            // Instant search counts as event-only. This affects the header title and the type
            // check in isAlreadySelect.
            return (playMode == TimelineController.PlayMode.PLAY_ACTION_ONLY) || (playMode == TimelineController.PlayMode.PLAY_INSTANT_SEARCH)
        }

    private val camModel: CamModel?
        get() = floatingPlayer?.camModel

    val timelinePlayerManager: TimelinePlayerManager
        get() {
            // A null floatingPlayer makes !! throw, and the catch falls back to
            // FloatingPlayerManager's player. Assigning that player runs the property setter's
            // wiring. If the global player is null too, the exception from the catch block reaches
            // the caller.
            val player = try {
                floatingPlayer!!
            } catch (e: Exception) {
                val globalPlayer = FloatingPlayerManager.floatingPlayer!!
                floatingPlayer = globalPlayer
                LogUtility.e(tagName, "FloatingPlayer is null!! Use global instead.", e)
                globalPlayer
            }
            return player.timelinePlayerManager
        }

    override fun onDestroy() {
        super.onDestroy()
        // Clears RecController's shared state when the fragment is destroyed.
        RecController.reset()
    }

    override fun onResume() {
        super.onResume()
        // The list is rebuilt from the stored lists, so mode or data changes made while paused are
        // shown.
        updateListData()
    }

    override fun setListData(dataList: ArrayList<TimelineModel>) {
        super.setListData(dataList)
        // A seek that earlier found no matching model is tried again on the new data. If it still
        // fails, setSelectData keeps it pending.
        if (pendingSeekDate != null) {
            findAndScrollToRecItem(pendingSeekDate!!, isPendingSeekReverse)
        }
    }

    override fun prepareHeader() {
        // Get header button by PlayerControlPanel and show it.
        val playerControlPanel = playerControlPanel ?: return
        // The instant search header needs all three: a cam where isSynoCam is true, playback
        // allowed by the login, and the camera's PLAYBACK privilege. A null camModel falls through
        // to the recording header.
        if (camModel?.isSynoCam == true && LoginModel.allowPlayback
            && camModel?.hasPrivilege(CamDefine.CamPrivilege.PLAYBACK) == true
        ) {
            prepareInstantSearchHeader(playerControlPanel)
        } else {
            prepareCamRecordingHeader(playerControlPanel)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The code 1000 matches the startActivityForResult call in the selection observer.
        // resultCode is not checked, so any returned data with that code is handled.
        if (data != null && requestCode == 1000) {
            handleInstantSearchResult(data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun handleInstantSearchResult(data: Intent) {
        // If there is no controller, or either date extra is missing or not a Date, nothing is
        // updated. A missing mode extra falls back to the LAST_THIRTY_DAYS ordinal.
        val instantSearchController = floatingPlayer?.instantSearchController ?: return
        with(data) {
            val startTime = (getSerializableExtra(InstantSearchTimeRangeActivity.START) as? Date) ?: return
            val stopTime = (getSerializableExtra(InstantSearchTimeRangeActivity.STOP) as? Date) ?: return

            instantSearchController.updateStartTime(startTime)
            instantSearchController.updateStopTime(stopTime)
            instantSearchController.timeRangeMode =
                data.getIntExtra(
                    InstantSearchTimeRangeActivity.MODE,
                    InstantSearchTimeRangeViewModel.TimeMode.LAST_THIRTY_DAYS.ordinal
                )
            // The header is refreshed with the new range before the search starts.
            prepareHeader()

            instantSearchController.initiateInstantSearch(this@PlayerRecListFragment)
        }
    }

    private fun prepareCamRecordingHeader(playerControlPanel: PlayerControlPanel) {

        // The title is the event list when event-only, otherwise recording. The button shows as
        // selected only in action-only mode.
        playerControlPanel.showHeader(
            true, if (isEventOnly) R.string.str_event_list else R.string.common_recording, R.drawable.bt_event_only,
            playMode == TimelineController.PlayMode.PLAY_ACTION_ONLY
        )


        playerControlPanel.setHeaderButtonOnClickListener { v ->
            showActionOnlyWindow(v!!)
        }
    }

    private fun showActionOnlyWindow(v: View): FloatingPlayerRecListHeaderWindow {

        // The popup opens with the current mode selected.
        val headerWindow: FloatingPlayerRecListHeaderWindow = FloatingPlayerRecListHeaderWindow(
            requireActivity(),
            playMode
        )
        headerWindow.onModeChangedListener = (object : FloatingPlayerRecListHeaderWindow.OnModeChangedListener {
            override fun onModeChanged(playMode: TimelineController.PlayMode) {
                // The mode is set first because updateListData picks its list from playMode. The
                // reselect at the player's focusDate then searches the new list.
                this@PlayerRecListFragment.playMode = playMode
                updateListData()
                findAndScrollToRecItem(timelinePlayerManager.focusDate, synoPlayer?.isReverse ?: false)
                prepareHeader() // Refresh [Rec/Action Only] label
            }
        })
        headerWindow.showPopupWindow()
        return headerWindow
    }

    private fun showInstantSearchWindow(fp: NewFloatingPlayer) {
        val instantSearchType = fp.instantSearchController.instantSearchSelection
        // The offered search options depend on whether the camera is a fisheye.
        val window = InstantSearchPopupWindow(
            requireActivity(),
            instantSearchType,
            CamEditDefine.InstantSearchType.getAvailableSearchOptions(camModel?.isFishEye() == true)
        )

        // Applying starts a search with the chosen type and turns on the player's overlay.
        window.onApplyListener = { searchType ->
            fp.instantSearchController.initiateInstantSearch(this, searchType)
            fp.applyInstantSearchOverlay()
        }
        window.showPopupWindow()
    }

    private fun prepareInstantSearchHeader(playerControlPanel: PlayerControlPanel) {
        // The observers are bound before the header buttons.
        bindInstantSearchStatusObserver(playerControlPanel)
        bindInstantSearchUIChangeListeners(playerControlPanel)
    }

    private fun bindInstantSearchUIChangeListeners(playerControlPanel: PlayerControlPanel) {
        floatingPlayer?.run {
            // Cancel resets the player's instant search controller.
            playerControlPanel.setHeaderCancelButtonOnClickListener {
                instantSearchController.reset()
            }

            playerControlPanel.setHeaderInstantSearchButtonOnClickListener {
                showInstantSearchWindow(this)
            }

            // The header shows the controller's current selection when it is bound.
            playerControlPanel.showInstantSearchHeader(true, instantSearchController.instantSearchSelection)
        }
    }

    private fun bindInstantSearchStatusObserver(playerControlPanel: PlayerControlPanel) {
        floatingPlayer?.run {
            val instantSearchController = this.instantSearchController
            // Remembering the controller keeps repeated prepareHeader calls from adding the same
            // observers and flow collector again; return@run only leaves this block.
            if (statusObservedController === instantSearchController) return@run
            statusObservedController = instantSearchController
            instantSearchController.observeIsInstantSearchEnabled(
                this@PlayerRecListFragment,
                Observer {
                    // A change in the enabled state updates the header button and restyles the
                    // player's OSD.
                    playerControlPanel.updateInstantSearchButtonSelection(it!!)
                    this.osd.updateStyle()
                }
            )

            instantSearchController.instantSearchResultFlow
                // Wait and only take the last one
                .debounce { if (it.isEmpty()) 0.seconds else 2.seconds }
                .flowWithLifecycle(this@PlayerRecListFragment.lifecycle)
                .onEach { instantSearchResult ->
                    // Synchronize data
                    this@PlayerRecListFragment.timelinePlayerManager.timelineController
                        .setInstantSearchModels(instantSearchResult)

                    updateListData()
                    // Status might be changed, show correct message or not
                    this@PlayerRecListFragment.playerControlPanel?.mTimelineView?.invalidate()
                }
                .launchIn(lifecycleScope)

            instantSearchController.observeInstantSearchSelection(
                this@PlayerRecListFragment,
                Observer {
                    // Each selection change rebinds the header button to open the time range
                    // screen. It passes the camera id, the current range and the range mode.
                    playerControlPanel.setHeaderButtonOnClickListener() {
                        startActivityForResult(
                            Intent(this@PlayerRecListFragment.context, InstantSearchTimeRangeActivity::class.java)
                                .putExtra("camId", this@PlayerRecListFragment.camModel?.id)
                                .putExtra(InstantSearchTimeRangeActivity.START, instantSearchController.startTime)
                                .putExtra(InstantSearchTimeRangeActivity.STOP, instantSearchController.stopTime)
                                .putExtra(
                                    InstantSearchTimeRangeActivity.MODE,
                                    instantSearchController.timeRangeMode
                                ),
                            1000
                        )
                    }
                    // When the selection is NONE, the check below runs after this binding and
                    // replaces it with the action-only window.
                    playerControlPanel.showInstantSearchHeader(true, it)

                    // When user has not applied any instant search options,
                    // [Rec/Action Only] button function need to be displayed and worked
                    if (it == CamEditDefine.InstantSearchType.NONE) {
                        playerControlPanel.setHeaderButtonOnClickListener { v ->
                            showActionOnlyWindow(v!!)
                        }
                    }
                }
            )
        }
    }

    override fun resetSelection() {
        super.resetSelection()
        // Clearing the pending seek stops a later setListData from reselecting an item the user
        // deselected.
        pendingSeekDate = null
    }

    override fun reset() {
        super.reset()
        // Also clears RecDataManager's shared state.
        RecDataManager.reset()
    }

    fun updateListData() {
        // A new list is built each time. A play mode without a branch below gives an empty list.
        val allData: ArrayList<TimelineModel> = ArrayList<TimelineModel>()

        when (playMode) {
            TimelineController.PlayMode.PLAY_ACTION_ONLY -> {
                for (actionModel in timelineActionList) {
                    allData.add(actionModel)
                }
            }

            TimelineController.PlayMode.PLAY_REC -> {
                for (recModel in timelineRecList) {
                    allData.add(recModel)
                }
            }

            TimelineController.PlayMode.PLAY_INSTANT_SEARCH -> {
                for (instantSearchModel in timelineInstantSearchList) {
                    allData.add(instantSearchModel)
                }
            }
        }
        setListData(allData)
    }

    /**
     * Set by setSelectData when no model matched, and used by setListData to retry. The direction
     * is stored with it because isTarget depends on it.
     */
    private var pendingSeekDate: Date? = null
    private var isPendingSeekReverse = false
    /**
     * The controller whose observers are already bound; see bindInstantSearchStatusObserver.
     */
    private var statusObservedController: InstantSearchController? = null

    fun findAndScrollToRecItem(playerConfig: SynoPlayerConfig?, isReverse: Boolean) {
        // Live view, a null config or a null start time leaves seekDate null, which clears the
        // selection. Example: start 10:00:00 with seekTimeMs 90000 seeks to 10:01:30.
        var seekDate: Date? = null
        // If playerConfig == null , will reset selection.
        if (playerConfig != null && !playerConfig.isLiveView) {
            seekDate = playerConfig.startTime?.let { Date(it.time + playerConfig.seekTimeMs) }
        }
        findAndScrollToRecItem(seekDate, isReverse)
    }

    fun findAndScrollToRecItem(seekDate: Date?, isReverse: Boolean) {
        // Scroll to find and select the rec item for seekDate.
        if (seekDate != null) {
            // If the selection already matches, the list is not searched again. It is still
            // scrolled into view.
            if (!isAlreadySelect(seekDate, isReverse)) {
                setSelectData(seekDate, isReverse)
            }
            scrollToSelectedItem()
        } else {
            // Reset select
            resetSelection()
        }
    }

    private fun findModel(seekDate: Date, isReverse: Boolean): TimelineModel? {
        // Searches the adapter's current list, not the stored lists.
        val fullData = adapter.listModel
        val targetModels = ArrayList<TimelineModel>()
        // Find RecItem data correct for current targets
        for (model in fullData) {
            // Headers are skipped. The direction goes to isTarget, so the same date can match a
            // different item when playing in reverse.
            if (!model.isHeader && model.isTarget(isReverse, seekDate)) {
                targetModels.add(model)
            }
        }
        // Take the first matching item
        return if (targetModels.isEmpty()) {
            null
        } else targetModels[0]
    }

    private fun isAlreadySelect(seekDate: Date?, isReverse: Boolean): Boolean {
        // No selection or no date means nothing is selected yet.
        val model = selectedModel ?: return false
        if (seekDate == null) {
            return false
        }
        // The selected model must be an action exactly when the mode is event-only, and must also
        // be a target for this date and direction.
        return model is TimelineActionModel == isEventOnly && model.isTarget(
            isReverse, seekDate
        ) == true
    }

    fun setSelectData(seekDate: Date, isReverse: Boolean) {
        val model = findModel(seekDate, isReverse)
        // A match clears any pending seek. A miss stores the date and direction for the retry in
        // setListData.
        if (model != null) {
            pendingSeekDate = null
        } else {
            pendingSeekDate = seekDate
            isPendingSeekReverse = isReverse
        }
        // On a miss this sets the selection to null, clearing it.
        selectedModel = model
    }

    private fun createRecCallBackListener(): SwipeListAdapter.OnItemClickListener<TimelineModel, FloatingPlayerRecListAdapter.RecViewHolder> {
        return object : SwipeListAdapter.OnItemClickListener<TimelineModel, FloatingPlayerRecListAdapter.RecViewHolder> {
            override fun onItemClicked(holder: FloatingPlayerRecListAdapter.RecViewHolder, position: Int) {

                // Instant search items jump the timeline through doGotoAction. Other items leave
                // live view and play the model directly. Both use the current playback direction
                // to choose between the stop and start date.
                if (holder.model is TimelineInstantSearchModel) {
                    // The area grid is hidden before the timeline jumps to the result.
                    floatingPlayer?.hideInstantSearchAreaGrid()
                    selectModelAndScroll(holder.model)
                    timelinePlayerManager.doGotoAction(
                        if (synoPlayer?.isReverse == true) holder.model.stopDate else holder.model.startDate,
                        true,
                        false
                    )
                } else {
                    selectModelAndScroll(holder.model)
                    // Live view is turned off before the focus date is set and the model is
                    // played. isNoMoreAction is cleared for the new position.
                    playerControlPanel?.setLiveView(false)
                    timelinePlayerManager.focusDate = if (synoPlayer?.isReverse == true) holder.model.stopDate else holder.model.startDate
                    timelinePlayerManager.isNoMoreAction = false
                    floatingPlayer?.play(holder.model)
                }
            }
        }
    }


    override fun addDataListener() {
        // Listens to timeline updates only for the FloatingPlayer query source.
        RecController.addRecDataListener(getRecDataListener())
        TimelineDataManager.getInstance()
            .addOnUpdateDataCompleteListener(TimelineDataManager.QuerySource.FloatingPlayer, getTimelineDataListener())
    }

    override fun removeDataListener() {
        RecController.removeRecDataListener(getRecDataListener())
        TimelineDataManager.getInstance()
            .removeOnUpdateDataCompleteListener(TimelineDataManager.QuerySource.FloatingPlayer, getTimelineDataListener())
    }

    private fun getRecDataListener(): RecController.RecDataListener {
        if (recDataListener == null) {
            recDataListener = object : RecController.RecDataListener {
                override fun onDataSetChanged() {
                    // Only redraws the adapter. The stored lists are not rebuilt.
                    adapter.notifyDataSetChanged()
                }
            }
        }
        return recDataListener!!
    }

    private fun getTimelineDataListener(): TimelineDataManager.UpdateDataCompleteListener {
        if (timelineDataListener == null) {
            timelineDataListener = object : TimelineDataManager.UpdateDataCompleteListener {
                override fun onUpdateComplete(updatedCamList: List<CamModel>?, success: Boolean) {
                    // On failure the previous lists and list contents stay as they were.
                    if (!success) {
                        return
                    }
                    // Recordings and actions are limited to the player's current left and right
                    // query bounds.
                    val startTime = timelinePlayerManager.leftQueryBoundDate
                    val endTime = timelinePlayerManager.rightQueryBoundDate
                    timelineRecList =
                        Vector(TimelineDataManager.getInstance().getTimelineRec(updatedCamList, startTime, endTime))
                    timelineActionList = Vector(
                        TimelineDataManager.getInstance().getTimelineAction(updatedCamList, startTime, endTime)
                    )
                    // Copy the instant search results from the controller
                    timelineInstantSearchList =
                        Vector(floatingPlayer?.instantSearchController?.instantSearchResult!!)
                    // Reverse the order of all lists
                    Collections.reverse(timelineRecList)
                    Collections.reverse(timelineActionList)
                    Collections.reverse(timelineInstantSearchList)
                    // Rebuilds the list, which also retries any pending seek through setListData.
                    updateListData()
                }
            }
        }
        return timelineDataListener!!
    }
}

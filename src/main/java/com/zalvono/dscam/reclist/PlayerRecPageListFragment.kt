/*
 * Recording-page version of the player's list fragment. It builds the adapter and view, shows the
 * recording header, and plays a tapped non-header row. While it is registered, deleted recordings
 * and time-lapse items are removed from the adapter's list. Recording deletions arrive through a
 * listener list on RecPageController. Time-lapse deletions come through one static slot on
 * TimeLapseController, which this fragment sets and later clears.
 */
package com.zalvono.dscam.reclist

import android.view.ViewGroup
import com.zalvono.dscam.R
import com.zalvono.dscam.adapters.swipeable.FloatingPlayerRecPageListAdapter
import com.zalvono.dscam.adapters.swipeable.FloatingPlayerRecPageListAdapter.RecViewHolder
import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.recording.RecPageController
import com.zalvono.dscam.timeLapse.TimeLapseController
import com.zalvono.dscam.timeLapse.TimeLapseModel
import com.zalvono.dscam.views.SwipeListView
import com.zalvono.svslib.core.model.RecModel

class PlayerRecPageListFragment : PlayerBaseListFragment<RecModel, FloatingPlayerRecPageListAdapter, PlayerRecPageListView>() {

    override var type: FragmentType = FragmentType.RECORDING

    override fun prepareHeader() {
        showRecHeader()
    }

    override fun createAdapter(swipeListView: SwipeListView): FloatingPlayerRecPageListAdapter {
        return FloatingPlayerRecPageListAdapter(swipeListView, createRecCallBackListener(), playerInfo, floatingPlayer)
    }

    override fun createListView(container: ViewGroup): PlayerRecPageListView {
        return PlayerRecPageListView(container.context)
    }

    fun showRecHeader() {
        playerControlPanel?.showHeader(true, R.string.recording_list)
    }

    override fun addDataListener() {
        RecPageController.getInstance().addRecDeleteListener(recDeleteListener)
        // Single assignable slot: registering here replaces any earlier listener, and
        // removeDataListener resets it to null.
        TimeLapseController.notifyPlayerDataDeletedListener = timeLapseDeleteListener
    }

    override fun removeDataListener() {
        RecPageController.getInstance().removeRecDeleteListener(recDeleteListener)
        TimeLapseController.notifyPlayerDataDeletedListener = null
    }

    private fun createRecCallBackListener() = object : SwipeListAdapter.OnItemClickListener<RecModel, RecViewHolder> {
        override fun onItemClicked(holder: RecViewHolder, position: Int) {
            if (!holder.isHeader()) {
                selectModelAndScroll(holder.model)
                // Unlike the notification list, nothing is marked read before playback.
                floatingPlayer?.play<RecModel>(holder.model)
            }
        }
    }

    /**
     * Each deleted model removes the first list entry with the same id, and ids not in the list
     * are skipped. There is one notify after all removals. For example, list ids 1, 2, 3 with
     * deletions 2 and 5 leave 1, 3.
     */
    private val recDeleteListener = RecPageController.RecDeleteListener { deleteModels ->
        deleteModels.forEach { model ->
            adapter.listModel.find { recModel ->
                recModel.id == model.id
            }?.let {
                adapter.listModel.remove(it)
            }
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Same id matching as recDeleteListener, applied to TimeLapseModel ids against the RecModel
     * list.
     */
    private val timeLapseDeleteListener: (List<TimeLapseModel>) -> Unit = { deleteModels ->
        deleteModels.forEach { model ->
            adapter.listModel.find { recModel ->
                recModel.id == model.id
            }?.let {
                adapter.listModel.remove(it)
            }
        }
        adapter.notifyDataSetChanged()
    }
}

/*
 * Lists the cameras chosen for adding in two groups, by whether they need authentication, each
 * under its own header row. A row can be removed after confirming in a dialog.
 * generateListWithHeader builds the flat list and sets headerCount. remove drops the row and then
 * reports its model through onRemoveListener.
 */
package com.zalvono.dscam.cameraadd

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.zalvono.dscam.R
import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.dscam.views.SwipeListView


class CameraAddPreviewAdapter(
    swipeListView: SwipeListView,
    onItemClickListener: SwipeListAdapter.OnItemClickListener<CamAddModel, CameraAddBaseViewHolder<*>>,
) : CameraAddBaseAdapter<CameraAddBaseViewHolder<*>>(swipeListView, onItemClickListener) {
    /**
     * Receives the model of a row the user has confirmed for removal.
     */
    var onRemoveListener: ((CamAddModel) -> Unit)? = null

    override fun createHeaderViewHolder(view: View) =
        CameraAddPreviewHeaderViewHolder(this, view)

    override fun createSwipeViewHolder(
        adapter: SwipeListAdapter<CamAddModel, CameraAddBaseViewHolder<*>>,
        itemView: View,
    ) = CameraAddPreviewViewHolder(adapter, itemView)

    /**
     * Example: needAuth values [true, false, true] become [header(true), cam1, cam3,
     * header(false), cam2] with headerCount 2. Models whose needAuth is null match neither filter
     * and are left out.
     */
    override fun generateListWithHeader(list: List<CamAddModel>): ArrayList<CamAddModel> {
        val listWithHeader = ArrayList<CamAddModel>()
        val listNeedAuth = list.filter { it.needAuth == true }
        val listNotNeedAuth = list.filter { it.needAuth == false }

        // Reset on every rebuild, since the count depends on which groups are present.
        headerCount = 0

        // A group with no cameras gets no header.
        if (listNeedAuth.isNotEmpty()) {
            listWithHeader.add(createHeaderModel().apply { needAuth = true })
            listWithHeader.addAll(listNeedAuth)
            headerCount++
        }
        if (listNotNeedAuth.isNotEmpty()) {
            listWithHeader.add(createHeaderModel().apply { needAuth = false })
            listWithHeader.addAll(listNotNeedAuth)
            headerCount++
        }
        return listWithHeader
    }

    override fun onBindHeader(holder: SwipeListAdapter.SwipeViewHolder<CamAddModel>) {
        (holder as? CameraAddPreviewHeaderViewHolder)?.onBind()
    }

    fun remove(holder: SwipeListAdapter.SwipeViewHolder<CamAddModel>) {
        holder.apply {
            // The dialog uses the holder's context, and Cancel only dismisses it.
            AlertDialog.Builder(context)
                .setTitle(R.string.delete_device)
                .setMessage(R.string.delete_from_selection_list_desc)
                .setPositiveButton(R.string.str_delete) { dialog, which ->
                    removeSwipeItem(this)
                    // Runs after the row has left the list, with the model the holder was bound
                    // to.
                    onRemoveListener?.invoke(model)
                }
                .setNegativeButton(R.string.str_cancel, null)
                .show()
        }
    }
}

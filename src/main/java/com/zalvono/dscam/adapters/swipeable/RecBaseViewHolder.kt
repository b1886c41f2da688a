/*
 * Provides a swipeable list row for recording, time-lapse and timeline items. It inflates a shared
 * row layout, exposes its views through getter properties, and fills in status icons, duration and
 * thumbnail through public setters. Each onBind restores default visibility, lets subclasses
 * adjust content, then refreshes the selection views. Right-swipe options are added from login
 * permissions and the model's lock and recording state. Each option's click listener closes the
 * swipe, then dispatches on the concrete model type to the matching controller.
 */
package com.zalvono.dscam.adapters.swipeable

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.zalvono.dscam.databinding.ItemRecListBinding
import com.zalvono.dscam.models.FloatingPlayerManager
import com.zalvono.dscam.reclist.RecController
import com.zalvono.dscam.recording.RecPageController
import com.zalvono.dscam.timeLapse.TimeLapseController
import com.zalvono.dscam.timeLapse.TimeLapseModel
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.string.R
import com.zalvono.svslib.core.define.RecDefine
import com.zalvono.svslib.core.model.LoginModel
import com.zalvono.svslib.core.model.RecModel
import com.zalvono.svslib.core.model.Swipeable
import com.zalvono.svslib.core.model.TimelineModel
import com.zalvono.svslib.ui.utils.setImageBitmapWithErrorCheck

abstract class RecBaseViewHolder<Model : Swipeable>(adapter: SwipeListAdapter<Model, out RecBaseViewHolder<Model>>, itemView: View) : SwipeListAdapter.SwipeViewHolder<Model>(adapter, itemView) {

    /**
     * Inflated into container on first access; the init block reads it, so the row layout exists
     * as soon as the holder is constructed.
     */
    protected val contentBinding: ItemRecListBinding by lazy {
        ItemRecListBinding.inflate(layoutInflater, container, true)
    }

    init {
        // In selection mode the "next" button plays a time-lapse in the floating player
        contentBinding.eventListNext.setOnClickListener { v ->
            if (adapter.isSelectionMode) {
                // Without playback permission an error alert is shown and the click ends without
                // playing.
                if (!LoginModel.allowPlayback) {
                    SynoUtils.getPlaintAlertDialogBuilder(context, R.string.error, com.zalvono.dscam.R.string.tip_play_event_priv).show()
                    return@setOnClickListener
                }
                (model as? TimeLapseModel)?.let {
                    FloatingPlayerManager.play(v.context, it, adapter.getDataList())
                }
            }
        }
    }

    open fun onDeleteCompleteListener(model: TimelineModel) {}

    override fun onBindOptionButtonText(option: SwipeListAdapter.SwipeOption, optionView: SwipeListAdapter.SwipeOptionView, text: String) {
        when (option) {
            // The passed text is ignored for the lock button; its label comes from the current
            // lock state, so it follows the model on every rebind.
            RecOption.LOCK -> {
                super.onBindOptionButtonText(option, optionView, RecOption.LOCK.getText(isModelLocked()))
            }
            else -> {
                super.onBindOptionButtonText(option, optionView, text)
            }
        }
    }

    override fun prepareRightOptionList() {
        super.prepareRightOptionList()

        // Header rows and rows in selection mode get no extra options; otherwise options are added
        // in the order download, lock, delete, each only when permitted.
        if (!isHeader() && !adapter.isSelectionMode) {

            if (isAllowDownload()) {
                rightOptionList.add(RecOption.DOWNLOAD)
            }

            if (isAllowLockUnlock()) {
                rightOptionList.add(RecOption.LOCK)
            }

            if (isAllowDelete()) {
                rightOptionList.add(RecOption.DELETE)
            }
        }
    }


    override fun getOptionOnClickListener(option: SwipeListAdapter.SwipeOption): View.OnClickListener {
        return when (option) {
            RecOption.DOWNLOAD -> getDownloadOnclickListener()
            // The lock state is captured when the listener is created, and the listener sends its
            // inverse: a locked model (true) is asked to unlock (false).
            RecOption.LOCK -> getLockUnlockOnclickListener(isModelLocked())
            RecOption.DELETE -> getDeleteOnclickListener()
            else -> super.getOptionOnClickListener(option)
        }
    }

    override fun updateSelected() {
        super.updateSelected()
        // The tick shows only when selection mode is on and this model is also selected.
        contentBinding.eventSelected.visibility = if (adapter.isSelectionMode && model.isSelected) View.VISIBLE else View.GONE
    }

    override fun updateSelectionMode() {
        super.updateSelectionMode()
        contentBinding.eventListNext.visibility = if (adapter.isSelectionMode) View.VISIBLE else View.GONE
    }

    abstract fun isModelLocked(): Boolean

    abstract fun isModelRecording(): Boolean

    /**
     * A locked recording is never offered for deletion, and lock or unlock is not offered while
     * the model is still recording.
     */
    protected open fun isAllowDelete(): Boolean = LoginModel.allowDeleteRec && !isModelLocked()

    protected open fun isAllowLockUnlock(): Boolean = LoginModel.allowLockRec && !isModelRecording()

    protected open fun isAllowDownload(): Boolean = LoginModel.allowDownloadRec

    val recStartDate: TextView
        get() = contentBinding.eventStartDate

    val camName: TextView
        get() = contentBinding.eventCamName


    val recDate: TextView
        get() = contentBinding.eventDate

    protected val snapshot: ImageView
        get() = contentBinding.eventSnapshot

    private val recDuration: TextView
        get() = contentBinding.eventDuration


    protected val iconRec: ImageView
        get() = contentBinding.eventRec

    private val iconLock: ImageView
        get() = contentBinding.eventIconLock

    private val iconDualRec: ImageView
        get() = contentBinding.eventIconDualRecord

    fun setRecStatus(status: Int) {
        iconRec.visibility = View.GONE
        iconLock.visibility = View.GONE

        // Status is compared against RecStatus ordinals; both icons are hidden first, so any other
        // value shows neither.
        if (status == RecDefine.RecStatus.RECORDING.ordinal) {
            iconRec.visibility = View.VISIBLE
        } else if (status == RecDefine.RecStatus.LOCKED.ordinal) {
            iconLock.visibility = View.VISIBLE
        }
    }

    fun setDualRecIcon(isDualRec: Boolean, isC2Rec: Boolean) {
        iconDualRec.visibility = if (isDualRec) View.VISIBLE else View.GONE
        // The image is set even when the icon is hidden; isC2Rec picks the cloud icon, otherwise
        // the dual-record icon.
        iconDualRec.setImageResource(if (isC2Rec) com.zalvono.dscam.R.drawable.icon_cloud_record else com.zalvono.dscam.R.drawable.icon_dual_record)
    }

    fun setRecDuration(strDuration: String) {
        // An empty string hides the duration view and clears its text.
        if (strDuration.isNotEmpty()) {
            recDuration.visibility = View.VISIBLE
            recDuration.text = strDuration
        } else {
            recDuration.visibility = View.GONE
            recDuration.text = null
        }
    }

    fun setThumbnail(bitmap: Bitmap?) {

        // A null bitmap shows a dimmed placeholder at alpha 0.3, centred inside; a real bitmap is
        // fully opaque and cropped to fill.
        if (bitmap != null) {
            snapshot.setImageBitmapWithErrorCheck(bitmap)
            snapshot.alpha = 1.0f
            snapshot.scaleType = ImageView.ScaleType.CENTER_CROP
        } else {
            snapshot.setImageResource(com.zalvono.dscam.R.drawable.icon_camera_empty)
            snapshot.alpha = 0.3f
            snapshot.scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
    }

    override fun onBind(position: Int) {
        super.onBind(position)

        // Defaults are set first so that adjustContentVisibility can override them, and the
        // selection views are refreshed last.
        showDefault()

        adjustContentVisibility()
        updateSelected()
        updateSelectionMode()
    }

    open fun adjustContentVisibility() {
    }

    open fun getDownloadOnclickListener(): View.OnClickListener {
        return View.OnClickListener { v ->
            closeSwipe()

            // The model is bound to a local value so the smart cast holds; branches are tried in
            // order, and other types do nothing after the swipe closes.
            when (val model = model) {
                is TimelineModel -> {
                    RecController.doMultiDownload(v.context, listOf(model))
                }
                is TimeLapseModel -> {
                    TimeLapseController.doMultiDownload(v.context, listOf(model))
                }
                is RecModel -> {
                    RecPageController.getInstance().doMultiDownload(v.context, listOf(model))
                }
            }
        }
    }

    open fun getLockUnlockOnclickListener(locked: Boolean): View.OnClickListener {
        return View.OnClickListener { v ->
            closeSwipe()

            when (val model = model) {
                is TimelineModel -> {
                    RecController.doLockUnlock(!locked, listOf(model))
                }
                is TimeLapseModel -> {
                    TimeLapseController.doMultiLockUnlock(!locked, listOf(model))
                }
                is RecModel -> {
                    RecPageController.getInstance().doLockUnlock(!locked, listOf(model))
                }
            }
        }
    }

    open fun getDeleteOnclickListener(): View.OnClickListener {
        return View.OnClickListener { v ->
            closeSwipe()

            // Only timeline and rec models are checked for a download in progress; time-lapse and
            // other models count as not downloading.
            val downloading = when (val m = model) {
                is TimelineModel -> RecController.isFileDownloading(listOf(m))
                is RecModel -> RecPageController.getInstance().isFileDownloading(listOf(m))
                else -> false
            }

            if (downloading) {
                AlertDialog.Builder(SynoUtils.getMainActivity() as Context)
                        .setMessage(com.zalvono.dscam.R.string.str_abort_delete_since_downloading)
                        .setPositiveButton(android.R.string.ok, null)
                        .create()
                        .show()
                return@OnClickListener
            }

            // Time-lapse models skip the delete dialog; the row is removed and the list refreshed
            // only inside the callback given to doMultiDelete.
            if (model is TimeLapseModel) {
                val lapse = model
                TimeLapseController.doMultiDelete(listOf(lapse as TimeLapseModel)) {
                    adapter.listModel.remove(lapse)
                    adapter.notifyDataSetChanged()
                }
            } else {
                // For other models the row is removed from listModel after confirmation and before
                // the delete request is sent; only timeline models report back through
                // onDeleteCompleteListener.
                SynoUtils.showRecDeleteDialog { _, _ ->
                    adapter.listModel.remove(model)

                    val m = model
                    when (m) {
                        is TimelineModel -> {
                            RecController.doDelete(listOf(m)) { onDeleteCompleteListener(m) }
                        }
                        is RecModel -> {
                            RecPageController.getInstance().doDelete(listOf(m))
                        }
                    }
                }
            }
        }
    }

    /**
     * Restores views that subclasses or setRecStatus may hide, so a recycled row does not keep an
     * earlier item's visibility.
     */
    private fun showDefault() {
        recStartDate.visibility = View.VISIBLE
        camName.visibility = View.VISIBLE
        recDate.visibility = View.VISIBLE
        iconRec.visibility = View.GONE
    }


}

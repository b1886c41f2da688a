/*
 * Binds one row of a camera-add list. updateContent fills the name, serial and address text from
 * the bound model, then calls updateImage. updateImage first shows the model picture and, when the
 * model can give a snapshot, starts a background load that swaps the snapshot in. The image steps
 * are open so subclasses can change how pictures are shown. The snapshot load remembers which
 * model it was started for and drops its result if the holder has been rebound since.
 */
package com.zalvono.dscam.cameraadd

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.databinding.ItemCameraAddListBinding
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.svslib.ui.utils.context
import com.zalvono.svslib.ui.utils.setImageBitmapWithErrorCheck
import kotlinx.coroutines.launch

open class CameraAddSimpleHolder(adapter: SwipeListAdapter<CamAddModel, out CameraAddBaseViewHolder<*>>, itemView: View) : CameraAddBaseViewHolder<ItemCameraAddListBinding>(adapter, itemView) {

    private fun isShowSnapshot(): Boolean {
        return model.canGetSnapshot
    }

    override fun inflateContent(inflater: LayoutInflater, root: ViewGroup?, attachToRoot: Boolean): ItemCameraAddListBinding {
        return ItemCameraAddListBinding.inflate(inflater, root, attachToRoot)
    }

    override fun updateContent() {
        binding.cameraName.text = "${model.vendor} ${model.deviceModel}"
        binding.cameraName.requestLayout()

        with(binding.cameraSerialNumber) {
            // An empty serial hides the row rather than showing a blank line.
            visibility = if (model.serialNumber.isNotEmpty()) View.VISIBLE else View.GONE
            binding.cameraSerialNumber.text = model.serialNumber
        }

        with(binding.cameraAddress) {
            // The address shows only with a non-empty host and a port other than -1. The text is
            // still assigned when the row is hidden, for example "host:-1".
            visibility = if (model.host.isNotEmpty() && model.port != -1) View.VISIBLE else View.GONE
            binding.cameraAddress.text = "${model.host}:${model.port}"
        }

        updateImage()
    }

    protected open fun updateImage() {
        // The model picture is always shown first, so the row has an image while the snapshot
        // loads and when no snapshot can be fetched.
        showModelPicture()
        if (isShowSnapshot()) {
            showSnapshot()
        }
    }

    protected open fun showModelPicture() {
        binding.cameraModelPic.visibility = View.VISIBLE
        binding.cameraSnapshot.visibility = View.GONE
        binding.cameraModelPic.setImageBitmap(
                model.getModelPic(context))
    }

    protected open fun showSnapshot() {
        // Loads the snapshot in the background and swaps it in for the model picture
        val requested = model
        (itemView.context as? LifecycleOwner)?.lifecycleScope?.launch {
            val snapshot = requested.querySnapshot(context)
            // View holders are recycled. If this holder was bound to another model while the query
            // ran, the bitmap belongs to a different row and is discarded.
            if (model !== requested) return@launch
            binding.cameraSnapshot.setImageBitmapWithErrorCheck(snapshot)

            // The views are swapped only after the bitmap is set, so the model picture stays
            // visible until a snapshot is ready.
            binding.cameraModelPic.visibility = View.GONE
            binding.cameraSnapshot.visibility = View.VISIBLE
        }
    }
}

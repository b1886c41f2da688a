/*
 * Displays one discovered camera candidate as a row in a swipeable list, with its own layout
 * inflated into the shared container. onBind fills in the model icon, name, address, serial and
 * already-added state. It also starts a snapshot load in the context's lifecycle scope, and
 * boundSnapshotItem drops results that arrive after the row has been rebound. onBindSelectionUi
 * reads the shared ListSelectionHelper and animates the snapshot corner radius and the model
 * picture scale between their unselected and selected values, while toggleSelect writes to that
 * same helper. Instances come only from SearchItemBuilder because the constructor is private.
 */
package com.zalvono.dscam.camera.add.wireless

import android.animation.ValueAnimator
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.R
import com.zalvono.dscam.adapters.swipeable.BaseViewHolder
import com.zalvono.dscam.adapters.swipeable.SelectableItemProvider
import com.zalvono.dscam.databinding.ItemCameraAddListBinding
import com.zalvono.dscam.databinding.ItemSwipeListBinding
import com.zalvono.dscam.debug.NewDebugUtility
import com.zalvono.dscam.misc.App
import com.zalvono.dscam.models.CameraDataManager
import com.zalvono.dscam.models.CamSnapshotProvider
import com.zalvono.dscam.models.SynoCamCandidate
import com.zalvono.dscam.synocam.SynoCamCapability
import com.zalvono.dscam.viewmodels.ListSelectionHelper
import com.zalvono.svslib.core.util.str
import com.zalvono.svslib.core.util.synoStr
import com.zalvono.svslib.ui.utils.SVSUiUtils
import com.zalvono.svslib.ui.utils.context
import com.zalvono.svslib.ui.utils.dimen
import com.zalvono.svslib.ui.utils.setImageBitmapWithErrorCheck
import kotlinx.coroutines.launch
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class SynoCamSearchItemVH private constructor(
    containerBinding: ItemSwipeListBinding,
    private val listSelectionHelper: ListSelectionHelper<SynoCamCandidate>,
) : BaseViewHolder(containerBinding), SelectableItemProvider {
    override fun inflateContent(parent: ViewGroup) {
        // Passing true for attachToRoot adds the inflated layout to parent. contentView later
        // reads it back as child 0 of swipeableContainer, so both must refer to the same view.
        ItemCameraAddListBinding.inflate(LayoutInflater.from(parent.context), parent, true)
    }

    private val contentView: View
        get() = containerBinding.swipeableContainer.getChildAt(0)

    private val contentBinding: ItemCameraAddListBinding
        get() = ItemCameraAddListBinding.bind(contentView)

    override fun <DataType> onBindSelectionUi(item: DataType) {
        val isSelected = listSelectionHelper.isSelected(item as SynoCamCandidate)
        contentBinding.cameraSelected.isVisible = isSelected

        contentBinding.cameraSnapshot.run {
            // The selected state uses the selected snapshot height dimension as the radius.
            // Otherwise the radius is 2 density units, so a density of 3 gives 6 px.
            val finalRadius = if (isSelected) {
                this@SynoCamSearchItemVH.context.dimen(R.dimen.camera_add_selected_cam_snapshot_height)
            } else {
                2 * this@SynoCamSearchItemVH.context.resources.displayMetrics.density
            }
            // The animation is skipped when the radius is already at its target, so a plain rebind
            // does not replay it.
            if (this.round != finalRadius) {
                // Each holder has one shared animator, so old listeners are cleared first. Without
                // this, a previous bind's listener would keep writing as well.
                snapshotAnimator.removeAllUpdateListeners()
                snapshotAnimator.addUpdateListener { animation -> (animation.animatedValue as Float).let { round = it } }
                // start runs from the unselected value to the selected value, and reverse runs
                // back. These are the same endpoints chosen as finalRadius.
                if (isSelected) snapshotAnimator.start() else snapshotAnimator.reverse()
            }
        }

        contentBinding.cameraModelPic.run {
            val finalScale = if (isSelected) scaleFactor else 1f
            // The scale is compared on both axes because the listener sets scaleX and scaleY
            // together.
            if (this.scaleX != finalScale || this.scaleY != finalScale) {
                modelPicAnimator.removeAllUpdateListeners()
                modelPicAnimator.addUpdateListener { animation -> (animation.animatedValue as Float).let { scaleX = it; scaleY = it } }
                if (isSelected) modelPicAnimator.start() else modelPicAnimator.reverse()
            }
        }
    }

    override fun <DataType> toggleSelect(item: DataType) {
        listSelectionHelper.toggleSelectItem(item as SynoCamCandidate)
    }

    // Ratio of the selected model picture size to the normal item size
    private val scaleFactor: Float
        get() {
            // The result is a ratio of two pixel sizes. For example, a 48 px selected size over a
            // 40 px item size gives 1.2.
            val v = contentView
            val shouldBeSize = v.context.dimen(R.dimen.camera_add_selected_model_pic_size)
            val originalWidth = v.context.dimen(R.dimen.camera_add_item_size)
            return shouldBeSize / originalWidth
        }

    /**
     * scaleFactor is read once, on first use of the lazy animator. The animation lasts 100 ms.
     */
    private val modelPicAnimator by lazy { ValueAnimator.ofFloat(1f, scaleFactor).apply { duration = 0.1.toDuration(DurationUnit.SECONDS).inWholeMilliseconds; interpolator = AccelerateDecelerateInterpolator() } }
    /**
     * This animator's endpoints match the two finalRadius cases in onBindSelectionUi, so a
     * finished start or reverse leaves round equal to the target.
     */
    private val snapshotAnimator by lazy { ValueAnimator.ofFloat(2 * context.resources.displayMetrics.density, context.dimen(R.dimen.camera_add_selected_cam_snapshot_height)).apply { duration = 0.1.toDuration(DurationUnit.SECONDS).inWholeMilliseconds; interpolator = AccelerateDecelerateInterpolator() } }

    // The item whose snapshot this row currently expects.
    private var boundSnapshotItem: SynoCamCandidate? = null

    override fun <DataType> onBind(item: DataType) {
        super.onBind(item)
        val candidate = item as SynoCamCandidate
        contentBinding.apply {

            hasPasswordProtectedIcon.isVisible = candidate.isActivated

            cameraModelPic.run {
                val capability = SynoCamCapability.get(candidate.deviceModel)
                setImageBitmap(capability.getIcon(this@SynoCamSearchItemVH.context))
            }

            cameraSnapshot.run {
                val anchorView = this
                // The snapshot stays hidden and the model picture shows until a snapshot actually
                // loads.
                isVisible = false
                cameraModelPic.isVisible = true
                boundSnapshotItem = candidate
                (this@SynoCamSearchItemVH.context as? LifecycleOwner)?.lifecycleScope?.launch {
                    // The load only runs when the context is a LifecycleOwner; otherwise the
                    // snapshot stays hidden. The item must also implement CamSnapshotProvider for
                    // this cast to succeed.
                    val snapshot = (item as CamSnapshotProvider).querySnapshot(this@SynoCamSearchItemVH.context)
                    // An identity check discards the result if the row was rebound to another
                    // candidate while querySnapshot was suspended.
                    if (boundSnapshotItem !== candidate) return@launch
                    setImageBitmapWithErrorCheck(snapshot)
                    // A null snapshot leaves the snapshot view hidden, and the model picture
                    // remains visible in either case.
                    anchorView.isVisible = snapshot != null
                }
            }

            (cameraSerialNumber).apply {
                isVisible = candidate.serialNumber.isNotEmpty()
                text = candidate.serialNumber
            }
            cameraName.text = String.format("%s %s", candidate.vendor, candidate.deviceModel)

            cameraAddress.text =
                if (candidate.host.isEmpty() || candidate.port == -1) {
                    str(R.string.cam_no_wifi_hint, this@SynoCamSearchItemVH.context)
                } else {
                    buildString {
                        append(candidate.host)
                        append(":")
                        append(candidate.port)
                        if (candidate.wifiSSID.isNotEmpty()) append(" (${candidate.wifiSSID})")
                    }
                }

            // Show debug Info
            if (NewDebugUtility.enabled) {
                debugInfo.text = getDebugInfo(candidate)
                debugInfo.visibility = View.VISIBLE
            }

            val itemIsAdded = isAdded(candidate)
            // Rows already in CameraDataManager are disabled, unless debugging is enabled.
            SVSUiUtils.setViewEnabled(containerBinding.swipeableContainer, !itemIsAdded || NewDebugUtility.enabled)

            existingIndicator.apply {
                text = str(R.string.add_already_added, context)
                isVisible = itemIsAdded
            }

            cameraName.requestLayout()
        }
    }

    private fun getDebugInfo(item: SynoCamCandidate): String {
        // A camera counts as found when it matches either by serial number or by host and port.
        val isFoundInList = CameraDataManager.getInstance().run { isExist(item.serialNumber) || isExist(item.host, item.port) }
        // The discovery method is labeled by type: SynoCamBleInfo means Bluetooth, and anything
        // else is reported as UPNP.
        val foundMethod = if (item is SynoCamBleInfo) "Bluetooth" else "UPNP"
        return synoStr(R.string.debug_wifi_cam_list_item_status, App.getContext(), isFoundInList.toString(), foundMethod).toString()
    }

    private fun isAdded(camInfo: SynoCamCandidate): Boolean {
        return CameraDataManager.getInstance().run {
            // This uses the same serial-or-endpoint match as getDebugInfo, so the debug text and
            // the disabled state agree.
            isExist(camInfo.serialNumber) || isExist(camInfo.host, camInfo.port)
        }
    }

    /**
     * The builder hands one ListSelectionHelper to every holder it creates, so all rows share the
     * same selection state.
     */
    class SearchItemBuilder(context: Context, private val listSelectionHelper: ListSelectionHelper<SynoCamCandidate>) : BaseViewHolder.Builder<SynoCamSearchItemVH>(context) {
        override fun createInstance(containerBinding: ItemSwipeListBinding): SynoCamSearchItemVH {
            return SynoCamSearchItemVH(containerBinding, listSelectionHelper)
        }
    }
}

/*
 * Shows the cameras found during discovery as up to two menu rows, one for wireless models and one
 * for wired models, each with a badge giving its count. The first build of the rows happens at
 * construction, and updateContent rebuilds them from a new candidate list. Each category's row is
 * created once, kept in categoryOptionMap and refreshed on later updates; a row that first appears
 * after the initial build grows in with an animation. Tapping a row passes that category's cameras
 * to onAddCamListener and closes the popup.
 */
package com.zalvono.dscam.camera.add

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.zalvono.dscam.R
import com.zalvono.dscam.camera.add.wireless.SynoCamBleInfo
import com.zalvono.dscam.databinding.ItemNewCamCountBinding
import com.zalvono.dscam.models.SimpleSynoCamCandidate
import com.zalvono.dscam.models.SynoCamCandidate
import com.zalvono.dscam.views.BottomMenuListItemView
import com.zalvono.dscam.widgets.BaseAnimaPopupWindow
import com.zalvono.dscam.widgets.addMenuListOption
import com.zalvono.svslib.core.util.Common
import com.zalvono.svslib.core.util.SVSPkgVersionUtils
import com.zalvono.svslib.core.util.str

class DetectNewCamPopupWindow(private val context: FragmentActivity,
                              private var camInfoList: List<SynoCamCandidate>) : BaseAnimaPopupWindow(context) {
    companion object {
        /**
         * Badge counts above this value are shown as "99+".
         */
        private const val DISPLAY_MAX_NUM = 99
    }

    private enum class ProductCategory {
        Wired, Wireless;

        companion object {
            fun get(index: Int) = Common.getEnum(index, Wired)
        }
    }

    /**
     * Keeps one row per category, so later updates refresh the existing row instead of adding a
     * second one.
     */
    private val categoryOptionMap = HashMap<ProductCategory, BottomMenuListItemView>()

    /**
     * Property initializers and init blocks run in source order, so categoryOptionMap must stay
     * declared above this block for initUi to use it.
     */
    init {
        initUi()
    }

    var onAddCamListener: ((Boolean, Array<SimpleSynoCamCandidate>, Array<SynoCamBleInfo>) -> Unit)? = null
    var onCancelListener: (() -> Unit)? = null

    /**
     * This also runs when a row tap closes the popup, so onCancelListener fires right after
     * onAddCamListener on that path.
     */
    override fun dismiss() {
        onCancelListener?.invoke()
        super.dismiss()
    }

    fun updateContent(camInfoList: List<SynoCamCandidate>) {
        this.camInfoList = camInfoList
        updateDisplayTitle()
        updateOption()
    }

    private fun initUi() {
        updateDisplayTitle()
        listContainer.setNegativeButtonListener { dismiss() }
        updateOption()
    }

    private fun updateDisplayTitle() {
        setTitle(R.string.detect_synocams)
    }

    private fun updateOption() {
        // Only categories that have cameras get a key, so a category missing from a new list keeps
        // its old row and count unchanged.
        val detectedCameraMap = camInfoList.groupBy { it.modelFromSn.isWireless }
        // Empty only during the first build from initUi; on later calls, newly created rows are
        // revealed with the height animation.
        val needAddListOption = categoryOptionMap.isEmpty()

        detectedCameraMap[true]?.let { camInfoList ->
            @StringRes val titleStringId = R.string.add_wireless_cameras
            // getOrPut builds the row only once, but the apply below runs on every call and
            // replaces the click listener, label and count widget.
            categoryOptionMap.getOrPut(ProductCategory.Wireless) {
                addMenuListOption(R.drawable.bt_wireless_camera, titleStringId) {
                }.apply {
                    if (!needAddListOption) {
                        showListOptionWithAnimation(this)
                    }
                    setDividerVisible(false)
                }
            }.apply {
                setOnClickListener {
                    // When Wi-Fi cameras are not supported, a dialog is shown and the popup stays
                    // open.
                    if (SVSPkgVersionUtils.isSupportWifiSynoCam()) {
                        // Passes the LAN-found SynoCamInfo entries as simple candidates together
                        // with the BLE entries; candidates of any other type are left out.
                        onAddCamListener?.invoke(true,
                                camInfoList.filterIsInstance<SynoCamInfo>().map { it.toSimpleSynoCamCandidate() }.toTypedArray(),
                                camInfoList.filterIsInstance<SynoCamBleInfo>().toTypedArray())
                        dismiss()
                    } else {
                        AlertDialog.Builder(context)
                            .setMessage(R.string.svs_not_support_wifi_cam_hint)
                            .setPositiveButton(android.R.string.ok, null)
                            .show()
                    }
                }
                setText(str(titleStringId, context))
                setCustomWidget(getCamCountView(camInfoList.size))
            }
        }

        detectedCameraMap[false]?.let { camInfoList ->
            @StringRes val titleStringId = R.string.add_wired_cameras
            categoryOptionMap.getOrPut(ProductCategory.Wired) {
                addMenuListOption(R.drawable.bt_wired_camera, titleStringId) {
                }.apply {
                    if (!needAddListOption) {
                        showListOptionWithAnimation(this)
                    }
                    setDividerVisible(false)
                }
            }.apply {
                setOnClickListener {
                    // The wired path passes only SynoCamInfo entries and an empty BLE array.
                    onAddCamListener?.invoke(false,
                            camInfoList.filterIsInstance<SynoCamInfo>().map { it.toSimpleSynoCamCandidate() }.toTypedArray(), emptyArray())
                    dismiss()
                }
                setText(str(titleStringId, context))
                setCustomWidget(getCamCountView(camInfoList.size))
            }
        }
    }

    private fun getCamCountView(camCount: Int) = ItemNewCamCountBinding.inflate(context.layoutInflater).apply {
        // For example, 5 shows "5", 150 shows "99+", and a negative count also shows "99+".
        countText.text = if (camCount in 0..DISPLAY_MAX_NUM) camCount.toString() else "$DISPLAY_MAX_NUM+"
    }.root

    private fun showListOptionWithAnimation(itemView: BottomMenuListItemView) {
        // Final row height; the animation grows the row from 0 up to this value.
        val height = Common.dpToPixel(64f)

        fun updateHeight(view: View, height: Int) {
            // requestLayout is needed for the changed height to be measured and drawn.
            view.layoutParams.height = height
            view.requestLayout()
        }

        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 600
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                // Over 600 ms the fraction goes from 0 to 1, so at 0.5 the row is at half of its
                // full height.
                val fraction = it.animatedValue as Float
                updateHeight(itemView, (height * fraction).toInt())
            }
        }.start()
    }
}

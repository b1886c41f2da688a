/*
 * Screen for editing a camera's privacy masks. Setup waits for the camera data: once it arrives,
 * the screen wires the view-model observers, the mode row, the mask list and the player overlay,
 * in that order. Changes to the mask list redraw the overlay shapes. A mask edit either pushes the
 * mask to the player behind a loading pause or clears it, depending on the selected mode. Focusing
 * a shape on the overlay selects the matching mask in the view model.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.SVSCamBaseActivity
import com.zalvono.dscam.databinding.ActivityCameraEditPrivacyMaskBinding
import com.zalvono.svs.synoplayer.SynoPlayer
import com.zalvono.svslib.ui.utils.setSingleChoiceItemsWithSummary
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CamEditPrivacyMaskActivity : SVSCamBaseActivity(), CamPlayerHelperInterface {

    override val viewModel: CamEditPrivacyMaskViewModel by viewModels()
    override val binding: ActivityCameraEditPrivacyMaskBinding by lazy { ActivityCameraEditPrivacyMaskBinding.inflate(layoutInflater) }
    override val titleResId: Int = R.string.edit_privacy_mask
    override val player: SynoPlayer get() = binding.cameraPlayer
    override val playerPlayerStatusListener by lazy { createPlayerEventListener() }
    override var shouldPlayerPlaying: Boolean = false

    override val camViewModel: CamEditPrivacyMaskViewModel get() = viewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both parents declare onCreate, so each is called explicitly: the base activity first,
        // then the player helper.
        super<SVSCamBaseActivity>.onCreate(savedInstanceState)
        super<CamPlayerHelperInterface>.onCreate(savedInstanceState)
    }

    /**
     * Setup runs here rather than in onCreate because initView reads viewModel.camModel to fill in
     * the current mode summary.
     */
    override fun onCamLoaded(data: Bundle) {
        super.onCamLoaded(data)
        initViewModelObserve()
        initView()
        initOverlay()
    }

    override fun startPlayer() {
        super.startPlayer()
        // The mask is cleared after every player start, so the stream plays without it until an
        // edit in Unremovable mode applies it again.
        player.clearPrivacyMask()
    }

    private fun initViewModelObserve() {
        // The observer expects a non-null list; masks that have no overlay element are left off
        // the overlay.
        viewModel.observePrivacyMaskList(this) { list ->
            binding.cameraPlayer.playerOverlay.applyOverlay(
                list!!.mapNotNull { it.overlayElement }
            )
        }
        viewModel.observePrivacyMaskEdit(this) {
            // Only Unremovable mode sends the mask to the player; every other mode removes it.
            if (viewModel.privacyMaskMode == CamEditDefine.PrivacyMaskMode.Unremovable) {
                lifecycleScope.launch {
                    player.isLoading = true
                    player.updatePrivacyMask()
                    // Keep the loading indicator shown for three seconds after updating the mask.
                    delay(3000)
                    player.isLoading = false
                }
            } else {
                player.clearPrivacyMask()
            }
        }
    }

    private fun initView() {
        binding.privacyMaskMode.apply {
            // The preference-style row's icon frame is hidden when that id is present in the
            // layout.
            findViewById<View>(com.zalvono.svslib.ui.R.id.icon_frame)?.visibility = View.GONE
            (findViewById<TextView>(android.R.id.title)).setText(R.string.privacy_mask_mode)
            // The summary is set only when both camModel and its privacyMaskSource are non-null;
            // otherwise the layout's default text stays.
            viewModel.camModel?.privacyMaskSource?.let {
                findViewById<TextView>(android.R.id.summary).setText(
                    CamEditDefine.PrivacyMaskMode.get(it).displayResId
                )
            }
            setOnClickListener {
                showSelectPrivacyMaskModeDialog()
            }
        }

        binding.privacyMaskList.apply {
            layoutManager = LinearLayoutManager(this@CamEditPrivacyMaskActivity, RecyclerView.VERTICAL, false)
            adapter = viewModel.adapter
        }
    }

    private fun initOverlay() {
        binding.cameraPlayer.playerOverlay.apply {
            // The focused view's root is passed to the view model, which marks that mask as
            // selected.
            setOnFocusChangeListener { view ->
                viewModel.selectElement(view.root)
            }
        }
    }

    /**
     * Lists every mode as a title and description pair, with the current mode pre-checked by its
     * ordinal. A tap applies the choice at once, and the button only closes the dialog.
     */
    private fun showSelectPrivacyMaskModeDialog() {
        AlertDialog
            .Builder(this)
            .setTitle(R.string.privacy_mask_mode)
            .setSingleChoiceItemsWithSummary(
                CamEditDefine.PrivacyMaskMode.values()
                    .map { getString(it.displayResId) to getString(it.describeResId) },
                viewModel.privacyMaskMode.ordinal
            ) { _, which ->
                viewModel.privacyMaskMode = CamEditDefine.PrivacyMaskMode.get(which)
                // The summary was set only once in initView, so it is refreshed here to show the
                // new mode.
                binding.privacyMaskMode.findViewById<TextView>(android.R.id.summary)
                    .setText(viewModel.privacyMaskMode.displayResId)
            }
            .setPositiveButton(R.string.str_cancel) { _, _ -> }
            .show()
    }
}

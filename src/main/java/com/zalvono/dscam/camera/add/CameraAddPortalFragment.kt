/*
 * Shows the first step of adding a camera, a choice between wired and wireless cameras, and sends
 * each choice through the shared viewModel. The wired card moves to the next page. The wireless
 * card first checks that the package supports wifi cameras, and only then hands the viewModel an
 * intent for the wireless add activity.
 */
package com.zalvono.dscam.camera.add

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import com.zalvono.dscam.R
import com.zalvono.dscam.camera.add.wireless.SynoWifiCamAddActivity
import com.zalvono.dscam.cameraadd.CameraAddBaseFragment
import com.zalvono.dscam.databinding.ActivityCamAddPortalBinding
import com.zalvono.svslib.core.util.SVSPkgVersionUtils

class CameraAddPortalFragment : CameraAddBaseFragment() {

    /**
     * Inflated on first access and kept for the fragment's lifetime, so onCreateView returns this
     * same root.
     */
    private val binding by lazy { ActivityCamAddPortalBinding.inflate(layoutInflater) }

    override val title: String
        get() = getString(R.string.select_cam_type_title)

    override val nextStepText: String
        get() = getString(R.string.str_next)

    /**
     * Runs on every resume, so cameras chosen in an earlier pass never carry into a new one.
     */
    override fun onResume() {
        super.onResume()
        // clear the selected camera list
        viewModel.updateSelectedCamera(ArrayList())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): LinearLayout {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.wiredCard.setOnClickListener {
            viewModel.nextPage(true)
        }

        binding.wirelessCard.setOnClickListener {
            // Without support, only a dialog appears and the page stays where it is.
            if (!SVSPkgVersionUtils.isSupportWifiSynoCam()) {
                AlertDialog.Builder(it.context)
                    .setMessage(R.string.svs_not_support_wifi_cam_hint)
                    .setPositiveButton(android.R.string.ok, null).show()
                return@setOnClickListener
            }
            val intent = Intent(requireActivity(), SynoWifiCamAddActivity::class.java)
            viewModel.gotoWireless(intent)
        }
    }
}

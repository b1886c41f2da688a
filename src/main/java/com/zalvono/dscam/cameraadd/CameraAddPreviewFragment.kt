/*
 * Shows the preview step for the selected cameras and supplies the base class with a title, a
 * next-button label and a lazily created list fragment. onCreateView wraps the base class's view
 * in this fragment's own layout. That layout also holds a hint, shown when any selected camera
 * cannot connect. The hint ends with a tappable link that opens a help page through an ACTION_VIEW
 * intent.
 */
package com.zalvono.dscam.cameraadd

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalvono.dscam.R
import com.zalvono.dscam.databinding.FragmentCameraAddPreviewBinding
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.ui.utils.SVSUiUtils
import com.zalvono.svslib.ui.utils.setContentClickable

class CameraAddPreviewFragment : CameraAddBaseFragment() {

    override val title: String
        get() = getString(R.string.preview_camera)

    override val nextStepText: String
        get() = getString(R.string.str_next)

    /**
     * Lazy, so the same child instance is returned to the base class on every access.
     */
    override val childFragment: CameraAddPreviewListFragment by lazy {
        CameraAddPreviewListFragment()
    }

    override val childFragmentContainer = R.id.camera_add_content_container

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val binding = FragmentCameraAddPreviewBinding.inflate(inflater)

        // Visible only if at least one selected camera is not connectable; with no cameras
        // selected it stays hidden.
        binding.disconnectHint.visibility =
            if (this.viewModel.selectedCamera.any { it.isConnectable.not() }) View.VISIBLE
            else View.GONE
        // Link text comes from a string resource; a tap starts a view intent for a fixed help
        // address through SynoUtils, passing this fragment's tag name.
        val clickableLink =
            SVSUiUtils.createClickableLink(inflater.context, R.string.qrcode_display_help_button) {
                SynoUtils.startActivityWithFlag(
                    tagName,
                    requireActivity(),
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://help.example/wifi-faq"))
                )
            }
        binding.disconnectHint.text =
            TextUtils.concat(getString(R.string.preview_disconnect_wireless_cam_desc), " ", clickableLink)
        binding.disconnectHint.setContentClickable()

        // Places the view built by the base class inside fragmentContainer, so the returned root
        // is this fragment's layout rather than the base one.
        binding.fragmentContainer.addView(super.onCreateView(inflater, container, savedInstanceState))

        return binding.root
    }
}

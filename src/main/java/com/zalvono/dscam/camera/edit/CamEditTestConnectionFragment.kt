/*
 * Supplies the camera edit flow with a fragment whose entire view is built by
 * TestConnectionUIHelper from the host context, holding no state of its own.
 */
package com.zalvono.dscam.camera.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zalvono.dscam.camera.TestConnectionUIHelper
import com.zalvono.dscam.fragments.FragmentWithLifecycleLog

class CamEditTestConnectionFragment : FragmentWithLifecycleLog() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        TestConnectionUIHelper.createTestConnectionView(requireContext())
}

/*
 * Shows a video editing screen in which the colour and light buttons act as mutually exclusive
 * tabs. The selected tab's fragment, built by the view model, fills content_container. The current
 * page is kept in the view model, so it survives the fragment being recreated.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.zalvono.dscam.R
import com.zalvono.dscam.databinding.ActivityCameraEditVideoBinding
import com.zalvono.dscam.fragments.FragmentWithLifecycleLog

class CamEditVideoFragment : FragmentWithLifecycleLog() {

    /**
     * Lazy, so the first access in onCreate inflates the layout, and onCreateView then returns
     * that same root with its listeners already set.
     */
    private val binding by lazy { ActivityCameraEditVideoBinding.inflate(layoutInflater) }
    val viewModel: CamEditVideoViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        binding.colorEditing.setOnClickListener { v ->
            if (!v.isSelected) {
                v.isSelected = true
                binding.lightEditing.isSelected = false
                viewModel.page = CamEditVideoViewModel.CamEditVideoPage.COLOR
                updateFragment()
            }
        }
        binding.lightEditing.setOnClickListener { v ->
            if (!v.isSelected) {
                v.isSelected = true
                binding.colorEditing.isSelected = false
                viewModel.page = CamEditVideoViewModel.CamEditVideoPage.LIGHT
                updateFragment()
            }
        }
        // Restores both tab states from the view model's page.
        binding.colorEditing.isSelected = viewModel.page == CamEditVideoViewModel.CamEditVideoPage.COLOR
        binding.lightEditing.isSelected = viewModel.page == CamEditVideoViewModel.CamEditVideoPage.LIGHT
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shows the current page once content_container exists, with the page name as the fragment
        // tag.
        updateFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): LinearLayout {
        return binding.root
    }

    private fun updateFragment() {
        childFragmentManager.beginTransaction()
            .replace(R.id.content_container, viewModel.createCurrentFragment(), viewModel.page.name)
            .commit()
    }
}

/*
 * Supplies the common base for each step page of the camera-add flow. Every step shares the
 * activity-scoped CameraAddViewModel, inflates the same camera_add_fragment layout, and can place
 * a child fragment into its container once the view exists. Subclasses set the title, next-step
 * text, and an optional footer and menu, and can override enterNextPage to do work before the flow
 * moves on. isLoading forwards its value to the host activity's loading display.
 */
package com.zalvono.dscam.cameraadd

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.fragment.app.activityViewModels
import com.zalvono.dscam.R
import com.zalvono.dscam.fragments.FragmentWithLifecycleLog
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity

abstract class CameraAddBaseFragment : FragmentWithLifecycleLog() {

    /**
     * Scoped to the activity, so every step fragment in the same activity reads and writes one
     * instance.
     */
    val viewModel by activityViewModels<CameraAddViewModel>()

    abstract val title: CharSequence
    abstract val nextStepText: CharSequence

    open val footerText: CharSequence? = null

    /**
     * Null means onCreateOptionsMenu inflates no menu.
     */
    open val menuId: Int? = null

    protected open val childFragment: Fragment? = null
    @IdRes
    protected open val childFragmentContainer: Int = R.id.camera_add_content_container

    open fun onLeave() {
        LogUtility.d(tagName, "onLeave")
    }

    open fun enterNextPage() {
        // Moves the flow forward right away; subclasses that must save first override this.
        viewModel.nextPage(true)
    }

    /**
     * The host only shows loading if it is an SVSBaseActivity; otherwise just the field changes.
     */
    open var isLoading: Boolean = false
        set(value) {
            field = value
            (activity as? SVSBaseActivity)?.setLoading(value)
        }

    @CallSuper
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must be set before the menu is built, or onCreateOptionsMenu is not called.
        setHasOptionsMenu(true)
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.camera_add_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // commitNow runs the replace at once, so the child is in place when onViewCreated returns;
        // it is tagged with its class simple name.
        childFragment?.let { caf ->
            childFragmentManager.beginTransaction()
                .replace(childFragmentContainer, caf, caf::class.simpleName)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .commitNow()
        }

    }

    @CallSuper
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menuId?.let { inflater.inflate(it, menu) }
    }

    /**
     * Nothing changes unless the host is an AppCompatActivity with a support action bar.
     */
    @CallSuper
    fun updateTitle() {
        (activity as? AppCompatActivity)?.apply {
            supportActionBar?.setTitle(this@CameraAddBaseFragment.title)
        }
    }
}

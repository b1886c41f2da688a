/*
 * Plugs the animated loading layout and the empty style layout into the base list fragment's
 * loading and empty slots, and turns on pull-to-refresh for the list.
 */
package com.zalvono.dscam.fragments

import android.view.LayoutInflater
import android.view.ViewGroup

import com.zalvono.dscam.databinding.AnimatedLoadingBinding
import com.zalvono.dscam.databinding.EmptyStyleViewBinding

abstract class AnimatedLoadingListFragment<DataType> : BaseListViewFragment<DataType, AnimatedLoadingBinding, EmptyStyleViewBinding>() {

    /**
     * With this true, the scroll-up callback allows a pull only while setRefreshLayoutEnabled was
     * last given true.
     */
    override val isRefreshable = true

    override fun inflateLoading(inflater: LayoutInflater, root: ViewGroup?, attachToRoot: Boolean): AnimatedLoadingBinding {
        return AnimatedLoadingBinding.inflate(inflater, root, attachToRoot)
    }

    override fun inflateEmptyView(inflater: LayoutInflater, root: ViewGroup?, attachToRoot: Boolean): EmptyStyleViewBinding {
        return EmptyStyleViewBinding.inflate(inflater, root, attachToRoot)
    }

}

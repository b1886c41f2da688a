/*
 * Supplies the list fragment base with a progress-bar loading view and a styled empty view, and
 * exposes a refreshable flag that can be changed at runtime.
 */
package com.zalvono.dscam.fragments

import android.view.LayoutInflater
import android.view.ViewGroup
import com.zalvono.dscam.databinding.EmptyStyleViewBinding
import com.zalvono.dscam.databinding.LoadingProgressViewBinding

abstract class SimpleListFragment<DataType> : BaseListViewFragment<DataType, LoadingProgressViewBinding, EmptyStyleViewBinding>() {

    /**
     * Starts as true; the getter reads it on each access, so a later setRefreshable call changes
     * what is reported from then on.
     */
    private var refreshable = true
    override val isRefreshable: Boolean
        get() = refreshable
    fun setRefreshable(isRefreshable: Boolean) {
        refreshable = isRefreshable
    }

    /**
     * Arguments pass straight to the view binding, so the caller decides whether the view attaches
     * to root.
     */
    override fun inflateLoading(inflater: LayoutInflater, root: ViewGroup?, attachToRoot: Boolean): LoadingProgressViewBinding =
            LoadingProgressViewBinding.inflate(inflater, root, attachToRoot)

    override fun inflateEmptyView(inflater: LayoutInflater, root: ViewGroup?, attachToRoot: Boolean): EmptyStyleViewBinding =
            EmptyStyleViewBinding.inflate(inflater, root, attachToRoot)
}

/*
 * Shared behaviour for a list screen's multi-select mode, mixed into a fragment that supplies the
 * list view, adapter hooks, controller and activity toolbar. Views are looked up again on each
 * access: the selection toolbar through the activity, and the bottom bar and menu through the list
 * view, so each is null until that layout exists. initSelectionMode wires the buttons and inflates
 * the action menu. Entering or leaving selection mode flips isInSelectionMode and then calls
 * updateStatus, which reads that flag to swap toolbars, animate the bottom bar, and switch the
 * drawer, refresh and download overlay. Menu items start disabled and are re-enabled by
 * updateBottomMenuItemStatus from the current selection.
 */
package com.zalvono.dscam.timeLapse

import android.animation.ValueAnimator
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.zalvono.dscam.R
import com.zalvono.dscam.adapters.SwipeListSelectionModeInterface
import com.zalvono.dscam.download.DownloadController
import com.zalvono.dscam.fragments.BaseListFragment
import com.zalvono.dscam.models.FloatingPlayerManager
import com.zalvono.dscam.reclist.ListViewWithEmptyStyle
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.define.RecDefine
import com.zalvono.svslib.core.model.LoginModel
import com.zalvono.svslib.core.model.RecModel
import com.zalvono.svslib.core.model.Swipeable
import com.zalvono.svslib.core.util.str

interface SelectionModeInterface<ListView : ListViewWithEmptyStyle<*>> {

    val fragment: Fragment

    val listView: ListView?

    val adapterInterface: SwipeListSelectionModeInterface

    val listController: TimeLapseController

    val toolbarFromActivity: Toolbar?

    val selectedCountView: TextView?
        get() = toolbarInSelection?.findViewById(R.id.selection_mode_selected_count)

    val toolbarInSelection: LinearLayout?
        get() = fragment.activity?.findViewById(R.id.selection_mode_toolbar)

    val bottomBar: LinearLayout?
        get() = listView?.findViewById(R.id.selection_mode_bottom_bar)

    val bottomMenu: ActionMenuView?
        get() = listView?.findViewById(R.id.selection_mode_bottom_menu)

    val selectButton: ImageView?
        get() = toolbarInSelection?.findViewById(R.id.selection_mode_select_all)

    val cancelButton: TextView?
        get() = toolbarInSelection?.findViewById(R.id.selection_mode_cancel)

    val menuItemDelete: MenuItem?
        get() = bottomMenu?.menu?.findItem(R.id.menu_item_delete)

    val menuItemLock: MenuItem?
        get() = bottomMenu?.menu?.findItem(R.id.menu_item_lock)

    val menuItemUnlock: MenuItem?
        get() = bottomMenu?.menu?.findItem(R.id.menu_item_unlock)

    val menuItemDownload: MenuItem?
        get() = bottomMenu?.menu?.findItem(R.id.menu_item_download)

    /**
     * A new listener is built on each read; it writes each animated Int straight into the bottom
     * bar's layout height and requests a layout pass, so the bar grows or shrinks in place.
     */
    val bottomBarAnimatorUpdateListener: ValueAnimator.AnimatorUpdateListener
        get() = ValueAnimator.AnimatorUpdateListener { animation ->
            bottomBar?.run {
                layoutParams?.height = animation.animatedValue as Int
            }
            bottomBar?.requestLayout()
        }

    /**
     * Implementers hold this flag, and updateStatus reads it, so it must be set before that call.
     */
    var isInSelectionMode: Boolean

    fun updateSelectedTextOnToolbar(count: Int) {
        selectedCountView?.run {
            text = R.string.str_num_of_selected_item.str(context, count)
        }
    }

    fun initSelectionMode() {
        selectButton?.setOnClickListener { adapterInterface.toggleSelectAll() }
        cancelButton?.setOnClickListener { leaveSelectionMode() }
        initSelectionMenu()
    }

    fun initSelectionMenu() {
        bottomMenu?.run {
            fragment.activity?.menuInflater?.inflate(R.menu.menu_rec_action, menu)
            // Every click, including an unknown item id, ends selection mode after the controller
            // call, and returning true marks the click as handled.
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.menu_item_delete -> listController.doMultiDelete()
                    R.id.menu_item_lock -> listController.doMultiLockUnlock(true)
                    R.id.menu_item_unlock -> listController.doMultiLockUnlock(false)
                    R.id.menu_item_download -> listController.doMultiDownload(context)
                    else -> Unit
                }
                leaveSelectionMode()
                true
            }
        }
    }

    fun setSelectButtonEnabled(enabled: Boolean) {
        // An alpha of 77 out of 255 leaves the disabled icon at roughly 30% opacity.
        selectButton?.imageAlpha = if (enabled) 255 else 77
        selectButton?.isEnabled = enabled
    }

    fun updateStatus() {
        val isSelectionMode = isInSelectionMode
        setSelectButtonEnabled(isSelectionMode)
        setSelectionModeBottomBarVisibility(if (isSelectionMode) View.VISIBLE else View.GONE)
        toolbarInSelection?.visibility = if (isSelectionMode) View.VISIBLE else View.GONE
        toolbarFromActivity?.visibility = if (isSelectionMode) View.GONE else View.VISIBLE
        // Drawer swipe and pull-to-refresh are set opposite to the flag, while the adapter and the
        // download overlay's force-hide follow it directly.
        SynoUtils.setDrawerSwipeEnabled(!isSelectionMode)
        adapterInterface.onSelectionModeChanged(isSelectionMode)
        DownloadController.getInstance().setForceHide(isSelectionMode)
        listView?.setRefreshLayoutEnabled(!isSelectionMode)
    }

    fun enterSelectionMode() {
        // The flag is set before invalidateOptionsMenu and updateStatus so both see selection
        // mode; the counter starts at 0, and all bottom items stay disabled until a selection
        // arrives through updateBottomMenuItemStatus.
        isInSelectionMode = true
        fragment.activity?.invalidateOptionsMenu()
        updateSelectedTextOnToolbar(0)
        updateStatus()
        setAllMenuItemDisabled()
    }

    fun leaveSelectionMode() {
        isInSelectionMode = false
        (fragment.activity as? AppCompatActivity)?.setSupportActionBar(toolbarFromActivity)
        updateStatus()
        (fragment as? BaseListFragment<*, *, *>)?.updateUI()
    }

    fun setSelectionModeBottomBarVisibility(visibility: Int) {
        val isShowing = visibility == View.VISIBLE
        // Height animates from 0 up to the dimension when showing and back down to 0 otherwise;
        // the floating player is shifted to the end height at once, not in step with the 200 ms
        // animation.
        val start = if (isShowing) 0 else SynoUtils.getDimension(R.dimen.selection_mode_bottom_bar_height)
        val end = if (isShowing) SynoUtils.getDimension(R.dimen.selection_mode_bottom_bar_height) else 0
        ValueAnimator.ofInt(start, end).run {
            duration = bottomBarAnimateDuration
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener(bottomBarAnimatorUpdateListener)
            this.start()
        }

        FloatingPlayerManager.shift(end)
    }

    fun setAllMenuItemDisabled() {
        SynoUtils.setMenuItemEnabled(menuItemDelete, false)
        SynoUtils.setMenuItemEnabled(menuItemLock, false)
        SynoUtils.setMenuItemEnabled(menuItemUnlock, false)
        SynoUtils.setMenuItemEnabled(menuItemDownload, false)
    }

    fun updateBottomMenuItemStatus(selectedSet: Set<Swipeable>) {
        val noSelectedItems = selectedSet.isEmpty()
        if (selectedSet.isEmpty()) {
            setAllMenuItemDisabled()
        } else {
            var countLocked = 0
            var isRecording = false
            // Only RecModel entries are counted; a locked one is never checked for recording, and
            // any other Swipeable counts as neither locked nor recording.
            selectedSet.forEach {
                (it as? RecModel)?.let {
                    // Locked items are not checked for recording status
                    if (it.isLocked)
                        countLocked++
                    else if (RecDefine.RecStatus.RECORDING.ordinal == it.status) {
                        isRecording = true
                    }
                }
            }

            // Example: three selected, one locked and none recording gives countLocked 1, so
            // delete, lock and unlock are each enabled if the login allows it; with all three
            // locked, isUnlockEnabled is false, so delete and lock turn off and only unlock can
            // stay on.
            val isUnlockEnabled = countLocked != selectedSet.size
            SynoUtils.setMenuItemEnabled(menuItemDelete, isUnlockEnabled && LoginModel.allowDeleteRec)
            SynoUtils.setMenuItemEnabled(menuItemLock, isUnlockEnabled && !isRecording && LoginModel.allowLockRec)
            SynoUtils.setMenuItemEnabled(menuItemUnlock, countLocked > 0 && !isRecording && LoginModel.allowLockRec)
            // This branch runs only with a non-empty set, so download here depends on the
            // permission alone.
            SynoUtils.setMenuItemEnabled(menuItemDownload, !noSelectedItems && LoginModel.allowDownloadRec)
        }
    }

    companion object {
        /**
         * Length of the bottom bar height animation, in milliseconds.
         */
        const val bottomBarAnimateDuration = 200L
    }

}

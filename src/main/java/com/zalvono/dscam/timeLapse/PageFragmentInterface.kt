/*
 * Shared behaviour for fragments shown as pages of MainActivity. Each implementer supplies its
 * fragment id, title resource, menu and selection rule. The default methods use these to register
 * the page with the download controller on attach, turn on the options menu, and restyle the
 * host's title, toolbar and status bar. They also toggle the search and select menu items.
 */
package com.zalvono.dscam.timeLapse

import android.content.Context
import android.view.Menu

import androidx.fragment.app.Fragment

import com.zalvono.dscam.R
import com.zalvono.dscam.activities.MainActivity
import com.zalvono.dscam.download.DownloadController
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.str

interface PageFragmentInterface {
    fun getFragmentId(): Int
    fun getTitleId(): Int
    fun getMenu(): Menu?
    /** Returns a menu layout id  */
    fun getOptionsMenuLayoutId(): Int
    fun getNeedToShowSelectionButton() : Boolean {
        return false
    }
    fun onAttach(context: Context) {
        // Records this page's fragment id as the download controller's current type each time the
        // page attaches.
        DownloadController.getInstance().setCurType(getFragmentId())
    }

    fun initOptionMenu(fragment: Fragment) {
        fragment.setHasOptionsMenu(true)
    }

    /**
     * Returns Unit when the host is a MainActivity and was restyled, and null otherwise, so a
     * caller can tell whether styling was applied.
     */
    fun updateActivityStyle(fragment: Fragment): Unit? {
        val activity = fragment.activity
        if (activity is MainActivity) {
            activity.updateTitle(str(getTitleId(), activity))
            activity.updateSubTitle(null)
            activity.updateToolbarStyle()
            activity.updateStatusBarStyle()
            return Unit
        }
        return null
    }

    fun setSearchButtonEnabled(enabled: Boolean) {
        val menu = getMenu()
        // When getMenu returns null, the lookup is skipped and a null item is passed on.
        val searchButton = menu?.findItem(R.id.menu_item_rec_search)
        SynoUtils.setMenuItemEnabled(searchButton, enabled)
        LogUtility.d("PageFragmentInterface",
            "searchButton set to " + if (enabled) "enabled" else "disabled"
        )
    }

    fun updateSelectionButtonStatus(enabled: Boolean) {
        val menu = getMenu()
        val selectButton = menu?.findItem(R.id.menu_item_rec_select)
        // Select is enabled only when both the caller's flag and needToEnableSelectionButton are
        // true.
        val isEnable = enabled && needToEnableSelectionButton()
        SynoUtils.setMenuItemEnabled(selectButton, isEnable)
    }

    fun needToEnableSelectionButton(): Boolean
}

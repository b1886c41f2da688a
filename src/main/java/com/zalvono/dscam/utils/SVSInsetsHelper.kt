package com.zalvono.dscam.utils

import android.view.View
import com.zalvono.sylibx.ui.style.InsetsHelper

object SVSInsetsHelper {

    /**
     * Applies window insets on all sides to the root view of BaseActivity
     */
    @JvmStatic
    fun View.applyWindowInsetsOnBaseActivity() {
        InsetsHelper.applyWindowInsets(this, InsetsHelper.Direction.ALL)
    }

    /**
     * Applies window insets to the root view of the navigation drawer
     */
    @JvmStatic
    fun View.applyWindowInsetsOnDrawer() {
        // Only the vertical and left insets are applied; the right side of the drawer gets none.
        InsetsHelper.applyWindowInsets(
            this,
            InsetsHelper.Direction.VERTICAL or InsetsHelper.Direction.LEFT
        )
    }
}

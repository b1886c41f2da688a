/*
 * Defines three swipe actions for recording rows, each pairing a string resource with a background
 * color resource for SwipeListAdapter.
 */
package com.zalvono.dscam.adapters.swipeable

import com.zalvono.dscam.R
import com.zalvono.dscam.utils.SynoUtils

enum class RecOption(private val textId: Int, private val backGroundColorId: Int) : SwipeListAdapter.SwipeOption {
    DOWNLOAD(R.string.str_download, R.color.swipe_list_option_green),
    LOCK(R.string.str_unlock, R.color.swipe_list_option_blue) {
        // With isDefault true the label comes from the stored str_unlock id; otherwise it shows
        // str_lock.
        override fun getText(isDefault: Boolean): String {
            return SynoUtils.getString(
                    if (isDefault) getTextId()
                    else R.string.str_lock
            )
        }
    },
    DELETE(R.string.str_delete, R.color.swipe_list_option_red);

    /**
     * The key is the enum constant itself.
     */
    override fun getKey(): RecOption {
        return this
    }

    override fun getTextId(): Int {
        return textId
    }

    override fun getBackGroundColorId(): Int {
        return backGroundColorId
    }

}

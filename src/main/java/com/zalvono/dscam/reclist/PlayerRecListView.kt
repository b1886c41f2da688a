/*
 * Recording list view whose empty-state image and text depend on the adapter's event-only flag and
 * on playback permission.
 */
package com.zalvono.dscam.reclist

import android.content.Context
import com.zalvono.dscam.R
import com.zalvono.dscam.adapters.swipeable.FloatingPlayerRecListAdapter
import com.zalvono.svslib.core.model.LoginModel
import com.zalvono.svslib.core.util.str

class PlayerRecListView(
    context: Context,
    private val hasPlayBackPriv: Boolean
) : PlayerListView<FloatingPlayerRecListAdapter>(context) {
    /**
     * Evaluated once at construction, so a null adapter at that moment fails the == false check
     * and gives the search image.
     */
    override val emptyImgId =
        if (adapter?.isEventOnly == false) {
            -1
        } else {
            R.drawable.icon_search_empty
        }

    /**
     * Recomputed on every read; if LoginModel.allowPlayback or hasPlayBackPriv is false, the
     * no-permission text is shown.
     */
    override val emptyText: CharSequence
        get() = when {
            LoginModel.allowPlayback && hasPlayBackPriv -> if (adapter?.isEventOnly == false) R.string.str_no_event else R.string.str_singleview_empty_event_title
            else -> R.string.no_permission_play_video
        }.str(context)

    override val loadingText: CharSequence
        get() = R.string.str_searching.str(context)
}

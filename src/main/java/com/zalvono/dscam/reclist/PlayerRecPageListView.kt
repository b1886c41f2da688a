/*
 * Recording-page list view that supplies its empty-state image and a no-event text. The
 * constructors forward to PlayerListView for creation in code or from a layout.
 */
package com.zalvono.dscam.reclist

import android.content.Context
import android.util.AttributeSet
import com.zalvono.dscam.R
import com.zalvono.dscam.adapters.swipeable.FloatingPlayerRecPageListAdapter
import com.zalvono.svslib.core.util.StringDelegate

class PlayerRecPageListView: PlayerListView<FloatingPlayerRecPageListAdapter> {
    override val emptyImgId: Int = R.drawable.icon_recording_empty

    /**
     * The text is read through StringDelegate with this view's context rather than resolved
     * directly.
     */
    override val emptyText: String by StringDelegate(R.string.str_no_event, context)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

}

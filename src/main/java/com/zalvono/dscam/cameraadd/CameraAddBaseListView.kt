/*
 * Configures camera-add list views so pull-to-refresh is off, and the empty state shows the
 * list-empty camera icon with the no-item-selected text, read from the context at construction.
 */
package com.zalvono.dscam.cameraadd

import android.content.Context
import android.util.AttributeSet
import com.zalvono.dscam.R
import com.zalvono.dscam.reclist.ListViewWithEmptyStyle
import com.zalvono.svslib.core.util.str

abstract class CameraAddBaseListView<Adapter : CameraAddBaseAdapter<*>> @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ListViewWithEmptyStyle<Adapter>(context, attrs, defStyle) {
    override val isRefreshable: Boolean = false
    override val emptyImgId: Int = R.drawable.icon_cam_list_empty
    override var emptyText: CharSequence = str(com.zalvono.string.R.string.no_item_selected, context)
}

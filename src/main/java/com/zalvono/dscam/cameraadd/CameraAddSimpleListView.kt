/*
 * A list view typed to CameraAddSimpleAdapter. Each constructor chains down to the three-argument
 * one, using null attributes and a default style of 0, so the view can be built from code or
 * inflated from a layout.
 */
package com.zalvono.dscam.cameraadd

import android.content.Context
import android.util.AttributeSet

class CameraAddSimpleListView : CameraAddBaseListView<CameraAddSimpleAdapter> {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
}

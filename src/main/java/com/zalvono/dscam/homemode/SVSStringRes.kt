package com.zalvono.dscam.homemode

import com.zalvono.svslib.core.model.SVSManager

/** The app's string of the given resource id. */
fun toSVSString(resId: Int): String = SVSManager.context.getString(resId)

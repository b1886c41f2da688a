package com.zalvono.dscam.homemode

import androidx.annotation.StringRes
import com.zalvono.svslib.core.util.SVSUtils

/** The text of a string resource id, as home-mode texts and preferences store them. */
fun toSVSString(@StringRes resId: Int): String = SVSUtils.getString(resId)

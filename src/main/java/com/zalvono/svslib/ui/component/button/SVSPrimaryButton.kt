package com.zalvono.svslib.ui.component.button

import android.content.Context
import android.util.AttributeSet

/** The main action of a screen: SVSButton's default filled app colour and white text. */
open class SVSPrimaryButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.materialButtonStyle
) : SVSButton(context, attrs, defStyleAttr)

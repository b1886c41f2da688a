package com.zalvono.svslib.core.define

/** A log tag: the class's simple name unless the class gives its own. */
interface TagName {
    val tagName: String
        get() = javaClass.simpleName
}

/*
 * Turns an integer recording state into RecStatus through Common.getEnum, passing RECORDING rather
 * than the first constant as the second argument.
 */
package com.zalvono.svslib.core.define

import com.zalvono.svslib.core.util.Common

class RecDefine {
    // Recording status
    enum class RecStatus {
        RECORDED,
        RECORDING,
        LOCKED;

        companion object {
            fun get(type: Int): RecStatus {
                return Common.getEnum(
                    type,
                    RECORDING
                )
            }
        }
    }
}

package com.zalvono.svslib.core.util

import com.zalvono.svslib.core.model.SVSManager

object Common {

	const val INVALID = -1

	//***********************************************************
	// UI Info
	// ***********************************************************
	fun dpToPixel(dp: Float): Int {
		// Truncates rather than rounds, e.g. 1.5dp at density 1.5 gives 2.
		return (dp * density).toInt()
	}

	private val density: Float by lazy { SVSManager.context.resources.displayMetrics.density }

	fun <Type : Enum<*>> getEnum(type: Int, defaultValue: Type, valueStartAt: Int = 0): Type {
		var result = defaultValue
        try {
			// The index is shifted by valueStartAt, so with valueStartAt = 1, type 1 maps to the
			// first constant; out-of-range values return defaultValue.
			val enum = defaultValue.javaClass.enumConstants?.get(type - valueStartAt)
			if (enum != null)
				result = enum
		} catch (ex: IndexOutOfBoundsException) {
			// out of range: fall back to the default value
		}
		return result
	}
}

/** Boolean as the server's 0/1 flag: true gives 1, false gives 0. */
fun Boolean.toInt(): Int = if (this) 1 else 0

package com.zalvono.dscam.download

private const val DAY_IN_MILLIS = 24 * 60 * 60 * 1000

/**
 * For example, 90,000,000 gives 86,400,000 here and 3,600,000 below.
 */
fun Long.getDayInMillis() = (this / DAY_IN_MILLIS) * DAY_IN_MILLIS
fun Long.getTimeInMillis() = this % DAY_IN_MILLIS

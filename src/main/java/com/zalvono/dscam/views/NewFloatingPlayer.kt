package com.zalvono.dscam.views

/**
 * File-private, so only this file can use this event name.
 */
private const val EVENT_PTZ_BTN_CLICKED = "ptz_btn_clicked"

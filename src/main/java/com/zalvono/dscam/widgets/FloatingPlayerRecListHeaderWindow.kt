/*
 * Builds a popup menu for choosing how the floating player plays: every recording, or events only.
 * The entry that matches the constructor's mode starts checked. Tapping an entry unchecks all
 * entries, checks the tapped one and dismisses the popup. Only if the tapped mode differs from the
 * construction-time mode does it then set the floating player's playMode and notify
 * onModeChangedListener.
 */
package com.zalvono.dscam.widgets

import android.app.Activity
import com.zalvono.dscam.R
import com.zalvono.dscam.models.FloatingPlayerManager
import com.zalvono.dscam.timeline.TimelineController
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.views.BottomMenuListItemView

class FloatingPlayerRecListHeaderWindow(context: Activity, val mode: TimelineController.PlayMode) :
        BaseAnimaPopupWindow(context) {
    /**
     * Holds both entries so that a click can clear every check before marking the chosen one.
     */
    private val optionList = ArrayList<BottomMenuListItemView>()
    /**
     * Read at click time, so it can be set after construction; if it is null, the notification is
     * skipped.
     */
    var onModeChangedListener: OnModeChangedListener? = null
    interface OnModeChangedListener {
        fun onModeChanged(mode: TimelineController.PlayMode)
    }

    init {
        val option = addMenuListOption(SynoUtils.getString(R.string.str_singleview_play_recordings))
        if (mode == TimelineController.PlayMode.PLAY_REC) {
            option.setCheck(true)
        }
        option.setOnClickListener {
            optionList.forEach { it.setCheck(false) }
            option.setCheck(true)
            dismiss()
            // Compares against the mode fixed at construction, so picking the already active mode
            // changes nothing and fires no callback.
            if (mode != TimelineController.PlayMode.PLAY_REC) {
                // When no floating player exists, this assignment is skipped but the listener
                // below still fires.
                FloatingPlayerManager.floatingPlayer?.playMode = TimelineController.PlayMode.PLAY_REC
                onModeChangedListener?.onModeChanged(TimelineController.PlayMode.PLAY_REC)
            }
        }
        optionList.add(option)

        val eventsOption = addMenuListOption(SynoUtils.getString(R.string.str_singleview_play_events_only))
        if (mode == TimelineController.PlayMode.PLAY_ACTION_ONLY) {
            eventsOption.setCheck(true)
        }
        eventsOption.setOnClickListener {
            optionList.forEach { it.setCheck(false) }
            eventsOption.setCheck(true)
            dismiss()
            if (mode != TimelineController.PlayMode.PLAY_ACTION_ONLY) {
                FloatingPlayerManager.floatingPlayer?.playMode = TimelineController.PlayMode.PLAY_ACTION_ONLY
                onModeChangedListener?.onModeChanged(TimelineController.PlayMode.PLAY_ACTION_ONLY)
            }
        }
        optionList.add(eventsOption)
    }
}

/*
 * Runs on the player's queue: plays the action under focus, or, when no action remains, asks a
 * recording list fragment to find and scroll to an item with no date, in the current direction.
 */
package com.zalvono.dscam.views

import com.zalvono.dscam.reclist.PlayerRecListFragment
import java.util.Date

internal class FindNextActionRunnable(private val listener: FindNextActionListener) : Runnable {
    override fun run() {
        val player = listener.player
        if (player.timelinePlayerManager.isNoMoreAction) {
            (player.listFragment as? PlayerRecListFragment)?.findAndScrollToRecItem(null as Date?, player.timelinePlayerManager.isReverse)
        } else {
            player.timelinePlayerManager.playActionUnderFocus(0L, false)
        }
    }
}

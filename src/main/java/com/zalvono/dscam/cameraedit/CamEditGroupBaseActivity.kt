/*
 * Base activity for editing groups of nodes on a player overlay. The Add and Remove click handlers
 * switch the view model's group edit mode, and subclasses call showEditHint and
 * showLimitReachToast to show snackbars through showToast. Each hint's acknowledged state is kept
 * in preferences. The companion reads lists of points stored in a Bundle under keys with
 * consecutive indices.
 */
package com.zalvono.dscam.cameraedit

import android.graphics.PointF
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.SVSCamCancelableBaseActivity
import com.zalvono.dscam.utils.PrefUtils
import com.zalvono.svs.synoplayer.SynoPlayer
import com.zalvono.svs.synoplayer.overlay.GroupEditMode
import com.zalvono.svs.synoplayer.overlay.GroupEditMode.Add
import com.zalvono.svs.synoplayer.overlay.GroupEditMode.Remove
import com.zalvono.svslib.ui.bind.SVSPrefBooleanLiveData
import com.zalvono.svslib.ui.utils.svsSnackbar

abstract class CamEditGroupBaseActivity : SVSCamCancelableBaseActivity(), CamPlayerHelperInterface {
    override var shouldPlayerPlaying: Boolean = false
    /**
     * Built on first access, not while the activity is being constructed.
     */
    override val playerPlayerStatusListener: ((player: SynoPlayer, status: SynoPlayer.PlayerStatus) -> Unit) by lazy { createPlayerEventListener() }

    override val finishStringId: Int
        get() = -1

    abstract override val viewModel: CamEditGroupBaseViewModel

    override val camViewModel: CamEditGroupBaseViewModel
        get() = viewModel

    /**
     * Each flag is kept in the preferences from PrefUtils under its key and defaults to false, so
     * an acknowledged hint stays hidden across launches.
     */
    private val hadShowAddHint = SVSPrefBooleanLiveData("camera_edit_add_node_hint", PrefUtils.getPreference(), false)
    private val hadShowRemoveHint = SVSPrefBooleanLiveData("camera_edit_remove_node_hint", PrefUtils.getPreference(), false)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both supertypes define onCreate, so each one is called explicitly: the activity's base
        // setup runs first, then the player helper's.
        super<SVSCamCancelableBaseActivity>.onCreate(savedInstanceState)
        super<CamPlayerHelperInterface>.onCreate(savedInstanceState)
    }

    fun onAddClick(view: View) {
        viewModel.updateGroupEditMode(Add)
    }

    fun onRemoveClick(view: View) {
        viewModel.updateGroupEditMode(Remove)
    }

    // Each hint is shown until the user acknowledges it once.
    protected fun showEditHint(mode: GroupEditMode, alignView: View? = null) {
        // Any mode other than Add shows the remove hint.
        if (mode == Add) {
            if (!hadShowAddHint.prefValue) {
                showToast(R.string.add_node_on_line_tip, alignView) {
                    // The flag is set only in the action callback, so a snackbar closed any other
                    // way shows again next time.
                    hadShowAddHint.prefValue = true
                    true
                }
            }
        } else {
            if (!hadShowRemoveHint.prefValue) {
                showToast(R.string.del_node_on_line_tip, alignView) {
                    hadShowRemoveHint.prefValue = true
                    true
                }
            }
        }
    }

    protected fun showLimitReachToast(mode: GroupEditMode, alignView: View? = null) {
        // Add maps to the maximum-limit message, and Remove or any other mode maps to the
        // minimum-limit message.
        val id = if (mode == Add) R.string.reach_node_max_limit else R.string.reach_node_min_limit
        showToast(id, alignView)
    }

    private fun showToast(@StringRes textResId: Int, alignView: View? = null, listener: (() -> Boolean)? = null) {
        // binding!! throws if this is called before the binding exists.
        svsSnackbar(binding!!.root) {
            anchorView = alignView
            messageRes = textResId
            // The action runs the listener only when one was passed, and showLimitReachToast
            // passes none.
            setActionButton(R.string.got_it) {
                listener?.invoke()
            }
        }.show()
    }

    companion object {
        const val NODE_POSITION = "node_position"
        const val SELECT_INDEX = "select_index"

        /**
         * For example, index 2 gives "node_position 2".
         */
        fun getPositionKey(index: Int) = "$NODE_POSITION $index"

        fun parseRegionPoints(bundle: Bundle): ArrayList<ArrayList<PointF>> {
            val positionList: ArrayList<ArrayList<PointF>> = arrayListOf()
            var index = 0
            // Reads indices from 0 and stops at the first missing key, so with keys 0, 1 and 3
            // only two lists are returned, and an empty bundle gives an empty list.
            while (bundle.containsKey(getPositionKey(index))) {
                @Suppress("UNCHECKED_CAST")
                val position: ArrayList<PointF> =
                    bundle.getParcelableArrayList(getPositionKey(index))!!
                positionList.add(position)
                ++index
            }
            return positionList
        }
    }
}

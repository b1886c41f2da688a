/*
 * Holds the single node-editable line being edited, built from the node positions passed in the
 * bundle, and exposes it to the activity as observable data. Mode changes are copied onto the
 * line. The line's limit events go to a listener that the activity sets, and any change to the
 * line sets isDirty. editResult packs the line's current points into an Intent under the same key
 * used for input.
 */
package com.zalvono.dscam.cameraedit

import android.app.Application
import android.content.Intent
import android.graphics.PointF
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.zalvono.dscam.models.CamModel
import com.zalvono.svs.synoplayer.overlay.GroupEditMode
import com.zalvono.svs.synoplayer.overlay.geometry.OverlayLine
import com.zalvono.svs.synoplayer.overlay.geometry.mutable.nodeeditable.NodeEditableOverlayLine

class CamIntrusionDetectionEditNodeViewModel(application: Application) :
    CamEditGroupBaseViewModel(application) {

    /* OverlayLine */
    private val editLineField = MutableLiveData<NodeEditableOverlayLine>()
    /**
     * Only observe is exposed, so callers can watch the line but cannot replace it.
     */
    val observeEditLine get() = editLineField::observe
    /**
     * Only the line's change listener sets this, and nothing here resets it. It stays false if the
     * user makes no edit.
     */
    var isDirty = false

    init {
        // Before initData creates the line, the safe call skips the update. A mode set in that
        // window is not re-applied once the line exists.
        groupEditModeField.observeForever {
            editLineField.value?.mode = it
        }
    }

    override fun initData(camModel: CamModel, bundle: Bundle, callBack: ((Bundle) -> (Unit))?) {
        // A missing point list gives an empty line rather than failing.
        editLineField.value =
            NodeEditableOverlayLine(bundle.getParcelableArrayList<PointF>(CamEditGroupBaseActivity.NODE_POSITION).orEmpty())
                .also {
                    it.isFocus = true
                    it.onLimitReachListener = { limitType ->
                        onLimitReachListener?.invoke(limitType)
                    }
                    it.addOnChangedListener {
                        isDirty = true
                    }
                    // The bundle must hold a DirectionIndicatorVisibility under this key, or the
                    // cast throws.
                    it.directionIndicatorVisibility = bundle[CamIntrusionDetectionViewModel.DIRECTION_INDICATOR_VISIBILITY] as OverlayLine.DirectionIndicatorVisibility
                }
        // The line is assigned before super.initData runs, so it already exists for anything that
        // call triggers.
        super.initData(camModel, bundle, callBack)
    }

    /**
     * This falls back to an empty list when no line was built, so the Intent always carries the
     * key.
     */
    val editResult: Intent
        get() = Intent().putParcelableArrayListExtra(
            CamEditGroupBaseActivity.NODE_POSITION,
            editLineField.value?.points ?: arrayListOf<PointF>()
        )

    /**
     * While this is null, limit events from the line are dropped.
     */
    var onLimitReachListener: ((mode: GroupEditMode) -> Unit)? = null
}

/*
 * Backs the screen for editing an intrusion (virtual fence) rule: one editable line, a detection
 * direction, a direction-switch flag and a detection mode. parseResponse fills all of these from a
 * server task and keeps an untouched copy of the line, which reset clones from. Line edits happen
 * in a separate activity: createIntent sends the current points, and the launcher made in init
 * replaces the line with the returned points. Changes to direction or switch flow through
 * observers into the line's direction indicator. getSaveParam turns the current state into the
 * save request.
 */
package com.zalvono.dscam.cameraedit

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.PointF
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.zalvono.dscam.cameraedit.CamEditDefine.DetectionDirection
import com.zalvono.dscam.cameraedit.CamEditDefine.DetectionDirection.OneWay
import com.zalvono.dscam.cameraedit.CamEditDefine.DetectionDirection.TwoWay
import com.zalvono.dscam.cameraedit.CamEditDefine.SmartDetectionMode
import com.zalvono.dscam.cameraedit.detection.CamSmartDetectionBaseViewModel
import com.zalvono.dscam.vos.svswebapi.iva.SVSIVAListVo.SVSIVADataVo.SVSIVATaskVo
import com.zalvono.dscam.webapi.param.iva.SVSIVAIntrusionSaveParam
import com.zalvono.svs.synoplayer.overlay.geometry.OverlayLine.DirectionIndicatorVisibility
import com.zalvono.svs.synoplayer.overlay.geometry.mutable.MutableOverlayLine
import com.zalvono.svslib.core.define.SVSDVADefine.DVAAnalyzeType
import com.zalvono.svslib.core.define.SVSDVADefine.DVAObjectDirection.DIRECTION_IN
import com.zalvono.svslib.core.define.SVSDVADefine.DVAObjectDirection.DIRECTION_OUT
import com.zalvono.svslib.ui.bind.RestorableLiveData
import com.zalvono.svslib.ui.utils.updateField

class CamIntrusionDetectionViewModel(application: Application) : CamSmartDetectionBaseViewModel(application) {
    companion object {
        /**
         * Intent extra key that carries the line's indicator visibility to the node editor
         * activity.
         */
        const val DIRECTION_INDICATOR_VISIBILITY = "direction_indicator_visibility"
    }

    override val analyzeType: DVAAnalyzeType
        get() = DVAAnalyzeType.VIRTUAL_FENCE

    private var editNodeLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * Line as parsed from the task. reset clones it so that edits to editLine never reach this
     * copy.
     */
    private var originEditLine = MutableOverlayLine(mutableListOf())
    private val editLineField = MutableLiveData(MutableOverlayLine(mutableListOf()))
    /**
     * The cast relies on editLineField always holding a line, which every assignment in this class
     * provides.
     */
    private val editLine: MutableOverlayLine
        get() = editLineField.value as MutableOverlayLine

    val observeEditLine = editLineField::observe

    private val detectDirectionField = RestorableLiveData(DetectionDirection.TwoWay)
    val detectDirection: DetectionDirection?
        get() = detectDirectionField.value
    val observeDetectDirection = detectDirectionField::observe

    private val enableSwitchDirectionField = RestorableLiveData(false)
    private val enableSwitchDirection: Boolean
        get() = enableSwitchDirectionField.value!!
    val observeEnableSwitchDirection = enableSwitchDirectionField::observe

    private val detectModeField = RestorableLiveData(SmartDetectionMode.People)
    private val detectMode: SmartDetectionMode
        get() = detectModeField.value!!
    val observeDetectMode = detectModeField::observe

    override val fieldList: List<RestorableLiveData<*>>
        get() = listOf(detectDirectionField, enableSwitchDirectionField, detectModeField)

    /**
     * observeForever needs no lifecycle owner, so the indicator follows every value change,
     * including the assignments made in parseResponse and the restore calls in reset.
     */
    init {
        detectDirectionField.observeForever {
            updateLineDirectionIndicator(detectDirection == DetectionDirection.TwoWay, enableSwitchDirection)
        }

        enableSwitchDirectionField.observeForever {
            updateLineDirectionIndicator(detectDirection == DetectionDirection.TwoWay, enableSwitchDirection)
        }
    }

    /**
     * Flattens the points to x,y pairs, for example (0.1,0.2),(0.5,0.6) becomes "0.1,0.2,0.5,0.6".
     * No points gives an empty string.
     */
    private val lineEditResult: String
        get() = editLine.points.joinToString(",") { "${it.x},${it.y}" }

    /**
     * Gives the editor activity the current points and indicator visibility, so it opens on what
     * is shown here.
     */
    override fun createIntent(target: Class<out Activity>): Intent {
        return super.createIntent(target).apply {
            putParcelableArrayListExtra(CamEditGroupBaseActivity.NODE_POSITION, editLine.points)
            putExtra(DIRECTION_INDICATOR_VISIBILITY, editLine.directionIndicatorVisibility)
        }
    }

    override fun onGoto(intent: Intent) {
        // Does nothing until init has created the launcher.
        editNodeLauncher?.launch(intent)
    }

    /**
     * AndroidX requires registerForActivityResult to run before the activity reaches STARTED, so
     * call this early, such as in onCreate.
     */
    fun init(context: FragmentActivity) {
        editNodeLauncher = createEditNodeLauncher(context)
    }

    fun updateDetectionDirection(direction: DetectionDirection) {
        detectDirectionField.updateField(direction)
    }

    fun updateEnableSwitchDirection(isEnable: Boolean) {
        enableSwitchDirectionField.updateField(isEnable)
    }

    fun updateDetectionMode(mode: SmartDetectionMode) {
        detectModeField.updateField(mode)
    }

    /**
     * Works on a clone, so the saved original stays intact for later resets. setDirty(false) runs
     * last so the screen reads as unchanged after restoring.
     */
    fun reset() {
        val line = originEditLine.clone()
        appendLineProperty(line)
        editLineField.value = line
        detectDirectionField.restore()
        enableSwitchDirectionField.restore()
        detectModeField.restore()
        setDirty(false)
    }

    override fun parseResponse(taskVo: SVSIVATaskVo) {
        super.parseResponse(taskVo)
        val line = createDetectionLine(taskVo.fenceLine)
        val lineCopy = line.clone()
        appendLineProperty(lineCopy)
        editLineField.value = lineCopy
        originEditLine = line
        // Both directions enabled means two-way; only the outward one means the direction is switched
        val isDir1Enable = DIRECTION_IN.isEnable(taskVo.fenceDirFlag)
        val isDir2Enable = DIRECTION_OUT.isEnable(taskVo.fenceDirFlag)
        // Examples: both bits set gives TwoWay with no switch (indicator None). Only OUT gives
        // OneWay switched (AntiClockwise). Only IN, or neither, gives OneWay unswitched
        // (Clockwise).
        detectDirectionField.value = if (isDir1Enable && isDir2Enable) TwoWay else OneWay
        enableSwitchDirectionField.value = (!isDir1Enable && isDir2Enable)
        detectModeField.value = taskVo.detectionMode

        // apply runs only after all three values are set. It pairs with the restore calls in
        // reset, which return these fields to the parsed task values.
        listOf(detectDirectionField, enableSwitchDirectionField, detectModeField).forEach {
            it.apply()
        }
    }

    /**
     * Sends the line as the flattened coordinate string from lineEditResult, together with the
     * current mode, direction and switch flag.
     */
    override fun getSaveParam(dsId: Int, camId: Int): SVSIVAIntrusionSaveParam {
        return SVSIVAIntrusionSaveParam(dsId, camId, taskId, detectMode, lineEditResult, detectDirection, enableSwitchDirection)
    }

    private fun createEditNodeLauncher(context: FragmentActivity): ActivityResultLauncher<Intent> {
        return context.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.extras?.run {
                    val positions = getParcelableArrayList<PointF>(CamEditGroupBaseActivity.NODE_POSITION)
                    editLineField.value = createDetectionLine(positions ?: mutableListOf())
                    // Needed because appendLineProperty, inside createDetectionLine, updates the
                    // previous editLine before the new line is assigned. This call sets the
                    // indicator on the new line.
                    updateLineDirectionIndicator(detectDirection == DetectionDirection.TwoWay, enableSwitchDirection)
                    setDirty(true)
                }
            }
        }
    }

    private fun createDetectionLine(points: List<PointF>): MutableOverlayLine {
        return MutableOverlayLine(points).apply {
            appendLineProperty(this)
        }
    }

    /**
     * Any later change to the line's points marks the screen dirty through this listener.
     */
    private fun appendLineProperty(line: MutableOverlayLine) {
        line.isFocus = true
        line.addOnChangedListener { setDirty(true) }
        updateLineDirectionIndicator(detectDirection == DetectionDirection.TwoWay, enableSwitchDirection)
    }

    /**
     * Two-way shows no arrow. One-way shows Clockwise, or AntiClockwise when switched. Both lines
     * get the value so that a clone made in reset carries the same indicator.
     */
    private fun updateLineDirectionIndicator(isTwoWay: Boolean, isSwitchDirection: Boolean) {
        val visibility = if (isTwoWay) {
            DirectionIndicatorVisibility.None
        } else {
            if (isSwitchDirection) DirectionIndicatorVisibility.AntiClockwise else DirectionIndicatorVisibility.Clockwise
        }

        editLine.run { directionIndicatorVisibility = visibility }
        originEditLine.run { directionIndicatorVisibility = visibility }
    }
}

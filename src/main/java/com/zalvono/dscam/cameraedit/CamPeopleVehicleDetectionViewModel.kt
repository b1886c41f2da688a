/*
 * Holds the people and vehicle detection task's fields as RestorableLiveData, all listed in
 * fieldList. parseResponse fills them from the server task, and getSaveParam turns them back into
 * a save parameter. Regions always occupy three slots padded with a default square, and only the
 * first regionCount of them are in use. The overlay mediator recomputes the drawn areas whenever
 * the type, the slots or the count change. Region editing goes out through createIntent and onGoto
 * to a launcher that init must register first; the editor's result replaces the region fields and
 * marks the task dirty.
 */
package com.zalvono.dscam.cameraedit

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.graphics.PointF
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MediatorLiveData
import com.zalvono.dscam.cameraedit.CamEditDefine.SmartDetectionMode
import com.zalvono.dscam.cameraedit.detection.CamSmartDetectionBaseViewModel
import com.zalvono.dscam.vos.svswebapi.iva.SVSIVAListVo.SVSIVADataVo.SVSIVATaskVo
import com.zalvono.dscam.webapi.param.iva.SVSIVAPeopleVehicleDetectionSaveParam
import com.zalvono.svs.synoplayer.overlay.OverlayElement
import com.zalvono.svs.synoplayer.overlay.geometry.OverlayArea
import com.zalvono.svslib.core.define.SVSDVADefine.DVAAnalyzeType
import com.zalvono.svslib.core.define.SVSDVADefine.DVARegionType
import com.zalvono.svslib.ui.bind.RestorableLiveData
import com.zalvono.svslib.ui.utils.updateField

/**
 * People and vehicle detection task of a camera: detection mode, recording condition and the
 * detection regions, which are edited in [CamPeopleVehicleDetectionEditRegionActivity].
 */
class CamPeopleVehicleDetectionViewModel(application: Application) : CamSmartDetectionBaseViewModel(application) {
    companion object {
        /** The region editor holds this many region slots; the first regionCount are in use. */
        private const val RegionSlotCount = 3
    }

    override val analyzeType: DVAAnalyzeType
        get() = DVAAnalyzeType.OBJECT_DETECTION

    /**
     * Stays null until init runs. Until then onGoto skips the launch and nothing happens.
     */
    private var editRegionLauncher: ActivityResultLauncher<Intent>? = null

    private val detectModeField = RestorableLiveData(SmartDetectionMode.People)
    /**
     * Read with !!, so the field must hold a mode; it starts as People.
     */
    val detectMode: SmartDetectionMode
        get() = detectModeField.value!!
    val observeDetectMode = detectModeField::observe

    private val recordWhenBothDetectField = RestorableLiveData(false)
    val observeRecordWhenBothDetect = recordWhenBothDetectField::observe

    private val regionTypeField = RestorableLiveData(DVARegionType.INCLUDE)
    private val regionListField = RestorableLiveData(createRegionSlots(emptyList()))
    /**
     * Starts at 1, so one region is in use by default; parseResponse keeps the count within 1..3.
     */
    private val regionCountField = RestorableLiveData(1)

    override val fieldList: List<RestorableLiveData<*>>
        get() = listOf(detectModeField, recordWhenBothDetectField, regionTypeField, regionListField, regionCountField)

    /**
     * The regions in use, drawn over the player; excluded regions take the secondary colour.
     */
    private val regionOverlayField = MediatorLiveData<List<OverlayElement>>().apply {
        // One lambda serves all three sources, so any single change rebuilds the whole overlay
        // list from the current values of all three.
        val update = { _: Any? -> value = createRegionOverlay() }
        addSource(regionTypeField, update)
        addSource(regionListField, update)
        addSource(regionCountField, update)
    }
    val observeRegionList = regionOverlayField::observe

    fun init(context: FragmentActivity) {
        // Must run before the activity is started, because registerForActivityResult throws once
        // the activity has reached STARTED.
        editRegionLauncher = createEditRegionLauncher(context)
    }

    fun updateDetectionMode(mode: SmartDetectionMode) {
        detectModeField.updateField(mode)
    }

    fun updateRecordWhenBothDetect(isBoth: Boolean) {
        recordWhenBothDetectField.updateField(isBoth)
    }

    /**
     * Hands every region slot to the editor, with the first one selected.
     */
    override fun createIntent(target: Class<out Activity>): Intent {
        return super.createIntent(target).apply {
            // These keys match the ones the launcher's result handler reads back: region_type, the
            // per-slot position keys and region_count.
            putExtra("region_type", regionTypeField.value!!)
            // All three slots are sent, including any beyond region_count, each under its own
            // index key.
            regionListField.value!!.forEachIndexed { index, points ->
                putParcelableArrayListExtra(CamEditGroupBaseActivity.getPositionKey(index), ArrayList(points))
            }
            putExtra(CamEditGroupBaseActivity.SELECT_INDEX, 0)
            putExtra("region_count", regionCountField.value!!)
        }
    }

    override fun onGoto(intent: Intent) {
        editRegionLauncher?.launch(intent)
    }

    override fun parseResponse(taskVo: SVSIVATaskVo) {
        super.parseResponse(taskVo)
        detectModeField.value = taskVo.detectionMode
        recordWhenBothDetectField.value = taskVo.recordWhenBothDetect
        regionTypeField.value = taskVo.regionType
        // Missing or empty regions in the task become the default square, so the list still has
        // exactly three entries.
        regionListField.value = createRegionSlots(taskVo.detectRegion)
        // Clamped to 1..3: a count of 0 becomes 1 and a count of 5 becomes 3.
        regionCountField.value = taskVo.detectRegionCount.coerceIn(1, RegionSlotCount)
    }

    /**
     * regionParam carries all three slots, and regionCount says how many of them apply.
     */
    override fun getSaveParam(dsId: Int, camId: Int): SVSIVAPeopleVehicleDetectionSaveParam {
        return SVSIVAPeopleVehicleDetectionSaveParam(
            dsId, camId, taskId,
            detectionMode = detectMode,
            recordWhenBothDetect = recordWhenBothDetectField.value,
            regionType = regionTypeField.value,
            region = regionParam,
            regionCount = regionCountField.value,
        )
    }

    /**
     * The regions as the task lists them: [[{"x":0.1,"y":0.2},...],...].
     */
    private val regionParam: String
        get() = regionListField.value!!.joinToString(",", "[", "]") { points ->
            points.joinToString(",", "[", "]") { "{\"x\":${it.x},\"y\":${it.y}}" }
        }

    private fun createEditRegionLauncher(context: FragmentActivity): ActivityResultLauncher<Intent> {
        return context.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.extras?.run {
                    (getSerializable("region_type") as? DVARegionType)?.let { regionTypeField.value = it }
                    // Slots the editor did not return are refilled with the default square.
                    regionListField.value = createRegionSlots(CamEditGroupBaseActivity.parseRegionPoints(this))
                    regionCountField.value = getInt("region_count", regionCountField.value!!)
                    // The result counts as an edit even when the regions came back unchanged.
                    setDirty(true)
                }
            }
        }
    }

    private fun createRegionOverlay(): List<OverlayElement> {
        // One flag covers every region, because the include or exclude type applies to the task as
        // a whole.
        val isExclude = regionTypeField.value == DVARegionType.EXCLUDE
        // Only the first regionCount slots are drawn. With a count of 2, the third slot stays
        // hidden but is still saved.
        return regionListField.value!!.take(regionCountField.value!!).map { points ->
            OverlayArea(points).apply { useSecondaryAreaColor = isExclude }
        }
    }

    /**
     * Fills the slots the task leaves empty with a centred square.
     */
    private fun createRegionSlots(regions: List<List<PointF>>): ArrayList<List<PointF>> {
        // Example: with one region given, the result is that region followed by two default
        // squares with corners at 0.25 and 0.75. Any regions beyond the third are dropped.
        return ArrayList((0 until RegionSlotCount).map { index ->
            regions.getOrNull(index)?.takeIf { it.isNotEmpty() }
                ?: listOf(PointF(0.25f, 0.25f), PointF(0.75f, 0.25f), PointF(0.75f, 0.75f), PointF(0.25f, 0.75f))
        })
    }
}

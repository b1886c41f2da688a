/*
 * Holds the working state of a people and vehicle detection region editor: region type, a list of
 * region models, how many of them are enabled, and which one is selected. initData builds models
 * from the bundle, keeps them as originals and works on clones. Adapter callbacks then change the
 * enabled count, the list order, the selection and the dirty flag. The observers registered in
 * init push type, edit mode, the enabled prefix and the selection into the overlay areas and the
 * adapter. reset rebuilds from the originals, and getEditResult packs the state into an Intent.
 */
package com.zalvono.dscam.cameraedit

import android.app.Application
import android.content.Intent
import android.graphics.PointF
import android.os.Bundle
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.zalvono.dscam.models.CamModel
import com.zalvono.svs.synoplayer.overlay.GroupEditMode
import com.zalvono.svs.synoplayer.overlay.geometry.OverlayArea
import com.zalvono.svs.synoplayer.overlay.geometry.mutable.nodeeditable.NodeEditableOverlayArea
import com.zalvono.svslib.core.define.SVSDVADefine
import com.zalvono.svslib.ui.bind.RestorableLiveData
import com.zalvono.svslib.ui.utils.updateField
import java.io.Serializable
import kotlin.reflect.KFunction

class CamPeopleVehicleDetectionEditRegionViewModel(
    application: Application,
) : CamEditGroupBaseViewModel(application) {
    /**
     * true if some change occurs from [addRegion], [removeRegion],
     * or an area's addOnChangedListener; cleared by [reset]
     */
    private var isDirty = false
    private val regionTypeField = RestorableLiveData(SVSDVADefine.DVARegionType.INCLUDE)
    /**
     * Models built in initData; reset clones these again, so edits on the working list never reach
     * them.
     */
    private var originRegionModelList = arrayListOf<CamPeopleVehicleDetectionRegionModel>()

    private val regionModelListField = RestorableLiveData(arrayListOf<CamPeopleVehicleDetectionRegionModel>())
    private val selectedRegionModelField = MutableLiveData<CamPeopleVehicleDetectionRegionModel?>()
    private val regionCountField = RestorableLiveData(0)

    // Only the first regionCount models are enabled
    private val enabledRegionModelListField = MediatorLiveData<List<CamPeopleVehicleDetectionRegionModel>>().apply {
        // Both sources republish the first regionCount models; with four stored models and a count
        // of 2, the adapter sees only indices 0 and 1. subList throws if the count exceeds the
        // list size, so the count must stay within it.
        addSource(regionModelListField) {
            value = it.subList(0, regionCount)
        }
        addSource(regionCountField) {
            value = regionModelList.subList(0, it!!)
        }
    }

    /**
     * Created lazily on first access, which happens inside the init observers.
     */
    val adapter: CamPeopleVehicleDetectionEditRegionAdapter by lazy {
        CamPeopleVehicleDetectionEditRegionAdapter().apply {
            onAddRegionClickListener = {
                addRegion()
            }
            onResetClickListener = {
                reset()
            }
            // Sets the selection only for a different model, so clicking the selected item emits
            // nothing.
            onItemClickListener = {
                if (selectedRegionModel != it)
                    selectedRegionModelField.value = it
            }
            // removeRegion swaps entries in place, so the whole adapter is refreshed.
            onItemRemoveListener = {
                removeRegion(it)
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Observers have no lifecycle owner and stay attached for the life of this object. The type
     * and mode observers update every stored model, including ones beyond the enabled count.
     */
    init {
        regionTypeField.observeForever { type ->
            regionModelList.forEach {
                (it.overlayElement as NodeEditableOverlayArea).useSecondaryAreaColor =
                    type == SVSDVADefine.DVARegionType.EXCLUDE
            }
        }
        groupEditModeField.observeForever { mode ->
            regionModelList.forEach {
                (it.overlayElement as NodeEditableOverlayArea).mode = mode!!
            }
        }
        enabledRegionModelListField.observeForever {
            adapter.dataList = it!!
        }
        selectedRegionModelField.observeForever {
            adapter.selectModel(it)
        }
    }

    private val selectedRegion: NodeEditableOverlayArea?
        get() = selectedRegionModel?.overlayElement as? NodeEditableOverlayArea

    private val selectedRegionModel get() = selectedRegionModelField.value

    /**
     * The local flag covers list edits and area changes; the restorable fields report their own
     * changes.
     */
    fun isDirty(): Boolean = if (!isDirty) fieldList.any { it.isDirty() } else true

    val regionType: SVSDVADefine.DVARegionType
        get() = regionTypeField.value!!

    val regionModelList: ArrayList<CamPeopleVehicleDetectionRegionModel>
        get() = regionModelListField.value ?: arrayListOf()

    private val regionCount get() = regionCountField.value!!

    private val fieldList: List<RestorableLiveData<out Serializable>>
        get() = listOf(regionTypeField, regionModelListField, regionCountField)

    var onNodeLimitReachListener: ((GroupEditMode) -> Unit)? = null

    /**
     * The select index from the bundle must be a valid index into the parsed areas, or the list
     * access throws.
     */
    override fun initData(camModel: CamModel, bundle: Bundle, callBack: ((Bundle) -> Unit)?) {
        regionTypeField.value = bundle["region_type"] as SVSDVADefine.DVARegionType

        val pointsArrayList = CamEditGroupBaseActivity.parseRegionPoints(bundle)
        val areaList = ArrayList(pointsArrayList.map {
            CamPeopleVehicleDetectionRegionModel(createArea(it))
        })

        areaList[bundle.getInt(CamEditGroupBaseActivity.SELECT_INDEX)]?.isSelect = true
        originRegionModelList = areaList

        // The working list holds clones with listeners attached; the selected clone is found
        // through the isSelect flag copied from its original.
        val cloneList = arrayListOf<CamPeopleVehicleDetectionRegionModel>()
        areaList.forEach {
            val cloneModel = it.clone()
            if (cloneModel.isSelect)
                selectedRegionModelField.value = cloneModel
            appendAreaProperty(cloneModel.overlayElement as NodeEditableOverlayArea)
            cloneList.add(cloneModel)
        }
        regionModelListField.value = ArrayList(cloneList)
        regionCountField.value = bundle.getInt("region_count")

        // Runs after all three values are set, so later restore calls in reset return to these
        // loaded values.
        regionTypeField.apply()
        regionModelListField.apply()
        regionCountField.apply()

        super.initData(camModel, bundle, callBack)
    }

    /**
     * The model list is rebuilt from fresh clones of the originals instead of being restored. Each
     * clone gets new listeners and keeps its original's colour, and then the first model is
     * selected with every isSelect flag cleared.
     */
    fun reset() {
        fieldList.forEach {
            if (it != regionModelListField) {
                it.restore()
            }
        }

        regionModelListField.value = ArrayList(originRegionModelList.map { model ->
            model.clone().apply {
                appendAreaProperty(overlayElement as NodeEditableOverlayArea)
                overlayElement.useSecondaryAreaColor =
                    (model.overlayElement as NodeEditableOverlayArea).useSecondaryAreaColor
            }
        }).apply {
            forEach {
                it.isSelect = false
            }
        }
        selectFirstModel()
        isDirty = false
    }

    fun updateRegionType(type: SVSDVADefine.DVARegionType) {
        regionTypeField.updateField(type)
    }

    /**
     * Maps an area touched on the overlay back to its model; it does nothing if that area is
     * already selected.
     */
    internal fun updateSelectedRegion(region: NodeEditableOverlayArea) {
        if (selectedRegion == region) return
        selectedRegionModelField.value =
            regionModelListField.value?.find { it.overlayElement == region }
    }

    private fun selectFirstModel() {
        selectedRegionModelField.value = regionModelList.firstOrNull()
    }

    /**
     * Creates no model; it re-enables the next stored model past the current count.
     */
    private fun addRegion() {
        regionCountField.value = regionCount + 1
        isDirty = true
    }

    // Moves the removed model behind the enabled ones before shrinking the count
    private fun removeRegion(regionModel: CamPeopleVehicleDetectionRegionModel) {
        // With stored [A,B,C,D], a count of 3 and A removed, lastIndex is 2, so the list becomes
        // [C,B,A,D] and the count drops to 2, enabling [C,B]. A later addRegion brings A back.
        val lastIndex = regionCount - 1
        val removeIndex = regionModelList.indexOf(regionModel)

        if (removeIndex != lastIndex) {
            regionModelList[removeIndex] = regionModelList[lastIndex]

            regionModelList[lastIndex] = regionModel
        }
        regionCountField.value = regionCount - 1

        // If the removed model was selected, the selection falls back to the first stored model.
        if (selectedRegionModel == regionModel) {
            selectedRegionModel?.isSelect = false
            selectFirstModel()
        }

        isDirty = true
    }

    private fun createArea(location: List<PointF>) =
        NodeEditableOverlayArea(location).apply {
            appendAreaProperty(this)
        }

    /**
     * Every area gets these hooks: node-limit events are forwarded to onNodeLimitReachListener,
     * any change marks the editor dirty, and the colour follows the current region type.
     */
    private fun appendAreaProperty(
        area: NodeEditableOverlayArea,
    ) {
        area.onLimitReachListener = {
            onNodeLimitReachListener?.invoke(it)
        }
        area.addOnChangedListener {
            isDirty = true
        }
        area.useSecondaryAreaColor = regionType == SVSDVADefine.DVARegionType.EXCLUDE
    }

    fun getEditResult(): Intent {
        return Intent().apply {
            putExtra("region_type", regionType)
            // Writes points for every stored model, disabled ones included, and region_count tells
            // the receiver how many are in use.
            regionModelList.forEachIndexed { index, model ->
                putParcelableArrayListExtra(
                    CamEditGroupBaseActivity.getPositionKey(index),
                    (model.overlayElement as OverlayArea).points,
                )
            }

            val selectIndex = regionModelList.indexOfFirst { it.isSelect }
            // With no model flagged as selected, indexOfFirst gives -1, which is sent as 0.
            putExtra(CamEditGroupBaseActivity.SELECT_INDEX, selectIndex.coerceAtLeast(0))

            putExtra("region_count", regionCount)
        }
    }

    /**
     * Exposes the bound observe method of the field, so callers attach their own lifecycle owner.
     */
    val observeRegionType
        get() = regionTypeField::observe

    /**
     * Observers receive only the enabled prefix, not the full stored list.
     */
    val observeRegionModelList
        get() = enabledRegionModelListField::observe
}

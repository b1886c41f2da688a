/*
 * Lets the user pick and reorder cameras: ids from the launching intent become DataBundle rows in
 * a drag-and-drop list, and some rows are marked selected up front from a second id list. The drag
 * manager wraps the inner adapter, and the RecyclerView shows that wrapped adapter. Selection
 * changes reported by the adapter update the count label and the finish button. Finishing returns
 * the selected ids, in the current list order, on the same intent.
 */
package com.zalvono.dscam.activities

import android.app.Activity
import android.graphics.drawable.NinePatchDrawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import com.zalvono.dscam.R
import com.zalvono.dscam.adapters.SelectableDragDropListAdapter
import com.zalvono.dscam.models.CameraDataManager
import com.zalvono.svslib.ui.utils.SVSUiUtils
import com.zalvono.svslib.core.util.SVSUtils
import java.util.Locale

class SelectableDragDropListActivity : ToolbarActivity() {

    //region data
    companion object {
        /**
         * Camera ids to list, shown in the order given.
         */
        const val SOURCE_CAMERA_IDS : String = "source_camera_ids"
        /**
         * Selected ids, in the list's order at the moment finish is tapped.
         */
        const val RESULT_CAMERA_IDS : String = "result_camera_ids"
        /**
         * Ids to mark selected at start; ids that are not also in the source list match no row and
         * have no effect.
         */
        const val ORIGIN_SELECT_IDS : String = "origin_select_ids"
    }
    //endregion

    //region ui component
    private val recyclerView : RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.recycler_view)
    }
    private val imgSelectAll: ImageView by lazy {
        findViewById<ImageView>(R.id.select_all)
    }
    private val txtSelectCount: TextView by lazy {
        findViewById<TextView>(R.id.select_count)
    }
    private val txtSelectFinish: TextView by lazy {
        findViewById<TextView>(R.id.select_finish)
    }
    //endregion

    //region adapter
    private val layoutManager: LinearLayoutManager by lazy {
        LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }
    /**
     * The adapter is built on this same list instance, so rows added later in initSelectCamIdList
     * are the rows it shows.
     */
    private val dataList: ArrayList<DataBundle> by lazy {
        arrayListOf<DataBundle>()
    }
    private val innerAdapter: SelectableDragDropListAdapter by lazy {
        SelectableDragDropListAdapter(dataList, false).apply {
            addOnItemSelectListener { updateSelected(it) }
        }
    }
    /**
     * Reading this forces the drag manager to be created; initView sets it on the RecyclerView
     * before attachRecyclerView is called.
     */
    private val wrappedAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder> by lazy {
        recyclerViewDragDropManager.createWrappedAdapter(innerAdapter)
    }
    //endregion

    //region drop manager
    private val recyclerViewDragDropManager: RecyclerViewDragDropManager by lazy {
        RecyclerViewDragDropManager()
    }
    //endregion

    //region life cycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init
        initView()
        initSelectCamIdList()
        // listener
        setListener()
    }
    override fun onPause() {
        // cancel any ongoing drag first
        recyclerViewDragDropManager.cancelDrag()
        super.onPause()
    }
    //endregion

    //region init
    private fun initView() {
        setContentView(R.layout.activity_select_drag_drop)
        // drop adapter
        recyclerViewDragDropManager.run {
            // The cast throws if the shadow resource is not a nine-patch.
            setDraggingItemShadowDrawable(ContextCompat.getDrawable(this@SelectableDragDropListActivity, R.drawable.material_shadow_z3) as NinePatchDrawable?)
            // Drag can start on touch, but not from a move gesture alone.
            setInitiateOnTouch(true)
            setInitiateOnMove(false)
        }
        // view setting
        recyclerView.apply {
            layoutManager = this@SelectableDragDropListActivity.layoutManager
            adapter = this@SelectableDragDropListActivity.wrappedAdapter
            itemAnimator = DraggableItemAnimator()
        }
        // attach drop manager
        recyclerViewDragDropManager.attachRecyclerView(recyclerView)
    }
    /**
     * If the source extra is missing, the list stays empty. For example, source [3, 5, 7] with
     * origin [5] gives three rows, and only the row for 5 is selected.
     */
    private fun initSelectCamIdList() {
        // set unselected cam list
        intent.getIntegerArrayListExtra(SOURCE_CAMERA_IDS)?.let { list ->
            val adapterList = list.map { id ->
                val camModel = CameraDataManager.getInstance().getCameraById(id)
                DataBundle(camModel)
            }
            dataList.addAll(adapterList)
            // update selected cam list
            intent.getIntegerArrayListExtra(ORIGIN_SELECT_IDS)?.let { idList ->
                val selectIds = idList.toHashSet()
                // These are the same objects already added to dataList, so setting the flag here
                // also marks the shown rows.
                adapterList.forEach { it.isSelected = selectIds.contains(it.item.id) }
            }
        }
    }
    private fun setListener() {
        imgSelectAll.setOnClickListener {
            // The full refresh redraws every row so each selection mark matches the adapter's
            // state.
            innerAdapter.selectAll()
            innerAdapter.notifyDataSetChanged()
        }
        txtSelectFinish.setOnClickListener {
            // For example, rows dragged into the order 7, 3, 5 with 3 and 5 selected give [3, 5].
            val selectIds = ArrayList(dataList.mapNotNull { if (it.isSelected) it.item.id else null })
            // The incoming intent is reused, so its source and origin extras go back with the
            // result.
            intent.putIntegerArrayListExtra(RESULT_CAMERA_IDS, selectIds)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }
    //endregion

    //region ui handler
    private fun updateSelected(selectCount: Int) {
        txtSelectCount.text = String.format(Locale.getDefault(), SVSUtils.getString(R.string.str_num_of_selected_item), selectCount)
        // Finish is disabled while nothing is selected, so a result is never returned empty.
        SVSUiUtils.setViewEnabled(txtSelectFinish, selectCount != 0)
    }
    //endregion
}

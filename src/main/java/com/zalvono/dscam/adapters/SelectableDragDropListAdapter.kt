/*
 * Shows a list of DataBundle entries, each wrapping a CamModel, as rows whose selection is toggled
 * by tapping and whose order can be changed by dragging through the advrecyclerview
 * draggable-adapter callbacks. Selection is stored in each bundle's isSelected flag. View holders
 * copy that flag in on bind and write it back on click, then countSelect recounts the selected
 * bundles. Listeners registered with addOnItemSelectListener receive the new count only when it
 * differs from the last one. Drag moves reorder itemList in place, and both the start and end of a
 * drag rebind every row.
 */
package com.zalvono.dscam.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder
import com.zalvono.dscam.R
import com.zalvono.dscam.activities.DataBundle
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.svslib.core.define.CamDefine
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility

class SelectableDragDropListAdapter(private val itemList: ArrayList<DataBundle>, private val draggable: Boolean = true) :
	RecyclerView.Adapter<SelectableDragDropListAdapter.ViewHolder>(),
	DraggableItemAdapter<SelectableDragDropListAdapter.ViewHolder>, TagName {
	
	private val onSelectChangeListeners by lazy { arrayListOf<(Int) -> Unit>() }
	/**
	 * Starting at -1 means the first recount always differs, so listeners hear the initial count
	 * even when it is 0 (-1 to 0 fires once).
	 */
	private var selectCount = -1
		private set(value) {
			if (field != value) {
				field = value
				onSelectChangeListeners.forEach {
					it(value)
				}
			}
		}
	
	/**
	 * Ids come from getItemId, so each row keeps its id across moves only while its bundle's
	 * hashCode stays the same.
	 */
	init {
		setHasStableIds(true)
	}
	
	/**
	 * Recounting on every attach gives listeners the initial count once rows appear, and the
	 * setter drops repeats of an unchanged count.
	 */
	override fun onViewAttachedToWindow(holder: ViewHolder) {
		super.onViewAttachedToWindow(holder)
		countSelect()
	}
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		val v = LayoutInflater.from(parent.context)
			.inflate(R.layout.item_select_drag_drop_list, parent, false)
		val holder = ViewHolder(v)
		
		// Hiding the handle is only visual, because onCheckCanStartDrag and onCheckCanDrop also
		// check draggable.
		holder.dragHandle.visibility = if (draggable) View.VISIBLE else View.GONE
		
		return holder
	}
	
	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		val itemdata = itemList[position]
		holder.fillData(itemdata.item)
		holder.setIsSelected(itemdata.isSelected)
	}
	
	override fun getItemId(position: Int): Long {
		// Two bundles with equal hashCode values would share an id.
		return itemList[position].hashCode().toLong()
	}
	
	override fun getItemCount(): Int = itemList.size
	
	override fun onGetItemDraggableRange(holder: ViewHolder, position: Int): ItemDraggableRange? {
		// no drag-sortable range specified
		return null
	}
	
	override fun onCheckCanStartDrag(holder: ViewHolder, position: Int, x: Int, y: Int): Boolean {
		// A drag starts only when the touch point (x, y) passes hitTest against this row's handle.
		return draggable && SynoUtils.hitTest(holder.dragHandle, x, y)
	}
	
	override fun onMoveItem(fromPosition: Int, toPosition: Int) {
		try {
			// The item is removed and then inserted, so toPosition indexes the shortened list:
			// moving 0 to 2 in [A, B, C] gives [B, C, A].
			itemList.add(toPosition, itemList.removeAt(fromPosition))
		} catch (e: Exception) {
			LogUtility.e(tagName, "Item move from $fromPosition to $toPosition failed Exception!!")
		}
	}
	
	override fun onCheckCanDrop(draggingPosition: Int, dropPosition: Int): Boolean {
		return draggable
	}
	
	override fun onItemDragStarted(position: Int) {
		// Rebinding everything keeps the row contents in step with the reordered itemList.
		notifyDataSetChanged()
	}
	
	override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) {
		notifyDataSetChanged()
	}
	
	/**
	 * Every bundle is flagged, and listeners fire only if the count actually changes.
	 */
	fun selectAll() {
		itemList.forEach { it.isSelected = true }
		countSelect()
	}
	
	/**
	 * A null listener is ignored, and the result is the add result or null.
	 */
	fun addOnItemSelectListener(listener: ((Int) -> Unit)?) = listener?.let { onSelectChangeListeners.add(it) }
	
	private fun countSelect() {
		selectCount = itemList.filter { it.isSelected }.size
	}
	
	// Provide a reference to the views for each data item
	// Complex data items may need more than one view per item, and
	// you provide access to all the views for a data item in a view holder
	inner class ViewHolder(v: View) : AbstractDraggableItemViewHolder(v) {
		internal val dragHandle: FrameLayout by lazy { itemView.findViewById(R.id.drag_handle) as FrameLayout }
		private val container: ConstraintLayout by lazy { itemView.findViewById(R.id.container) as ConstraintLayout }
		private val itemName: TextView by lazy { itemView.findViewById(R.id.item_name) as TextView }
		private val itemUpperComment: TextView by lazy { itemView.findViewById(R.id.item_upper_comment) as TextView }
		private val itemBottomComment: TextView by lazy { itemView.findViewById(R.id.item_bottom_comment) as TextView }
		private val itemSnapshot: ImageView by lazy { itemView.findViewById(R.id.item_snapshot) as ImageView }
		private val itemSelected: ImageView by lazy { itemView.findViewById(R.id.item_selected) as ImageView }
		private val leftUpperDecoration: ImageView by lazy { itemView.findViewById(R.id.item_left_upper_decoration) as ImageView }

        /**
         * Holds the camera id bound to this holder so a late snapshot callback can tell whether
         * the holder has been rebound to another camera.
         */
        private var itemId: Int = 0

		init {
			// Registering listeners here triggers the lazy lookups of dragHandle and container at
			// construction.
			setClickEvent()
		}
		
		private var mIsSelected = false
		
		fun fillData(data: CamModel) {
			updateId(data)
			updateName(data)
			updateUpperComment(data)
			updateBottomComment(data)
			updateThumbnail(data)
			updateCameraRecStatus(data)
		}
		
		fun setIsSelected(isSelected: Boolean) {
			mIsSelected = isSelected
			itemSelected.visibility = if (mIsSelected) View.VISIBLE else View.GONE
		}
		
		private fun updateId(data: CamModel) {
			itemId = data.id
		}
		
		private fun updateBottomComment(data: CamModel) {
			itemBottomComment.text = SynoUtils.getRecServerName(data.ownerDsId)
		}
		
		private fun updateUpperComment(data: CamModel) {
			itemUpperComment.text = data.host
		}
		
		private fun updateName(data: CamModel) {
			itemName.text = data.name
		}
		
		private fun updateThumbnail(camModel: CamModel) {
			val status = camModel.status

			// NORMAL or UNSUPPORT_MPEG4 shows the cached snapshot, or else queries one. DISABLED
			// or DELETED shows the disabled icon. Any other status shows the error icon.
			when (status) {
				CamDefine.LegacyCamStatus.NORMAL,
				CamDefine.LegacyCamStatus.UNSUPPORT_MPEG4 ->
					camModel.snapshot?.let { SynoUtils.updateSnapshot(itemSnapshot, it) }
						?: camModel.querySnapshot { id, bitmap -> if (itemId == id) SynoUtils.updateSnapshot(itemSnapshot, bitmap) }
				CamDefine.LegacyCamStatus.DISABLED,
				CamDefine.LegacyCamStatus.DELETED -> SynoUtils.setCameraStatusImg(itemSnapshot, R.drawable.icon_camera_disable)
				else -> SynoUtils.setCameraStatusImg(itemSnapshot, R.drawable.icon_camera_error)
			}
		}
		
		private fun updateCameraRecStatus(camModel: CamModel) {
			leftUpperDecoration.visibility = if (camModel.isRecording()) View.VISIBLE else View.GONE
		}
		
		private fun setClickEvent() {
			// The listener returns draggable, so the handle consumes its touches only when
			// dragging is enabled.
			dragHandle.setOnTouchListener { _, _ -> draggable }
			container.setOnClickListener {
				// A holder with no adapter position, such as one leaving the list, ignores taps.
				if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
				mIsSelected = !mIsSelected
				// Writing the flag back to the bundle keeps the toggle across rebinds and makes it
				// count in countSelect.
				itemList[adapterPosition].isSelected = mIsSelected
				itemSelected.visibility = if (mIsSelected) View.VISIBLE else View.GONE
				
				countSelect()
			}
		}
	}
	
}

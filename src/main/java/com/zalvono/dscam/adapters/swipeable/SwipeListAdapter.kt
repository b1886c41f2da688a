/*
 * A RecyclerView adapter base that shows Swipeable models, some of them section headers, with
 * swipe-to-reveal option buttons on item rows and a multi-select mode. A tap on an item's
 * swipeable container does one of two things: in selection mode it toggles the model into
 * selectedSet, and otherwise it records the model as selectedModel and forwards the tap to the
 * click listener. A long press closes all swipes and then opens the row's right-hand options.
 * Subclasses supply the view holders, the header views and the option lists. Each bind clears and
 * rebuilds a row's option buttons, and the widths of those buttons then cap how far the row can
 * swipe.
 */
package com.zalvono.dscam.adapters.swipeable

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder
import com.zalvono.dscam.R
import com.zalvono.dscam.adapters.SwipeListSelectionModeInterface
import com.zalvono.dscam.ui.StickyHeaderDecorator
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.views.SwipeListView
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.model.Swipeable
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.sylib.advrecyclerview.swipeable.SynoRecyclerViewSwipeManager
import com.zalvono.sylib.advrecyclerview.swipeable.action.SynoSwipeResultActionDefault
import com.zalvono.sylib.advrecyclerview.swipeable.action.SynoSwipeResultActionMoveToSwipedDirection

/**
 * Header rows use the base SwipeViewHolder type while item rows use VH, so the adapter is typed on
 * the base class and casts to VH only for non-header rows.
 */
abstract class SwipeListAdapter<Model : Swipeable, VH:SwipeListAdapter.SwipeViewHolder<Model>>
constructor(protected var swipeListView: SwipeListView, private val onItemClickListener: OnItemClickListener<Model, VH>)
    : RecyclerView.Adapter<SwipeListAdapter.SwipeViewHolder<Model>>(), SwipeableItemAdapter<SwipeListAdapter.SwipeViewHolder<Model>>, SwipeListSelectionModeInterface, TagName {
    /**
     * Get and set are synchronized on the adapter. Assigning a list runs it through
     * generateListWithHeader, which makes a plain copy unless overridden, and then redraws every
     * row.
     */
    open var listModel = arrayListOf<Model>()
        @Synchronized get

        @Synchronized
        set(newModel) {
            field = generateListWithHeader(newModel)
            notifyDataSetChanged()
        }

    /**
     * Filled only while in selection mode; setAllSelected never adds headers to it. Its size is
     * compared with listItemCount to decide which way select-all goes.
     */
    protected var selectedSet = HashSet<Model>()

    var swipeManager: SynoRecyclerViewSwipeManager? = null

    var isSelectionMode = false
        get
        private set

    /**
     * Binding marks the row whose model equals this value as selected. The redraw is posted to
     * swipeListView, so it runs after the current layout or bind pass instead of inside it.
     */
    var selectedModel: Model? = null
        get
        set(value) {
            field = value
            swipeListView.post {
                notifyDataSetChanged()
            }
        }

    /**
     * Counts the header entries in listModel. Code that inserts headers must keep it in step,
     * because listItemCount subtracts it.
     */
    var headerCount = 0
        protected set

    /**
     * For example, 10 entries of which 3 are headers gives 7.
     */
    val listItemCount: Int
        get() = listModel.size - headerCount

    /**
     * Stable ids come from each model's itemId, so ids must differ across both items and headers.
     * addStickyHeader calls the abstract getUsingStickyHeader during construction, before any
     * subclass fields are set.
     */
    init {
        setHasStableIds(true)
        addStickyHeader()
    }

    protected open fun onBindItem(holder: VH, position: Int){
        holder.onBind(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwipeViewHolder<Model> {

        // getItemViewType returns a Swipeable.ViewType ordinal, so indexing values() maps it back
        // to the enum.
        if (Swipeable.ViewType.values()[viewType] == Swipeable.ViewType.HEADER) {
            return createHeaderViewHolder(createHeaderView(parent, viewType))
        }

        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_swipe_list, parent, false)
        val holder = createSwipeViewHolder(this, itemView)
        itemView.findViewById<FrameLayout>(R.id.swipeable_container)
                .setOnClickListener { _ ->
                    val model = holder.model
                    if (isSelectionMode) {
                        // toggleSelected returns the new state: true adds the model to the set,
                        // false removes it.
                        if (model.toggleSelected()) {
                            selectedSet.add(model)
                        } else {
                            selectedSet.remove(model)
                        }
                        holder.updateSelected()
                        onSelectionChanged()
                    } else {
                        // Setting selectedModel already posts a redraw; this one also redraws at
                        // once, after the listener has run.
                        selectedModel = model
                        performItemClick(holder)
                        notifyDataSetChanged()
                    }
                }
        itemView.findViewById<FrameLayout>(R.id.swipeable_container)
                .setOnLongClickListener {
                    // Other open rows are closed first, and the slide is posted so it runs after
                    // that close. Returning true consumes the press, so no tap follows it.
                    closeAllSwipe()
                    it.post {
                        holder.swipeLeft()
                    }
                    true
                }

        return holder
    }

    override fun onBindViewHolder(holder: SwipeViewHolder<Model>, position: Int) {
        // Set before anything else, because isHeader and the subclass binds read holder.model.
        holder.model = getModel(position)
        val itemView = holder.itemView

        itemView.isSelected = holder.model == selectedModel
        // Holders are recycled, so the option lists are emptied on every bind. Header rows never
        // refill them, which means swipeLeft does nothing on a header.
        holder.clearOptionKeys()
        if (holder.isHeader()) {
            onBindHeader(holder)
        } else {
            // Non-header rows are always created through createSwipeViewHolder, so this cast holds
            // for them.
            onBindItem(holder as VH, position)
            holder.bindOptionButton()
        }
    }

    override fun getItemId(position: Int): Long {
        return getModel(position).itemId.toLong()
    }

    override fun getItemCount(): Int {
        return listModel.size
    }

    override fun getItemViewType(position: Int): Int {
        return getModel(position).viewType.ordinal
    }

    override fun onGetSwipeReactionType(holder: SwipeViewHolder<Model>, position: Int, x: Int, y: Int): Int {
        // Every row, headers included, reports that it can swipe both ways. The real distance is
        // capped by getMaxLeftSwipeAmount and getMaxRightSwipeAmount.
        return SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_H
    }

    override fun onSetSwipeBackground(holder: SwipeViewHolder<Model>, position: Int, type: Int) {
    }

    override fun onSwipeItemStarted(holder: SwipeViewHolder<Model>, position: Int) {

    }

    //return see [SwipeableItemConstants]
    override fun onSwipeItem(holder: SwipeViewHolder<Model>, position: Int, result: Int): SwipeResultAction? {
        LogUtility.e("Jorin", "result: $result")
        // A left or right swipe keeps the row open at its swiped position; a cancel or any other
        // result uses the default action.
        return when (result) {
            SwipeableItemConstants.RESULT_CANCELED ->
                SynoSwipeResultActionDefault()
            SwipeableItemConstants.RESULT_SWIPED_LEFT, SwipeableItemConstants.RESULT_SWIPED_RIGHT ->
                SynoSwipeResultActionMoveToSwipedDirection()
            else -> SynoSwipeResultActionDefault()
        }
    }

    override fun onSelectionModeChanged(isSelectionMode: Boolean) {
        this.isSelectionMode = isSelectionMode
        changeSelectionMode(isSelectionMode)
    }

    override fun toggleSelectAll() {
        if (!isSelectionMode)
            return
        // Flips between the two ends: with 7 items and all 7 selected it deselects everything, and
        // with 5 of 7 selected it selects all.
        setAllSelected(!(selectedSet.size == listItemCount))
    }

    fun notifySelectedModelChanged() {
        // When selectedModel is null or no longer in the list, indexOf gives -1 and nothing is
        // redrawn.
        val position = listModel.indexOf(selectedModel)
        if (position != -1) {
            this@SwipeListAdapter.notifyItemChanged(position)
        }
    }

    fun setAllSelected(isSelected: Boolean) {
        // The set is rebuilt from scratch. Headers get their isSelected flag changed too, but they
        // are never added to the set.
        selectedSet.clear()
        for (missile in listModel) {
            missile.isSelected = isSelected
            if (isSelected && !missile.isHeader) {
                selectedSet.add(missile)
            }
        }
        notifyDataSetChanged()
        onSelectionChanged()
    }

    fun resetSelectedModel() {
        selectedModel = null
    }

    /**
     * Returns a new list without headers, so changes to it do not reach the adapter.
     */
    fun getDataList(): ArrayList<Model> {
        val models = ArrayList<Model>()
        models.addAll(ArrayList(listModel.filter { m -> !m.isHeader }))
        return models
    }

    fun closeAllSwipe() {
        swipeManager?.closeAllSwipe()
    }

    fun removeSwipeItem(holder: SwipeViewHolder<Model>) {
        // The position is read before the removal. Afterwards it points at the entry that followed
        // the removed item, and position - 1 at the entry before it. For example, removing A at 1
        // from [H0, A, H1, B] leaves [H0, H1, B]; isEmptySection(1) sees two headers, so H0 at
        // index 0 goes as well. A position of -1 skips the header check.
        var position = holder.getAdapterPosition()

        // remove the item itself
        listModel.remove(holder.model)

        // remove section header, if the item was last one of the section
        if(position > 0 && isEmptySection(position))  {
            listModel.removeAt(--position)
            headerCount--
        }

        notifyDataSetChanged()
    }

    protected open fun performItemClick(holder: VH){
        // The position is taken from the holder at tap time.
        onItemClickListener.onItemClicked(holder, holder.getAdapterPosition())
    }

    protected fun onBindStickyHeader(holder: SwipeViewHolder<Model>) {
        val view = holder.itemView.findViewById<TextView>(R.id.swipeable_title)
        // The call does nothing when the header layout has no swipeable_title view.
        view?.text = holder.model.getHeaderName()
    }

    protected abstract fun onBindHeader(holder: SwipeViewHolder<Model>)

    protected abstract fun createSwipeViewHolder(adapter: SwipeListAdapter<Model, VH>, itemView: View): VH

    protected abstract fun createHeaderView(parent: ViewGroup, viewType: Int): View

    protected open fun createHeaderViewHolder(view: View): SwipeViewHolder<Model> {
        return SwipeHeaderViewHolder(this, view)
    }

    protected abstract fun getUsingStickyHeader():Boolean

    private fun addStickyHeader() {
        // Only when the subclass opts in is the decorator attached, using the inner StickyHeader
        // to locate and bind headers.
        if (!getUsingStickyHeader())
            return
        swipeListView.addItemDecoration(StickyHeaderDecorator(swipeListView, StickyHeader()))
    }

    protected open fun onSelectionChanged() {

    }

    /**
     * Not called in this class; the name defaults to empty.
     */
    protected abstract fun createHeaderModel(headerName: String = ""):Model

    /**
     * Subclasses override this to insert header models, and they must then set headerCount to
     * match.
     */
    protected open fun generateListWithHeader(list: List<Model>):ArrayList<Model> {
        return ArrayList(list)
    }

    private fun getModel(position: Int): Model {
        // Throws IndexOutOfBoundsException for an out-of-range position; StickyHeader catches that
        // case.
        return listModel[position]
    }

    private fun changeSelectionMode(isSelectionMode: Boolean) {
        // Entering selection mode drops the single selectedModel. Leaving it clears every
        // selection and redraws. Both paths close open swipes.
        if (isSelectionMode) {
            //If there was a selected model, reset model to null
            resetSelectedModel()
        } else {
            setAllSelected(false)
        }

        closeAllSwipe()
    }

    private fun isEmptySection(position: Int):Boolean {
        // position is the index just past the candidate header. At the end of the list there is no
        // next model, which counts as a header: removing A from [H0, A] leaves [H0], position 1
        // equals the size, and H0 is reported as empty.
        val currentModel = listModel[position - 1]

        //end of list doesn't have next model
        val nextModel = if (position < listModel.size) listModel[position] else null

        //empty section when: current model is header & nextModel is header or null
        val isCurrentModelHeader = nextModel?.isHeader ?: true

        return currentModel.isHeader && isCurrentModelHeader
    }

    /**
     * The key identifies an option. Text and color are resolved through SynoUtils from the
     * resource ids, and getText(isDefault) ignores its flag unless overridden.
     */
    interface SwipeOption{
        fun getKey():Enum<*>
        @StringRes
        fun getTextId():Int
        @ColorRes
        fun getBackGroundColorId():Int
        fun getBackGroundColor():Int = SynoUtils.getColor(getBackGroundColorId())
        fun getText():String = SynoUtils.getString(getTextId())
        fun getText(isDefault:Boolean):String = getText()
    }

    interface OnItemClickListener <Model : Swipeable, VH:SwipeViewHolder<Model>>{
        /**
         * The default does nothing, so implementers override only what they need.
         */
        fun onItemClicked(holder:VH, position: Int) {}
    }

    /**
     * A frame wrapping one centered white label. It keeps its holder so option listeners can reach
     * the row. position is not set in this class.
     */
    class SwipeOptionView(context: Context, val holder: SwipeViewHolder<*>): FrameLayout(context){
        internal var position:Int = 0
        private val textView:TextView
        init {
            textView = TextView(context)
            textView.gravity =  Gravity.CENTER
            textView.setTextColor(Color.WHITE)
            val textPadding = SynoUtils.getDimension(R.dimen.swipe_option_view_text_padding)
            textView.setPadding(textPadding, 0, textPadding, 0)
            addView(textView)
        }

        fun setText(text:String){
            textView.text = text
        }

        fun setTextSize(size: Float) {
            textView.textSize = size
        }

        fun setTextEllipsisStyle(truncate: TextUtils.TruncateAt, maxLines: Int) {
            textView.ellipsize = truncate
            textView.maxLines = maxLines
        }

        companion object {
            /**
             * createSwipeOptionView uses these values to pick the left or the right button
             * container.
             */
            const val OPTION_LEFT = 0
            const val OPTION_RIGHT = 1
        }
    }

    /**
     * Item and header rows share this holder. The adapter reference lets a row trigger redraws of
     * the list.
     */
    abstract class SwipeViewHolder<Model : Swipeable>(protected var adapter: SwipeListAdapter<Model, out SwipeViewHolder<Model>>, itemView: View)
        : AbstractSwipeableItemViewHolder(itemView), TagName {
        lateinit var model: Model

        open fun isHeader():Boolean {
            return model.isHeader
        }

        val context: Context
            get() = itemView.context

        val layoutInflater: LayoutInflater
            get() = LayoutInflater.from(context)

        /**
         * getSwipeableContainerView throws if the inflated layout has no swipeable_container.
         */
        var container: FrameLayout? = itemView.findViewById(R.id.swipeable_container)

        override fun getSwipeableContainerView(): FrameLayout {
            return container!!
        }

        override fun getMaxLeftSwipeAmount(): Float {
            // A negative fraction of the row width equal to the width of the right buttons. For
            // example, 240 px of buttons on a 960 px row gives -0.25.
            return -(rightOptionButtonContainer?.width?.toFloat() ?: 0f) / itemView.width
        }

        override fun getMaxRightSwipeAmount(): Float {
            return (leftOptionButtonContainer?.width?.toFloat() ?: 0f) / itemView.width
        }

        //Labels
        protected val rightOptionList = arrayListOf<SwipeOption>()
        protected val leftOptionList = arrayListOf<SwipeOption>()

        private val leftOptionButtonContainer = itemView.findViewById<LinearLayout>(R.id.left_option_button_container)
        private val rightOptionButtonContainer = itemView.findViewById<LinearLayout>(R.id.right_option_button_container)

        fun swipeLeft() {
            // Only a row with right-hand options opens. It slides fully open to expose them and
            // then redraws all rows.
            if ( getOptionRightAmount() > 0) {
                setSwipeItemHorizontalSlideAmount(getMaxLeftSwipeAmount())
                adapter.notifyDataSetChanged()
            }
        }

        fun closeSwipe(){
            // Skipped while the RecyclerView is computing layout, because it rejects change
            // notifications during that pass.
            if(!adapter.swipeListView.isComputingLayout()) {
                setSwipeItemHorizontalSlideAmount(0f)
                adapter.notifyItemChanged(adapterPosition)
            }
        }

        fun getOptionLeftAmount(): Int {
            return leftOptionList.size
        }

        fun getOptionRightAmount(): Int {
            return rightOptionList.size
        }

        internal open fun updateSelected() {
        }

        internal open fun updateSelectionMode() {
        }

        open fun onBind(position: Int){
        }

        internal fun clearOptionKeys(){
            leftOptionList.clear()
            rightOptionList.clear()
        }
        /**
         * The subclass hooks fill the lists first, and then old buttons are removed and new ones
         * built. removeAllViewsInLayout does not request a layout itself, hence the explicit
         * requests at the end. The resulting container widths set the maximum swipe amounts.
         */
        internal fun bindOptionButton(){
            prepareLeftOptionList()
            prepareRightOptionList()
            leftOptionButtonContainer.removeAllViewsInLayout()
            rightOptionButtonContainer.removeAllViewsInLayout()
            for(option in leftOptionList){
                createSwipeOptionView(option, SwipeOptionView.OPTION_LEFT)
            }
            for(option in rightOptionList){
                createSwipeOptionView(option, SwipeOptionView.OPTION_RIGHT)
            }
            leftOptionButtonContainer.requestLayout()
            rightOptionButtonContainer.requestLayout()
        }

        protected open fun getOptionOnClickListener(option: SwipeOption): View.OnClickListener{
            // The default listener ignores taps; subclasses override it per option.
            return View.OnClickListener{

            }
        }

        /**
         * Text, background and listener are applied in that order, each through its own
         * overridable hook.
         */
        protected open fun onBindOptionButton(option: SwipeOption, optionView: SwipeOptionView){
            onBindOptionButtonText(option, optionView, option.getText())
            onBindOptionButtonBackground(option, optionView, option.getBackGroundColor())
            onBindOptionButtonOnClickListener(option, optionView, getOptionOnClickListener(option))
        }

        protected open fun onBindOptionButtonText(option: SwipeOption, optionView: SwipeOptionView, text:String){
            optionView.setText(text)
        }

        protected open fun onBindOptionButtonBackground(option: SwipeOption, optionView: SwipeOptionView, color: Int){
            optionView.setBackgroundColor(color)
        }

        protected open fun onBindOptionButtonOnClickListener(option: SwipeOption, optionView: SwipeOptionView, listener: View.OnClickListener){
            optionView.setOnClickListener(listener)
        }


        private fun createSwipeOptionView(option: SwipeOption, type: Int){
            val context = itemView.context
            val optionView = SwipeOptionView(context, this)
            val buttonContainer = if (type == SwipeOptionView.OPTION_LEFT) leftOptionButtonContainer else rightOptionButtonContainer
            // Added before styling because a view has no layoutParams until it is attached;
            // setOptionViewStyle reads them without a null check.
            buttonContainer.addView(optionView)

            setOptionViewStyle(optionView)
            onBindOptionButton(option, optionView)
        }

        private fun setOptionViewStyle(optionView: SwipeOptionView) {
            val layoutParams = optionView.layoutParams
            // The height fills the row, and the width follows the label, so longer labels widen
            // the container and the swipe.
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            optionView.requestLayout()
            optionView.isClickable = true
        }

        /**
         * The hooks fill leftOptionList and rightOptionList; the defaults leave both empty, so the
         * row shows no buttons.
         */
        protected open fun prepareLeftOptionList(){

        }

        protected open fun prepareRightOptionList(){

        }
    }

    inner class StickyHeader : StickyHeaderDecorator.StickyHeaderInterface {

        override fun getHeaderPositionForItem(itemPosition: Int): Int {
            try {
                // Walks back to the nearest header. In [H0, A, B, H1, C], item 2 gives 0 and item
                // 4 gives 3. It returns -1 when no header precedes the item.
                var headerPosition = itemPosition
                while (headerPosition >= 0) {
                    if (getModel(headerPosition).isHeader) {
                        return headerPosition
                    }
                    headerPosition--
                }
            } catch (e: IndexOutOfBoundsException) {
                LogUtility.e(tagName, "Sticky header Exception", e)
            }
            return -1
        }

        override fun bindHeaderData(header: View, headerPosition: Int) {
            // A new holder wraps the decorator's header view on every call.
            val viewHolder = createHeaderViewHolder(header)
            viewHolder.model = listModel.get(headerPosition)
            onBindStickyHeader(viewHolder)
        }

        override fun isHeader(itemPosition: Int): Boolean {
            return getModel(itemPosition).isHeader
        }

        override fun getHeaderLayoutResId(headerPosition: Int): Int {
            // Every header position uses this one layout.
            return R.layout.swipe_list_header
        }
    }

    /**
     * Reports itself as a header whatever its model says.
     */
    class SwipeHeaderViewHolder<Model : Swipeable>(adapter: SwipeListAdapter<Model, out SwipeViewHolder<Model>>, itemView: View)
        : SwipeViewHolder<Model>(adapter, itemView) {
        /**
         * Null when the header layout has no such view.
         */
        val swipeableTitle: TextView? = itemView.findViewById(R.id.swipeable_title)

        override fun isHeader():Boolean = true
    }

}

/*
 * Backs a RecyclerView of Swipeable items that mixes section header rows with rows that slide
 * sideways to reveal option buttons. A subclass fills mListModel in initialListModel during
 * construction; onCreateViewHolder wires tap and long-press handling, and onBindViewHolder gives
 * each holder its model and rebuilds its option buttons from keys the holder supplies. In
 * selection mode, taps toggle items into mSelectedSet and the count is pushed to the attached
 * BaseListView. Outside selection mode, mListViewSelectedPos highlights one tapped row and is
 * shifted as rows are removed. A sticky-header helper walks the same model backwards to find each
 * row's section header.
 */
package com.zalvono.dscam.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.zalvono.dscam.R;
import com.zalvono.dscam.models.SwipeListModel;
import com.zalvono.dscam.models.SwipeModel;
import com.zalvono.dscam.ui.BaseListView;
import com.zalvono.dscam.ui.StickyHeaderDecorator;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.SwipeListView;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.model.Swipeable;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.sylib.advrecyclerview.swipeable.SynoRecyclerViewSwipeManager;
import com.zalvono.sylib.advrecyclerview.swipeable.action.SynoSwipeResultActionDefault;
import com.zalvono.sylib.advrecyclerview.swipeable.action.SynoSwipeResultActionMoveToSwipedDirection;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class SwipeListAdapter extends RecyclerView.Adapter<SwipeListAdapter.SwipeableViewHolder>
        implements SwipeableItemAdapter<SwipeListAdapter.SwipeableViewHolder>,
        SwipeListSelectionModeInterface, TagName {

    private final RecyclerViewSwipeManager mSwipeManager;
    private final CallbackListener mCallbackListener;
    private final SwipeListView mSwipeListView;
    /**
     * True while multi-select is on; taps then toggle selection instead of reaching
     * mCallbackListener.
     */
    protected boolean mblSelectionMode;
    protected SwipeListModel mListModel;
    protected BaseListView mListView;
    /**
     * Read once per holder in onCreateViewHolder, so changing it only affects holders created
     * afterwards.
     */
    protected boolean mSupportLongClick = true;
    /**
     * Number of header rows in mListModel; getListItemCount and toggleSelectAll depend on it
     * matching the headers actually present, and removeSwipeItem decrements it when it drops an
     * emptied section's header.
     */
    protected int mHeaderCount = 0;
    /**
     * Selected non-header items, kept in step with each item's own selected flag by the tap
     * handler and setAllSelected.
     */
    protected Set<Swipeable> mSelectedSet = new HashSet<>();
    /**
     * Adapter position of the single highlighted row, or NO_POSITION; onBindViewHolder marks only
     * that row's itemView as selected.
     */
    protected int mListViewSelectedPos = RecyclerView.NO_POSITION;

    public SwipeListAdapter(RecyclerViewSwipeManager swipeManager, SwipeListView swipeListView, CallbackListener callbackListener) {
        mSwipeManager = swipeManager;
        mSwipeListView = swipeListView;
        mCallbackListener = callbackListener;
        // Ids come from each Swipeable's getItemId, so after notifyDataSetChanged RecyclerView can
        // keep views matched to the same items.
        setHasStableIds(true);

        // Runs inside the constructor, so a subclass override executes before the subclass's own
        // field initializers and constructor body; it can set mListModel but cannot rely on
        // subclass fields.
        initialListModel();
    }

    public interface CallbackListener {
        /**
         * Receives the holder and its adapter position when a row is tapped outside selection
         * mode.
         */
        void onItemClicked(SwipeableViewHolder mSwipeableViewHolder, int position);
    }

    public abstract void initialListModel();

    /**
     * Called from onCreateViewHolder for rows whose view type is HEADER.
     */
    public abstract SwipeableViewHolder createHeaderViewHolder(ViewGroup parent, int viewType);

    /**
     * Wraps an already inflated sticky-header view so bindHeader can fill it.
     */
    public abstract SwipeableViewHolder createHeaderWithView(View headerView);

    /**
     * Receives the inflated item_swipe_list view; the base holder's prepareOption*Keys only clear
     * their lists, so rows show no buttons unless the returned holder adds keys there.
     */
    public abstract SwipeableViewHolder createSwipeableViewHolder(SwipeListAdapter adapter, View view);

    /*============================================================================================*/
    /*============================== SwipeableViewHolder implements ==============================*/
    /*============================================================================================*/
    public class SwipeableViewHolder extends AbstractSwipeableItemViewHolder {
        private final SwipeListAdapter mSwipeListAdapter;
        private final FrameLayout mSwipeableContainer;
        private final ArrayList<SwipeOptionView> mOptionLeftViewList;
        private final ArrayList<SwipeOptionView> mOptionRightViewList;
        private final LinearLayout mLeftOptionButtonContainer;
        private final LinearLayout mRightOptionButtonContainer;
        private final ArrayList<Enum> mOptionLeftKeys;
        private final ArrayList<Enum> mOptionRightKeys;
        /**
         * Set on every bind by updateHolderModel; null until the first bind, which closeSwipe
         * checks for.
         */
        private Swipeable mSwipeModel;

        public SwipeableViewHolder(SwipeListAdapter adapter, View itemView) {
            super(itemView);

            mSwipeListAdapter = adapter;
            mOptionLeftViewList = new ArrayList<>();
            mOptionRightViewList = new ArrayList<>();
            mOptionLeftKeys = new ArrayList<>();
            mOptionRightKeys = new ArrayList<>();
            mSwipeableContainer = itemView.findViewById(R.id.swipeable_container);
            // Left container holds the buttons a right swipe uncovers and the right container
            // those a left swipe uncovers, matching getMaxRightSwipeAmount and
            // getMaxLeftSwipeAmount.
            mLeftOptionButtonContainer = itemView.findViewById(R.id.left_option_button_container);
            mRightOptionButtonContainer = itemView.findViewById(R.id.right_option_button_container);
        }

        /**
         * Reads the bound model, so setSwipeModel must have run; SwipeHeaderViewHolder answers
         * true without consulting it.
         */
        public boolean isHeader() {
            return getSwipeable().isHeader();
        }

        public void setSwipeModel(Swipeable model) {
            mSwipeModel = model;
        }

        public Context getContext() {
            return itemView.getContext();
        }

        public Swipeable getSwipeable() {
            return mSwipeModel;
        }

        @Deprecated
        public SwipeModel getSwipeModel() throws ClassCastException {
            // Throws ClassCastException if the bound model is some other Swipeable type.
            return (SwipeModel) mSwipeModel;
        }

        public SwipeListAdapter getAdapter() {
            return mSwipeListAdapter;
        }

        public ArrayList<SwipeOptionView> getOptionLeftViewList() {
            return mOptionLeftViewList;
        }

        public ArrayList<SwipeOptionView> getOptionRightViewList() {
            return mOptionRightViewList;
        }

        @Override
        public View getSwipeableContainerView() {
            return mSwipeableContainer;
        }

        @Override
        public float getMaxLeftSwipeAmount() {
            if (mRightOptionButtonContainer == null) {
                return 0;
            }
            // Limits are fractions of the list width, negative for leftward: a 180px right
            // container on a 720px list gives -0.25, so the row slides just far enough to uncover
            // its buttons.
            return -(float) (mRightOptionButtonContainer.getWidth()) / (float) mSwipeListView.getWidth();
        }

        @Override
        public float getMaxRightSwipeAmount() {
            if (mLeftOptionButtonContainer == null) {
                return 0;
            }
            // Positive counterpart: a 240px left container on a 720px list lets the row slide
            // right by a third.
            return (float) mLeftOptionButtonContainer.getWidth() / (float) mSwipeListView.getWidth();
        }

        @Override
        public void onSlideAmountUpdated(float horizontalAmount, float verticalAmount, boolean isSwiping) {
        }

        public void swipeLeft() {
            // Opens to the left limit only when right-side buttons exist; the full
            // notifyDataSetChanged redraws the row at its new slide amount.
            if (getOptionRightAmount() > 0) {
                setSwipeItemHorizontalSlideAmount(getMaxLeftSwipeAmount());
                notifyDataSetChanged();
            }
        }

        public void closeSwipe() {
            // Skips an unbound holder and skips while RecyclerView is computing layout, where
            // notifying an item change throws IllegalStateException.
            if (getSwipeable() == null || mSwipeListView.isComputingLayout()) {
                return;
            }
            setSwipeItemHorizontalSlideAmount(0);
            notifyItemChanged(getAdapterPosition());
        }

        public int getOptionLeftAmount() {
            return mOptionLeftKeys.size();
        }

        public int getOptionRightAmount() {
            return mOptionRightKeys.size();
        }

        /**
         * Called on every bind; an override should start by clearing via super before adding keys
         * with addOptionLeftKey, or keys would pile up across binds.
         */
        protected void prepareOptionLeftKeys() {
            mOptionLeftKeys.clear();
        }

        protected void prepareOptionRightKeys() {
            mOptionRightKeys.clear();
        }

        /**
         * Hook run after a tap toggles selection; empty here so subclasses can restyle the row.
         */
        protected void updateSelected() {

        }

        /**
         * Rebuilds buttons from scratch on each bind: keys are re-prepared, old views removed,
         * then one SwipeOptionView per key is added in key order, so view index i always matches
         * key index i, which bindOptionView relies on.
         */
        protected void bindOptionButton() {
            prepareOptionLeftKeys();
            prepareOptionRightKeys();
            // removeAllViewsInLayout does not request layout itself; the requestLayout calls at
            // the end do it once per container after rebuilding.
            mLeftOptionButtonContainer.removeAllViewsInLayout();
            mRightOptionButtonContainer.removeAllViewsInLayout();
            mOptionLeftViewList.clear();
            mOptionRightViewList.clear();

            // Bind left option button
            for (Enum key : mOptionLeftKeys) {
                createSwipeOptionView(key, SwipeOptionView.OPTION_LEFT);
            }

            // Bind right option button
            for (Enum key : mOptionRightKeys) {
                createSwipeOptionView(key, SwipeOptionView.OPTION_RIGHT);
            }

            mLeftOptionButtonContainer.requestLayout();
            mRightOptionButtonContainer.requestLayout();
        }

        protected void addOptionLeftKey(Enum key) {
            mOptionLeftKeys.add(key);
        }

        protected void addOptionRightKey(Enum key) {
            mOptionRightKeys.add(key);
        }

        private Enum getOptionLeftKey(int position) {
            return mOptionLeftKeys.get(position);
        }

        private Enum getOptionRightKey(int position) {
            return mOptionRightKeys.get(position);
        }

        private void createSwipeOptionView(Enum key, int optionPosition) {
            SwipeOptionView view = new SwipeOptionView(itemView.getContext());

            LinearLayout parent;
            // Any value other than OPTION_LEFT places the view on the right side.
            if (optionPosition == SwipeOptionView.OPTION_LEFT) {
                parent = mLeftOptionButtonContainer;
                mOptionLeftViewList.add(view);
            } else {
                parent = mRightOptionButtonContainer;
                mOptionRightViewList.add(view);
            }
            // Adding the view first gives it layout params from the container, which
            // setOptionViewStyle later edits.
            parent.addView(view);
        }
    }
    /*============================================================================================*/
    /*===================================== SwipeOptionView ======================================*/
    /*============================================================================================*/
    public class SwipeOptionView extends FrameLayout {
        /**
         * Side selectors passed to createSwipeOptionView.
         */
        public static final int OPTION_LEFT = 0;
        public static final int OPTION_RIGHT = 1;

        private SwipeableViewHolder mSwipeableViewHolder;
        private int mPosition;
        private TextView mTextView;

        public SwipeOptionView(Context context) {
            super(context);
            // Label is centered and white; setText, setTextSize and setTextEllipStyle all write to
            // it.
            mTextView = new TextView(context);
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setTextColor(Color.WHITE);

            // Horizontal padding keeps the label off the button edges; vertical padding is zero so
            // the text centers in the full row height.
            int padding = SynoUtils.getDimension(R.dimen.swipe_option_view_text_padding);
            mTextView.setPadding(padding, 0, padding, 0);
            addView(mTextView);
        }

        public SwipeOptionView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SwipeOptionView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public Swipeable getSwipeable() {
            // Needs setHolder first; the adapter's bindOptionButton does that on every bind.
            return mSwipeableViewHolder.getSwipeable();
        }

        @Deprecated
        public SwipeModel getSwipeModel() throws ClassCastException {
            return mSwipeableViewHolder.getSwipeModel();
        }

        public void setHolder(SwipeableViewHolder mSwipeableViewHolder) {
            this.mSwipeableViewHolder = mSwipeableViewHolder;
        }

        public SwipeableViewHolder getHolder() {
            return mSwipeableViewHolder;
        }

        public void setText(String text) {
            mTextView.setText(text);
        }

        public void setTextSize(float textSize) {
            mTextView.setTextSize(textSize);
        }

        public void setTextEllipStyle(TextUtils.TruncateAt where, int MaxLines) {
            mTextView.setEllipsize(where);
            mTextView.setMaxLines(MaxLines);
        }

        public int getPosition() {
            return mPosition;
        }

        public void setPosition(int position) {
            mPosition = position;
        }
    }
    /**
     * Reports header from the holder itself, so onBindViewHolder skips option buttons for it
     * whatever the model says.
     */
    public class SwipeHeaderViewHolder extends SwipeableViewHolder {

        public SwipeHeaderViewHolder(SwipeListAdapter adapter, View itemView) {
            super(adapter, itemView);
        }

        @Override
        public boolean isHeader() {
            return true;
        }
    }

    /*============================================================================================*/
    /*========================= SwipeableItemAdapter-related implements ==========================*/
    /*============================================================================================*/
    public RecyclerViewSwipeManager getSwipeManager() {
        return mSwipeManager;
    }

    @Override
    public long getItemId(int position) {
        // setHasStableIds requires each item's id to be unique and unchanging.
        return ((Swipeable) mListModel.get(position)).getItemId();
    }

    public void closeAllSwipe() {
        // Assumes the manager passed in is a SynoRecyclerViewSwipeManager; a null manager is
        // skipped.
        SynoRecyclerViewSwipeManager swipeManager = (SynoRecyclerViewSwipeManager) getSwipeManager();
        if (swipeManager != null) {
            swipeManager.closeAllSwipe();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Enum ordinal is the view type, and onCreateViewHolder maps it back with
        // values()[viewType], so both must use the same enum.
        return ((Swipeable) mListModel.get(position)).getViewType().ordinal();
    }

    @Override
    public SwipeableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Swipeable.ViewType type = Swipeable.ViewType.values()[viewType];
        if (type == Swipeable.ViewType.HEADER) {
            return createHeaderViewHolder(parent, viewType);
        }

        // Non-header rows inflate item_swipe_list, whose ids the holder constructor looks up.
        FrameLayout view = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_swipe_list, parent, false);
        SwipeableViewHolder holder = createSwipeableViewHolder(this, view);
        // Listener sits on the swipeable container, the part that slides, rather than on the whole
        // row.
        view.findViewById(R.id.swipeable_container).setOnClickListener(clickView -> {
            // In selection mode a tap toggles the item, mirrors the result into mSelectedSet,
            // restyles the row and updates the toolbar count; the normal callback is skipped.
            if(true == mblSelectionMode) {
                Swipeable swipeable = holder.getSwipeable();
                if(true == swipeable.toggleSelected()) {
                    mSelectedSet.add(swipeable);
                } else {
                    mSelectedSet.remove(swipeable);
                }
                holder.updateSelected();
                onSelectionChanged();
                return;
            }

            if (mCallbackListener != null) {
                // Position is stored before the callback so rebinding highlights the tapped row;
                // notifyDataSetChanged rebinds every row to move the highlight off the previous
                // one.
                mListViewSelectedPos = holder.getAdapterPosition();
                mCallbackListener.onItemClicked(holder, holder.getAdapterPosition());
                notifyDataSetChanged();
            }
        });

        if (true == mSupportLongClick) {
            view.findViewById(R.id.swipeable_container).setOnLongClickListener(clickView -> {
                // Other open rows close first; the open is posted to the view's message queue so
                // it runs after this event has been handled.
                closeAllSwipe();
                clickView.post(holder::swipeLeft);
                // Returning true consumes the long press so no tap follows it.
                return true;
            });
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(SwipeableViewHolder holder, int position) {
        // Compares adapter positions, which stay correct only because removeSwipeItem shifts
        // mListViewSelectedPos.
        holder.itemView.setSelected(mListViewSelectedPos == position);
        // Model is set before the header check because the base isHeader reads it.
        updateHolderModel(holder, position);

        if (!holder.isHeader()) {
            holder.bindOptionButton();
            bindOptionView(holder);
        }
    }

    @Override
    public int getItemCount() {
        // A null model makes the list empty rather than failing.
        if (mListModel == null) {
            return 0;
        }

        return mListModel.size();
    }

    @Override
    public int onGetSwipeReactionType(SwipeableViewHolder holder, int position, int x, int y) {
        // can swipe both left and right
        return 8194;
    }

    @Override
    public void onSwipeItemStarted(SwipeableViewHolder holder, int position) {

    }

    @Override
    public SwipeResultAction onSwipeItem(SwipeableViewHolder swipeableViewHolder, int position, int result) {
        switch (result) {
            // swiped left or right --> move to swiped direction
            case SwipeableItemConstants.RESULT_SWIPED_LEFT:
            case SwipeableItemConstants.RESULT_SWIPED_RIGHT:
                return new SynoSwipeResultActionMoveToSwipedDirection();
            // other --> do nothing
            default:
                return new SynoSwipeResultActionDefault();
        }
    }

    @Override
    public void onSetSwipeBackground(SwipeableViewHolder holder, int position, int type) {
        // Every swipe reaction type gets the same default background color.
        int bgResId = R.color.default_bg;
        holder.itemView.setBackgroundColor(SynoUtils.getColor(bgResId));
    }
    /*============================================================================================*/
    /*=============================== SwipeListSelectionModeInterface ============================*/
    @Override
    public void onSelectionModeChanged(boolean blSelectionMode) {
        // Flag is stored first, so when leaveSelectionMode calls setAllSelected,
        // onSelectionChanged sees selection mode already off and does not touch the toolbar.
        mblSelectionMode = blSelectionMode;
        if(true == blSelectionMode) {
            enterSelectionMode();
        } else {
            leaveSelectionMode();
        }
    }

    @Override
    public void toggleSelectAll() {
        if(false == mblSelectionMode) {
            return;
        }

        // Judged by count: with 2 headers among 12 rows, 10 selected items means the call clears
        // everything, otherwise it selects everything.
        if(mSelectedSet.size() == getListItemCount()) {
            setAllSelected(false);
        } else {
            setAllSelected(true);
        }
    }

    public int getListItemCount() {
        // Counts only non-header rows, assuming mHeaderCount matches the headers in mListModel.
        return mListModel.size() - mHeaderCount;
    }

    public boolean isSelectionMode() {
        return mblSelectionMode;
    }
    /*============================================================================================*/
    /*======================================= View Binder ========================================*/
    /*============================================================================================*/

    protected void bindHeader(SwipeableViewHolder swipeableViewHolder, Swipeable swipeable) {
        TextView titleView = swipeableViewHolder.itemView.findViewById(R.id.swipeable_title);
        // Header text comes from the item's getHeaderName; the layout must contain
        // swipeable_title.
        swipeableViewHolder.setSwipeModel(swipeable);

        titleView.setText(swipeable.getHeaderName());
    }

    /**
     * Base binding links the view to its holder and applies layout; overrides can use titleType to
     * label the button and call super for the rest.
     */
    protected void bindOptionButton(SwipeableViewHolder holder, SwipeOptionView view,Enum titleType) {
        if(view == null) {
            // A null view is logged and skipped rather than thrown.
            LogUtility.e(getTagName(), "OptionView is null");
            return;
        }

        view.setHolder(holder);
        setOptionViewStyle(view);
    }

    private void bindOptionView(SwipeableViewHolder holder) {
        // Pairs the i-th view with the i-th key, relying on the holder's bindOptionButton having
        // built both lists in the same order.
        for (int i = 0 ; i < holder.getOptionLeftAmount() ; i++) {
            bindOptionButton(holder, holder.getOptionLeftViewList().get(i), holder.getOptionLeftKey(i));
        }

        for (int i = 0 ; i < holder.getOptionRightAmount() ; i++) {
            bindOptionButton(holder, holder.getOptionRightViewList().get(i), holder.getOptionRightKey(i));
        }
    }

    /*============================================================================================*/
    /*========================================= Function =========================================*/
    /*============================================================================================*/
    public void resetSelectedPosition() {
        mListViewSelectedPos = RecyclerView.NO_POSITION;
    }

    public void setAllSelected(boolean blEnable) {
        // Flag is set on every row, headers included, but only non-header items enter
        // mSelectedSet; deselecting empties the set in one step after the loop.
        for(int i = 0; i < mListModel.size(); i++) {
            Swipeable swipeable = (Swipeable) mListModel.get(i);
            swipeable.setSelected(blEnable);
            if(true == blEnable && false == swipeable.isHeader()) {
                mSelectedSet.add(swipeable);
            }
        }
        if(false == blEnable) {
            mSelectedSet.clear();
        }
        // All rows redraw with their new flags, then the toolbar count refreshes.
        notifyDataSetChanged();
        onSelectionChanged();
    }

    public ArrayList<Swipeable> getDataList() {
        ArrayList<Swipeable> list = new ArrayList<>();
        // Cast lets the model be iterated as Swipeable; headers are dropped and order is kept.
        for (Swipeable swipeable : (SwipeListModel<Swipeable, ?>) mListModel) {
            if (!swipeable.isHeader()) {
                list.add(swipeable);
            }
        }
        return list;
    }

    protected int getHeaderResId() {
        // Layout for the sticky header drawn by the decorator; override to supply another.
        return R.layout.swipe_list_header;
    }

    protected void updateHolderModel(SwipeableViewHolder swipeableViewHolder, int position) {
        Swipeable swipeable = (Swipeable) mListModel.get(position);
        swipeableViewHolder.setSwipeModel(swipeable);
    }

    protected void enterSelectionMode() {
        resetSelectedPosition();
        closeAllSwipe();
    }

    protected void leaveSelectionMode() {
        setAllSelected(false);
        closeAllSwipe();
    }

    public void removeSwipeItem(final SwipeListAdapter.SwipeableViewHolder holder) {
        // Example: model [H0, a, H1, b]; removing b at 3 leaves [H0, a, H1], isEmptySection(3)
        // finds H1 above and nothing below, so H1 at 2 is removed too and mHeaderCount drops by
        // one.
        int position = holder.getAdapterPosition();

        // Holder positions can be NO_POSITION (-1) during pending updates, so out-of-range
        // positions are ignored.
        if (position < 0 || position >= mListModel.size()) {
            return;
        }

        mListModel.remove(position);
        // Highlight index is shifted after each removal, header removals included, so it keeps
        // pointing at the same row.
        shiftSelectedPosAfterRemove(position);
        // Remove the header as well when its section became empty
        if (position > 0 && isEmptySection(position)) {
            mListModel.remove(position - 1);
            shiftSelectedPosAfterRemove(position - 1);
            mHeaderCount --;
        }

        notifyDataSetChanged();
    }

    public void setListViewSelectedPos(int position) {
        mListViewSelectedPos = position;
        notifyDataSetChanged();
    }

    private void shiftSelectedPosAfterRemove(int removedPosition) {
        // Example: highlight at 5; removing 3 moves it to 4, removing 5 clears it, removing 7
        // leaves it.
        if (mListViewSelectedPos == removedPosition) {
            mListViewSelectedPos = RecyclerView.NO_POSITION;
        } else if (mListViewSelectedPos > removedPosition) {
            mListViewSelectedPos--;
        }
    }

    public void setListViewSelectedPos(Swipeable item) {
        // indexOf returns -1 for an absent item, which equals NO_POSITION, so nothing is
        // highlighted.
        mListViewSelectedPos = mListModel.indexOf(item);
        notifyDataSetChanged();
    }

    public int getSelectedPos() {
        return mListViewSelectedPos;
    }

    public void setListView(BaseListView listView) {
        mListView = listView;
    }

    protected void onSelectionChanged() {
        // Pushes the count only when a list view is attached and selection mode is on.
        if(null != mListView && true == mblSelectionMode) {
            mListView.updateSelectedTextOnToolbar(mSelectedSet.size());
        }
    }

    private boolean isEmptySection(int position) {
        // position is where the removed item was, so position-1 is the row above and position the
        // row now below it, or the list end.
        Swipeable above = (Swipeable) mListModel.get(position - 1);
        Swipeable below = position < mListModel.size() ? (Swipeable) mListModel.get(position) : null;

        boolean bottomEnd = (null == below) || below.isHeader();

        // Empty means a header directly above with a header or nothing directly below.
        return above.isHeader() && bottomEnd;
    }

    /*============================================================================================*/
    /*========================================== Helper ==========================================*/
    /*============================================================================================*/

    private void setOptionViewStyle(SwipeOptionView optionView) {
        // Params exist here because createSwipeOptionView added the view to its container before
        // binding; width wraps the label, height fills the row.
        ViewGroup.LayoutParams params = optionView.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        optionView.requestLayout();

        // Clickable so a tap on the button is taken by it instead of passing to views beneath.
        optionView.setClickable(true);
    }


    public StickyHeaderDecorator.StickyHeaderInterface getHeaderInterface() {
        // A new object is returned per call, and each method reads mListModel at call time, so
        // model changes show up without re-registering.
        return new StickyHeaderDecorator.StickyHeaderInterface() {
            @Override
            public int getHeaderPositionForItem(int itemPosition) {
                try {
                    // Walks backwards to the nearest header, e.g. item 4 in [H0, a, H2, b, c] maps
                    // to 2; returns -1 when none exists or the index is out of range, which is
                    // logged.
                    for (int headerPosition = itemPosition; headerPosition >= 0; --headerPosition) {
                        if (((Swipeable) mListModel.get(headerPosition)).isHeader()) {
                            return headerPosition;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    LogUtility.e(getTagName(), "Sticky header Exception", e);
                }
                return -1;
            }

            @Override
            public int getHeaderLayoutResId(int headerPosition) {
                return getHeaderResId();
            }

            @Override
            public void bindHeaderData(View header, int headerPosition) {
                Swipeable swipeable = (Swipeable) mListModel.get(headerPosition);
                // A new holder wraps the decorator's header view on each bind so bindHeader can
                // reuse the normal header setup.
                SwipeableViewHolder swipeableViewHolder = createHeaderWithView(header);
                bindHeader(swipeableViewHolder, swipeable);
            }

            @Override
            public boolean isHeader(int itemPosition) {
                return ((Swipeable) mListModel.get(itemPosition)).isHeader();
            }
        };
    }
}

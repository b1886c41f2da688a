/*
 * Shows a vertical, drag-reorderable list of the items held by the shared MultiViewListManager
 * singleton and lets the user choose which are selected. onCreate builds the RecyclerView with a
 * drag-drop wrapper around MultiViewSelectListAdapter, then wires the select-all and finish
 * controls. While the activity is resumed, a lazily created listener refreshes the count label and
 * finish button whenever the manager reports a change. Leaving through the finish control commits
 * the manager's pending changes and returns RESULT_OK; any other exit calls initList on the
 * manager instead.
 */
package com.zalvono.dscam.activities;

import android.app.Activity;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.zalvono.dscam.R;
import com.zalvono.dscam.adapters.MultiViewSelectListAdapter;
import com.zalvono.dscam.models.MultiViewListManager;
import com.zalvono.dscam.utils.SynoUtils;

import java.util.Locale;

public class MultiViewSelectListActivity extends ToolbarActivity {
    protected RecyclerView mRecyclerView;
    protected ImageView mImgSelectAll;
    protected TextView mTxtSelectCount;
    protected TextView mTxtSelectFinish;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;

    private MultiViewSelectListAdapter mInnerAdapter;

    /**
     * Created once by getDataListener, so the same object is registered in onResume and
     * unregistered in onPause.
     */
    private MultiViewListManager.DataListener mDataListener;

    /**
     * Set only by the finish control; finish() reads it to choose between committing and
     * re-initialising the manager's list.
     */
    private boolean mIsSave = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        setListener();
        // Fills the count label and finish-button state at once, because the change listener is
        // only registered later, in onResume.
        updateSelected();
    }

    @Override
    public void onResume() {
        super.onResume();

        MultiViewListManager.getInstance().addListener(getDataListener());
    }

    @Override
    public void onPause() {
        // Cancels any drag in progress before the screen leaves the foreground, while the drag
        // manager still exists.
        mRecyclerViewDragDropManager.cancelDrag();
        MultiViewListManager.getInstance().removeListener(getDataListener());

        super.onPause();
    }

    @Override
    public void onDestroy() {
        destroyView();

        super.onDestroy();
    }

    @Override
    public void finish() {
        // False for back navigation and for any finish() call that did not come from the finish
        // control.
        if (mIsSave) {
            MultiViewListManager.getInstance().commitChange();
            setResult(Activity.RESULT_OK);
        } else {
            MultiViewListManager.getInstance().initList();
        }
        super.finish();
    }

    private void initView() {
        setContentView(R.layout.activity_multiview_select);

        mRecyclerView = findViewById(R.id.recycler_view);
        mImgSelectAll = findViewById(R.id.select_all);
        mTxtSelectCount = findViewById(R.id.select_count);
        mTxtSelectFinish = findViewById(R.id.select_finish);

        mLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);

        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable(
                (NinePatchDrawable) ContextCompat.getDrawable(this, R.drawable.material_shadow_z3));
        // Drags start from the touch itself rather than waiting for the finger to move.
        mRecyclerViewDragDropManager.setInitiateOnTouch(true);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);

        mInnerAdapter = new MultiViewSelectListAdapter();
        // The RecyclerView gets the wrapped adapter, while mInnerAdapter is kept so select-all can
        // call notifyDataSetChanged on it directly.
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mInnerAdapter);

        final DraggableItemAnimator animator = new DraggableItemAnimator();

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mWrappedAdapter);
        mRecyclerView.setItemAnimator(animator);

        // Attached last, after the layout manager, adapter and animator are in place.
        mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);
    }

    /**
     * Releases the drag manager first, then detaches the animator and adapter from the view, then
     * releases the wrapper chain. The null checks let it run even if setup stopped partway.
     */
    private void destroyView() {
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }

        mLayoutManager = null;
    }

    private MultiViewListManager.DataListener getDataListener() {
        if (mDataListener == null) {
            mDataListener = () -> updateSelected();
        }
        return mDataListener;
    }

    private void setListener() {
        mImgSelectAll.setOnClickListener(v -> {
            MultiViewListManager.getInstance().toggleSelectAll();
            // Refreshes every row, since toggling select-all can change any item's state.
            mInnerAdapter.notifyDataSetChanged();
        });
        mTxtSelectFinish.setOnClickListener(v -> {
            mIsSave = true;
            finish();
        });
    }

    /**
     * With a count of 0, the finish control is greyed out and disabled; with 3, the label is
     * formatted with 3 and the control is enabled.
     */
    private void updateSelected() {
        final int selectCount = MultiViewListManager.getInstance().getSelectCount();

        if (mTxtSelectCount != null) {
            mTxtSelectCount.setText(String.format(Locale.getDefault(), getString(R.string.str_num_of_selected_item), selectCount));
        }

        if (selectCount == 0) {
            mTxtSelectFinish.setTextColor(SynoUtils.getColor(R.color.tool_bar_disable));
            mTxtSelectFinish.setEnabled(false);
        } else {
            mTxtSelectFinish.setTextColor(SynoUtils.getColor(R.color.tool_bar_icon));
            mTxtSelectFinish.setEnabled(true);
        }
    }
}

/*
 * Lets the user reorder cameras by dragging rows of a list backed by CameraReorderAdapter. A
 * drag-drop manager wraps the adapter and attaches to the RecyclerView, and onCreate resets
 * CameraReorderManager's working list. The finish button commits the new order and returns
 * RESULT_OK; cancel or any other exit finishes without committing. onDestroy releases the manager,
 * the view and the wrapped adapter.
 */
package com.zalvono.dscam.activities;

import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.zalvono.dscam.R;
import com.zalvono.dscam.adapters.CameraReorderAdapter;
import com.zalvono.dscam.models.CameraReorderManager;

public class CameraReorderActivity extends ToolbarActivity {

    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Set only by the finish button; finish reads it to decide whether to commit.
     */
    private boolean mIsSave = false;

    @BindView(com.zalvono.svslib.ui.R.id.recycler_view)
    protected RecyclerView mRecyclerView;

    @BindView(R.id.reorder_cancel)
    protected TextView mBtnCancel;

    @BindView(R.id.reorder_finish)
    protected TextView mBtnFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        CameraReorderManager.getInstance().resetList();
    }


    @Override
    public void onPause() {
        // Ends any drag in progress so none carries over while the screen is paused.
        mRecyclerViewDragDropManager.cancelDrag();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        destroyView();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Back and cancel leave mIsSave false, so nothing is committed and no result is set.
        if (mIsSave) {
            CameraReorderManager.getInstance().commitChange();
            setResult(RESULT_OK);
        }
        super.finish();
    }

    private void initView() {
        setContentView(R.layout.activity_camera_reorder);
        ButterKnife.bind(this);

        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable(
                (NinePatchDrawable) ContextCompat.getDrawable(this, R.drawable.material_shadow_z3));
        // Drags begin on touch rather than after a move.
        mRecyclerViewDragDropManager.setInitiateOnTouch(true);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);
        // Makes the manager ask the adapter whether a drop position is allowed.
        mRecyclerViewDragDropManager.setCheckCanDropEnabled(true);

        RecyclerView.Adapter adapter = new CameraReorderAdapter();

        // The RecyclerView must get this wrapped adapter, not the raw one, for drag handling to
        // work.
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(adapter);

        DraggableItemAnimator animator = new DraggableItemAnimator();

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mWrappedAdapter);
        mRecyclerView.setItemAnimator(animator);

        mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);

        mBtnFinish.setOnClickListener(view -> {
            mIsSave = true;
            finish(); });

        mBtnCancel.setOnClickListener(view -> finish());
    }

    private void destroyView() {
        // Teardown order: release the manager, detach animator and adapter from the view, then
        // release the wrapper chain.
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
}

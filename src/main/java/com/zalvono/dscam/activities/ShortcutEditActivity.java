/*
 * Shows a vertical list of shortcut buttons that the user can reorder by dragging, then either
 * saves the new order or throws it away. The intent's action and boolean extras configure the
 * ShortcutOrderAdapter. initView wraps that adapter in a drag-and-drop manager, so the adapter
 * must be built before initView runs. The finish button saves through the adapter and then closes;
 * cancel only closes.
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
import com.zalvono.dscam.R;
import com.zalvono.dscam.adapters.ShortcutAdapter;
import com.zalvono.dscam.adapters.ShortcutOrderAdapter;
import com.zalvono.dscam.utils.PackageVersionUtils;

public class ShortcutEditActivity extends ToolbarActivity {

    /**
     * Only this exact action passes true to the adapter's constructor; any other action, or none,
     * passes false.
     */
    public static final String ACTION_MULTI_VIEW = "action_multi_view";
    public static final String ACTION_FLOATING_PLAYER = "action_floating_player";
    public static final String LIVEVIEW = "LiveView";

    @BindView(com.zalvono.svslib.ui.R.id.recycler_view)
    protected RecyclerView mRecyclerView;
    @BindView(R.id.reorder_cancel)
    protected TextView mButtonCancel;
    @BindView(R.id.reorder_finish)
    protected TextView mButtonFinish;

    private ShortcutOrderAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shortcut_panel_reorder);
        // Binding must follow setContentView so the views exist, and must precede initView and the
        // listeners, which dereference the bound fields.
        ButterKnife.bind(this);

        // Every extra defaults to true when absent, so a caller that sends no extras gets true for
        // each flag. Reverse support is read from PackageVersionUtils, not from the intent.
        mAdapter = new ShortcutOrderAdapter(ACTION_MULTI_VIEW.equals(getIntent().getAction()))
                .setLiveView(getIntent().getBooleanExtra(LIVEVIEW, true))
                .setSupportReverse(PackageVersionUtils.isSupportWebSocketStreaming())
                .setSupportZoom(getIntent().getBooleanExtra(ShortcutAdapter.ButtonSection.ZOOM.name(), true))
                .setSupportPTZ(getIntent().getBooleanExtra(ShortcutAdapter.ButtonSection.PTZ.name(), true))
                .setSupportMic(getIntent().getBooleanExtra(ShortcutAdapter.ButtonSection.MIC.name(), true))
                .setSupportDoor(getIntent().getBooleanExtra(ShortcutAdapter.ButtonSection.DOOR.name(), true));

        initView();

        mButtonFinish.setOnClickListener(v -> {
            // The order is persisted only here; cancel finishes without calling saveOrderList, so
            // dragged changes are lost.
            mAdapter.saveOrderList();
            finish();
        });
        mButtonCancel.setOnClickListener(v -> finish());
    }

    private void initView() {
        final RecyclerViewDragDropManager dragDropManager = new RecyclerViewDragDropManager();
        // The cast requires this resource to be a nine-patch, or getDrawable's result will fail
        // with ClassCastException.
        dragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(this, R.drawable.material_shadow_z3));

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        // The RecyclerView gets the manager's wrapped adapter rather than mAdapter itself, so drag
        // moves go through the manager.
        mRecyclerView.setAdapter(dragDropManager.createWrappedAdapter(mAdapter));
        mRecyclerView.setItemAnimator(new DraggableItemAnimator());

        dragDropManager.attachRecyclerView(mRecyclerView);
    }
}

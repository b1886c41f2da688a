/*
 * Base screen for viewing snapshots. It inflates the viewer layout, hands its views and action
 * menu to the SnapshotViewerController singleton, and points DownloadController at itself while
 * open. The action menu moves to a top container in landscape and a bottom container in portrait.
 * The title container is then padded so the title stays centered. Pressing back finishes the
 * activity, releases the controller and returns DownloadController to the main activity, so a
 * reopened viewer must wire both singletons again.
 */
package com.zalvono.dscam.snapshot;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.widget.ActionMenuView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.ToolbarActivity;
import com.zalvono.dscam.download.DownloadController;
import com.zalvono.dscam.utils.SynoUtils;

public class SnapshotBaseViewerActivity extends ToolbarActivity {

    /**
     * Views are looked up once in initView. mMenu is the single menu view that
     * updateActionButtonPosition moves between mTopButtonLayout and mBottomButtonLayout.
     */
    protected ActionMenuView mMenu;
    protected ConstraintLayout mHeaderLayout;
    protected LinearLayout mTitleLayout;
    protected FrameLayout mTopButtonLayout;
    protected FrameLayout mBottomButtonLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback is registered with this activity as lifecycle owner and enabled from the
        // start, so it replaces the default back handling.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
                SnapshotViewerController ctrl= SnapshotViewerController.getInstance();
                ctrl.release();
                // Reverses the setActivity(this) at the end of onCreate, so downloads report to
                // the main activity again.
                DownloadController.getInstance().setActivity(SynoUtils.getMainActivity());
            }
        });

        setContentView(R.layout.snapshot_viewer);
        setToolBar(R.id.snapshot_viewer_toolbar);
        // Must run after setContentView, which creates the views, and before the menu inflation
        // below, which dereferences mMenu.
        initView();
        setDisplayHomeAsUpEnabled(true);
        setDisplayShowTitleEnabled(false);

        //init menu
        getMenuInflater().inflate(R.menu.menu_snapshot_action, mMenu.getMenu());

        //Viewer controller object
        SnapshotViewerController ctrl = SnapshotViewerController.getInstance();
        // The singleton controller receives this activity and each view it drives, so a newly
        // created viewer overwrites whatever an earlier one set.
        ctrl.setActivity(this);
        ctrl.setTotalLayout(findViewById(R.id.snapshot_viewer_total_container));
        ctrl.setThumbnailViewlayout(findViewById(R.id.snapshot_viewer_body_container));
        ctrl.setTitleView(this.findViewById(R.id.snapshot_viewer_title));
        ctrl.setSubTitle(this.findViewById(R.id.snapshot_viewer_sub_title));
        ctrl.setFullViewList(this.findViewById(R.id.snapshot_viewer_full_view_list));
        ctrl.setThumbnailViewList(this.findViewById(R.id.snapshot_viewer_thumbnail_view_list));
        ctrl.setBottomMenu(mMenu);
        DownloadController.getInstance().setActivity(this);
    }

    private void initView(){
        mMenu = findViewById(R.id.snapshot_action_bottom_menu);
        mHeaderLayout = findViewById(R.id.snapshot_viewer_header_container);
        mTitleLayout = findViewById(R.id.snapshot_viewer_title_container);
        mTopButtonLayout = findViewById(R.id.snapshot_action_top_container);
        mBottomButtonLayout = findViewById(R.id.snapshot_action_bottom_container);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SnapshotViewerController ctrl= SnapshotViewerController.getInstance();
        // Bottom menu item states are refreshed every time the screen returns to the foreground.
        ctrl.updateBottomMenuItemStatus();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Places the menu once the window exists, using the current orientation; later changes
        // that reach this activity go through onConfigurationChanged.
        updateActionButtonPosition(getResources().getConfiguration().orientation);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateActionButtonPosition(newConfig.orientation);
    }

    private void updateActionButtonPosition(int orientation) {
        // In landscape, the bottom container is emptied and hidden, and the menu is added to the
        // top container unless it is already there. addView on a view that still has a parent
        // would throw.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mBottomButtonLayout.removeView(mMenu);
            mBottomButtonLayout.setVisibility(View.GONE);
            ViewParent parent = mMenu.getParent();
            if (parent != mTopButtonLayout) {
                mTopButtonLayout.addView(mMenu);
            }
        }else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait mirrors the landscape branch: the bottom container is shown again and the
            // menu is moved into it. Any other orientation leaves the menu where it is but still
            // recenters the title.
            mTopButtonLayout.removeView(mMenu);
            mBottomButtonLayout.setVisibility(View.VISIBLE);
            ViewParent parent = mMenu.getParent();
            if (parent != mBottomButtonLayout) {
                mBottomButtonLayout.addView(mMenu);
            }
        }

        // Centering is posted to the main thread's queue so it reads widths after the menu has
        // moved, not before.
        new Handler().post(()->{
            letTitleAlignCenter();
        });
    }

    private void letTitleAlignCenter(){
        //pad the title container so the title stays centered
        int titlePadding = Math.max(mTopButtonLayout.getMeasuredWidth(), (int)mHeaderLayout.getX());
        mTitleLayout.setPadding(titlePadding-(int)mHeaderLayout.getX(),0, titlePadding, 0);
    }
}

/*
 * Runs the snapshot viewer screen. onCreate inflates the layout and the action menu, gives each
 * view to the shared SnapshotViewerController and selects the snapshot named by the launching
 * intent; onNewIntent repeats that selection for later intents. One ActionMenuView moves between a
 * top container in landscape and a bottom container in portrait, and after each move the title is
 * padded again so it stays centred. While the screen exists, DownloadController reports to it;
 * onDestroy gives DownloadController back to the main activity and releases the viewer controller.
 */
package com.zalvono.dscam.snapshot;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.appcompat.widget.ActionMenuView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.zalvono.dscam.R;
import com.zalvono.dscam.download.DownloadController;
import com.zalvono.dscam.utils.SynoUtils;

public class SnapshotViewerActivity extends SnapshotBaseViewerActivity {
    /**
     * Intent extra key whose int value counts header rows as well; setDefaultPosition converts it,
     * and a missing extra means 0.
     */
    public final static String VIEWER_SNAPSHOT_POS = "viewer_snapshot_pos";
    private FrameLayout mTopButtonLayout;
    private LinearLayout mTitleLayout;
    private ConstraintLayout mHeaderLayout;
    private FrameLayout mBottomButtonLayout;
    /**
     * A single menu instance that updateActionButtonPosition moves between containers, so its
     * items are inflated only once, in onCreate.
     */
    private ActionMenuView mMenu;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snapshot_viewer);
        setToolBar(R.id.snapshot_viewer_toolbar);

        setDisplayHomeAsUpEnabled(true);
        setDisplayShowTitleEnabled(false);

        // Generate action menu by menu resource
        mMenu = findViewById(R.id.snapshot_action_bottom_menu);
        getMenuInflater().inflate(R.menu.menu_snapshot_action, mMenu.getMenu());

        SnapshotViewerController c = SnapshotViewerController.getInstance();
        c.setActivity(this);
        c.setTotalLayout(findViewById(R.id.snapshot_viewer_total_container));
        c.setThumbnailViewlayout(findViewById(R.id.snapshot_viewer_body_container));
        c.setTitleView(findViewById(R.id.snapshot_viewer_title));
        c.setSubTitle(findViewById(R.id.snapshot_viewer_sub_title));
        c.setFullViewList(findViewById(R.id.snapshot_viewer_full_view_list));
        c.setThumbnailViewList(findViewById(R.id.snapshot_viewer_thumbnail_view_list));
        c.setBottomMenu(mMenu);

        mHeaderLayout = findViewById(R.id.snapshot_viewer_header_container);
        mTitleLayout = findViewById(R.id.snapshot_viewer_title_container);
        mTopButtonLayout = findViewById(R.id.snapshot_action_top_container);
        mBottomButtonLayout = findViewById(R.id.snapshot_action_bottom_container);

        // The starting selection is applied only after the controller has been given all its views
        // and lists.
        setDefaultPosition(getIntent());

        DownloadController.getInstance().setActivity(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Places the menu for the current orientation once the window is attached;
        // onConfigurationChanged repeats this for rotations that this activity handles itself.
        updateActionButtonPosition(getResources().getConfiguration().orientation);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        setDefaultPosition(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DownloadController.getInstance().setActivity(SynoUtils.getMainActivity());
        SnapshotViewerController.getInstance().release();
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateActionButtonPosition(newConfig.orientation);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Glide.get(getApplicationContext()).trimMemory(level);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(getApplicationContext()).clearMemory();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 goes on to DownloadController; results for any other code reach only
        // the superclass.
        if (1 == requestCode) {
            DownloadController.getInstance().handleRequestPermissionsCallback(permissions, grantResults);
        }
    }

    /**
     * Pads the title so both sides have equal space: with header x 40 and top buttons 120 wide,
     * right padding is 120 and left padding 80, and 40 + 80 = 120; with no top buttons (width 0),
     * right padding equals header x and left padding is 0.
     */
    private void letTitleAlignCenter(){
        int rightPadding = Math.max(mTopButtonLayout.getMeasuredWidth(), (int) mHeaderLayout.getX());
        mTitleLayout.setPadding(rightPadding-(int)mHeaderLayout.getX(),0,rightPadding,0);
    }

    private void setDefaultPosition(Intent intent) {
        // A null intent leaves the current selection unchanged.
        if (intent == null) {
            return;
        }

        int positionWithHeader = intent.getIntExtra(VIEWER_SNAPSHOT_POS, 0);
        SnapshotViewerController c = SnapshotViewerController.getInstance();
        // The intent's position includes header rows, so the controller maps it to a position
        // without headers before it is selected.
        int noHeaderPos = c.getNoHeaderPosition(positionWithHeader);
        c.setCurPosition(noHeaderPos, true);
    }

    private void updateActionButtonPosition(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The menu is removed from the other container first, and the parent check stops a
            // second add, which Android rejects for a view that already has a parent.
            mBottomButtonLayout.removeView(mMenu);
            mBottomButtonLayout.setVisibility(View.GONE);

            if (mMenu.getParent() != mTopButtonLayout) {
                mTopButtonLayout.addView(mMenu);
            }
        }

        else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mTopButtonLayout.removeView(mMenu);
            mBottomButtonLayout.setVisibility(View.VISIBLE);

            if (mMenu.getParent() != mBottomButtonLayout) {
                mBottomButtonLayout.addView(mMenu);
            }
        }
        // Posted so the padding is computed after the next layout pass has measured the moved
        // menu; running it now would read widths from before the move.
        new Handler().post(() -> letTitleAlignCenter());
    }
}

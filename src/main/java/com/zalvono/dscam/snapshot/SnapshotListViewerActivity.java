/*
 * Opens the snapshot viewer at the position passed in the intent, both on creation and when a new
 * intent reaches a running instance. When the system reports memory pressure it trims or clears
 * Glide's memory cache.
 */
package com.zalvono.dscam.snapshot;

import android.content.Intent;
import android.os.Bundle;

import com.bumptech.glide.Glide;

public class SnapshotListViewerActivity extends SnapshotBaseViewerActivity {

    public static final String EXTRA_VIEWER_SNAPSHOT_POS = "viewer_snapshot_pos";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDefaultPosition(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setDefaultPosition(intent);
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

    private void setDefaultPosition(Intent intent) {
        if (intent == null)
            return;
        // A missing extra means position 0. The value is mapped through getNoHeaderPosition before
        // it becomes the viewer's current position.
        int position = intent.getIntExtra(EXTRA_VIEWER_SNAPSHOT_POS, 0);
        /* Update model */
        SnapshotViewerController viewerCtrl = SnapshotViewerController.getInstance();
        viewerCtrl.setCurPosition(viewerCtrl.getNoHeaderPosition(position), true);
    }
}

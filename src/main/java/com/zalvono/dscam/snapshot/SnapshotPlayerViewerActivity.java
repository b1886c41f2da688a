/*
 * Viewer activity variant that adds intent keys for a camera name and a timestamp.
 */
package com.zalvono.dscam.snapshot;

public class SnapshotPlayerViewerActivity extends SnapshotBaseViewerActivity {

    public static final String EXTRA_VIEWER_CAM_NAME = "viewer_cam_name";
    public static final String EXTRA_VIEWER_TIMESTAMP = "viewer_timestamp";
}

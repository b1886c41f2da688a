/*
 * Shows the camera information screen for one camera inside the shared container layout. The
 * camera arrives as a serialized CameraModel in the intent extras. The shared CameraInfoModel
 * singleton is reset on every creation. Each resume starts a new SrvCameraCapabilityTask for that
 * camera, and each pause aborts it if it is still running, so the request only runs while the
 * screen is in the foreground.
 */
package com.zalvono.dscam.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvono.dscam.R;
import com.zalvono.dscam.models.CameraInfoModel;
import com.zalvono.dscam.models.CameraModel;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.tasks.SrvCameraCapabilityTask;
import com.zalvono.dscam.views.CameraInfoView;

public class CameraInfoActivity extends ToolbarActivity {

    /**
     * Bundle key that carries the view's server text across activity recreation; written in
     * onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_SERVER_TEXT = "keyServerText";

    private CameraInfoView mView;
    private CameraModel mCameraModel;
    private CameraInfoModel mCameraInfoModel;

    private SrvCameraCapabilityTask mCameraInfoTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_container);

        setToolBar(R.id.toolbar);
        setDisplayHomeAsUpEnabled(true);

        FrameLayout frame = findViewById(R.id.container);
        // The view is inflated with no parent and added by hand, and removeAllViews first clears
        // anything already in the container frame.
        mView = (CameraInfoView)View.inflate(this, R.layout.activity_camera_info, null);
        frame.removeAllViews();
        frame.addView(mView);

        // Only a recreated activity has saved state, so a first launch keeps the view's default
        // server text.
        if (savedInstanceState != null) {
            mView.setServerText(savedInstanceState.getString(KEY_SERVER_TEXT));
        }

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            // Without extras, mCameraModel stays null, and fetchCameraInfo then does nothing on
            // every resume.
            mCameraModel = (CameraModel)bundle.getSerializable("cameraModel");
        }

        mCameraInfoModel = CameraInfoModel.getInstance();
        // The reset runs on each creation, including recreation after a configuration change, not
        // just on first launch.
        mCameraInfoModel.reset();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_SERVER_TEXT, mView.getServerText());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetching here rather than in onCreate requests the capabilities again each time the user
        // comes back to this screen.
        fetchCameraInfo();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The null check covers a pause when no task was ever started, for example when no camera
        // model was passed in.
        if (mCameraInfoTask != null && !mCameraInfoTask.isComplete()) {
            mCameraInfoTask.abort();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = false;
        }

        return result;
    }

    private void fetchCameraInfo() {
        if (mCameraModel != null) {
            // Aborting the unfinished task before replacing the field means this activity never
            // has two capability requests running at once.
            if (mCameraInfoTask != null && !mCameraInfoTask.isComplete()) {
                mCameraInfoTask.abort();
            }

            mCameraInfoTask = new SrvCameraCapabilityTask();
            mCameraInfoTask.setCameraModel(mCameraModel);
            mCameraInfoTask.setOnCompleteListener(
                new NetworkTask.OnCompleteListener<Void>() {
                    public void onComplete(Void v) {

                    }
                }
            );
            mCameraInfoTask.setOnExceptionListener(
                    new NetworkTask.OnExceptionListener() {
                        public void onException(Exception e) {

                        }
                    }
            );
            mCameraInfoTask.execute();
        }
    }

}

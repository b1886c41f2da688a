/*
 * Shows read-only details of one camera, looked up by the id passed in the intent extras. onCreate
 * resolves the camera, builds the toolbar page and binds the fields, then initData fills them:
 * model, host, live view and recording quality, retention, and the recording server source.
 * Without extras, or with an id that finds no camera, the fields keep their layout content.
 */
package com.zalvono.dscam.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvono.dscam.R;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.CmsListModel;
import com.zalvono.dscam.ui.TextField;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.model.LoginModel;

public class CameraBasicInfoActivity extends ToolbarActivity {

    /**
     * Intent extra key for the camera id; a missing value reads as -1.
     */
    public static final String CAMERA_ID = "camId";
    CamModel mCamModel;

    @BindView(R.id.info_model)
    protected TextField mModelText;

    @BindView(R.id.info_ip)
    protected TextField mIPText;

    @BindView(R.id.info_source)
    protected TextField mSourceText;

    @BindView(R.id.info_liveview_quality)
    protected TextField mLiveViewQuality;

    @BindView(R.id.info_recording_quality)
    protected TextField mRecordingQuality;

    @BindView(R.id.info_recording_retention)
    protected TextField mRecordingRetention;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent().getExtras() != null) {
            mCamModel = CameraDataManager.getInstance().getCameraById(getIntent().getExtras().getInt(CAMERA_ID, -1));
        }

        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_container);
        setToolBar(com.zalvono.svslib.core.R.id.toolbar);
        this.setDisplayHomeAsUpEnabled(true);
        // Inflating with a parent attaches the layout to the container and returns the container,
        // so the bound fields are searched within it.
        ButterKnife.bind(
                this,
                LayoutInflater.from(this)
                        .inflate(R.layout.activity_camera_basic_info,
                                (ViewGroup) findViewById(com.zalvono.svslib.core.R.id.container)));
    }

    private void initData() {
        // When no camera was found nothing is filled and the title is left unchanged.
        if (mCamModel == null)
            return;

        this.setTitle(mCamModel.getName());
        mModelText.setText(mCamModel.getVendor() + " - " + mCamModel.getDeviceModel());

        // mIPText title
        mIPText.setTitle(SynoUtils.getString(mCamModel.isLiveCam() ? R.string.menu_device : R.string.login_ip));

        // mIPText text
        mIPText.setText(mCamModel.getHost());

        initStreamQuality();
        initRecordingRetention();
        initSource();
    }

    private void initStreamQuality() {
        String commonLiveView = SynoUtils.getString(R.string.common_liveview);
        String commonRecording = SynoUtils.getString(R.string.common_recording);
        String commonFPS = SynoUtils.getString(R.string.fps);
        String commonResolution = SynoUtils.getString(R.string.str_video_quality);
        mLiveViewQuality.setTitle(commonResolution + " - " + commonLiveView);
        mRecordingQuality.setTitle(commonResolution + " - " + commonRecording);

        // Vendor "User" shows "-" for the frame rate; otherwise a live fps of 15 gives "15 " plus
        // the fps label, and the line reads codec, resolution and fps separated by commas.
        String liveFPS = mCamModel.getVendor().equals("User") ? "-" : mCamModel.getLiveFps() + " " + commonFPS;
        String liveQuality = "" + mCamModel.getVideoCodec() + ", "
                + mCamModel.getLiveResolution() + ", "
                + liveFPS;
        mLiveViewQuality.setText(liveQuality);

        // Same rule as the live view line, using the recording resolution and frame rate with the
        // shared codec.
        String recordFPS = mCamModel.getVendor().equals("User") ? "-" : mCamModel.getRecordFps() + " " + commonFPS;
        String recordQuality = "" + mCamModel.getVideoCodec() + ", "
                + mCamModel.getRecordResolution() + ", "
                + recordFPS;
        mRecordingQuality.setText(recordQuality);
    }

    private void initRecordingRetention() {
        String commonGb = SynoUtils.getString(R.string.size_gb);
        String commonDays = SynoUtils.getString(R.string.days);
        // Each limit shows "-" when that kind of rotation is off; space off and 30 days gives "-
        // (GB label), 30 (days label)".
        String spaceValue = mCamModel.isRotatedBySpace() ? mCamModel.getRotatedBySpace() : "-";
        String dayValue = mCamModel.isRotatedByDate() ? Integer.toString(mCamModel.getRotatedByDate()) : "-";

        String retention = spaceValue + " (" + commonGb + "), " + dayValue + " (" + commonDays + ")";
        mRecordingRetention.setText(retention);
    }

    private void initSource() {
        boolean isCmsHost = CmsListModel.getInstance().isCmsHost();
        // The source row is hidden unless the login is a CMS host.
        if (!isCmsHost ) {
            mSourceText.setVisibility(View.GONE);
            return;
        }
        String dsName = SynoUtils.getRecServerName(mCamModel.getOwnerDsId());
        String hostName = null;
        // Owner id 0 with a known login host name shows "host (server name)"; every other case
        // shows the server name alone.
        if(mCamModel.getOwnerDsId() == 0 && LoginModel.INSTANCE.getHostName() != null) {
            hostName = LoginModel.INSTANCE.getHostName() + " (" + dsName + ")";
        }
        else {
            hostName = dsName;
        }
        mSourceText.setText(hostName);
    }
}

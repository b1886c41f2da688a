/*
 * Shows the details of one camera in a scrolling form and keeps each field current as the shared
 * camera-info model changes. After inflation the view finds its text fields, registers with the
 * model and clears every field except the server label. From then on, each change event names one
 * property, and onModelChanged rewrites only the matching widget from the model's current value.
 * The owning activity must call destroy to unregister.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.zalvono.dscam.R;
import com.zalvono.dscam.models.CameraInfoModel;
import com.zalvono.dscam.models.CmsListModel;
import com.zalvono.dscam.models.CmsModel;
import com.zalvono.dscam.utils.SynoUtils;

public class CameraInfoView extends ScrollView {
    private TextView mTextName;
    private TextView mTextIp;
    private TextView mTextServer;
    private TextView mTextStatus;
    private TextView mTextBrand;
    private TextView mTextModel;
    private TextView mTextPtz;
    private ProgressBar mProgressBarPtz;
    private TextView mTextVideoFormat;

    /**
     * Taken once from the shared singleton in the constructor; every value shown is read back from
     * it when an event arrives.
     */
    private CameraInfoModel mCameraInfoModel;

    public CameraInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mCameraInfoModel = CameraInfoModel.getInstance();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTextName = findViewById(R.id.text_name);
        mTextIp = findViewById(R.id.text_ip);
        mTextServer = findViewById(R.id.text_server);
        mTextStatus = findViewById(R.id.text_status);
        mTextBrand = findViewById(R.id.text_brand);
        mTextModel = findViewById(R.id.text_model);
        mTextPtz = findViewById(R.id.text_ptz);
        mProgressBarPtz = findViewById(R.id.progress_ptz);
        mTextVideoFormat = findViewById(R.id.text_video_format);

        // Registration happens only after all widgets are found, because onModelChanged writes to
        // them. Each registration must be matched by a call to destroy.
        mCameraInfoModel.addListener(this);
        bind();
    }

    public void destroy() {
        mCameraInfoModel.removeListener(this);
    }

    /**
     * Clears every field except the server label, which has its own getter and setter. The PTZ
     * spinner stays visible until the first PTZ event hides it.
     */
    private void bind() {
        mTextName.setText("");
        mTextIp.setText("");
        mTextStatus.setText("");
        mTextBrand.setText("");
        mTextModel.setText("");
        mTextPtz.setText("");
        mProgressBarPtz.setVisibility(View.VISIBLE);
        mTextVideoFormat.setText("");
    }

    /**
     * Exposes the server label so outside code can read or preset it; bind leaves it untouched.
     */
    public String getServerText() {
        return mTextServer.getText().toString();
    }

    public void setServerText(String text) {
        mTextServer.setText(text);
    }

    @Subscribe
    public void onModelChanged(CameraInfoModel.EventType type) {
        switch (type) {
            case NAME:
                mTextName.setText(mCameraInfoModel.getName());
            break;
            case IP:
                mTextIp.setText(mCameraInfoModel.getIp());
            break;
            case OWNER_DS_ID:
                // An owner id of 0 means the camera belongs to this host. Any other id is looked
                // up in the server list, and an unknown id leaves the previous server text in
                // place.
                if (0 == mCameraInfoModel.getOwnerDsId()) {
                    mTextServer.setText(R.string.str_local_host);
                } else {
                    CmsModel cm = CmsListModel.getInstance().getCmsMap().get(mCameraInfoModel.getOwnerDsId());
                    if (cm != null) { mTextServer.setText(cm.getName()); }
                }
            break;
            // Both events recompute the status text from the whole model, so either flag change
            // gives the same result.
            case STATUS:
            case STATUS_FLAG:
                mTextStatus.setText(SynoUtils.GetStatusTextId(mCameraInfoModel));
            break;
            case BRAND:
                mTextBrand.setText(mCameraInfoModel.getBrand());
            break;
            case MODEL:
                mTextModel.setText(mCameraInfoModel.getModel());
            break;
            case PTZ:
                // The first PTZ event ends loading. A null or empty PTZ string shows the "none"
                // text instead of a blank.
                mProgressBarPtz.setVisibility(View.GONE);
                String ptz = mCameraInfoModel.getPtzString();
                if (TextUtils.isEmpty(ptz)) {
                    mTextPtz.setText(R.string.str_none);
                } else {
                    mTextPtz.setText(ptz);
                }
            break;
            case VIDEO_FORMAT:
                mTextVideoFormat.setText(mCameraInfoModel.getVideoFormat());
            break;
        }
    }
}

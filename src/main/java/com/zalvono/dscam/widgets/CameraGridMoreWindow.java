/*
 * Bottom menu for a camera grid item: it always adds a show-info row, and for editable cameras it
 * adds a toggle row whose label depends on the current status. Both rows report to a listener that
 * is set after construction.
 */
package com.zalvono.dscam.widgets;

import androidx.fragment.app.Fragment;

import com.zalvono.dscam.R;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.define.CamDefine;

public class CameraGridMoreWindow extends BaseAnimaPopupWindow {

    private MenuClickListener mMenuClickListener;

    /**
     * Callback receiver for the two rows; onEnableCamera serves both the enable and the disable
     * label.
     */
    public interface MenuClickListener {

        void onShowCamInfo();


        void onEnableCamera();
    }

    public CameraGridMoreWindow(Fragment fragment, CamModel model) {
        super(fragment.getActivity());
        initView(model);
    }

    private void initView(CamModel model) {
        addMenuListOption(SynoUtils.getString(R.string.show_cam_info))
            .setOnClickListener(v -> {
                // Clicks before setClickListener is called, or after it is given null, do nothing.
                if (mMenuClickListener != null) {
                    mMenuClickListener.onShowCamInfo();
                }
            });

        // Cameras that fail this check get only the info row.
        if (SynoUtils.isCameraEditable(model)) {

            // A camera in DISABLED status shows the enable label, and any other status shows
            // disable.
            addMenuListOption(SynoUtils.getString(model.getStatus() == CamDefine.LegacyCamStatus.DISABLED
                ? R.string.cam_act_enable : R.string.cam_act_disable))
                .setOnClickListener(v -> {
                    if (mMenuClickListener != null) {
                        mMenuClickListener.onEnableCamera();
                    }
                });
        }
    }
    public void setClickListener(MenuClickListener menuClickListener) {
        mMenuClickListener = menuClickListener;
    }
}

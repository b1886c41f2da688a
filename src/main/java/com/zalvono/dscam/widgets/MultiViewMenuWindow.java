/*
 * Bottom popup menu for the multi-view screen: a row of layout icons for 2, 3, 4 and 6 cells, and
 * a list of options for editing the layout, downloading, the info bar and a fixed aspect ratio.
 * The constructor builds the items, attaches their click handlers and then sets the download
 * item's visibility, in that order because the handlers and the visibility step use items that
 * must already exist. Each click dismisses the window and reports to the MenuClickListener given
 * to setClickListener. With no listener, a choice only changes the menu's own state and, for the
 * aspect ratio, the stored preference.
 */
package com.zalvono.dscam.widgets;

import android.app.Activity;
import android.view.View;

import com.zalvono.dscam.R;
import com.zalvono.dscam.preferences.MultiViewSharedPreference;
import com.zalvono.dscam.views.BottomMenuIconItemView;
import com.zalvono.dscam.views.BottomMenuListItemView;
import com.zalvono.svslib.core.model.LoginModel;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;

public class MultiViewMenuWindow extends BaseAnimaPopupWindow {
    private BottomMenuIconItemView mIconOption1x2;
    private BottomMenuIconItemView mIconOption1x3;
    private BottomMenuIconItemView mIconOption2x2;
    private BottomMenuIconItemView mIconOption2x3;
    private BottomMenuListItemView mOptionSelect;
    private BottomMenuListItemView mOptionInfoBar;
    private BottomMenuListItemView mOptionFixAspectRatio;
    /**
     * Null unless there is a camera and the package version supports recording range download;
     * each use checks for null.
     */
    private BottomMenuListItemView optionDownload;

    private MenuClickListener mMenuClickListener;

    public MultiViewMenuWindow(Activity context, boolean hasCamera) {
        super(context);
        addMenuIconOptions();
        addMenuListOptions(hasCamera);
        initMenuItemListener();
        updateVisibility();
    }

    /**
     * layoutNum is a cell count matching the icon values, and any other number highlights no icon.
     */
    public void setData(int layoutNum, boolean isShowInfoBar) {
        setCurrLayoutMode(layoutNum);
        mOptionInfoBar.setChecked(isShowInfoBar);
    }

    public void setClickListener(MenuClickListener menuListener) {
        mMenuClickListener = menuListener;
    }

    private void addMenuIconOptions() {
        mIconOption1x2 = addMenuIconOption(R.drawable.bt_sheet_1x2,
                "1 x 2");
        // Each icon reports its cell count: 1x2 is 2, 1x3 is 3, 2x2 is 4 and 2x3 is 6.
        mIconOption1x2.setOnClickListener(v -> onLayoutModeClicked(2));
        mIconOption1x3 = addMenuIconOption(R.drawable.bt_sheet_1x3,
                "1 x 3");
        mIconOption1x3.setOnClickListener(v -> onLayoutModeClicked(3));
        mIconOption2x2 = addMenuIconOption(R.drawable.bt_sheet_2x2,
                "2 x 2");
        mIconOption2x2.setOnClickListener(v -> onLayoutModeClicked(4));
        mIconOption2x3 = addMenuIconOption(R.drawable.bt_sheet_3x2,
                "2 x 3");
        mIconOption2x3.setOnClickListener(v -> onLayoutModeClicked(6));
    }

    private void addMenuListOptions(boolean hasCamera) {
        // Without a camera neither edit layout nor download is added, so both fields stay null.
        if (hasCamera) {
            mOptionSelect = addMenuListOption(getContext().getString(R.string.str_edit_layout));
            if (SVSPkgVersionUtils.INSTANCE.isSupportRecordingRangeDownload()) {
                optionDownload = addMenuListOption(getContext().getString(R.string.str_download));
            }
        }
        mOptionInfoBar = addMenuListOption(getContext().getString(R.string.info_bar));
        mOptionFixAspectRatio = addMenuListOption(getContext().getString(R.string.fix_aspect_ratio));
        // The initial check mark comes from the stored preference, not from setData.
        mOptionFixAspectRatio.setChecked(MultiViewSharedPreference.getInstance().getIsFixAspectRatio());
    }

    private void setCurrLayoutMode(int layoutNum) {
        // All icons are reset first so that at most one shows pressed.
        setIconOptionUnpress();
        switch (layoutNum) {
            case 2:
                mIconOption1x2.setIcon(R.drawable.bt_sheet_1x2_press);
                break;
            case 3:
                mIconOption1x3.setIcon(R.drawable.bt_sheet_1x3_press);
                break;
            case 4:
                mIconOption2x2.setIcon(R.drawable.bt_sheet_2x2_press);
                break;
            case 6:
                mIconOption2x3.setIcon(R.drawable.bt_sheet_3x2_press);
                break;
        }
    }

    private void setIconOptionUnpress() {
        mIconOption1x2.setIcon(R.drawable.bt_sheet_1x2);
        mIconOption1x3.setIcon(R.drawable.bt_sheet_1x3);
        mIconOption2x2.setIcon(R.drawable.bt_sheet_2x2);
        mIconOption2x3.setIcon(R.drawable.bt_sheet_3x2);
    }

    private void initMenuItemListener() {
        if(mOptionSelect != null) {
            mOptionSelect.setOnClickListener(v -> {
                dismiss();
                if (mMenuClickListener != null) {
                    mMenuClickListener.onOptionSelectClicked();
                }
            });
        }
        if(optionDownload != null){
            optionDownload.setOnClickListener(v ->{
                dismiss();
                if(mMenuClickListener != null){
                    mMenuClickListener.onOptionDownloadClicked(v);
                }
            });
        }

        mOptionInfoBar.setOnClickListener(v -> {
            // The info bar state is kept here only as the item's check mark, and the new value is
            // passed to the listener.
            boolean isChecked = !mOptionInfoBar.isChecked();
            mOptionInfoBar.setChecked(isChecked);
            dismiss();
            if (mMenuClickListener != null) {
                mMenuClickListener.onOptionInfoBarClicked(isChecked);
            }
        });
        mOptionFixAspectRatio.setOnClickListener(v -> {
            boolean isChecked = !mOptionFixAspectRatio.isChecked();
            // Unlike the info bar, this toggle is saved to the preference before the listener is
            // told.
            MultiViewSharedPreference.getInstance().setIsFixAspectRatio(isChecked);
            mOptionFixAspectRatio.setChecked(isChecked);
            dismiss();
            if (mMenuClickListener != null) {
                mMenuClickListener.onOptionFixAspectRatioClicked(isChecked);
            }
        });
    }

    private void onLayoutModeClicked(int layoutNum) {
        // Highlights the chosen icon before dismissing and reporting the cell count.
        setCurrLayoutMode(layoutNum);
        dismiss();
        if (mMenuClickListener != null) {
            mMenuClickListener.onOptionLayoutModeClicked(layoutNum);
        }
    }

    private void updateVisibility(){
        // Shown only while the login allows downloading recordings. When the item was never added,
        // the null check in setVisibility turns this into a no-op.
        setVisibility(this.optionDownload, getDownloadRecordCap());
    }

    private void setVisibility(View v, boolean blShow){
        if(v != null){
            v.setVisibility((blShow)? View.VISIBLE : View.GONE);
        }
    }

    private boolean getDownloadRecordCap() {
        return LoginModel.INSTANCE.getAllowDownloadRec();
    }


    /**
     * One callback for each menu choice; every handler calls dismiss before invoking it.
     */
    public interface MenuClickListener {
        void onOptionSelectClicked();
        void onOptionDownloadClicked(View view);
        void onOptionInfoBarClicked(boolean on);
        void onOptionLayoutModeClicked(int layoutNum);
        void onOptionFixAspectRatioClicked(boolean on);
    }
}

/*
 * Popup menu with two options, settings and delete all, each forwarded to the MenuClickListener. A
 * click does nothing until setClickListener has been called. The click handlers never call
 * dismiss, so the window stays open unless the listener closes it.
 */
package com.zalvono.dscam.widgets;

import androidx.fragment.app.Fragment;

import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.BottomMenuListItemView;
import com.zalvono.string.R;

public class NotificationMoreWindow extends BaseAnimaPopupWindow {

    private BottomMenuListItemView mSetting;
    private BottomMenuListItemView mDeleteAll;
    private MenuClickListener mMenuClickListener;

    public NotificationMoreWindow(Fragment fragment) {
        super(fragment.getActivity());
        addMenuListOptions();
        initMenuItemListener();
    }

    public void setClickListener(MenuClickListener menuListener) {
        mMenuClickListener = menuListener;
    }

    private void addMenuListOptions() {
        mSetting = addMenuListOption(SynoUtils.getString(R.string.settings));
        // The settings label comes from the shared string resources, and the delete-all label from
        // the app's own resources.
        mDeleteAll = addMenuListOption(SynoUtils.getString(com.zalvono.dscam.R.string.noti_delete_all));
    }

    private void initMenuItemListener() {
        mSetting.setOnClickListener(v -> {
            if (mMenuClickListener != null) {
                mMenuClickListener.gotoNotiSetting();
            }
        });
        mDeleteAll.setOnClickListener(v -> {
            if (mMenuClickListener != null) {
                mMenuClickListener.onDeleteAll();
            }
        });
    }

    /**
     * Changes only the delete-all item; the settings item keeps its state.
     */
    public void setDeleteAllEnabled(boolean enabled) {
        mDeleteAll.setEnabled(enabled);
    }

    /**
     * Callbacks for the two options, invoked while the window is still showing.
     */
    public interface MenuClickListener {
        void gotoNotiSetting();
        void onDeleteAll();
    }
}

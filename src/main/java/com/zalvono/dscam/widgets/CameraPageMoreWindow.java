/*
 * A more-options popup for the camera page with two list options, switching the layout style and
 * reordering the camera list. Both options forward their clicks to a single listener that the page
 * supplies. The options are created and wired in the constructor. The listener can be supplied
 * afterwards, or swapped, through setClickListener.
 */
package com.zalvono.dscam.widgets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalvono.dscam.R;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.BottomMenuListItemView;

public class CameraPageMoreWindow extends BaseAnimaPopupWindow {

    /**
     * NonNull holds only once the constructor has run addMenuListOptions. Both fields are assigned
     * there and never again.
     */
    @NonNull
    private BottomMenuListItemView mSwitchLayout;
    @NonNull private BottomMenuListItemView mReOrder;

    public CameraPageMoreWindow(Fragment fragment) {
        // getActivity returns null for a fragment that is not attached to an activity, so this
        // relies on the fragment being attached.
        super(fragment.getActivity());
        // Items must exist before listeners attach; initMenuItemListener dereferences both fields.
        addMenuListOptions();
        initMenuItemListener();
    }

    /**
     * Null until setClickListener is called; clicks before that do nothing.
     */
    @Nullable
    private MenuClickListener mMenuClickListener;

    public interface MenuClickListener {
        void onSwitchLayout();
        void onReOrderClicked();
    }

    /**
     * Passing null clears the listener, and later clicks then do nothing.
     */
    public void setClickListener(MenuClickListener menuClickListener) {
        mMenuClickListener = menuClickListener;
    }

    private void addMenuListOptions() {
        mSwitchLayout = addMenuListOption(SynoUtils.getString(R.string.camera_switch_layout_style));
        mReOrder = addMenuListOption(SynoUtils.getString(R.string.reorder_camera_list));
    }

    private void initMenuItemListener() {
        // Null-checked at click time since the listener may be set or replaced later.
        mSwitchLayout.setOnClickListener(v -> {
            if (mMenuClickListener != null) {
                mMenuClickListener.onSwitchLayout();
            }
        });
        mReOrder.setOnClickListener(v -> {
            if (mMenuClickListener != null) {
                mMenuClickListener.onReOrderClicked();
            }
        });
    }
}

/*
 * Popup menu with one option that hides the live-camera promotion. Choosing it closes the menu,
 * stores the promotion setting as off, and asks the floating player, when one was given, to
 * refresh its promotion panel.
 */
package com.zalvono.dscam.widgets;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.zalvono.dscam.R;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.dscam.views.BottomMenuListItemView;
import com.zalvono.dscam.views.NewFloatingPlayer;

public class LiveCamPromotionMoreWindow extends BaseAnimaPopupWindow {

    private BottomMenuListItemView mHidePromotion;
    private final NewFloatingPlayer floatingPlayer;

    public LiveCamPromotionMoreWindow(NewFloatingPlayer newFloatingPlayer) {
        // The player's context must be an Activity, or the cast throws.
        super((Activity) newFloatingPlayer.getContext());
        floatingPlayer = newFloatingPlayer;
        addMenuListOptions();
        initMenuItemListener();
    }

    /** The older floating player's form: the window over that player's fragment. */
    public LiveCamPromotionMoreWindow(Fragment fragment) {
        super(fragment.requireActivity());
        // The fragment form has no player to refresh, so a click only dismisses the menu and saves
        // the preference.
        floatingPlayer = null;
        addMenuListOptions();
        initMenuItemListener();
    }

    private void addMenuListOptions() {
        mHidePromotion = addMenuListOption(getContext().getString(R.string.livecam_promotion_hide));
    }

    private void initMenuItemListener() {
        mHidePromotion.setOnClickListener(v -> {
            dismiss();
            PrefUtils.setLiveCamPromotionEnable(false);
            if (floatingPlayer != null) {
                floatingPlayer.updateLiveCamPromotionPanel();
            }
        });
    }
}

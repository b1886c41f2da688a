/*
 * Abstract bottom-sheet popup menu built on BasePopupWindow: the constructor inflates a
 * bottom_menu layout, binds its views through ButterKnife and hooks swipe-to-dismiss, and
 * subclasses then add icon, list or custom rows to the content container. When it is shown, the
 * popup is placed on the root view, slides up with an animation and is forced to the expanded
 * sheet state. It slides down again on exit and closes without animation when the sheet is swiped
 * hidden or the device configuration changes.
 */
package com.zalvono.dscam.widgets;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.zalvono.dscam.R;
import com.zalvono.dscam.views.BottomMenuContainerView;
import com.zalvono.dscam.views.BottomMenuIconItemView;
import com.zalvono.dscam.views.BottomMenuListItemView;

import razerdp.basepopup.BasePopupWindow;

public abstract class BaseAnimaPopupWindow extends BasePopupWindow {

    /**
     * Despite the name, initShowAnimation uses this 300 ms too, so the slide in and the slide out
     * take equal time.
     */
    private final long EXIT_ANIMATION_DURATION_MS = 300;

    /**
     * Optional binding, so this can be null when the layout lacks the view; both methods that read
     * it check for null first.
     */
    @BindView(R.id.bottom_menu_container) NestedScrollView mActionContainer;

    /**
     * Required binding; every menu-building method uses it without a null check.
     */
    @BindView(R.id.bottom_menu_list_container) BottomMenuContainerView mContentContainer;

    public BaseAnimaPopupWindow(Activity context) {
        // Passes -1 for width and height, the value Android uses for MATCH_PARENT.
        super(context , -1 , -1);
        // Binding must come before setContainerBehavior, which reads mActionContainer.
        ButterKnife.bind(this, getPopupWindowView());
        setContainerBehavior();
    }

    // for swipe down to dismiss
    private void setContainerBehavior() {
        if (mActionContainer != null) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mActionContainer
                .getLayoutParams();
            // Assumes the container sits in a CoordinatorLayout with a BottomSheetBehavior
            // attached; the casts fail otherwise.
            BottomSheetBehavior behavior = (BottomSheetBehavior) params.getBehavior();

            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        // The sheet has already slid off screen, so a second exit animation is
                        // skipped.
                        dismissWithOutAnima();
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });
        }
    }


    @Override
    public void showPopupWindow(View v) {
        View parent = v.getRootView();
        // A menu with no visible rows is never shown, and the call returns silently.
        if (mContentContainer.isNoVisibleItem()) {
            return;
        }
        getPopupWindow().showAtLocation(parent, getPopupGravity(), getOffsetX(), getOffsetY());
        // A view Animation takes priority, and the Animator runs only when no Animation is
        // supplied.
        Animation as = getShowAnimation();
        if (as != null) {
            if (mAnimaView != null) {
                mAnimaView.clearAnimation();
                mAnimaView.startAnimation(as);
            }
        }
        if (as == null) {
            Animator animator = getShowAnimator();
            if (animator != null) {
                if (mAnimaView != null) {
                    animator.start();
                }
            }
        }

        if (mActionContainer != null) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) mActionContainer
                .getLayoutParams();
            BottomSheetBehavior behavior = (BottomSheetBehavior) params.getBehavior();

            if (behavior != null) {
                // Resets the sheet to expanded, since an earlier swipe could have left the
                // behavior in the hidden state.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    @Override
    protected Animation initShowAnimation() {
        // Starts one full own height below the final place (fromY 1) and ends there (toY 0), so
        // the menu rises from the bottom.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(EXIT_ANIMATION_DURATION_MS);
        animation.setFillEnabled(true);
        // Keeps the end position after the animation instead of snapping back to the start.
        animation.setFillAfter(true);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    @Override
    public View getClickToDismissView() {
        // The whole popup view is the dismiss target, so a tap on the dimmed area outside the
        // sheet can close it.
        return getPopupWindowView();
    }

    @Override
    protected Animation initExitAnimation() {
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
            Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(EXIT_ANIMATION_DURATION_MS);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }


    @Override
    public View onCreatePopupView() {
        // Wrapping the inflated layout lets a rotation or other configuration change close the
        // popup.
        FrameLayout container = new ConfigurationChangeView(getContext());
        View view = inflateLayout(R.layout.bottom_menu);
        container.addView(view, new FrameLayout.LayoutParams(-1, -1));
        return container;
    }


    @Override
    public View initAnimaView() {
        // The sheet container is the view that the show and exit animations move.
        return findViewById(R.id.bottom_menu_container);
    }

    public BottomMenuIconItemView addMenuIconOption(int icon, String desc) {
        // The cast holds only while the root of that layout is a BottomMenuIconItemView.
        BottomMenuIconItemView view = (BottomMenuIconItemView) inflateLayout(R.layout.item_bottom_menu_icon);
        view.setIcon(icon);
        view.setIconDesc(desc);
        mContentContainer.addIconItem(view);
        return view;
    }

    public BottomMenuListItemView addMenuListOption(String desc) {
        BottomMenuListItemView view = (BottomMenuListItemView) inflateLayout(R.layout.item_bottom_menu_list);
        view.setText(desc);
        mContentContainer.addListItem(view);
        return view;
    }

    public void setTitle(int titleResId) {
        mContentContainer.setTitle(titleResId);
    }

    public void addMenuCustomOption(View view) {
        mContentContainer.addCustomItem(view);
    }

    public BottomMenuContainerView getListContainer() {
        return mContentContainer;
    }

    private View inflateLayout(int layoutId) {
        // Inflating with a null parent drops the layout params of the root; the container applies
        // its own when the row is added.
        return LayoutInflater.from(getContext()).inflate(layoutId, null);
    }


    // Dismisses the popup when the configuration changes
    private class ConfigurationChangeView extends FrameLayout {


       public ConfigurationChangeView(Context context) {
            super(context);
        }


        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
           super.onConfigurationChanged(newConfig);
           dismissWithOutAnima();
        }

    }
}

/*
 * Gives each main-screen page its toolbar title, options menu and a selection mode that swaps the
 * main toolbar for a selection toolbar and slides a bottom action bar in or out. onViewCreated
 * registers a back-press callback tied to the view lifecycle. For the recording-list and snapshot
 * titles, it also binds the selection views through initSelectionMode. enterSelectionMode and
 * leaveSelectionMode then flip the shared mblSelectionMode flag, the back callback, both toolbars,
 * drawer swiping, the floating player offset and the download progress, in matching order.
 * Subclasses provide the view through mListView and their menu through GetOptionsMenuLayoutId.
 */
package com.zalvono.dscam.fragments;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.MainActivity;
import com.zalvono.dscam.download.DownloadController;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.ui.BaseListView;
import com.zalvono.dscam.utils.FirebaseManager;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.util.SVSStringUtils;

import java.util.Locale;

/**
 * Base fragment with a title, an options menu and a selection mode.
 */
public abstract class BaseFragment extends FragmentWithLifecycleLog {
    public static final int ACTIVITY_MULTIVIEW_SELECT = 1001;
    /**
     * True while items are being selected; it decides whether the options menu is inflated,
     * whether the back callback is enabled, and whether leaveSelectionMode does anything.
     */
    protected boolean mblSelectionMode = false;
    private final int mTitleId;
    protected Menu mMainMenu;
    private LinearLayout mToolbarSelectionMode;
    private ImageView mSelectBtnImg;
    protected LinearLayout mSelectionModeBottomBar;
    protected ActionMenuView mSelectionModeBottomMenu;
    private TextView mTvSelectedCount;
    private Toolbar mToolbarMainActivity;
    /**
     * Replaced with a new animator each time the bottom bar is shown or hidden; the initial empty
     * animator is never started.
     */
    private ValueAnimator mBottomBarAnimator = new ValueAnimator();
    protected BaseListView mListView;
    public interface OnSelectionModeListener {
        void onSelectionModeChanged(boolean blSelectionMode);
    }
    protected OnSelectionModeListener mSelectionModeListener;
    /**
     * Enabled only while in selection mode, so a back press then leaves selection mode instead of
     * reaching other back handlers.
     */
    private OnBackPressedCallback mSelectionBackCallback;
    private final int mFragmentId;

    /**
     * titleId is a string resource shown as the title and checked when deciding on selection mode;
     * fragmentId is passed to DownloadController on attach; setHasOptionsMenu makes the fragment's
     * menu callbacks run.
     */
    public BaseFragment(int titleId, int fragmentId) {
        mTitleId = titleId;
        mFragmentId = fragmentId;
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The callback's first enabled state copies the current selection flag; enter and leave
        // toggle it afterwards.
        mSelectionBackCallback = new OnBackPressedCallback(mblSelectionMode) {
            @Override
            public void handleOnBackPressed() {
                leaveSelectionMode();
            }
        };
        // Registered against the view lifecycle owner, so the callback is removed when the view is
        // destroyed and added again on the next onViewCreated.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), mSelectionBackCallback);
        // The selection toolbar, bottom bar and select-all button are bound only for these two
        // titles, so only those pages have selection views set up.
        if (mTitleId == R.string.str_recording_list || mTitleId == R.string.str_snapshots) {
            initSelectionMode();
        }

        // The host is cast to MainActivity, so it must be one; a null activity just skips the
        // title and style refresh.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.updateTitle(getTitle());
            mainActivity.updateSubTitle(null);
            mainActivity.updateToolbarStyle();
            mainActivity.updateStatusBarStyle();
        }
    }

    @CallSuper
    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Reports the concrete subclass name as the current screen, e.g. "CameraFragment".
            FirebaseManager.INSTANCE.setCurrentScreen(activity, getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the toolbars, drawer swipe and download progress when the view goes away;
        // nothing happens if selection mode is already off.
        leaveSelectionMode();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates nothing while selecting, because enterSelectionMode invalidates the menu and it
        // is then rebuilt empty; it also inflates nothing when the subclass supplies no menu
        // resource (0).
        if (mblSelectionMode || GetOptionsMenuLayoutId() == 0) {
            return;
        }
        inflater.inflate(GetOptionsMenuLayoutId(), menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens the drawer from the start edge, then falls through so the result
        // still comes from the superclass.
        if (item.getItemId() == android.R.id.home) {
            DrawerLayout drawer = getActivity().findViewById(R.id.drawer_layout);
            drawer.openDrawer(GravityCompat.START);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Subclasses return a menu resource id here; the default 0 means no menu.
     */
    protected int GetOptionsMenuLayoutId() {
        return 0;
    }

    protected void openFilterActivity() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Tells DownloadController which navigation page is current, using the id given to the
        // constructor.
        DownloadController.getInstance().setCurType(mFragmentId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the superclass handler; a result code of 2002 clears the list's selected
        // position, whatever the request code.
        if (2002 == resultCode) {
            mListView.resetSelectedPosition();
        }
    }

    public String getTitle() {
        return SVSStringUtils.getString(mTitleId);
    }

    public void setSelectionModeListener(
            OnSelectionModeListener selectionModeListener) {
        mSelectionModeListener = selectionModeListener;
    }

    public void updateSelectedTextOnToolbar(int selectedCount) {
        // Skipped when the selection toolbar was never bound; otherwise the count is put into the
        // localized format string using the default locale.
        if (null != mTvSelectedCount) {
            mTvSelectedCount.setText(String.format(Locale.getDefault(), getString(R.string.str_num_of_selected_item), selectedCount));
        }
    }

    /**
     * Needs mListView to be set first, which holds when called from onViewCreated after
     * onCreateView. The bottom bar is found inside the list view, while both toolbars come from
     * the activity.
     */
    protected void initSelectionMode() {
        mSelectionModeBottomBar = mListView.findViewById(R.id.selection_mode_bottom_bar);
        mSelectionModeBottomMenu = mListView.findViewById(R.id.selection_mode_bottom_menu);
        mToolbarSelectionMode = getActivity().findViewById(R.id.selection_mode_toolbar);
        mToolbarMainActivity = getActivity().findViewById(R.id.toolbar);
        // Init toolbar of selection mode
        mToolbarSelectionMode.findViewById(R.id.selection_mode_cancel).setOnClickListener(v -> leaveSelectionMode());
        mSelectBtnImg = mToolbarSelectionMode.findViewById(R.id.selection_mode_select_all);
        mSelectBtnImg.setOnClickListener(v -> mListView.toggleSelectAll());
        mTvSelectedCount = mToolbarSelectionMode.findViewById(R.id.selection_mode_selected_count);
        mMainMenu = mToolbarMainActivity.getMenu();
    }

    public void setSelectBtnEnabled(boolean enabled) {
        // 255 is fully opaque, and 0x4D (77) is about 30% opacity, so a disabled select-all icon
        // looks dimmed.
        mSelectBtnImg.setImageAlpha(enabled ? 255 : 0x4D);
        mSelectBtnImg.setEnabled(enabled);
    }

    public boolean isInSelectionMode() {
        return mblSelectionMode;
    }

    /**
     * The flag is set before invalidateOptionsMenu so the rebuilt menu comes out empty; the count
     * text starts at 0 and select-all starts enabled.
     */
    public void enterSelectionMode() {
        mblSelectionMode = true;
        if (null != mSelectionBackCallback) {
            mSelectionBackCallback.setEnabled(true);
        }
        getActivity().invalidateOptionsMenu();
        setSelectionModeBottomBarVisibility(View.VISIBLE);
        mToolbarSelectionMode.setVisibility(View.VISIBLE);
        mToolbarMainActivity.setVisibility(View.GONE);
        updateSelectedTextOnToolbar(0);
        setSelectBtnEnabled(true);
        SynoUtils.setDrawerSwipeEnabled(false);
        if (null != mSelectionModeListener) {
            mSelectionModeListener.onSelectionModeChanged(mblSelectionMode);
        }
        DownloadController.getInstance().setForceHide(true);
    }

    public void leaveSelectionMode() {
        // Returning early makes repeat calls do nothing, so the back callback, the cancel button
        // and onDestroyView can all call it.
        if (!mblSelectionMode) {
            return;
        }
        mblSelectionMode = false;
        if (null != mSelectionBackCallback) {
            mSelectionBackCallback.setEnabled(false);
        }
        setSelectionModeBottomBarVisibility(View.GONE);
        mToolbarSelectionMode.setVisibility(View.GONE);
        mToolbarMainActivity.setVisibility(View.VISIBLE);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbarMainActivity);
        SynoUtils.setDrawerSwipeEnabled(true);
        if (null != mSelectionModeListener) {
            mSelectionModeListener.onSelectionModeChanged(mblSelectionMode);
        }
        DownloadController.getInstance().setForceHide(false); // show download progress again
    }

    /**
     * Animates the bar's layout height between 0 and the bar-height dimension over 200 ms, writing
     * each value into the layout params. If the dimension were 56 px, showing goes 0→56, hiding
     * goes 56→0, and the floating player is moved by 56 or back to 0.
     */
    private void setSelectionModeBottomBarVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            mBottomBarAnimator = ValueAnimator.ofInt(0, SynoUtils.getDimension(R.dimen.selection_mode_bottom_bar_height)).setDuration(200);
            mBottomBarAnimator.addUpdateListener(valueAnimator -> {
                mSelectionModeBottomBar.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                mSelectionModeBottomBar.requestLayout();
            });
            FloatingPlayerManager.INSTANCE.shift(SynoUtils.getDimension(R.dimen.selection_mode_bottom_bar_height));
        } else {
            mBottomBarAnimator = ValueAnimator.ofInt(SynoUtils.getDimension(R.dimen.selection_mode_bottom_bar_height), 0).setDuration(200);
            mBottomBarAnimator.addUpdateListener(valueAnimator -> {
                mSelectionModeBottomBar.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                mSelectionModeBottomBar.requestLayout();
            });
            FloatingPlayerManager.INSTANCE.shift(0);
        }
        AnimatorSet set = new AnimatorSet();
        set.play(mBottomBarAnimator);
        // Wraps the single animator in an AnimatorSet so an accelerate-decelerate curve eases both
        // ends.
        set.setInterpolator(new AccelerateDecelerateInterpolator());
        set.start();
    }

}

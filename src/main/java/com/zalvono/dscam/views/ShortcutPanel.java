/*
 * A horizontal strip of shortcut buttons whose height, padding, background, icon tint and divider
 * colours follow the screen orientation and whether fullscreen or multiview is on. After inflation
 * it binds its child views, attaches a ShortcutAdapter to a horizontal RecyclerView and applies
 * the first layout. Orientation changes and refresh() later run the same layout path and then
 * refresh the adapter. Capability, reverse, live-view and camera-status setters mostly pass
 * through to the adapter. The panel itself keeps only the flags that choose its dark or light look
 * and whether the live button is highlighted.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dscam.R;
import com.zalvono.dscam.adapters.ShortcutAdapter;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CameraInfoModel;
import com.zalvono.dscam.timeline.TimelineController;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.define.CamDefine;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ShortcutPanel extends LinearLayout {
    LinearLayout mLandscapeController;
    RecyclerView mShortcutContainer;
    ImageView mPlayPauseImage;
    TextView mSpeedText;
    ImageView mGotoImage;
    TextView mLiveText;
    /**
     * Together with mMultiviewMode, this decides isDarkTheme(); it is set only through
     * setFullscreen, which reapplies background, tint and dividers straight away.
     */
    private boolean mFullscreen = false;
    private boolean mMultiviewMode = false;
    /**
     * Starts true, so the updateLiveButton call during inflation highlights the live button.
     */
    private boolean mLiveView = true;
    private boolean mSpeedToggle = false;
    /**
     * Created with the view, so listeners and capability flags passed through the panel survive
     * orientation changes.
     */
    private final ShortcutAdapter mAdapter = new ShortcutAdapter();

    public ShortcutPanel(Context context) {
        this(context, null);
    }

    public ShortcutPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortcutPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView(this);
        initShortcutButton();
        initOrientation();
        updateButtonTint();
        updateLiveButton();
    }

    private void initView(View root) {
        mLandscapeController = root.findViewById(R.id.shortcut_panel_landscape_controller);
        mShortcutContainer = root.findViewById(R.id.shortcut_panel_container);
        mPlayPauseImage = root.findViewById(R.id.shortcut_playpause_image);
        mSpeedText = root.findViewById(R.id.shortcut_speed_text);
        mGotoImage = root.findViewById(R.id.shortcut_goto_image);
        mLiveText = root.findViewById(R.id.shortcut_live_text);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only portrait and landscape are handled; any other orientation value leaves the current
        // layout untouched.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateView(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateView(false);
        }
    }

    /**
     * updatePanel reads the icon-only preference on every call, so this also picks up a changed
     * preference.
     */
    public void refresh() {
        updateView(SynoUtils.isPortrait());
    }

    public void setOnReverseChangedListener(Function1<Boolean, Unit> listener) {
        mAdapter.setOnReverseChangedListener(listener);
    }

    public void setShortcutOnClickListener(ShortcutAdapter.ShortcutClickListener listener) {
        mAdapter.setShortcutClickListener(listener);
    }

    public void setShortcutLongPressListener(ShortcutAdapter.ShortcutLongPressListener listener) {
        mAdapter.setShortcutLongPressListener(listener);
    }

    /**
     * If either argument is null the call is ignored and the previous capabilities stay. Zoom
     * counts as supported for any PtzZoom value other than DONT_SUPPORT. The mic shortcut needs
     * both audio-out support and the AUDIO privilege. The trailing refresh applies all four flags
     * at once.
     */
    public void updateCapability(CamModel camModel, CameraInfoModel infoModel) {
        if (camModel == null || infoModel == null) {
            return;
        }
        mAdapter.setCamModel(camModel);
        mAdapter.setSupportZoom(infoModel.getPtzZoom() != CameraInfoModel.PtzCapability.DONT_SUPPORT)
                .setSupportPTZ(infoModel.supportPTZ())
                .setSupportMic(infoModel.getAudioOut() && camModel.hasPrivilege(CamDefine.CamPrivilege.AUDIO))
                .setSupportDoor(infoModel.supportDoorLock())
                .refresh();
    }

    /**
     * No method in this class clears mMultiviewMode, so the dark look stays for the life of this
     * view once this has been called.
     */
    void enterMultiViewMode() {
        mMultiviewMode = true;
        mAdapter.enterMultiViewMode().refresh();
        updateBackGround();
        updateButtonTint();
        updateDivider();
    }

    public void setReverse(boolean reverse) {
        mAdapter.setReverse(reverse);
    }

    public void setAllowReverse(boolean allowReverse) { mAdapter.setAllowReverse(allowReverse); }

    public boolean isReverse() {
        return mAdapter.isReverse();
    }

    void setFullscreen(boolean isFullscreen) {
        mFullscreen = isFullscreen;
        mAdapter.setFullscreen(isFullscreen);
        updateBackGround();
        updateButtonTint();
        updateDivider();
    }

    void setLiveView(boolean liveView) {
        mLiveView = liveView;
        mAdapter.setLiveView(liveView);
        updateLiveButton();
    }

    void setCamStatus(boolean blNormal) {
        mAdapter.setCamStatus(blNormal);
    }

    void setSpeedButton(float speed) {
        // KEY_FRAME_ONLY_RATE is shown as "MAX"; any other value is the float's string plus "x".
        // For example, 2.0f gives "2.0x" (4 characters, 16sp) and 0.25f gives "0.25x" (5
        // characters, 14sp).
        mSpeedText.setText(speed == TimelineController.KEY_FRAME_ONLY_RATE ? "MAX" : speed + "x");
        mSpeedText.setTextSize(mSpeedText.getText().length() > 4 ? 14 : 16);
    }

    void setSpeedButtonToggle(boolean toggle) {
        mSpeedToggle = toggle;
        // A resource id of 0 removes the background. When toggled, the shape's fill is recoloured,
        // and the cast assumes that drawable inflates to a GradientDrawable.
        mSpeedText.setBackgroundResource(toggle ? R.drawable.player_control_panel_shape : 0);
        if (toggle) {
            GradientDrawable drawable = (GradientDrawable) mSpeedText.getBackground();
            drawable.setColor(SynoUtils.getColor(R.color.player_control_panel_bg_toggle));
        }
    }

    /**
     * Size comes first, then controller visibility, then the adapter refresh, so the shortcuts
     * redraw after the panel has changed shape.
     */
    private void updateView(boolean orientationPortrait) {
        updatePanel(orientationPortrait);
        updateLandscapeController(orientationPortrait);
        mAdapter.refresh();
    }

    private void initShortcutButton() {
        mShortcutContainer.setAdapter(mAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mShortcutContainer.setLayoutManager(layoutManager);
    }

    private void initOrientation() {
        updateView(SynoUtils.isPortrait());
    }

    private boolean isDarkTheme() {
        return mFullscreen || mMultiviewMode;
    }

    private void updatePanel(boolean isPortrait) {
        // Landscape is always icon-only, while portrait is icon-only only when the preference is
        // set. This gives three heights: portrait icon-only, landscape icon-only and full-label.
        // Top padding depends only on whether the panel is icon-only.
        boolean isIconOnly = PrefUtils.isShortcutIconOnly() || !isPortrait;
        getLayoutParams().height = isIconOnly
                ? (isPortrait ? SynoUtils.getDimension(R.dimen.shortcut_panel_portrait_icon_only_height) :
                SynoUtils.getDimension(R.dimen.shortcut_panel_icon_only_height))
                : SynoUtils.getDimension(R.dimen.shortcut_panel_height);
        int paddingTop = isIconOnly ? SynoUtils.getDimension(R.dimen.shortcut_panel_icon_only_padding_top) :
                SynoUtils.getDimension(R.dimen.shortcut_panel_padding_top);
        setPadding(0, paddingTop, 0,0);
        // The height is written into the existing LayoutParams object, which does not by itself
        // trigger a new layout.
        requestLayout();
    }

    private void updateLandscapeController(boolean isPortrait) {
        mLandscapeController.setVisibility(isPortrait ? View.GONE : View.VISIBLE);
    }

    private void updateLiveButton() {
        mLiveText.setBackgroundResource(mLiveView ? R.drawable.player_control_panel_shape : 0);
        if (mLiveView) {
            GradientDrawable drawable = (GradientDrawable) mLiveText.getBackground();
            drawable.setColor(SynoUtils.getColor(R.color.player_control_panel_bg_toggle));
        }
    }

    private void updateBackGround() {
        setBackgroundResource(isDarkTheme() ?
                R.color.shortcut_panel_fullscreen_bg : R.color.shortcut_panel_bg);
    }

    private void updateButtonTint() {
        // setColorFilter(int) uses SRC_ATOP mode, so a transparent colour leaves the icons as
        // drawn and white turns them white.
        int color = isDarkTheme() ? Color.WHITE : Color.TRANSPARENT;
        mPlayPauseImage.setColorFilter(color);
        mGotoImage.setColorFilter(color);
    }

    private void updateDivider() {
        ArrayList<View> dividers = new ArrayList<>();
        // This matches descendants whose content description contains the text, ignoring case.
        // Only rows attached at that moment are reached.
        findViewsWithText(dividers, "shortcut_divider", FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (View divider : dividers) {
            divider.setBackgroundResource(isDarkTheme() ?
                    R.color.shortcut_panel_fullscreen_divider : R.color.shortcut_panel_divider);
        }
    }
}

/*
 * Drives the shortcut button panel under a camera player as a RecyclerView adapter, one row per
 * enabled shortcut section plus a trailing edit row. updateSectionList builds the rows from the
 * saved panel order, and from the support, live-view and snapshot flags held in the adapter, so
 * those flags must be set before refresh() for the row set to follow them. Binding reads the same
 * flags, the reverse state and the camera model to choose each button's icon, enabled state and
 * colours. Clicks change local state such as reverse playback or the fixed aspect ratio, rebind
 * the button, then report to the click listener; zoom and timeline-scale buttons also report press
 * and release to the long-press listener.
 */
package com.zalvono.dscam.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.ShortcutEditActivity;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.preferences.MultiViewSharedPreference;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.model.LoginModel;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;
import com.zalvono.svslib.ui.utils.SVSUiUtils;

import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ShortcutAdapter extends RecyclerView.Adapter<ShortcutAdapter.ShortcutViewHolder> {
    /**
     * Rows in display order; rebuilt from scratch by updateSectionList, and position N here is
     * adapter position N.
     */
    private final Vector<ShortcutGroup> mGroupList = new Vector<>();

    private Function1<Boolean, Unit> mOnReverseChangedListener;
    private ShortcutClickListener mShortcutClickListener;
    private ShortcutLongPressListener mShortcutLongPressListener;
    private boolean mMultiViewMode = false;
    private boolean mFullscreen = false;
    /**
     * Starts in live view, so the reverse toggle starts off and the seek and next-event buttons
     * start disabled.
     */
    private boolean mLiveView = true;
    private boolean mStatusNormal = false;
    /**
     * Gates whether the reverse button is drawn enabled; it does not change mReverse itself.
     */
    private boolean mAllowReverse = true;
    private boolean mReverse = false;

    private boolean mSupportZoom = false;
    private boolean mSupportPTZ = false;
    private boolean mSupportMic = false;
    private boolean mSupportDoor = false;
    /**
     * Cleared by enterMultiViewMode, which removes the snapshot row at the next section-list
     * rebuild.
     */
    private boolean mEnableSnapshot = true;

    /**
     * May stay null; the mic button then always shows as not toggled.
     */
    private CamModel mCamModel = null;

    /**
     * Stable ids let RecyclerView keep views across the full notifyDataSetChanged calls used
     * throughout. The list is built here while every support flag is still false, so PTZ, zoom,
     * mic and door rows only appear after the matching setters and a refresh().
     */
    public ShortcutAdapter() {
        setHasStableIds(true);
        updateSectionList();
    }

    @NonNull
    @Override
    public ShortcutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view;
        // viewType is the ButtonViewType ordinal returned by getItemViewType, so
        // values()[viewType] maps it back.
        switch (ButtonViewType.values()[viewType]) {
            case SINGLE_BUTTON:
                view = layoutInflater.inflate(R.layout.shortcut_single_button, parent, false);
                break;
            case TWICE_BUTTON:
                view = layoutInflater.inflate(R.layout.shortcut_twice_button, parent, false);
                break;
            case EDIT:
            default:
                view = layoutInflater.inflate(R.layout.shortcut_single_button, parent, false);
                // shortcut edit doesn't have divider
                view.findViewById(R.id.shortcut_divider_container).setVisibility(View.GONE);
                break;
        }
        return new ShortcutViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShortcutViewHolder holder, int position) {
        holder.bindView(mGroupList.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Each section has a fixed layout type, so the type depends only on which section sits at
        // the position.
        ButtonSection section = mGroupList.get(position).getSection();
        return section.buttonViewType.ordinal();
    }

    @Override
    public int getItemCount() {
        return mGroupList.size();
    }

    @Override
    public long getItemId(int position) {
        // The section ordinal is the id, which stays unique as long as each section appears at
        // most once in the list.
        return mGroupList.get(position).getSection().ordinal();
    }

    public void setOnReverseChangedListener(Function1<Boolean, Unit> listener) {
        mOnReverseChangedListener = listener;
    }

    public void setShortcutClickListener(ShortcutClickListener listener) {
        mShortcutClickListener = listener;
    }

    public void setShortcutLongPressListener(ShortcutLongPressListener listener) {
        mShortcutLongPressListener = listener;
    }

    /**
     * Returns early when nothing changes, avoiding a needless full rebind.
     */
    public void setAllowReverse(boolean allowReverse) {
        if (allowReverse == mAllowReverse) {
            return;
        }
        mAllowReverse = allowReverse;
        // RecyclerView must be notified on the main thread, so calls from other threads are posted
        // to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyDataSetChanged();
        } else {
            new Handler(Looper.getMainLooper()).post(this::notifyDataSetChanged);
        }
    }

    public void setFullscreen(boolean isFullscreen) {
        mFullscreen = isFullscreen;
        notifyDataSetChanged();
    }

    /**
     * Switching to live view forces reverse playback off; setReverse notifies the reverse listener
     * when it was on.
     */
    public void setLiveView(boolean isLiveView) {
        mLiveView = isLiveView;
        if (isLiveView) {
            setReverse(false);
        }
        notifyDataSetChanged();
    }


    public void setCamStatus(boolean blNormal) {
        mStatusNormal = blNormal;
        notifyDataSetChanged();
    }

    public void setCamModel(CamModel cam) {
        mCamModel = cam;
    }

    /**
     * Updates the flag and the existing group's enabled flag only; whether the zoom row is shown
     * is decided by the next refresh(). The same holds for the PTZ, mic and door setters below.
     */
    public ShortcutAdapter setSupportZoom(boolean supportZoom) {
        mSupportZoom = supportZoom;
        ShortcutGroup shortcutGroup = getShortcutGroup(ButtonSection.ZOOM);
        if (shortcutGroup != null) {
            shortcutGroup.setEnabled(supportZoom);
        }
        return this;
    }

    public ShortcutAdapter setSupportPTZ(boolean supportPTZ) {
        mSupportPTZ = supportPTZ;
        ShortcutGroup shortcutGroup = getShortcutGroup(ButtonSection.PTZ);
        if (shortcutGroup != null) {
            shortcutGroup.setEnabled(supportPTZ);
        }
        return this;
    }

    public ShortcutAdapter setSupportMic(boolean supportMic) {
        mSupportMic = supportMic;
        ShortcutGroup shortcutGroup = getShortcutGroup(ButtonSection.MIC);
        if (shortcutGroup != null) {
            shortcutGroup.setEnabled(supportMic);
        }
        return this;
    }

    public ShortcutAdapter setSupportDoor(boolean supportDoor) {
        mSupportDoor = supportDoor;
        ShortcutGroup shortcutGroup = getShortcutGroup(ButtonSection.DOOR);
        if (shortcutGroup != null) {
            shortcutGroup.setEnabled(supportDoor);
        }
        return this;
    }

    /**
     * Returns this for chaining; multi-view also makes isDarkTheme true and keeps its own
     * aspect-ratio preference. The snapshot row only disappears after refresh().
     */
    public ShortcutAdapter enterMultiViewMode() {
        mMultiViewMode = true;
        mEnableSnapshot = false;
        return this;
    }

    /**
     * Rebuilds rows from current preferences and flags, then rebinds everything.
     */
    public void refresh() {
        updateSectionList();
        notifyDataSetChanged();
    }

    /**
     * Linear search, returning the first group for the section, or null when that section is not
     * currently shown.
     */
    private ShortcutGroup getShortcutGroup(ButtonSection section) {
        for (ShortcutGroup shortcutGroup : mGroupList) {
            if (shortcutGroup.getSection() == section) {
                return shortcutGroup;
            }
        }
        return null;
    }

    /**
     * Only checked groups from the saved order are considered, in their saved order, and the edit
     * row is always appended last. For example, with PTZ and SNAPSHOT checked, mSupportPTZ false
     * and snapshot allowed, the result is SNAPSHOT then EDIT.
     */
    private void updateSectionList() {
        mGroupList.clear();
        for (ShortcutGroup group : PrefUtils.getShortcutPanelOrderList()) {
            if (!group.isChecked()) {
                continue;
            }
            // Sections without a case here, such as FIX_ASPECT_RATIO, stay enabled and are always
            // shown when checked.
            boolean enable = true;
            switch (group.getSection()) {
                case PTZ:
                    enable = mSupportPTZ;
                    group.setEnabled(mSupportPTZ);
                    break;
                case TIMELINE_SCALE:
                case ACTION:
                    enable = true;
                    break;
                case ZOOM:
                    enable = mSupportZoom;
                    group.setEnabled(mSupportZoom);
                    break;
                case REVERSE:
                    // The row's visibility depends on WebSocket streaming being supported, while
                    // the current reverse state is cleared when streaming is not allowed.
                    enable = SVSPkgVersionUtils.INSTANCE.isSupportWebSocketStreaming();
                    // Turn off reverse playback when WebSocket streaming is not allowed.
                    setReverse(mReverse && SVSPkgVersionUtils.INSTANCE.isAllowWebSocketStreaming());
                    break;
                case SNAPSHOT:
                    // Snapshot needs both the adapter flag and the login permission for the
                    // current live or playback mode.
                    enable = mEnableSnapshot && LoginModel.INSTANCE.isAllowTakeSnapshot(mLiveView);
                    break;
                case MIC:
                    enable = mSupportMic;
                    group.setEnabled(mSupportMic);
                    break;
                case FIX_ASPECT_RATIO:
                    break;
                case DOOR:
                    enable = mSupportDoor;
                    group.setEnabled(mSupportDoor);
                    break;
                default:
                    break;
            }
            if (enable) {
                mGroupList.add(group);
            }
        }
        mGroupList.add(new ShortcutGroup(ButtonSection.EDIT, true));
    }

    /**
     * Notifies only on an actual change, so repeated calls with the same value fire no listener
     * and no rebind.
     */
    public void setReverse(boolean isReverse) {
        if (mReverse != isReverse) {
            mReverse = isReverse;
            notifyReverse();
            notifyDataSetChanged();
        }
    }

    /**
     * Can report false while mReverse is true, if WebSocket streaming is not allowed at the time
     * of the call.
     */
    public boolean isReverse() {
        return mReverse && SVSPkgVersionUtils.INSTANCE.isAllowWebSocketStreaming();
    }

    private void notifyReverse() {
        if (mOnReverseChangedListener != null) {
            mOnReverseChangedListener.invoke(mReverse);
        }
    }

    class ShortcutViewHolder extends RecyclerView.ViewHolder {
        private ShortcutViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * TWICE_BUTTON sections supply two actions, read as left and right; the others use only
         * the first.
         */
        private void bindView(ShortcutGroup group) {
            switch (group.getSection().buttonViewType) {
                case TWICE_BUTTON:
                    LinearLayout leftButton = itemView.findViewById(R.id.shortcut_twice_button_left_container);
                    LinearLayout rightButton = itemView.findViewById(R.id.shortcut_twice_button_right_container);
                    // Only add right margin for the left button in portrait.
                    ((LinearLayout.LayoutParams) leftButton.getLayoutParams())
                            .rightMargin = SynoUtils.isPortrait()
                                    ? SynoUtils.getDimension(R.dimen.shortcut_panel_button_margin)
                                    : 0;
                    updateButton(leftButton, group.getSection().buttonActions[0]);
                    updateButton(rightButton, group.getSection().buttonActions[1]);
                    break;
                case EDIT:
                case SINGLE_BUTTON:
                    LinearLayout button = itemView.findViewById(R.id.shortcut_single_button_container);
                    updateButton(button, group.getSection().buttonActions[0]);
                    break;
                default:
                    break;
            }
        }

        /**
         * isToggled is captured at bind time, so a click always requests the opposite of the state
         * shown. The click applies the action, rebinds this button from fresh state, then tells
         * the listener. For actions with no toggle, isToggled is false, so the listener always
         * receives true.
         */
        private void updateButton(final LinearLayout button, ButtonAction action) {
            boolean isToggled = isActionToggled(action);
            updateButtonStyle(button, action, isToggled);
            // On click
            button.setOnClickListener(v -> {
                performClickAction(action, !isToggled);
                updateButton(button, action);
                if (mShortcutClickListener != null) {
                    mShortcutClickListener.onShortcutClick(action, !isToggled);
                }
            });
            if (isSupportLongPress(action)) {
                // One flag per binding tracks whether a long press has started, so a release is
                // only reported after a press was reported.
                final AtomicBoolean isPressed = new AtomicBoolean(false);
                // On longClick
                button.setOnLongClickListener(v -> {
                    isPressed.set(true);
                    if (mShortcutLongPressListener != null) {
                        mShortcutLongPressListener.onShortcutLongPress(action, true);
                    }
                    // Consuming the long click stops a normal click from also firing when the
                    // finger lifts.
                    return true;
                });
                // On touch
                button.setOnTouchListener((v, event) -> {
                    // UP and CANCEL both end the press, so the listener still gets isDown false
                    // when the gesture is interrupted.
                    if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && isPressed.get()) {
                        isPressed.set(false);
                        if (mShortcutLongPressListener != null) {
                            mShortcutLongPressListener.onShortcutLongPress(action, false);
                        }
                    }
                    // Returns false so the view still runs its own click and long-click detection.
                    return false;
                });
            } else {
                // Rebound views are recycled, so listeners from a long-press action bound earlier
                // must be removed here.
                button.setOnLongClickListener(null);
                button.setLongClickable(false);
                button.setOnTouchListener(null);
            }
        }

        /**
         * Only MIC, PLAY_REVERSE and FIX_ASPECT_RATIO have a toggled state; every other action
         * reads as false.
         */
        private boolean isActionToggled(ButtonAction action) {
            boolean isToggled = false;
            switch (action) {
                case MIC:
                    isToggled = mCamModel != null && mCamModel.isStartTwoWayAudio();
                    break;
                case PLAY_REVERSE:
                    isToggled = mReverse;
                    break;
                case FIX_ASPECT_RATIO:
                    // Multi-view keeps its own aspect ratio setting.
                    if (mMultiViewMode) {
                        isToggled = MultiViewSharedPreference.getInstance().getIsFixAspectRatio();
                    } else {
                        isToggled = PrefUtils.isFixedAspectEnabled(mFullscreen);
                    }
                    break;
                default:
                    break;
            }
            return isToggled;
        }

        private boolean isSupportLongPress(ButtonAction action) {
            switch (action) {
                case ZOOM_IN:
                case ZOOM_OUT:
                case TIMELINE_SCALE_IN:
                case TIMELINE_SCALE_OUT:
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Fullscreen and multi-view share the dark styling of icons, text and dividers.
         */
        private boolean isDarkTheme() {
            return mFullscreen || mMultiViewMode;
        }

        private void performClickAction(ButtonAction action, boolean isToggled) {
            switch (action) {
                case EDIT_SHORTCUT:
                    startEditActivity();
                    break;
                case PLAY_REVERSE:
                    // Turning reverse on only succeeds when WebSocket streaming is allowed;
                    // otherwise the request is stored as false.
                    setReverse(isToggled && SVSPkgVersionUtils.INSTANCE.isAllowWebSocketStreaming());
                    break;
                case FIX_ASPECT_RATIO:
                    // The preference written here is the same one isActionToggled reads, so the
                    // rebind right after the click shows the new state.
                    if (mMultiViewMode) {
                        MultiViewSharedPreference.getInstance().setIsFixAspectRatio(isToggled);
                    } else {
                        PrefUtils.setFixedAspectEnabled(isToggled, mFullscreen);
                    }
                    break;
                default:
                    break;
            }
        }

        private void updateButtonStyle(LinearLayout button, ButtonAction action, boolean isToggled) {
            // Seek forward and next event are only usable in playback; camera-control buttons need
            // live view and a normal camera status; snapshot works in playback, or in live view
            // when the status is normal. For example, live view with an abnormal status disables
            // both snapshot and zoom.
            switch (action) {
                case PLAY_REVERSE:
                    SVSUiUtils.INSTANCE.setViewEnabled(button, mAllowReverse);
                    break;
                case NEXT_ACTION:
                case FORWARD:
                    SVSUiUtils.INSTANCE.setViewEnabled(button, !mLiveView);
                    break;
                case ZOOM_IN:
                case ZOOM_OUT:
                case PTZ:
                case MIC:
                case DOOR:
                    SVSUiUtils.INSTANCE.setViewEnabled(button, mLiveView && mStatusNormal);
                    break;
                case SNAPSHOT:
                    SVSUiUtils.INSTANCE.setViewEnabled(button, !mLiveView || mStatusNormal);
                    break;
                default:
                    SVSUiUtils.INSTANCE.setViewEnabled(button, true);
                    break;
            }
            button.setBackgroundResource(mFullscreen ?
                    R.drawable.shortcut_ripple_fullscreen_effect : R.drawable.shortcut_ripple_effect);
            ImageView image = button.findViewById(R.id.shortcut_button_image);
            TextView text = button.findViewById(R.id.shortcut_button_text);
            // The divider belongs to the row, not the button, so both buttons of a twice row set
            // the same divider.
            View divider = itemView.findViewById(R.id.shortcut_divider);
            // For actions without a toggle, toggleImageId is 0, but isToggled is also false for
            // them, so imageId is used.
            image.setImageResource(isToggled ? action.toggleImageId : action.imageId);
            if (action.hasToggleState()) {
                // A toggled icon keeps its own colours; an untoggled icon is tinted white only on
                // a dark background.
                image.setColorFilter(isToggled || !isDarkTheme() ? Color.TRANSPARENT : Color.WHITE);
            } else {
                image.setColorFilter(!isDarkTheme() ? Color.TRANSPARENT : Color.WHITE);
            }
            // Icon only when set in preferences or in landscape
            boolean isIconOnly = PrefUtils.isShortcutIconOnly() || !SynoUtils.isPortrait();
            // Icon-only buttons centre the icon; with a label, content is aligned to the top.
            button.setGravity(isIconOnly ? Gravity.CENTER : Gravity.TOP);
            text.setText(action.stringId);
            text.setVisibility(isIconOnly ? View.GONE : View.VISIBLE);
            text.setTextColor(SynoUtils.getColor(isDarkTheme() ?
                    R.color.shortcut_panel_fullscreen_button_text :
                    R.color.shortcut_panel_button_text));
            divider.setBackgroundResource(isDarkTheme() ?
                    R.color.shortcut_panel_fullscreen_divider :
                    R.color.shortcut_panel_divider);
        }

        private void startEditActivity() {
            Context context = itemView.getContext();
            // The edit screen receives the current mode and support flags as extras, keyed by
            // section names for the four support flags.
            SynoUtils.startActivityWithFlag(ShortcutAdapter.class.getSimpleName(), context,
                    new Intent(context, ShortcutEditActivity.class)
                            .setAction(mMultiViewMode ? "action_multi_view" : "action_floating_player")
                            .putExtra("LiveView", mLiveView)
                            .putExtra(ButtonSection.ZOOM.name(), mSupportZoom)
                            .putExtra(ButtonSection.PTZ.name(), mSupportPTZ)
                            .putExtra(ButtonSection.MIC.name(), mSupportMic)
                            .putExtra(ButtonSection.DOOR.name(), mSupportDoor));
        }
    }

    public interface ShortcutLongPressListener {
        /**
         * isDown is true when a long press starts and false when that press is released or
         * cancelled.
         */
        void onShortcutLongPress(ButtonAction action, boolean isDown);
    }


    @SuppressWarnings("WeakerAccess")
    public interface ShortcutClickListener {
        /**
         * isNext carries the requested toggle state, true for actions without a toggle.
         */
        void onShortcutClick(ButtonAction action, boolean isNext);
    }

    public enum ButtonViewType {
        SINGLE_BUTTON,
        TWICE_BUTTON,
        EDIT,
    }

    /**
     * Pairs a section with the user's checked choice from the panel order; enabled defaults to
     * true and is set by the support setters.
     */
    public static class ShortcutGroup {
        private final ButtonSection section;
        private boolean checked;
        private boolean enabled = true;

        public ShortcutGroup(ButtonSection section, boolean checked) {
            this.section = section;
            this.checked = checked;
        }

        public ButtonSection getSection() {
            return section;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * Each section fixes its layout type, its title and description strings, and one or two
     * actions; EDIT has no title or description and uses 0 for both.
     */
    public enum ButtonSection {
        PTZ(ButtonViewType.SINGLE_BUTTON,
                R.string.str_ptz,
                R.string.str_shortcut_desc_ptz,
                ButtonAction.PTZ),
        ACTION(ButtonViewType.TWICE_BUTTON,
                R.string.str_shortcut_title_change_event,
                R.string.str_shortcut_desc_change_event,
                ButtonAction.PREV_ACTION,
                ButtonAction.NEXT_ACTION),
        FORWARD(ButtonViewType.TWICE_BUTTON,
                R.string.str_shortcut_title_seek,
                R.string.str_shortcut_desc_seek,
                ButtonAction.BACKWARD,
                ButtonAction.FORWARD),
        MIC(ButtonViewType.SINGLE_BUTTON,
                R.string.microphone,
                R.string.str_shortcut_desc_mic,
                ButtonAction.MIC),
        ZOOM(ButtonViewType.TWICE_BUTTON,
                R.string.str_shortcut_title_lens_zoom,
                R.string.str_shortcut_desc_lens_zoom,
                ButtonAction.ZOOM_IN,
                ButtonAction.ZOOM_OUT),
        TIMELINE_SCALE(ButtonViewType.TWICE_BUTTON,
                R.string.str_shortcut_title_timeline_zoom,
                R.string.str_shortcut_desc_timeline_zoom,
                ButtonAction.TIMELINE_SCALE_IN,
                ButtonAction.TIMELINE_SCALE_OUT),
        REVERSE(ButtonViewType.SINGLE_BUTTON,
                R.string.str_shortcut_reverse,
                R.string.str_shortcut_desc_reverse,
                ButtonAction.PLAY_REVERSE),
        SNAPSHOT(ButtonViewType.SINGLE_BUTTON,
                R.string.str_snapshot,
                R.string.str_shortcut_desc_snapshot,
                ButtonAction.SNAPSHOT),
        DOOR(ButtonViewType.SINGLE_BUTTON,
                R.string.manual_access_lowercase,
                R.string.str_shortcut_desc_intercom,
                ButtonAction.DOOR),
        FIX_ASPECT_RATIO(ButtonViewType.SINGLE_BUTTON,
                R.string.fix_aspect_ratio,
                R.string.str_shortcut_desc_fixed,
                ButtonAction.FIX_ASPECT_RATIO),
        EDIT(ButtonViewType.EDIT,
                0,
                0,
                ButtonAction.EDIT_SHORTCUT),
        ;
        private final ButtonViewType buttonViewType;
        private final int titleId;
        private final int contentId;
        private final ButtonAction[] buttonActions;

        ButtonSection(ButtonViewType buttonViewType, int titleId, int contentId, ButtonAction ...buttonActions) {
            this.buttonViewType = buttonViewType;
            this.titleId = titleId;
            this.contentId = contentId;
            this.buttonActions = buttonActions;
        }

        /**
         * For the two-button event and seek sections the second action's image (next, forward)
         * stands for the section; all others use their first action.
         */
        public int getImageId() {
            switch (this) {
                case ACTION:
                case FORWARD:
                    return buttonActions[1].imageId;
                default:
                    break;
            }
            return buttonActions[0].imageId;
        }

        public int getTitleId() {
            return titleId;
        }

        public int getContentId() {
            return contentId;
        }
    }

    public enum ButtonAction {
        PREV_ACTION(R.drawable.shortcut_previous, R.string.str_shortcut_prev_event),
        NEXT_ACTION(R.drawable.shortcut_next, R.string.str_shortcut_next_event),
        BACKWARD(R.drawable.shortcut_backward, R.string.str_shortcut_seek_backward),
        FORWARD(R.drawable.shortcut_forward, R.string.str_shortcut_seek_forward),
        ZOOM_IN(R.drawable.shortcut_camera_zoom_in, R.string.str_shortcut_digital_zoom_in),
        ZOOM_OUT(R.drawable.shortcut_camera_zoom_out, R.string.str_shortcut_digital_zoom_out),
        TIMELINE_SCALE_IN(R.drawable.shortcut_zoom_in, R.string.str_shortcut_timeline_zoom_in),
        TIMELINE_SCALE_OUT(R.drawable.shortcut_zoom_out, R.string.str_shortcut_timeline_zoom_out),
        PLAY_REVERSE(R.drawable.shortcut_rewind_off, R.drawable.shortcut_rewind_on, R.string.str_shortcut_reverse),
        SNAPSHOT(R.drawable.shortcut_snapshot, R.string.str_snapshot),
        PTZ(R.drawable.shortcut_ptz_off, R.string.str_ptz),
        MIC(R.drawable.shortcut_mic_off, R.drawable.shortcut_mic_on, R.string.microphone),
        DOOR(R.drawable.shortcut_door, R.string.manual_access_lowercase),
        FIX_ASPECT_RATIO(R.drawable.shortcut_fixed_off, R.drawable.shortcut_fixed_on, R.string.fix_aspect_ratio),
        EDIT_SHORTCUT(R.drawable.shortcut_reorder, R.string.str_edit),
        ;
        int imageId;
        int toggleImageId;
        int stringId;

        /**
         * Actions built with this constructor get toggleImageId 0, which hasToggleState treats as
         * having no toggled icon.
         */
        ButtonAction(@DrawableRes int imageId, @StringRes int stringId) {
            this(imageId, 0, stringId);
        }

        ButtonAction(@DrawableRes int imageId, @DrawableRes int toggleImageId, @StringRes int stringId) {
            this.imageId = imageId;
            this.toggleImageId = toggleImageId;
            this.stringId = stringId;
        }

        boolean hasToggleState() {
            return toggleImageId != 0;
        }
    }
}

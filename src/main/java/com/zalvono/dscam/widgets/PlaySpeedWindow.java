/*
 * Shows a popup list of playback speeds taken from SpeedOption, checks the row equal to the
 * current speed, and passes a newly picked speed to the listener. The constructor builds every
 * row, so setOnSpeedChangeListener must be called before any row is clicked, because the click
 * handler calls mListener without a null check.
 */
package com.zalvono.dscam.widgets;

import android.app.Activity;
import android.app.AlertDialog;

import com.zalvono.dscam.R;
import com.zalvono.dscam.timeline.TimelineController;
import com.zalvono.dscam.utils.PackageVersionUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.BottomMenuListItemView;
import com.zalvono.dscam.views.PlayerControlPanel;

import java.util.ArrayList;

public class PlaySpeedWindow extends BaseAnimaPopupWindow {
    /**
     * Compared by exact float equality, both to check the first row and to ignore a repeat click.
     * Changing it through setSelectedSpeed does not move the check marks already drawn.
     */
    private float mSelectedSpeed;
    private final ArrayList<BottomMenuListItemView> mOptionList = new ArrayList<>();
    private PlayerControlPanel.OnPlaySpeedChangeListener mListener;

    public PlaySpeedWindow(Activity activity, float selectedSpeed) {
        super(activity);
        mSelectedSpeed = selectedSpeed;
        addMenuListOptions();
    }

    public void setSelectedSpeed(float selectedSpeed) {
        mSelectedSpeed = selectedSpeed;
    }

    public PlaySpeedWindow setOnSpeedChangeListener(PlayerControlPanel.OnPlaySpeedChangeListener listener) {
        mListener = listener;
        return this;
    }

    private void addMenuListOptions() {
        for (SpeedOption speedOpt : SpeedOption.values()) {
            // This is a break, not a continue, so every later option is dropped too: below Android
            // N the list ends at 2x (0.25, 0.5, normal, 1.5, 2x) and the key-frame-only row is
            // never reached.
            if (speedOpt.speed > 2f && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                break;
            }
            // Also a break, which ends the list before the key-frame-only row when WebSocket
            // streaming is unsupported.
            if (speedOpt.speed == TimelineController.KEY_FRAME_ONLY_RATE && !PackageVersionUtils.isSupportWebSocketStreaming()) {
                break;
            }
            BottomMenuListItemView optionItem = addMenuListOption(speedOpt.speedText);
            optionItem.setOnClickListener(v -> {
                dismiss();
                if (speedOpt.speed == mSelectedSpeed) {
                    return;
                } else if (speedOpt.speed == TimelineController.KEY_FRAME_ONLY_RATE && !PackageVersionUtils.isAllowWebSocketStreaming()) {
                    // Key-frame-only is listed but refused when streaming is supported yet not
                    // allowed, so the speed and the check marks stay unchanged.
                    dismiss();
                    (new AlertDialog.Builder(getContext()))
                            .setMessage(R.string.str_disable_max_after_websocket_fallback)
                            .setPositiveButton(SynoUtils.getString(R.string.str_ok), null)
                            .show();
                    return;
                }
                // Clears every row before checking the clicked one, so a single speed stays marked
                // before the listener is told.
                for (BottomMenuListItemView item : mOptionList) {
                    item.setCheck(false);
                }
                optionItem.setCheck(true);
                mListener.onSpeedChanged(speedOpt.speed);
            });

            if (speedOpt.speed == mSelectedSpeed) {
                optionItem.setCheck(true);
            }

            mOptionList.add(optionItem);
        }
    }

    /**
     * Declaration order is display order, and the breaks above rely on it. Each label is resolved
     * once, when the enum is first initialized.
     */
    private enum SpeedOption {
        OPTION1(0.25f, SynoUtils.getString(R.string.str_play_rate_times, "0.25")),
        OPTION2(0.50f, SynoUtils.getString(R.string.str_play_rate_times, "0.5")),
        OPTION3(1.00f, SynoUtils.getString(R.string.status_normal)),
        OPTION4(1.50f, SynoUtils.getString(R.string.str_play_rate_times, "1.5")),
        OPTION5(2.00f, SynoUtils.getString(R.string.str_play_rate_times, "2.0")),
        OPTION6(3.00f, SynoUtils.getString(R.string.str_play_rate_times, "3.0")),
        OPTION7(5.00f, SynoUtils.getString(R.string.str_play_rate_times, "5.0")),
        OPTION8(TimelineController.KEY_FRAME_ONLY_RATE, "MAX (" + SynoUtils.getString(R.string.str_play_rate_key_frame_only) + ")");

        float speed;
        String speedText;

        SpeedOption(float speed, String speedText) {
            this.speed = speed;
            this.speedText = speedText;
        }
    }
}

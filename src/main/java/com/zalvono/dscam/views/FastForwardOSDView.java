/*
 * Plays a short on-screen cue for a ten-second skip: three arrow images fade in one after another
 * and fade back out, while a label fades in and out over the same span. Both public methods share
 * one routine and differ only in which views they pass and in what order. As a result the arrow
 * sweep runs left to right for forward and right to left for backward. Every fade logs its start
 * and end through LogUtility under the view's tag name, and each view is set INVISIBLE when its
 * fade-out ends.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvono.dscam.R;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.util.AnimatorParams;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSStringUtilsKt;

public class FastForwardOSDView extends LinearLayout implements TagName{

    /**
     * Length in ms of each fade-in and each fade-out of an arrow.
     */
    public static final int ANIMATION_DURATION = 400;

    /**
     * Offset in ms between successive arrows starting their fade-in.
     */
    private static final int ANIMATION_DELAY = 50;

    ImageView mOSDBackwardLeft;

    ImageView mOSDBackwardCenter;

    ImageView mOSDBackwardRight;

    TextView mOSDBackwardText;

    ImageView mOSDForwardLeft;

    ImageView mOSDForwardCenter;

    ImageView mOSDForwardRight;

    TextView mOSDForwardText;

    public FastForwardOSDView(Context context) {
        super(context);
    }

    public FastForwardOSDView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastForwardOSDView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView(this);

        // The label is set once here for both directions, as "10 " followed by the localized
        // seconds string.
        String range = "10 " + SVSStringUtilsKt.str(R.string.time_seconds, getContext());
        mOSDBackwardText.setText(range);
        mOSDForwardText.setText(range);
    }

    private void initView(View view) {
        mOSDBackwardLeft = view.findViewById(R.id.osd_fast_backward_img_l);
        mOSDBackwardCenter = view.findViewById(R.id.osd_fast_backward_img_c);
        mOSDBackwardRight = view.findViewById(R.id.osd_fast_backward_img_r);
        mOSDBackwardText = view.findViewById(R.id.osd_fast_backward_text);

        mOSDForwardLeft = view.findViewById(R.id.osd_fast_forward_img_l);
        mOSDForwardCenter = view.findViewById(R.id.osd_fast_forward_img_c);
        mOSDForwardRight = view.findViewById(R.id.osd_fast_forward_img_r);
        mOSDForwardText = view.findViewById(R.id.osd_fast_forward_text);
    }

    public void showFastBackwardOSD() {
        // The arguments run right, center, left, so the backward sweep starts at the right arrow.
        showHideOSD(mOSDBackwardRight, mOSDBackwardCenter, mOSDBackwardLeft, mOSDBackwardText);
    }

    public void showFastForwardOSD() {
        // The arguments run left, center, right, so the forward sweep starts at the left arrow.
        showHideOSD(mOSDForwardLeft, mOSDForwardCenter, mOSDForwardRight, mOSDForwardText);
    }

    /**
     * Timeline in ms from the call: the first arrow fades in over 0–400 and out over 400–800, the
     * second over 50–450 and 450–850, and the third over 100–500 and 500–900. The label fades in
     * over 0–450 and out over 450–900, so it finishes together with the last arrow at 900. Each
     * view is reset to visible and transparent first, so a new call restarts from fully
     * transparent.
     */
    private void showHideOSD(ImageView osdFirst, ImageView osdSecond, ImageView osdThird,
                             TextView layoutText) {
        osdFirst.setVisibility(VISIBLE);
        osdFirst.setAlpha(0f);
        AnimatorParams param = new AnimatorParams(ANIMATION_DURATION).setAlpha(1f);
        osdFirst.animate()
                .alpha(param.getAlpha())
                .setDuration(param.getDuration())
                .withStartAction(() -> LogUtility.printAnimationStartLog(getTagName() + "#OsdFirst",
                        osdFirst, param))
                .withEndAction(() -> {
                    LogUtility.printAnimationEndLog(getTagName() + "#OsdFirst",
                            osdFirst, param);
                    // The fade-out is started from the fade-in's end action, so it runs only after
                    // a fade-in that ended normally rather than being cancelled.
                    AnimatorParams param2 = new AnimatorParams(ANIMATION_DURATION)
                            .setAlpha(0f);
                    osdFirst.animate()
                            .alpha(param2.getAlpha())
                            .setDuration(param2.getDuration())
                            .withStartAction(() -> LogUtility
                                    .printAnimationStartLog(getTagName() + "#OsdFirst", osdFirst, param2))
                            .withEndAction(() -> {
                                LogUtility.printAnimationEndLog(getTagName() + "#OsdFirst",
                                        osdFirst, param2);
                                // INVISIBLE rather than GONE keeps the arrow's space, so the
                                // layout does not shift between calls.
                                osdFirst.setVisibility(INVISIBLE);
                            });
                });

        osdSecond.setVisibility(VISIBLE);
        osdSecond.setAlpha(0f);
        AnimatorParams param1 = new AnimatorParams(ANIMATION_DURATION)
                .setAlpha(1f)
                .setStartDelay(ANIMATION_DELAY);
        osdSecond.animate()
                .alpha(param1.getAlpha())
                .setDuration(param1.getDuration())
                .setStartDelay(param1.getStartDelay())
                .withStartAction(() -> LogUtility.printAnimationStartLog(getTagName() + "#OsdSecond",
                        osdSecond, param1))
                .withEndAction(() -> {
                    LogUtility.printAnimationEndLog(getTagName() + "#OsdSecond",
                            osdSecond, param1);
                    AnimatorParams param2 = new AnimatorParams(ANIMATION_DURATION)
                            .setAlpha(0f);
                    // A view's animator keeps its settings between animate() calls, so the start
                    // delay is reset to 0 here; otherwise the fade-out would wait another 50 ms.
                    osdSecond.animate()
                            .alpha(param2.getAlpha())
                            .setDuration(param2.getDuration())
                            .setStartDelay(0)
                            .withStartAction(() -> LogUtility
                                    .printAnimationStartLog(getTagName() + "#OsdSecond", osdSecond, param2))
                            .withEndAction(() -> {
                                LogUtility.printAnimationEndLog(getTagName() + "#OsdSecond",
                                        osdSecond, param2);
                                osdSecond.setVisibility(INVISIBLE);
                            });
                });

        osdThird.setVisibility(VISIBLE);
        osdThird.setAlpha(0f);
        AnimatorParams param3 = new AnimatorParams(ANIMATION_DURATION)
                .setAlpha(1f)
                .setStartDelay(2 * ANIMATION_DELAY);
        osdThird.animate()
                .alpha(param3.getAlpha())
                .setDuration(param3.getDuration())
                .setStartDelay(param3.getStartDelay())
                .withStartAction(() -> LogUtility.printAnimationStartLog(getTagName() + "#OsdThrid",
                        osdThird, param3))
                .withEndAction(() -> {
                    LogUtility.printAnimationEndLog(getTagName() + "#OsdThird",
                            osdThird, param3);
                    AnimatorParams param4 = new AnimatorParams(ANIMATION_DURATION)
                            .setAlpha(0f);
                    // Same reset as for the second arrow, clearing the 100 ms delay before the
                    // fade-out.
                    osdThird.animate()
                            .alpha(0f)
                            .setDuration(param4.getDuration())
                            .setStartDelay(0)
                            .withStartAction(() -> LogUtility.printAnimationStartLog(getTagName() + "#OsdThird",
                                            osdThird, param4))
                            .withEndAction(() -> {
                                LogUtility.printAnimationEndLog(getTagName() + "#OsdThird",
                                        osdThird, param4);
                                osdThird.setVisibility(INVISIBLE);
                            });
                });

        layoutText.setVisibility(VISIBLE);
        layoutText.setAlpha(0f);
        // The label uses 450 ms per phase. Its fade-in therefore ends when the second arrow is
        // fully shown, and its fade-out ends with the third arrow's.
        AnimatorParams param5 = new AnimatorParams(ANIMATION_DURATION + ANIMATION_DELAY)
                .setAlpha(1f);
        layoutText.animate()
                .alpha(param5.getAlpha())
                .setDuration(param5.getDuration())
                .withStartAction(() -> LogUtility
                        .printAnimationStartLog(getTagName() + "#LayouText", layoutText, param5))
                .withEndAction(() -> {
                    LogUtility.printAnimationEndLog(getTagName() + "#LayouText",
                            layoutText, param5);
                    AnimatorParams param6 = new AnimatorParams(ANIMATION_DURATION + ANIMATION_DELAY)
                            .setAlpha(0f);
                    layoutText.animate()
                            .alpha(param6.getAlpha())
                            .setDuration(param6.getDuration())
                            .withStartAction(() -> LogUtility
                                    .printAnimationStartLog(getTagName() + "#LayouText", layoutText, param6))
                            .withEndAction(() -> {
                                LogUtility.printAnimationEndLog(getTagName() + "#LayouText",
                                        layoutText, param6);
                                // As with the arrows, the label keeps its space once hidden.
                                layoutText.setVisibility(INVISIBLE);
                            });
                });
    }
}

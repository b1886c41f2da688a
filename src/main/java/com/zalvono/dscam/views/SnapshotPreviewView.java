/*
 * Plays a snapshot thumbnail: the view shrinks toward the lower-left of its parent, the image
 * fades in, and after a pause the view slides off to the left and is reset. startSnapshotAnimation
 * works out scale factors from the parent's and the snapshot's aspect ratios. It then chains a 700
 * ms scale, a 300 ms fade on the inner image, a 3 s delay posted on a main-thread Handler and a
 * 1000 ms slide. clearSnapshotAnim cancels the view animator and pending delay and restores scale,
 * position, image, click listener and visibility.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalvono.dscam.R;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.util.AnimatorParams;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.ui.utils.SVSUiUtilsKt;

public class SnapshotPreviewView extends FrameLayout implements TagName {
    ImageView mImageView;
    /**
     * True from the start of the scale until the fade ends; it is already false during the 3 s
     * pause and the slide.
     */
    private boolean mIsAnimationRunning = false;
    private ViewPropertyAnimator mAnimator = null;
    /**
     * Runs on the main looper; removeCallbacksAndMessages(null) on it drops the pending delayed
     * slide.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public SnapshotPreviewView(Context context) {
        super(context);
    }

    public SnapshotPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnapshotPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView(this);
    }

    private void initView(View root) {
        mImageView = root.findViewById(R.id.snapshot_image);
    }

    public boolean isAnimationRunning() {
        return mIsAnimationRunning;
    }

    public void startSnapshotAnimation(
            Bitmap snapshot,
            View.OnClickListener listener) {
        // A null or zero-sized bitmap is logged and ignored, leaving any running animation as it
        // is.
        if (snapshot == null || snapshot.getWidth() <= 0 || snapshot.getHeight() <= 0) {
            LogUtility.e(getTagName(), "Start snapshot animation, snapshot invalid");
            return;
        }

        // Sizes are read from the parent at call time, and the cast assumes the parent is a View.
        int playerWidth = ((View)getParent()).getWidth();
        int playerHeight = ((View)getParent()).getHeight();
        int freeSpace = SynoUtils.getDimension(R.dimen.floating_player_snapshot_thumb_margin);
        boolean isPlayerPortrait = playerHeight > playerWidth;
        boolean isSnapshotPortrait = snapshot.getHeight() > snapshot.getWidth();

        // Same orientation uses 4.3, otherwise 3, and a square snapshot counts as landscape. The
        // other axis is scaled so the thumbnail keeps the snapshot's aspect ratio. Example: a
        // 1920x1080 snapshot in a 1000x500 player gives scaleX = 1/4.3 ≈ 0.2326 and scaleY =
        // 0.2326 × 0.5625 × 2 ≈ 0.2616. That makes a thumbnail of about 232.6 by 130.8, which is
        // 16:9.
        float scaleFactor = isSnapshotPortrait == isPlayerPortrait ? 4.3f : 3f;
        float scaleX;
        float scaleY;
        if (isSnapshotPortrait) {
            scaleY = 1f / scaleFactor;
            scaleX = scaleY * (snapshot.getWidth() / (float)snapshot.getHeight()) * (playerHeight / (float)playerWidth);
        } else {
            scaleX = 1f / scaleFactor;
            scaleY = scaleX * (snapshot.getHeight() / (float)snapshot.getWidth()) * (playerWidth / (float)playerHeight);
        }

        // Resetting first stops a previous run's scale, x offset or pending slide from carrying
        // into this one. It also sets the view to GONE, which the next lines undo.
        clearSnapshotAnim(); // clear previous animator if needed
        mAnimator = animate();
        setVisibility(View.VISIBLE);
        bringToFront();
        int osdHeight = 0;
        // Any failure while reading the floating player's bottom OSD height leaves osdHeight at 0.
        try {
            NewFloatingPlayer floatingPlayer = FloatingPlayerManager.getFloatingPlayer();
            osdHeight = floatingPlayer.isFullscreen() ? floatingPlayer.getOsd().findViewById(R.id.floating_player_osd_bottom_wrapper).getHeight() : 0;
        } catch (Throwable ignore) {}
        // The pivot is an inset of freeSpace from the lower-left corner, raised above the bottom
        // OSD when fullscreen, so the thumbnail shrinks toward that spot.
        setPivotX(freeSpace);
        setPivotY(playerHeight - osdHeight - freeSpace);

        mIsAnimationRunning = true;
        AnimatorParams animatorParam = new AnimatorParams(700)
                .setScaleX(scaleX)
                .setScaleY(scaleY);
        mAnimator.scaleX(animatorParam.getScaleX())
                .scaleY(animatorParam.getScaleY())
                .setDuration(animatorParam.getDuration())
                .withStartAction(() -> {
                    LogUtility.printAnimationStartLog(getTagName(), this, animatorParam);
                })
                .withEndAction(() -> {
                    LogUtility.printAnimationEndLog(getTagName(), this, animatorParam);
                    // The bitmap and the click listener are set only after scaling ends, and the
                    // image then fades in from alpha 0.
                    SVSUiUtilsKt.setImageBitmapWithErrorCheck(mImageView, snapshot);
                    mImageView.setOnClickListener(listener);
                    mImageView.setAlpha(0f);
                    AnimatorParams animParam = new AnimatorParams(300).setAlpha(1f);
                    mImageView.animate()
                            .alpha(animParam.getAlpha())
                            .setDuration(animParam.getDuration())
                            .withStartAction(() -> {
                                LogUtility.printAnimationStartLog(getTagName() + "#ImageView", mImageView, animParam);
                            })
                            .withEndAction(() -> {
                                LogUtility.printAnimationEndLog(getTagName() + "#ImageView", mImageView, animParam);
                                mIsAnimationRunning = false;
                                // This clears any earlier pending slide, so only one delayed slide
                                // is queued at a time.
                                mHandler.removeCallbacksAndMessages(null);

                                mHandler.postDelayed(() -> {
                                    // Moving x to -getWidth() puts the view fully past the left
                                    // edge. It reuses mAnimator so clearSnapshotAnim can cancel
                                    // it, and its end action restores and hides the view.
                                    AnimatorParams animParam3 = new AnimatorParams(1000).setX(-getWidth());
                                    mAnimator.x(animParam3.getX())
                                            .setDuration(animParam3.getDuration())
                                            .withStartAction(() -> LogUtility.printAnimationStartLog(getTagName(), this, animParam3))
                                            .withEndAction(() -> {
                                                LogUtility.printAnimationEndLog(getTagName(), this, animParam3);
                                                clearSnapshotAnim();
                                            })
                                            .start();
                                }, 3000);
                            })
                            .start();
                })
                .start();
    }

    public void clearSnapshotAnim() {
        // When no animation has been started yet, mAnimator is null and the cancel is skipped.
        // mImageView must already be bound by inflation.
        if (mAnimator != null) { mAnimator.cancel(); }
        mHandler.removeCallbacksAndMessages(null);
        mIsAnimationRunning = false;
        setScaleX(1f);
        setScaleY(1f);
        setX(0f);
        mImageView.setImageBitmap(null);
        mImageView.setOnClickListener(null);
        setVisibility(View.GONE);
    }
}

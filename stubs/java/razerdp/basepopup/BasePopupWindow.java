/*
 * Stand-in for the razerdp BasePopup library, 1.x API (no registry serves that version; the
 * served 3.x has another API). A plain android.widget.PopupWindow that shows the subclass's
 * onCreatePopupView() over the whole window, runs its show/exit animations on initAnimaView(),
 * and dismisses on a tap of getClickToDismissView(). Only the members the app calls.
 */
package razerdp.basepopup;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.PopupWindow;

public abstract class BasePopupWindow implements PopupWindow.OnDismissListener {
    private final Context mContext;
    private final View mPopupView;
    private final PopupWindow mPopupWindow;
    protected View mAnimaView;
    private Animation mShowAnimation;
    private Animation mExitAnimation;
    private boolean mDismissing;

    public BasePopupWindow(Context context, int width, int height) {
        mContext = context;
        mPopupView = onCreatePopupView();
        mPopupWindow = new PopupWindow(mPopupView, width, height, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x66000000));
        mPopupWindow.setOnDismissListener(this);
        mAnimaView = initAnimaView();
        mShowAnimation = initShowAnimation();
        mExitAnimation = initExitAnimation();
        View dismissView = getClickToDismissView();
        if (dismissView != null) {
            dismissView.setOnClickListener(v -> dismiss());
            if (mAnimaView != null) {
                // a tap on the content itself does not dismiss
                mAnimaView.setClickable(true);
            }
        }
    }

    public abstract View onCreatePopupView();

    public abstract View initAnimaView();

    protected abstract Animation initShowAnimation();

    protected Animation initExitAnimation() {
        return null;
    }

    public abstract View getClickToDismissView();

    protected Animator initShowAnimator() {
        return null;
    }

    public Context getContext() {
        return mContext;
    }

    public View getPopupWindowView() {
        return mPopupView;
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public View findViewById(int id) {
        return mPopupView.findViewById(id);
    }

    public int getPopupGravity() {
        return Gravity.CENTER;
    }

    public int getOffsetX() {
        return 0;
    }

    public int getOffsetY() {
        return 0;
    }

    public Animation getShowAnimation() {
        return mShowAnimation;
    }

    public Animator getShowAnimator() {
        return initShowAnimator();
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    /** Shows over the whole window of the context activity. */
    public void showPopupWindow() {
        if (mContext instanceof Activity) {
            showPopupWindow(((Activity) mContext).getWindow().getDecorView());
        }
    }

    public void showPopupWindow(View v) {
        mPopupWindow.showAtLocation(v.getRootView(), getPopupGravity(), getOffsetX(), getOffsetY());
        if (mShowAnimation != null && mAnimaView != null) {
            mAnimaView.clearAnimation();
            mAnimaView.startAnimation(mShowAnimation);
        }
    }

    /** Runs the exit animation, then closes. */
    public void dismiss() {
        if (!mPopupWindow.isShowing() || mDismissing) return;
        if (mExitAnimation == null || mAnimaView == null) {
            dismissWithOutAnima();
            return;
        }
        mDismissing = true;
        mExitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                mDismissing = false;
                mAnimaView.post(BasePopupWindow.this::dismissWithOutAnima);
            }
        });
        mAnimaView.clearAnimation();
        mAnimaView.startAnimation(mExitAnimation);
    }

    public void dismissWithOutAnima() {
        if (mPopupWindow.isShowing()) mPopupWindow.dismiss();
    }

    @Override
    public void onDismiss() {
    }
}

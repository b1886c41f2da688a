/*
 * A bottom-menu list row holding a description text and a check icon. Its views are bound after
 * inflation, so the setters work only once onFinishInflate has run. The checked flag drives the
 * icon, which is shown when checked and removed from layout when not, and enabling or disabling
 * the row recolors the text.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zalvono.dscam.R;
import com.zalvono.dscam.utils.SynoUtils;

public class BottomMenuListItemView extends ConstraintLayout {

    @BindView(R.id.text_desc)
    protected TextView mTxtDesc;
    @BindView(R.id.icon_checker)
    protected ImageView mIconChecker;

    /**
     * Unchecked by default, but the icon's visibility is synced only through setCheck.
     */
    private boolean mIsChecked = false;

    public BottomMenuListItemView(Context context) {
        super(context);
    }

    public BottomMenuListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomMenuListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding here, not in the constructors, means the child views exist; before this the
        // fields are null.
        ButterKnife.bind(this);
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setText(String text) {
        mTxtDesc.setText(text);
    }

    public void setColor(int color) {
        mTxtDesc.setTextColor(color);
    }

    public void setCheck(boolean checked) {
        mIsChecked = checked;
        updateCheck();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // An explicit setColor call is overwritten the next time setEnabled runs.
        setColor(SynoUtils.getColor(enabled ? R.color.bottom_menu_list_text : R.color.bottom_menu_list_text_disable));
    }

    private void updateCheck() {
        mIconChecker.setVisibility(mIsChecked ? View.VISIBLE : View.GONE);
    }
}

/*
 * Hosts a bottom menu whose parts (title, negative button, custom area, list rows, and a row of
 * icons with a divider) are looked up by id once the layout is inflated. Callers fill it through
 * the add and set methods, most of which also make the matching section visible. They then call
 * isNoVisibleItem, which reports whether anything can be shown and hides sections that turned out
 * empty. Every method other than the constructors assumes inflation has completed, since the child
 * fields are only assigned in onFinishInflate.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewKt;

import com.zalvono.dscam.R;

public class BottomMenuContainerView extends LinearLayout {

    protected TextView mTitle;

    protected LinearLayout mTitleWrapper;

    protected FrameLayout mCustomContainer;

    protected LinearLayout mListItemContainer;

    protected LinearLayout mIconItemContainer;

    protected TextView mNegativeButton;

    protected View mIconMenuShadow;

    protected ConstraintLayout mTitleContainer;

    public BottomMenuContainerView(Context context) {
        super(context);
    }

    public BottomMenuContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomMenuContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so the lookups wait until here; before this point
        // every child field is null.
        initView(this);
    }

    private void initView(View view) {
        mTitle = view.findViewById(R.id.bottom_menu_title);
        mTitleWrapper = view.findViewById(R.id.title_wrapper);
        mNegativeButton = view.findViewById(R.id.negative_button);
        mCustomContainer = view.findViewById(R.id.layout_custom_container);
        mListItemContainer = view.findViewById(R.id.layout_list_container);
        mIconItemContainer = view.findViewById(R.id.layout_icon_container);
        mTitleContainer = view.findViewById(R.id.title_container);
        mIconMenuShadow = view.findViewById(R.id.divider);
    }

    /**
     * Showing the button widens the title container to MATCH_PARENT, and hiding it shrinks the
     * container to WRAP_CONTENT. The changed layout params take effect only after the
     * requestLayout call at the end.
     */
    private void setNegativeButtonVisibility(Boolean isVisible) {
        if(isVisible) {
            mTitleContainer.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            mNegativeButton.setVisibility(View.VISIBLE);
        } else {
            mTitleContainer.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
            mNegativeButton.setVisibility(View.GONE);
        }
        requestLayout();
    }

    public void setNegativeButtonListener(OnClickListener listener) {
        // Registering a listener is what reveals the negative button, so the button stays in its
        // inflated state until a listener is set.
        setNegativeButtonVisibility(true);
        mNegativeButton.setOnClickListener(listener);
    }

    public void setTitle(@StringRes int id) {
        mTitle.setText(id);
        mTitle.setVisibility(View.VISIBLE);
        mTitleWrapper.setVisibility(View.VISIBLE);
    }

    /**
     * The custom area is a FrameLayout, so each added view is layered over earlier ones at full
     * width.
     */
    public void addCustomItem(View view) {
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mCustomContainer.addView(view, layoutParam);
        mCustomContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Zero width with weight 1 gives each icon an equal share of the row when the container lays
     * children out horizontally, e.g. four icons get a quarter each. The divider is shown together
     * with the icon row.
     */
    public void addIconItem(BottomMenuIconItemView iconView) {
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                0, LayoutParams.WRAP_CONTENT);
        layoutParam.weight = 1;
        mIconItemContainer.addView(iconView, layoutParam);
        mIconItemContainer.setVisibility(View.VISIBLE);
        mIconMenuShadow.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike the other add methods, this changes no visibility. Whether list rows count is decided
     * later in isNoVisibleItem from each row's own visibility.
     */
    public void addListItem(BottomMenuListItemView listItemView) {
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mListItemContainer.addView(listItemView, layoutParam);
    }

    /**
     * Returns true when no section has content and, as a side effect, sets the custom area, icon
     * row and divider to VISIBLE or GONE to match. The custom area counts by child count alone,
     * while list rows and icons count only if at least one child is VISIBLE; e.g. three icons all
     * set GONE hide both the icon row and the divider.
     */
    public boolean isNoVisibleItem() {
        boolean hasCustomItem = mCustomContainer.getChildCount() > 0;
        boolean hasListItem = false;
        boolean hasIconItem = false;
        for (int i = 0; i < mListItemContainer.getChildCount(); i++) {
            // Children that are the divider or the icon row are not counted as list rows.
            if(mListItemContainer.getChildAt(i) != mIconMenuShadow
                    && mListItemContainer.getChildAt(i) != mIconItemContainer
                    && mListItemContainer.getChildAt(i).getVisibility() == View.VISIBLE) {
                hasListItem = true;
                break;
            }
        }
        for (int i = 0; i < mIconItemContainer.getChildCount(); i++) {
            if (mIconItemContainer.getChildAt(i).getVisibility() == View.VISIBLE) {
                hasIconItem = true;
                break;
            }
        }
        ViewKt.setVisible(mCustomContainer, hasCustomItem);
        ViewKt.setVisible(mIconItemContainer, hasIconItem);
        ViewKt.setVisible(mIconMenuShadow, hasIconItem);
        return !(hasListItem || hasIconItem || hasCustomItem);
    }
}

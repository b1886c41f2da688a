/*
 * Stand-in for ViewPagerIndicator's CirclePageIndicator (the registry serves it only built against
 * the old support-library ViewPager, which the androidx ViewPager is not). Only the members the app
 * calls: one circle a page, the current one filled, kept in step with the pager it is given.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        // No styled attributes are read here, unlike the library's indicator, whose radius and
        // colours can come from attributes; these colours stay fixed.
        super(context, attrs);
        mPagePaint.setColor(Color.GRAY);
        mFillPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager view) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        // No adapter check is made here, unlike the library, which throws IllegalStateException
        // when the pager has no adapter.
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
    }

    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
        if (count == 0) return;
        float radius = getHeight() / 4f;
        float step = radius * 3;
        float left = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + step * i, getHeight() / 2f, radius, i == mCurrentPage ? mFillPaint : mPagePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
        if (mListener != null) mListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) mListener.onPageScrollStateChanged(state);
    }
}

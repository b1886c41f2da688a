/*
 * Draws a pinned copy of the section header for the first visible row over the top of a
 * RecyclerView, and routes touches in that area to it. On each draw pass, onDrawOver asks the
 * listener which header position owns the first visible item. It binds that data into one reused
 * header view, sizes it to the list width, and draws it at the top or pushes it up when the next
 * header row reaches its bottom edge. The push distance is kept in mHeaderMovement, so the touch
 * listener from the constructor knows how much of the header is still visible. Touches are only
 * routed once a draw pass has set mCurrentStickyHeader.
 */
package com.zalvono.dscam.ui;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderDecorator  extends RecyclerView.ItemDecoration {

    public interface StickyHeaderInterface {
        /**
         * Returns a negative value when the item has no header, and then nothing is drawn or
         * intercepted.
         */
        int getHeaderPositionForItem(int itemPosition);

        /**
         * Read on every pass, but its result is only used when the header view is first inflated.
         */
        int getHeaderLayoutResId(int headerPosition);

        void bindHeaderData(View header, int headerPosition);

        boolean isHeader(int itemPosition);

        default void onClick(int headerPosition) {}
    }

    /**
     * Pixels the header is shifted upward, or 0 when it sits in place; the touch checks subtract
     * it from the header height.
     */
    private int mHeaderMovement = 0;

    private View mCurrentStickyHeader;
    private View mHeader;
    
    /**
     * Set on every draw, so a click reports the header shown in the most recent frame.
     */
    private int mCurHeaderPosition;

    private final StickyHeaderInterface mListener;

    public StickyHeaderDecorator(RecyclerView recyclerView, StickyHeaderInterface listener) {
        mListener = listener;
        mCurrentStickyHeader = null;
        mHeader = null;

        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                // Only touches inside the visible strip are taken. For example, a 60px header
                // pushed up 20px leaves a 40px strip, so a touch at y=45 goes to the list.
                if (mCurrentStickyHeader == null || e.getY() > mCurrentStickyHeader.getHeight() - mHeaderMovement)
                    return false;
                // Redirect touch events on StickyHeader
                mCurrentStickyHeader.dispatchTouchEvent(e);
                // Returning true sends the rest of the gesture to onTouchEvent instead of the
                // list's own scrolling and children.
                return true;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent e) {
                if (mCurrentStickyHeader == null || e.getY() > mCurrentStickyHeader.getHeight() - mHeaderMovement)
                    return;

                // Redirect touch events on StickyHeader
                mCurrentStickyHeader.dispatchTouchEvent(e);
                // Force a redraw
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    // The header has no parent view, so the list is made to draw again for the
                    // header's new state to appear.
                    recyclerView.scrollBy(0, 0);
                }
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
        });
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.State state) {
        super.onDrawOver(canvas, recyclerView, state);

        // The first visible position can only be read from a LinearLayoutManager, so other layouts
        // get no sticky header.
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager))
            return;

        int firstItemVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

        if (RecyclerView.NO_POSITION == firstItemVisible)
            return;

        mCurrentStickyHeader = getHeaderViewForItem(firstItemVisible, recyclerView);

        if (mCurrentStickyHeader == null)
            return;

        // Needed on every pass because no parent lays this view out; the bound data may also
        // change its size.
        fixLayoutSize(recyclerView, mCurrentStickyHeader); // Measure and lay out the header

        // Finds the row whose vertical span covers the header's bottom edge, that is, the row the
        // header currently overlaps.
        View headerNextView = getChildInContact(recyclerView, mCurrentStickyHeader.getBottom());
        if (headerNextView == null) {
            drawHeader(canvas, mCurrentStickyHeader); // Keep the sticky header in normal position
            return;
        }

        int adapterPosition = recyclerView.getChildAdapterPosition(headerNextView);
        // The header is only pushed when the row it touches is itself a header; any other row is
        // simply drawn over.
        if (RecyclerView.NO_POSITION != adapterPosition && mListener.isHeader(adapterPosition)) {
            moveHeader(canvas, mCurrentStickyHeader, headerNextView);
        } else {
            drawHeader(canvas, mCurrentStickyHeader);
        }
    }

    // Returns the header view for the given item, inflating it once and binding its data.
    private View getHeaderViewForItem(int itemPosition, RecyclerView recyclerView) {
        mCurHeaderPosition = mListener.getHeaderPositionForItem(itemPosition);
        if (mCurHeaderPosition < 0) {
            return null;
        }

        int layoutResId = mListener.getHeaderLayoutResId(mCurHeaderPosition);
        if (mHeader == null) {
            // Passing the list as parent without attaching gives the view the layout params that
            // fixLayoutSize reads.
            mHeader = LayoutInflater.from(recyclerView.getContext()).inflate(layoutResId, recyclerView, false);
            mHeader.setOnClickListener(header -> {
                mListener.onClick(mCurHeaderPosition);
            });
        }
        mListener.bindHeaderData(mHeader, mCurHeaderPosition);
        return mHeader;
    }

    private void drawHeader(Canvas c, View header) {
        // Resetting the shift restores the full header height as the touch area.
        mHeaderMovement = 0;
        c.save();
        c.translate(0, 0);
        header.draw(c);
        c.restore();
    }

    private void moveHeader(Canvas c, View currentHeader, View nextHeader) {
        // For example, with a header 60px tall and the next header's top at 40, the shift is 20
        // and the current header is drawn from -20 to 40, ending at the next one's top.
        mHeaderMovement = currentHeader.getHeight() - nextHeader.getTop();
        c.save();
        c.translate(0, -mHeaderMovement);
        currentHeader.draw(c);
        c.restore();
    }

    private View getChildInContact(RecyclerView recyclerView, int contactPoint) {
        // Scans in child order and returns the first child with top <= contactPoint < bottom, or
        // null if no child covers that y.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            if (child.getBottom() > contactPoint) {
                if (child.getTop() <= contactPoint) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Properly measures and layouts the top sticky header.
     *
     * @param parent ViewGroup: RecyclerView in this case.
     */
    private void fixLayoutSize(ViewGroup parent, View view) {
        // Specs for parent (RecyclerView)
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // The unspecified height lets the header take its own wrap height, while the width is
        // fixed to the list.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        // Specs for children (headers)
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
        // Subtracting the list padding means a MATCH_PARENT header gets the list's inner width.
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);
        // Placed at the origin because drawHeader and moveHeader draw it at canvas origin,
        // adjusted only by the vertical shift.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

}

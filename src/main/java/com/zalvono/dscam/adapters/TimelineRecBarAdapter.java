/*
 * Drives the recording bar: each RecSegment becomes a plain View whose width is its duration times
 * a pixel-per-unit value and whose colour comes from the segment. Real segments sit between two
 * BOUND margin items, each just under half the bar wide, which stay at the first and last index.
 * scrollToDate finds the segment holding a date and asks the LinearLayoutManager to scroll to it
 * with an offset taken from the bar's middle. The list changes without any adapter notification.
 */
package com.zalvono.dscam.adapters;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.Timeline;

import java.util.ArrayList;
import java.util.Date;

public class TimelineRecBarAdapter extends RecyclerView.Adapter<TimelineRecBarAdapter.RecBarViewHolder> {

    private static final String TAG = "TimelineRecBarAdapter";

    private RecyclerView mRecBar;
    /**
     * Scale applied to the width per duration unit; at 1.0, 720 units fit the bar width.
     */
    private float mScaleRatio = 1.0f;

    private ArrayList<Timeline.RecSegment> mRecList;

    @Override
    public int getItemCount() {
        return mRecList.size();
    }

    @Override
    public RecBarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = new View(parent.getContext());
        // Zero width until the first bind sizes the view.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));

        return new RecBarViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecBarViewHolder holder, int position) {
        holder.setRecSegment(mRecList.get(position));
        // Order matters: adjustItemView reads the segment set on the line before.
        adjustItemView(holder);
    }

    public TimelineRecBarAdapter(RecyclerView recBar) {
        mRecBar = recBar;
        init();
    }

    public void reset() {
        init();
    }

    public void insertSegmentToLeft(Timeline.RecSegment newItem) {
        if (newItem.getDuration() > 0) {
            // Non-positive durations are ignored; index size()-1 keeps the new segment ahead of
            // the closing margin item.
            mRecList.add(mRecList.size() - 1, newItem);
        }
    }

    public void insertSegmentToRight(Timeline.RecSegment newItem) {
        if (newItem.getDuration() > 0) {
            // Position 1 follows the opening margin item, and every earlier real segment moves up
            // by one.
            mRecList.add(1, newItem);
        }
    }

    public void setScaleRatio(float ratio) {
        mScaleRatio = ratio;
    }

    public void scrollToDate(Date date) {
        // Nothing happens when no real segment contains the date.
        int itemPosition = findTimePosition(date);
        if (itemPosition != -1) {
            Timeline.RecSegment itemSegment = mRecList.get(itemPosition);
            long offsetTime = date.getTime() - itemSegment.getStartDate().getTime();
            // Duration is a float here, so the 5000 factor (milliseconds per unit, as compared
            // with getTime differences) is applied in float. Example: duration 2.5 gives a 12500
            // ms span, and a date 5000 ms in gives 0.4.
            float offsetScale = (float) offsetTime / (itemSegment.getDuration() * 5000);
            int itemWidth = measureItemViewWidth(mRecList.get(itemPosition).getDuration());
            int middleOffset = mRecBar.getWidth() / 2;
            int dateOffset = (int) (middleOffset + itemWidth * (offsetScale - 1));

            ((LinearLayoutManager) mRecBar.getLayoutManager()).scrollToPositionWithOffset(itemPosition, dateOffset);
        }
    }

    public void updateFrontSegmentWidth() {
        // Only the opening margin item can be at position 0, so resizing it picks up a changed bar
        // width.
        RecBarViewHolder holder = (RecBarViewHolder) mRecBar.findViewHolderForAdapterPosition(0);
        if (holder != null) {
            adjustItemView(holder);
        }
    }

    private void init() {
        mRecList = new ArrayList<>();

        // add unit views for left and right margin
        mRecList.add(new Timeline.RecSegment(Timeline.RecStatus.BOUND, 0, null, null));
        mRecList.add(new Timeline.RecSegment(Timeline.RecStatus.BOUND, 0, null, null));
    }

    private int findTimePosition(Date date) {
        for (int i = 0; i < mRecList.size(); i++) {
            Timeline.RecSegment segment = mRecList.get(i);

            // Margin items are never matched.
            if (segment.getStatus() == Timeline.RecStatus.BOUND) {
                continue;
            }

            long time = date.getTime() - segment.getStartDate().getTime();

            // Both ends are exclusive, and the first containing segment in list order is returned.
            if (time > 0 && time < segment.getDuration() * 5000) {
                return i;
            }

        }

        return -1;
    }

    private float getScaleRatio() {
        return mScaleRatio;
    }

    // TODO use dp instead of px
    private double getUnitWidth() {
        // For example, a 1080 px bar at ratio 2 gives 1080 / 720 * 2 = 3.0 px per unit.
        return mRecBar.getWidth() / 720.0 * getScaleRatio();
    }

    private void adjustItemView(RecBarViewHolder holder) {
        ViewGroup.LayoutParams itemLayoutParams = holder.itemView.getLayoutParams();
        if (holder.getRecSegment().getStatus() == Timeline.RecStatus.BOUND) {
            // Keeps each margin just under half the bar, so the ends of the data can be scrolled
            // to the middle.
            itemLayoutParams.width = mRecBar.getWidth() / 2 - 1;
        } else {
            itemLayoutParams.width = measureItemViewWidth(holder.getRecSegment().getDuration());
        }
        holder.itemView.setBackgroundColor(SynoUtils.getColor(holder.getRecSegment().getColorId()));

        holder.itemView.requestLayout();
    }

    private int measureItemViewWidth(float durationScale) {
        // Rounds up to whole pixels, so a positive duration never becomes 0 px while the unit
        // width is positive.
        return (int) Math.ceil(durationScale * getUnitWidth());
    }


    /**
     * Getters read the bound segment, so setRecSegment must have run first.
     */
    public class RecBarViewHolder extends RecyclerView.ViewHolder {

        private Timeline.RecSegment recSegment;

        public Timeline.RecSegment getRecSegment() {
            return recSegment;
        }

        public float getDuration() {
            return recSegment.getDuration();
        }

        public Timeline.RecStatus getStatus() {
            return recSegment.getStatus();
        }

        private RecBarViewHolder(View itemView) {
            super(itemView);
        }

        private void setRecSegment(Timeline.RecSegment recSegment) {
            this.recSegment = recSegment;
        }

    }
}

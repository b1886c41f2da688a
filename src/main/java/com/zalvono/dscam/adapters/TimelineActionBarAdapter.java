/*
 * Backs a horizontal RecyclerView bar with one plain View per action segment, sized by the
 * segment's duration and coloured from its colour id. The list always starts and ends with a BOUND
 * margin item, and each insert lands just inside one of them. Every width is computed from the
 * bar's current width and the scale ratio through getUnitWidth, so scrollToDate, binding and
 * updateFrontSegmentWidth agree on sizes. Neither the inserts nor reset send a change notification
 * to the RecyclerView.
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

public class TimelineActionBarAdapter extends RecyclerView.Adapter<TimelineActionBarAdapter.ActionBarViewHolder> {

    private static final String TAG = "TimelineActionBarAdapter";

    private RecyclerView mActionBar;
    /**
     * Multiplies the width per duration unit; at 1.0, 720 duration units span the full bar width.
     */
    private float mScaleRatio = 1.0f;

    private ArrayList<Timeline.ActionSegment> mActionList;

    @Override
    public int getItemCount() {
        return mActionList.size();
    }

    @Override
    public ActionBarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = new View(parent.getContext());
        // Width starts at 0 and is set by adjustItemView on every bind, while the height fills the
        // bar.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));

        return new ActionBarViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ActionBarViewHolder holder, int position) {
        holder.setActionSegment(mActionList.get(position));
        // Must run after the segment is set, because width and colour are read from the holder's
        // segment.
        adjustItemView(holder);
    }

    public TimelineActionBarAdapter(RecyclerView actionBar) {
        mActionBar = actionBar;
        init();
    }

    public void reset() {
        // Replaces the list with a fresh one holding only the two margin items.
        init();
    }

    public void insertSegmentToLeft(Timeline.ActionSegment newItem) {
        // Segments with zero or negative duration are dropped; index size()-1 is the trailing
        // margin item, so the new item becomes the last real segment.
        if (newItem.getDuration() > 0) {
            mActionList.add(mActionList.size() - 1, newItem);
        }
    }

    public void insertSegmentToRight(Timeline.ActionSegment newItem) {
        if (newItem.getDuration() > 0) {
            // Index 1 is just after the leading margin item, so the new item becomes the first
            // real segment and every other segment shifts one place on.
            mActionList.add(1, newItem);
        }
    }

    public void setScaleRatio(float ratio) {
        mScaleRatio = ratio;
    }

    public void scrollToDate(Date date) {
        // A result of -1 means no real segment holds the date, and the scroll position is left
        // unchanged.
        int itemPosition = findTimePosition(date);
        if (itemPosition != -1) {
            Timeline.ActionSegment itemSegment = mActionList.get(itemPosition);
            // Duration times 5000 is the segment span in milliseconds. Example: with a 720 px bar
            // at ratio 1 and duration 12, itemWidth is 12; a date 30000 ms after start gives
            // offsetScale 0.5 and dateOffset 360 + 12 * -0.5 = 354.
            long offsetTime = date.getTime() - itemSegment.getStartDate().getTime();
            float offsetScale = (float) offsetTime / (itemSegment.getDuration() * 5000);
            int itemWidth = measureItemViewWidth(mActionList.get(itemPosition).getDuration());
            int middleOffset = mActionBar.getWidth() / 2;
            int dateOffset = (int) (middleOffset + itemWidth * (offsetScale - 1));

            ((LinearLayoutManager) mActionBar.getLayoutManager()).scrollToPositionWithOffset(itemPosition, dateOffset);
        }
    }

    public void updateFrontSegmentWidth() {
        // Position 0 is always the leading margin item, since inserts never touch index 0; it is
        // resized only while its view is laid out, because findViewHolderForAdapterPosition
        // returns null otherwise.
        ActionBarViewHolder holder = (ActionBarViewHolder) mActionBar.findViewHolderForAdapterPosition(0);
        if (holder != null) {
            adjustItemView(holder);
        }
    }

    private void init() {
        mActionList = new ArrayList<>();

        // add unit views for left and right margin
        mActionList.add(new Timeline.ActionSegment(Timeline.ActionStatus.BOUND, 0, null, null));
        mActionList.add(new Timeline.ActionSegment(Timeline.ActionStatus.BOUND, 0, null, null));
    }

    private int findTimePosition(Date date) {
        for (int i = 0; i < mActionList.size(); i++) {
            Timeline.ActionSegment segment = mActionList.get(i);

            // Margin items are skipped, so the result is either a real segment index or -1.
            if (segment.getStatus() == Timeline.ActionStatus.BOUND) {
                continue;
            }

            long time = date.getTime() - segment.getStartDate().getTime();

            // Both bounds are strict, so a date exactly at a segment's start or end matches
            // nothing; if segments overlap, the first one in list order wins.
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
        // Gives pixels per duration unit, e.g. a 1440 px bar at ratio 0.5 gives 1440 / 720 * 0.5 =
        // 1.0; it reads the live width, so it is 0 before the bar is laid out.
        return mActionBar.getWidth() / 720.0 * getScaleRatio();
    }

    private void adjustItemView(ActionBarViewHolder holder) {
        ViewGroup.LayoutParams itemLayoutParams = holder.itemView.getLayoutParams();
        if (holder.getActionSegment().getStatus() == Timeline.ActionStatus.BOUND) {
            // A margin just under half the bar lets the outermost real segments be scrolled up to
            // the bar's middle.
            itemLayoutParams.width = mActionBar.getWidth() / 2 - 1;
        } else {
            itemLayoutParams.width = measureItemViewWidth(holder.getActionSegment().getDuration());
        }
        holder.itemView.setBackgroundColor(SynoUtils.getColor(holder.getActionSegment().getColorId()));

        // Needed because only the layout params were changed in place.
        holder.itemView.requestLayout();
    }

    private int measureItemViewWidth(float durationScale) {
        // Rounding up means a positive duration never gets width 0 while the unit width is
        // positive.
        return (int) Math.ceil(durationScale * getUnitWidth());
    }


    /**
     * Holds the segment last bound to this view; the getters delegate to it and fail if called
     * before the first bind.
     */
    public class ActionBarViewHolder extends RecyclerView.ViewHolder {

        private Timeline.ActionSegment actionSegment;

        public Timeline.ActionSegment getActionSegment() {
            return actionSegment;
        }

        public Date getStartDate() {
            return actionSegment.getStartDate();
        }

        public int getDuration() {
            return actionSegment.getDuration();
        }

        public Timeline.ActionStatus getStatus() {
            return actionSegment.getStatus();
        }

        private ActionBarViewHolder(View itemView) {
            super(itemView);
        }

        private void setActionSegment(Timeline.ActionSegment actionSegment) {
            this.actionSegment = actionSegment;
        }

    }
}

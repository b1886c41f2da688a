/*
 * Renders an endlessly scrolling clock ruler: 144 ten-minute TimeSegments cover one day, and
 * getItemCount reports Integer.MAX_VALUE with INT_MEDIAN as the anchor, so the 24-hour cycle
 * repeats in both directions. The zoom level (ScaleStatus) is derived on demand from bar width,
 * scale ratio and measured label width, and it decides which segments get a tick, which get a
 * label and how far apart they sit. Binding maps an adapter position to a visible segment, styles
 * it and sets its right margin so that rows are one interval apart, and scrollToDate runs the same
 * mapping in reverse. Label and tick widths are measured lazily during binding.
 */
package com.zalvono.dscam.adapters;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvono.dscam.R;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.Timeline;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimelineTimeBarAdapter extends RecyclerView.Adapter<TimelineTimeBarAdapter.TimeBarViewHolder> {

    private static final String TAG = "TimelineTimeBarAdapter";
    /**
     * Anchor adapter position for the first visible segment at or before 23:50; higher positions
     * step back in time and lower ones step forward.
     */
    private static final int INT_MEDIAN = Integer.MAX_VALUE / 2;

    private RecyclerView mTimeBar;
    private Timeline.ColorTheme mColorTheme = Timeline.ColorTheme.LIGHT;
    private float mScaleRatio = 1.0f;
    /**
     * Measured once from a rendered label; while it is 0, any positive unit width makes
     * getScaleStatus return TenMinutes.
     */
    private int mTextWidth;
    /**
     * Width of the tick view, read once the view reports a non-zero width.
     */
    private int mScaleWidth;

    /**
     * Ordered from 23:50 down to 00:00, so a higher index is an earlier time.
     */
    private ArrayList<TimeSegment> mTimeList;

    @Override
    public TimeBarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_timeline_time_segment, parent, false);

        return new TimeBarViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TimeBarViewHolder holder, int position) {
        // Notes whether the label width was known before this bind, to detect the bind that
        // measures it.
        boolean textMeasured = mTextWidth != 0;
        holder.setTimeSegment(getVisibleTimeSegmentAt(position));
        adjustItemView(holder);

        // The scale depends on the text width, so pick the slot again once it is known.
        if (!textMeasured && mTextWidth != 0) {
            holder.setTimeSegment(getVisibleTimeSegmentAt(position));
            adjustItemView(holder);
        }
    }

    @Override
    public int getItemCount() {
        // Effectively unbounded; the real content is the day cycle, indexed relative to
        // INT_MEDIAN.
        return Integer.MAX_VALUE;
    }

    public TimelineTimeBarAdapter(RecyclerView timeBar) {
        mTimeBar = timeBar;
        mTimeList = new ArrayList<>();
        initTimeSegment();
    }

    public void setColorTheme(Timeline.ColorTheme theme) {
        // Only stored; the colours are applied as rows are next bound.
        mColorTheme = theme;
    }

    public void setScaleRatio(float ratio) {
        // Only stored; zoom level and widths are recomputed from it at the next bind or scroll.
        mScaleRatio = ratio;
    }

    public void scrollToDate(Date date) {
        // Calendar.getInstance uses the default time zone, so hour and minute are local time.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Always finds a segment, since every hour 0-23 and minute 0-59 falls in one ten-minute
        // slot.
        int position = findTimePosition(hour, minute);
        ((LinearLayoutManager) mTimeBar.getLayoutManager()).
                scrollToPositionWithOffset(getPositionOnAdapter(position), getTimeSegmentOffset(c, position));
    }

    private int getTimeSegmentOffset(Calendar c, int position) {
        // Accumulates the seconds elapsed inside the current visible interval, whose length
        // depends on the zoom level.
        float durationInSec = c.get(Calendar.SECOND);
        float scale;
        switch (getScaleStatus()) {
            case FourHours:
                // Visible ticks are two hours apart at this level, so odd hours add 3600 s.
                // Example: 15:20:10 gives 10 + 3600 + 1200 = 4810 s, and 4810 / 7200 is about
                // 0.67.
                scale = durationInSec + c.get(Calendar.HOUR_OF_DAY) % 2 * 60 * 60 + c.get(Calendar.MINUTE) * 60;
                break;
            case EvenHours:
                scale = durationInSec + c.get(Calendar.MINUTE) * 60;
                break;
            case Hour:
                scale = durationInSec + c.get(Calendar.MINUTE) % 30 * 60;
                break;
            default:
                // HalfHour and TenMinutes both have ticks ten minutes apart.
                scale = durationInSec + c.get(Calendar.MINUTE) % 10 * 60;
                break;
        }
        // Fraction of the interval already elapsed, from 0 up to just below 1.
        scale = scale / getScaleStatus().getDuration();
        // Starts one interval width left of the bar's middle and moves right by the elapsed
        // fraction; e.g. width 1080, interval 180 and fraction 0.5 give 540 - 180 + 90 = 450.
        int dateOffset = mTimeBar.getWidth() / 2 - getCurrentIntervalWidth() + (int) (getCurrentIntervalWidth() * scale);

        // When the next later visible segment shows a label, half the label width is added to the
        // offset.
        if (mTimeList.get(position).getNextSegment().canShowTime()) {
            dateOffset += mTextWidth / 2;
        }

        return dateOffset;
    }

    private int getPositionOnAdapter(int position) {
        // Starting at -1 means counting the segment at position itself gives its zero-based rank
        // among visible segments.
        int positionInAdapter = -1;

        for (int i = 0; i <= position; i++) {
            if (mTimeList.get(i).canShowSegment()) {
                positionInAdapter++;
            }
        }

        // Rank k maps to INT_MEDIAN + k, the inverse of getVisibleTimeSegmentAt.
        return INT_MEDIAN + positionInAdapter;
    }

    private TimeSegment getVisibleTimeSegmentAt(int position) {

        // The double modulo keeps the result in 0..143 even for positions below INT_MEDIAN.
        int offset = ((position - INT_MEDIAN) % mTimeList.size() + mTimeList.size()) % mTimeList.size();

        // Index 0 is 23:50; when it is hidden at this zoom, the walk starts from the nearest
        // earlier visible segment.
        TimeSegment item = mTimeList.get(0);
        if (!item.canShowSegment()) {
            item = item.getPrevSegment();
        }

        // Each step moves to the next earlier visible segment. Example at Hour zoom: INT_MEDIAN +
        // 3 starts at 23:30 and steps to 23:00, 22:30, 22:00. The visible counts per zoom (144,
        // 48, 24, 12) all divide 144, so the modulo keeps the cycle aligned.
        for (int i = 0; i < offset; i++) {
            item = item.getPrevSegment();
        }

        return item;
    }

    private int findTimePosition(int hour, int minute) {
        for (int i = 0; i < mTimeList.size(); i++) {
            TimeSegment segment = mTimeList.get(i);

            if (segment.isInSegment(hour, minute)) {
                // Snaps to the nearest visible segment at or before the time by moving to higher,
                // earlier indices; e.g. 14:47 at Hour zoom lands on 14:30.
                while (!segment.canShowSegment()) {
                    segment = mTimeList.get(++i % mTimeList.size());
                }

                return i;
            }
        }

        return -1;
    }

    private ScaleStatus getScaleStatus() {
        // One unit is the width of ten minutes, so at ratio 1 six units, one hour, fill the bar.
        float unitWidth = mTimeBar.getWidth() / 6f * getScaleRatio();

        // Checks run from finest to coarsest, and the first one passing wins. Example: 1080 px at
        // ratio 0.5 gives unit 90; with a label width of 100 the threshold is 125, so 90 fails,
        // 180 passes and HalfHour is chosen.
        if (unitWidth > mTextWidth * 1.25) {
            return ScaleStatus.TenMinutes;

        } else if (unitWidth * 2 > mTextWidth * 1.25) {
            return ScaleStatus.HalfHour;

        } else if (unitWidth * 4 > mTextWidth * 1.25) {
            return ScaleStatus.Hour;

        } else if (unitWidth * 8 > mTextWidth * 1.25) {
            return ScaleStatus.EvenHours;

        } else {
            return ScaleStatus.FourHours;
        }
    }

    private float getScaleRatio() {
        return mScaleRatio;
    }

    // TODO use dp instead of px
    private int getCurrentIntervalWidth() {

        // The interval is the number of ten-minute units between visible ticks: 1, 1, 3, 6 and 12
        // from finest to coarsest.
        float unitWidth = mTimeBar.getWidth() / 6f * getScaleRatio();

        switch (getScaleStatus()) {
            case TenMinutes:
                return (int) Math.ceil(unitWidth);

            case HalfHour:
                return (int) Math.ceil(unitWidth);

            case Hour:
                return (int) Math.ceil(unitWidth * 3);

            case EvenHours:
                return (int) Math.ceil(unitWidth * 6);

            case FourHours:
                return (int) Math.ceil(unitWidth * 12);

            default:
                return 0;
        }
    }

    private void initTimeSegment() {
        // Builds 144 segments with the latest first: 23:50, 23:40, and so on down to 00:00.
        for (int i = 23; i >= 0; i--) {
            for (int j = 50; j >= 0; j -= 10) {
                mTimeList.add(new TimeSegment(i, j));
            }
        }
    }

    /**
     * One fixed ten-minute slot; whether it shows a tick or a label is recomputed from the current
     * zoom on every call.
     */
    private class TimeSegment {
        private int hour;
        private int minute;

        private TimeSegment(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
        }

        private boolean canShowTime() {
            switch (getScaleStatus()) {
                case FourHours:
                    // Labels fall every four hours, on a tick grid of two hours.
                    return minute == 0 && hour % 4 == 0;

                case EvenHours:
                    return minute == 0 && hour % 2 == 0;

                case Hour:
                    return minute == 0;

                case HalfHour:
                    return minute % 30 == 0;

                case TenMinutes:
                default:
                    return true;
            }
        }

        private boolean canShowSegment() {
            switch (getScaleStatus()) {
                case FourHours:
                    // At every level a labelled slot also passes this test, so a label never sits
                    // on a hidden segment.
                    return minute == 0 && hour % 2 == 0;

                case EvenHours:
                    return minute == 0;

                case Hour:
                    return minute % 30 == 0;

                case HalfHour:
                case TenMinutes:
                default:
                    return true;
            }
        }

        private boolean isShortScale() {
            // Whole hours always get a long tick; other slots get a short one unless they carry a
            // label.
            if (minute == 0) {
              return false;

            } else {
                return !canShowTime();
            }
        }

        private boolean isInSegment(int hour, int minute) {
            // Half-open range: it covers minutes minute through minute+9 of the same hour.
            return this.hour == hour && this.minute <= minute && minute < this.minute + 10;
        }

        private String getTimeString() {
            // Zero-padded HH:MM from the slot's hour and minute, formatted with the default
            // locale.
            return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
        }

        private int getSegmentInterval() {
            // Subtracts content width from the interval: the label width when this and the next
            // later segment both show labels, the tick width when neither does, and their average
            // when mixed. Example: interval 180, label 100 and tick 4 give 80, 176 or 128.
            int segmentInterval = getCurrentIntervalWidth();
            if (canShowTime() && getNextSegment().canShowTime()) {
                // both are text segment
                segmentInterval -= mTextWidth;
            } else if (!canShowTime() && !getNextSegment().canShowTime()) {
                // both are scale segment
                segmentInterval -= mScaleWidth;
            } else {
                segmentInterval -= (int) Math.floor((mTextWidth + mScaleWidth) / 2);
            }

            // Clamped so that content wider than the interval gives no margin rather than a
            // negative one.
            if (segmentInterval < 0) {
                segmentInterval = 0;
            }

            return segmentInterval;
        }

        private TimeSegment getNextSegment() {
            // Identity lookup, since TimeSegment does not override equals; it is a linear scan
            // over the 144 entries.
            int index = mTimeList.indexOf(this);
            // Wraps from 23:50 to 00:00 so the day cycles.
            if (index == 0) {
                index = mTimeList.size();
            }
            TimeSegment item = mTimeList.get(--index);
            // Recurses toward later times until it finds a segment visible at this zoom; 00:00 is
            // visible at every level, so the walk always ends.
            if (item.canShowSegment()) {
                return item;
            } else {
                return item.getNextSegment();
            }
        }

        private TimeSegment getPrevSegment() {
            // Moves to the next earlier slot, wrapping from 00:00 back to 23:50, and skips hidden
            // slots the same way.
            TimeSegment item = mTimeList.get((mTimeList.indexOf(this) + 1) % mTimeList.size());
            if (item.canShowSegment()) {
                return item;
            } else {
                return item.getPrevSegment();
            }
        }
    }

    /**
     * Caches the segment bound to this row so adjustItemView can read it.
     */
    public class TimeBarViewHolder extends RecyclerView.ViewHolder {

        private TimeSegment timeSegment;

        private TimeSegment getTimeSegment() {
            return timeSegment;
        }

        private TimeBarViewHolder(View itemView) {
            super(itemView);
        }

        private void setTimeSegment(TimeSegment timeSegment) {
            this.timeSegment = timeSegment;
        }

    }

    private void adjustItemView(TimeBarViewHolder holder) {
        TimeSegment item = holder.getTimeSegment();
        View scale = holder.itemView.findViewById(R.id.time_bar_scale);
        TextView text = holder.itemView.findViewById(R.id.time_bar_text);
        // The text is set before measuring, so the first label width comes from a real HH:MM
        // string.
        text.setText(item.getTimeString());

        adjustItemTheme(holder);

        if (mScaleWidth == 0) {
            // This may read 0 before the first layout pass, in which case a later bind tries
            // again.
            mScaleWidth = scale.getWidth();
        }

        // item text width
        if (mTextWidth == 0) {
            // A MeasureSpec of 0 is UNSPECIFIED, which gives the label's natural width.
            text.measure(0, 0);
            mTextWidth = text.getMeasuredWidth();
        }

        // scale height
        scale.getLayoutParams().height = item.isShortScale() ?
            SynoUtils.getDimension(R.dimen.timeline_time_bar_scale_short) :
            SynoUtils.getDimension(R.dimen.timeline_time_bar_scale_long);

        // GONE removes the label or tick from layout, so it takes no space in the row.
        text.setVisibility(item.canShowTime() ? View.VISIBLE : View.GONE);
        scale.setVisibility(item.canShowSegment() ? View.VISIBLE : View.GONE);

        View wrapper = holder.itemView.findViewById(R.id.item_time_segment_wrapper);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)wrapper.getLayoutParams();
        // The right margin carries the spacing to the next row.
        lp.rightMargin = item.getSegmentInterval();

        holder.itemView.requestLayout();
    }

    private void adjustItemTheme(TimeBarViewHolder holder) {
        View scale = holder.itemView.findViewById(R.id.time_bar_scale);
        TextView text = holder.itemView.findViewById(R.id.time_bar_text);

        // Applied on every bind, so a changed theme reaches rows as they are rebound.
        switch (mColorTheme) {
            case LIGHT:
                scale.setBackgroundColor(SynoUtils.getColor(R.color.timeline_scale));
                text.setTextColor(SynoUtils.getColor(R.color.timeline_scale_text));
                break;
            case DARK:
                scale.setBackgroundColor(SynoUtils.getColor(R.color.timeline_scale_dark));
                text.setTextColor(SynoUtils.getColor(R.color.timeline_scale_text_dark));
                break;
        }
    }

    // durations in seconds
    public enum ScaleStatus {
        /**
         * Each duration is the number of seconds one interval width spans at that level, used to
         * turn elapsed seconds into a fraction; HalfHour ticks ten minutes apart, like TenMinutes.
         */
        TenMinutes(60 * 10),
        HalfHour(60 * 10),
        Hour(60 * 30),
        EvenHours(60 * 60),
        FourHours(60 * 60 * 2);

        private int duration;

        ScaleStatus(int duration) {
            this.duration = duration;
        }

        public int getDuration() {
            return duration;
        }
    }
}

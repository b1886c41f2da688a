/*
 * Base of every timeline span: a start and a stop Date, tests of where a time falls for forward
 * and reverse direction, and ordering by start. Subclasses supply getRecId, which serves as the
 * list item id. It is also the key of the RecDataManager lookups behind status, lock state and
 * snapshot. Dates are copied on the way in and on clone.
 */
package com.zalvono.svslib.core.model;

import android.graphics.Bitmap;

import com.zalvono.svslib.core.define.RecDefine;
import com.zalvono.svslib.core.manager.RecDataManager;

import java.util.Date;

/**
 * A span on the timeline (a recording, an action inside one, or a list header), ordered by start.
 * Lock state and snapshot come from the recording cached in RecDataManager when there is one.
 */
public abstract class TimelineModel implements Swipeable, Comparable<TimelineModel>, Cloneable {
    private Date startDate;
    private Date stopDate;
    private Bitmap snapshot;
    private String headerName = "";
    private ViewType viewType = ViewType.NORMAL;
    private boolean selected;

    /**
     * The Date arguments are copied, so the caller can reuse its Date without moving this span;
     * the getters, however, return the held objects themselves.
     */
    protected TimelineModel(Date startDate, Date stopDate) {
        this.startDate = new Date(startDate.getTime());
        this.stopDate = new Date(stopDate.getTime());
    }

    public abstract int getRecId();

    public Date getStartDate() {
        return startDate;
    }

    public Date getStopDate() {
        return stopDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = new Date(startDate.getTime());
    }

    public void setStopDate(Date stopDate) {
        this.stopDate = new Date(stopDate.getTime());
    }

    /** Length in milliseconds. */
    public long getDuration() {
        // E.g. a span from 10:00:00 to 10:01:30 gives 90000; a stop before the start gives a
        // negative value.
        return stopDate.getTime() - startDate.getTime();
    }

    /** Start of the recording this span plays from, in ms; a recording span is its own recording. */
    public long getRecStartTime() {
        return getStartDate().getTime();
    }

    /** Stop of the recording this span plays from, in ms. */
    public long getRecStopTime() {
        return getStopDate().getTime();
    }

    public boolean isExistInRecDataManager() {
        return RecDataManager.INSTANCE.isRecModelExist(getRecId());
    }

    public int getStatus() {
        RecModel recModel = RecDataManager.INSTANCE.getRecModel(getRecId());
        // Without a cached recording the span reads as RECORDED, so it is then never locked.
        return recModel != null ? recModel.getStatus() : RecDefine.RecStatus.RECORDED.ordinal();
    }

    public boolean isLocked() {
        return getStatus() == RecDefine.RecStatus.LOCKED.ordinal();
    }

    public Bitmap getSnapshot() {
        Bitmap cached = RecDataManager.INSTANCE.getSnapshot(this);
        // The RecDataManager bitmap wins; the one set here is only the fallback.
        return cached != null ? cached : snapshot;
    }

    public void setSnapshot(Bitmap snapshot) {
        this.snapshot = snapshot;
    }

    /** Forward: start <= date < stop. Reverse: start < date <= stop. */
    public boolean isTarget(boolean isReverse, Date date) {
        long time = date.getTime();
        // Take adjacent spans 100–200 and 200–300: time 200 hits only the second going forward and
        // only the first in reverse, so a shared boundary picks one span.
        if (isReverse) {
            return startDate.getTime() < time && time <= stopDate.getTime();
        }
        return startDate.getTime() <= time && time < stopDate.getTime();
    }

    /** Whether the date lies inside this span, both ends included. */
    public boolean isCover(Date date) {
        long time = date.getTime();
        return startDate.getTime() <= time && time <= stopDate.getTime();
    }

    public boolean isOverlap(Date start, Date stop) {
        // Both ends are strict: a span 100–200 tested against 200–300 gives 200 < 200, which is
        // false, so spans that only touch do not overlap.
        return startDate.getTime() < stop.getTime() && start.getTime() < stopDate.getTime();
    }

    @Override
    public int compareTo(TimelineModel other) {
        // Only the start counts; two spans with the same start compare equal whatever their stop
        // or kind.
        return Long.compare(startDate.getTime(), other.startDate.getTime());
    }

    @Override
    public TimelineModel clone() {
        try {
            // Object.clone copies fields shallowly, so the snapshot bitmap stays shared while the
            // dates get fresh copies.
            TimelineModel copy = (TimelineModel) super.clone();
            copy.startDate = new Date(startDate.getTime());
            copy.stopDate = new Date(stopDate.getTime());
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public int getItemId() {
        return getRecId();
    }

    @Override
    public boolean isHeader() {
        return viewType == ViewType.HEADER;
    }

    @Override
    public String getHeaderName() {
        return headerName;
    }

    @Override
    public void setHeaderName(String headerName) {
        // Unlike RecModel, this leaves the view type alone; TimelineHeaderModel sets HEADER
        // itself.
        this.headerName = headerName;
    }

    @Override
    public ViewType getViewType() {
        return viewType;
    }

    @Override
    public void setViewType(ViewType viewType) {
        this.viewType = viewType;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean toggleSelected() {
        selected = !selected;
        return selected;
    }
}

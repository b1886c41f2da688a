package com.zalvono.svslib.core.model;

import java.util.Date;

/** An action span (motion, I/O, analytics …) inside a recording; it plays from that recording. */
public class TimelineActionModel extends TimelineModel {
    private TimelineRecModel recModel;

    public TimelineActionModel(TimelineRecModel recModel, Date startDate, Date stopDate) {
        super(startDate, stopDate);
        this.recModel = recModel;
    }

    public TimelineRecModel getRecModel() {
        return recModel;
    }

    /** Start of the recording holding this action, in ms. */
    public long getRecStartTime() {
        return recModel.getStartDate().getTime();
    }

    @Override
    public int getRecId() {
        return recModel.getRecId();
    }

    /** Stop of the recording holding this action, in ms. */
    @Override
    public long getRecStopTime() {
        return recModel.getStopDate().getTime();
    }

    @Override
    public TimelineActionModel clone() {
        return (TimelineActionModel) super.clone();
    }
}

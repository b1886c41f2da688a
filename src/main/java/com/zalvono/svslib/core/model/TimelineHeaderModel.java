package com.zalvono.svslib.core.model;

import java.util.Date;

/** A header row of the timeline recording list; it stands for no recording. */
public class TimelineHeaderModel extends TimelineModel {
    /** Headers take ids -1, -2, … so they never match a recording id. */
    private static int sectionId = 0;
    private final int id = --sectionId;

    public TimelineHeaderModel() {
        super(new Date(0), new Date(0));
        setViewType(ViewType.HEADER);
    }

    @Override
    public int getRecId() {
        return id;
    }
}

/*
 * Holds the shared, ordered list of loaded events together with a total count and a querying flag,
 * and posts an EventType on the BusProvider bus after changes. Every list-changing method except
 * resetEventList re-sorts the whole list by start time, reading the direction from the EVENTLIST
 * filter instance of EventFilterModel, so indexes passed in refer to positions before sorting.
 * Fetching that filter can itself post FILTER_SERVER when its source was ALL.
 */
package com.zalvono.dscam.models;

import com.zalvono.dscam.recording.BusProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventListModel extends BasicModel {
    private static EventListModel instance;
    private List<EventModel> eventList = new ArrayList<>();
    private EventFilterModel mEventFilterModel;
    private EventType eventType;
    private int total;
    private boolean isQuerying;

    public enum EventType {
        EVENTS,
        RESET_EVENTS,
        TOTAL_EVENTS,
        IS_QUERYING,
    }

    /* Setters & Getters */

    public EventType getEventType() {
        return eventType;
    }

    /**
     * Returns the live list, not a copy; edits made through it skip both the sort and the post.
     */
    public List<EventModel> getEventList() {
        return eventList;
    }

    /**
     * Only a different list object is taken, so passing the current one does nothing. The given
     * list is sorted in place and kept, so the caller shares it.
     */
    public void setEventList(List<EventModel> list) {
        if (eventList != list) {
            eventList = list;


            mEventFilterModel = EventFilterModel.getInstance(SourceFilterListModel.SourceFilterType.EVENTLIST);

            if (mEventFilterModel.getSortOrder() == EventFilterModel.SortOrder.ASC) {
                SortAsc(eventList);
            } else {
                SortDesc(eventList);
            }

            BusProvider.getInstance().post(EventType.EVENTS);
        }
    }

    /**
     * Overwrites the range starting at offset with subList, clipped to the current size, then
     * inserts subList. With 5 events, offset 3 and 4 new ones: end = min(5, 7) = 5, indexes 3 and
     * 4 are removed, and the list grows to 7. An offset equal to the size just appends; an offset
     * beyond the size makes addAll throw.
     */
    public void setSubEventList(List<EventModel> subList, int offset) {
        int start = offset;
        int end = Math.min(eventList.size(), offset + subList.size());

        if (eventList.size() > start)
            eventList.subList(start, end).clear();

        eventList.addAll(offset, subList);

        mEventFilterModel = EventFilterModel.getInstance(SourceFilterListModel.SourceFilterType.EVENTLIST);

        if (mEventFilterModel.getSortOrder() == EventFilterModel.SortOrder.ASC) {
            SortAsc(eventList);
        } else {
            SortDesc(eventList);
        }

        BusProvider.getInstance().post(EventType.EVENTS);
    }

    public void appendEventList(List<EventModel> list) {
        eventList.addAll(list);

        mEventFilterModel = EventFilterModel.getInstance(SourceFilterListModel.SourceFilterType.EVENTLIST);

        if (mEventFilterModel.getSortOrder() == EventFilterModel.SortOrder.ASC) {
            SortAsc(eventList);
        } else {
            SortDesc(eventList);
        }

        BusProvider.getInstance().post(EventType.EVENTS);
    }

    /**
     * Replaces the event by index and then re-sorts, so the new event may move away from that
     * index.
     */
    public void setEvent(int index, EventModel event) {
        eventList.set(index, event);

        mEventFilterModel = EventFilterModel.getInstance(SourceFilterListModel.SourceFilterType.EVENTLIST);

        if (mEventFilterModel.getSortOrder() == EventFilterModel.SortOrder.ASC) {
            SortAsc(eventList);
        } else {
            SortDesc(eventList);
        }

        BusProvider.getInstance().post(EventType.EVENTS);
    }

    private void SortAsc(List<EventModel> eventList) {

        Collections.sort(eventList, new Comparator<EventModel>() {
            @Override
            public int compare(EventModel a, EventModel b) {
                // Start times are compared directly, so the order holds for any gap between them.
                return Long.compare(a.getStartTime(), b.getStartTime());
            }
        });
    }

    private void SortDesc(List<EventModel> eventList) {

        // The arguments are swapped to put the latest start first; Collections.sort is stable, so
        // events with equal start times keep their existing relative order.
        Collections.sort(eventList, new Comparator<EventModel>() {
            @Override
            public int compare(EventModel a, EventModel b) {
                return Long.compare(b.getStartTime(), a.getStartTime());
            }
        });
    }

    /**
     * Posts RESET_EVENTS, not EVENTS, and leaves total and the querying flag as they are.
     */
    public void resetEventList() {
        this.eventList.clear();
        BusProvider.getInstance().post(EventType.RESET_EVENTS);
    }

    public int getTotal() {
        return total;
    }

    /**
     * Posts TOTAL_EVENTS only when the count actually changes.
     */
    public void setTotal(int total) {
        if (this.total != total) {
            this.total = total;
            BusProvider.getInstance().post(EventType.TOTAL_EVENTS);
        }
    }

    public boolean isQuerying() {
        return isQuerying;
    }

    public void setIsQuerying(boolean isQuerying) {
        if (this.isQuerying != isQuerying) {
            this.isQuerying = isQuerying;
            BusProvider.getInstance().post(EventType.IS_QUERYING);
        }
    }

    public static EventListModel getInstance() {
        if (instance == null)
            instance = new EventListModel();

        return instance;
    }
}

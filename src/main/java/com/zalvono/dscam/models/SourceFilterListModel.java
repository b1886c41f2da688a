/*
 * Holds a list of source filters, the selected filter and a loading flag, and announces each
 * change by posting an EventType value on the shared bus. Subscribers learn what changed from that
 * value and then read the new state back through the getters. Two shared instances exist: one for
 * the camera list, and one returned for every other list type.
 */
package com.zalvono.dscam.models;

import com.zalvono.dscam.recording.BusProvider;

import java.util.ArrayList;
import java.util.List;

public class SourceFilterListModel extends BasicModel {

    public enum SourceFilterType {
        RECLIST,
        CAMERALIST,
        EVENTLIST
    }

    private List<SourceFilterModel> filterList = new ArrayList<>();
    private SourceFilterModel selectedItem;

    private boolean isLoading;
    private EventType eventType;

    public EventType getEventType() {
        return eventType;
    }

    public enum EventType {
        FILTERS,
        SELECTED_ITEM,
        IS_LOADING
    }

    public List<SourceFilterModel> getFilterList() {
        return filterList;
    }

    /**
     * Compares by reference, so passing the same list object posts nothing even if its contents
     * changed. The given list itself becomes the model's list, so later append, reset and add
     * calls change that same object.
     */
    public void setFilterList(List<SourceFilterModel> data) {
        if (filterList != data) {
            filterList = data;
            BusProvider.getInstance().post(EventType.FILTERS);
        }
    }

    /**
     * Unlike setFilterList, this and the two mutators below post FILTERS on every call, even when
     * nothing was added or the list was already empty.
     */
    public void appendFilterList(List<SourceFilterModel> data) {
        filterList.addAll(data);
        BusProvider.getInstance().post(EventType.FILTERS);
    }

    public void resetFilterList() {
        filterList.clear();
        BusProvider.getInstance().post(EventType.FILTERS);
    }

    public void addFilter(SourceFilterModel item) {
        filterList.add(item);
        BusProvider.getInstance().post(EventType.FILTERS);
    }

    public SourceFilterModel getSelectedItem() {
        return selectedItem;
    }

    /**
     * Uses the same reference check as setFilterList, so reselecting the current item posts no
     * SELECTED_ITEM event.
     */
    public void setSelectedItem(SourceFilterModel selectedItem) {
        if (this.selectedItem != selectedItem) {
            this.selectedItem = selectedItem;
            BusProvider.getInstance().post(EventType.SELECTED_ITEM);
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        if (isLoading != loading) {
            isLoading = loading;
            BusProvider.getInstance().post(EventType.IS_LOADING);
        }
    }

    private static SourceFilterListModel instance;
    private static SourceFilterListModel instance_events;
    /**
     * Both instances are created lazily on the first call, whatever the type. CAMERALIST gets the
     * first one, while RECLIST, EVENTLIST and any other value share the second.
     */
    public static SourceFilterListModel getInstance(SourceFilterType type) {
        if (instance == null) {
            instance = new SourceFilterListModel();
        }
        if (instance_events == null) {
            instance_events = new SourceFilterListModel();
        }

        switch (type) {
            case CAMERALIST:
                return instance;
            case RECLIST:
            default:
                return instance_events;
        }
    }
}

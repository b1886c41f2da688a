package com.zalvono.svslib.core.model;

/**
 * A row of a swipe list: a header or a normal (or loading) row, with a stable id and a selection
 * flag.
 */
public interface Swipeable {

    /** Row kinds; adapters use the ordinal as the RecyclerView view type. */
    enum ViewType {
        NORMAL, HEADER, LOADING,
        /** Older camera list rows of a server's or group's HD stream, left out of the all-liveview. */
        SERVER_HD, GROUP_HD;

        public static ViewType get(int ordinal) {
            return values()[ordinal];
        }
    }

    int getItemId();

    boolean isHeader();

    String getHeaderName();

    void setHeaderName(String headerName);

    ViewType getViewType();

    void setViewType(ViewType viewType);

    boolean isSelected();

    void setSelected(boolean selected);

    /** Flips the selection and returns the new state. */
    boolean toggleSelected();
}

package com.zalvono.dscam.models;

import com.zalvono.dscam.recording.BusProvider;
import com.zalvono.svslib.core.util.LogUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide patrol list shared through getInstance. It holds the patrols fetched so far and the
 * server total used to drive paging; listeners get PATROLS on the bus when a page is stored.
 */
public class PtzPatrolListModel extends BasicModel {
    public enum EventType {
        IS_QUERYING,
        PATROLS,
    }

    private final ArrayList<PtzPatrolModel> patrolList = new ArrayList<>();
    private int total;
    private boolean isQuerying;
    private static PtzPatrolListModel instance;

    public static PtzPatrolListModel getInstance() {
        if (instance == null) {
            instance = new PtzPatrolListModel();
        }
        return instance;
    }

    public ArrayList<PtzPatrolModel> getPatrolList() {
        return patrolList;
    }

    /**
     * Stores one page at the given offset. An offset of 0 starts a new listing, so the earlier
     * contents are dropped first.
     */
    public void setSubPatrolList(List<PtzPatrolModel> newValue, int offset) {
        if (offset == 0) {
            patrolList.clear();
        }
        try {
            patrolList.addAll(offset, newValue);
        } catch (Exception e) {
            LogUtility.e(getTagName(), "Patrol list add all failed Exception", e);
        }
        BusProvider.getInstance().post(EventType.PATROLS);
    }

    public void resetPatrolList() {
        patrolList.clear();
        total = 0;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isQuerying() {
        return isQuerying;
    }

    public void setQuerying(boolean isQuerying) {
        if (this.isQuerying != isQuerying) {
            this.isQuerying = isQuerying;
            BusProvider.getInstance().post(EventType.IS_QUERYING);
        }
    }

    public static class PtzPatrolModel {
        private int id;
        private String name;
        private int stayTime;
        private int[] sequence;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getStayTime() {
            return stayTime;
        }

        public void setStayTime(int stayTime) {
            this.stayTime = stayTime;
        }

        public int[] getSequence() {
            return sequence;
        }

        public void setSequence(int[] sequence) {
            this.sequence = sequence;
        }
    }
}

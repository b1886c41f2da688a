/*
 * Holds the server's central management info and a name-sorted map of managed server entries, and
 * derives this server's role from that info. setCmsInfo supplies the data the role checks read.
 * Each check first requires that data to be present with central management enabled, then compares
 * the central mode or failover status number with the ordinals of the two nested enums. putCmsMap
 * merges entries and re-sorts them, and getFirstRecordingServerId walks that sorted order.
 */
package com.zalvono.dscam.models;

import android.text.TextUtils;

import com.zalvono.dscam.vos.svswebapi.cms.CmsGetInfoVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CmsListModel extends BasicModel {

    public enum EventType {
        CMS,
        TOTAL,
    }

    //Ordinals are compared against the server's central mode value
    enum CMS_MODE {
        CMS_MODE_DISABLED,
        CMS_MODE_HOST,
        CMS_MODE_REC_SERVER,
        CMS_MODE_FAILOVER_SERVER,
    }

    /**
     * Ordinals 0 to 4 line up with the FAILOVER_STATUS_ constants in CmsModel and are compared
     * with the server's failover status number.
     */
    enum FAILOVER_STATUS {
        FAILOVER_STATUS_NONE, // no failover behavior
        FAILOVER_STATUS_FAILOVERING, // failover proc. is running
        FAILOVER_STATUS_RECOVERING, // recovery proc. is running
        FAILOVER_STATUS_FAILOVER_ERR, // Failover error
        FAILOVER_STATUS_WAIT_MANUAL_RESTORE, // (failover)wait user to manually restore
    }

    private static CmsListModel instance;
    private final LinkedHashMap<Integer, CmsModel> cmsMap = new LinkedHashMap<>();
    private CmsGetInfoVo.CmsGetInfoVoData mCmsInfoVoData;
    private EventType eventType;
    private int total;

    public CmsListModel() {
    }
    public void setCmsInfo(CmsGetInfoVo.CmsGetInfoVoData data) {
        mCmsInfoVoData = data;
    }
    public EventType getEventType() {
        return eventType;
    }

    /** The server count from the older list task; it can exceed the entries of one page. */
    public void setTotal(int total) {
        this.total = total;
    }

    public int getTotal() {
        return total;
    }

    public LinkedHashMap<Integer, CmsModel> getCmsMap() {
        return cmsMap;
    }

    /**
     * putAll replaces entries with the same id, then the map is rebuilt in sorted order; a
     * LinkedHashMap iterates in insertion order, so clearing and re-inserting is what makes the
     * sort visible to readers.
     */
    public void putCmsMap(LinkedHashMap<Integer, CmsModel> map) {
        cmsMap.putAll(map);
        sortCmsMapByName();
    }

    /**
     * Example: entries named "beta" and "Alpha" plus one with id 0 iterate as id 0, "Alpha",
     * "beta".
     */
    private void sortCmsMapByName() {
        List<Map.Entry<Integer, CmsModel>> list_Data = new ArrayList<>(cmsMap.entrySet());
        Collections.sort(list_Data, new Comparator<Map.Entry<Integer, CmsModel>>() {
            @Override
            public int compare(Map.Entry<Integer, CmsModel> o1, Map.Entry<Integer, CmsModel> o2) {
                //id == 0 always sorts first
                if (o1.getValue().getId() == 0) {
                    return -1;
                }
                if (o2.getValue().getId() == 0) {
                    return 1;
                }
                return o1.getValue().getName().compareToIgnoreCase(o2.getValue().getName());
            }
        });

        cmsMap.clear();
        for (Map.Entry<Integer, CmsModel> entry : list_Data) {
            cmsMap.put(entry.getKey(), entry.getValue());
        }
    }

    /**
     * Leaves total untouched; after this every role check returns false until setCmsInfo is called
     * again.
     */
    public void resetCMSInfo() {
        mCmsInfoVoData = null;
        cmsMap.clear();
    }

    public boolean isCmsInfoReady() {
        return mCmsInfoVoData != null;
    }

    public boolean isCmsEnabled() {
        return isCmsInfoReady() && mCmsInfoVoData.getCentralEnable();
    }

    /**
     * Central mode 1 is the host; modes 2 and 3 are the slave roles checked below.
     */
    public boolean isCmsHost() {
        return isCmsEnabled() && CMS_MODE.CMS_MODE_HOST.ordinal() == mCmsInfoVoData.getCentralMode();
    }

    public boolean isCmsPairedSlave() {
        return isCmsSlaveServer() && !TextUtils.isEmpty(mCmsInfoVoData.getPairedHostName());
    }

    /**
     * Reads the info without a null check, so call it only while isCmsInfoReady is true.
     */
    public String getCmsPairedHostName() {
        return mCmsInfoVoData.getPairedHostName();
    }

    private boolean isCmsSlaveServer() {
        return isCmsRecServer() || isCmsFailoverServer();
    }

    private boolean isCmsRecServer() {
        return isCmsEnabled() && (CMS_MODE.CMS_MODE_REC_SERVER.ordinal() == mCmsInfoVoData.getCentralMode());
    }

    private boolean isCmsFailoverServer() {
        return isCmsEnabled() && (CMS_MODE.CMS_MODE_FAILOVER_SERVER.ordinal() == mCmsInfoVoData.getCentralMode());
    }

    /**
     * A failover server counts as standby while its status is 0, 2 or 3, that is anything but
     * failing over (1) or waiting for manual restore (4).
     */
    public boolean isCmsFailoverStandby() {
        return isCmsFailoverServer()
                && FAILOVER_STATUS.FAILOVER_STATUS_FAILOVERING.ordinal() != mCmsInfoVoData.getFailoverStatus()
                && FAILOVER_STATUS.FAILOVER_STATUS_WAIT_MANUAL_RESTORE.ordinal() != mCmsInfoVoData.getFailoverStatus();
    }

    // Instance declaring
    public static CmsListModel getInstance() {
        if (instance == null) {
            instance = new CmsListModel();
        }
        return instance;
    }


    /**
     * Returns the id of the first entry in sorted order that is NORMAL, enabled and not in
     * failover slave mode, or -1 when none qualifies; a qualifying id-0 entry therefore wins.
     */
    public int getFirstRecordingServerId() {
        for (CmsModel model : cmsMap.values()) {
            if (model.getSlaveStatus() == CmsModel.SlaveStatus.NORMAL && model.isEnable() && model.getSlaveMode() != CmsModel.SLAVE_MODE_FAILOVER) {
                return model.getId();
            }
        }
        return -1;
    }
}

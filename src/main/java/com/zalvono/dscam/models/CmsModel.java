/*
 * Plain data holder for one managed server entry: id, address, name, enable flag, raw status,
 * slave mode, failover status and memory size. Its status number is turned into a SlaveStatus for
 * the online check. The failover check combines slave mode, failover status and a library support
 * flag.
 */
package com.zalvono.dscam.models;

import com.zalvono.svslib.core.util.Common;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;

public class CmsModel {
    // Failover status define
    public static final int FAILOVER_STATUS_NONE = 0;
    public static final int FAILOVER_STATUS_FAILOVERING = 1;
    public static final int FAILOVER_STATUS_RECOVERING = 2;
    public static final int FAILOVER_STATUS_FAILOVER_ERR = 3;
    public static final int FAILOVER_STATUS_WAIT_MANUAL_RESTORE = 4;

    // Slave working mode define
    public static final int SLAVE_MODE_NONE = -2;
    public static final int SLAVE_MODE_RECORDING = 0;
    public static final int SLAVE_MODE_FAILOVER = 1;
    public static final int SLAVE_MODE_ALL = -1;

    /**
     * Ordinals run from 0 to 20 in declaration order, matching the numbers in the trailing
     * comments.
     */
    public enum SlaveStatus {
        NORMAL, // 0
        DISABLE, // 1DISABLED:
        UNAUTHORIZED, // 2UNAUTHORIZED:
        DISCONNECT, // 3DISCONNECT:
        DELETED, // 4DELETED:
        INACCESSIBLE, // 5INACCESSIBLE:
        OCCUPIED, // 6OCCUPIED:
        CONFIGURING, // 7CONFIGURING:
        WRONG_TYPE, // 8WRONG_TYPE:
        LICENSE_DUPLICATED, // 9LICENSE_DUPLICATED:
        NOT_ADMIN_USER, // 10NOT_ADMIN_USER:
        INSUFFICIENT_LICENSE, // 11INSUFFICIENT_LICENSE:
        SERVER_DUPLICATED, // 12SERVER_DUPLICATED:
        UNKNOWN, // 13UNKNOWN:
        REC_STORAGE_REMOVED, // 14REC_STORAGE_REMOVED:
        INCOMPATIBLE, // 15INCOMPATIBLE:
        LICENSE_INVALID, // 16LICENSE_INVALID:
        NORMAL_IN_ONE_WAY, // 17NORMAL_IN_ONE_WAY:treated as online
        FAILOVERED, // 18FAILOVERED:
        SLAVE_MODE_MISMATCH, // 19SLAVE_MODE_MISMATCH:
        UNPAIRED, // 20UNPAIRED:
    }

    private int id;
    private String ip;
    private String name;
    private boolean enable;
    private int status;
    private int slave_mode;
    private int failoverStatus;
    private int ramSize;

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

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Converts the stored number through the library helper, passing NORMAL and 0; isOnline and
     * CmsListModel.getFirstRecordingServerId read the result.
     */
    public SlaveStatus getSlaveStatus() {
        return Common.INSTANCE.getEnum(status, SlaveStatus.NORMAL, 0);
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Online covers NORMAL (0), REC_STORAGE_REMOVED (14) and NORMAL_IN_ONE_WAY (17); every other
     * status, including CONFIGURING and FAILOVERED, counts as offline.
     */
    public boolean isOnline() {
        SlaveStatus status = getSlaveStatus();
        switch (status) {
            case NORMAL:
            case NORMAL_IN_ONE_WAY:
            case REC_STORAGE_REMOVED:
                return true;
            default:
                return false;
        }
    }

    public int getSlaveMode() {
        return slave_mode;
    }

    public void setSlaveMode(int slaveMode) {
        slave_mode = slaveMode;
    }

    public int getFailoverStatus() {
        return failoverStatus;
    }

    public void setFailoverStatus(int status) {
        failoverStatus = status;
    }

    public int getRamSize() {
        return ramSize;
    }

    public void setRamSize(int size) {
        ramSize = size;
    }

    /**
     * @return True if this recording DS has enabled Failover and is under failover status.
     */
    public boolean isRecDSInFailover() {
        // All three must hold; e.g. slave mode 1 with failover status 1 gives false, since only
        // recording-mode servers (0) qualify.
        return SVSPkgVersionUtils.INSTANCE.isSupportFailOverServer()
                && slave_mode == SLAVE_MODE_RECORDING
                && isUnderFailover();
    }

    /**
     * True only for statuses 1 and 4; recovering (2) and error (3) do not count as under failover.
     */
    private boolean isUnderFailover() {
        return failoverStatus == FAILOVER_STATUS_FAILOVERING || failoverStatus == FAILOVER_STATUS_WAIT_MANUAL_RESTORE;
    }
}

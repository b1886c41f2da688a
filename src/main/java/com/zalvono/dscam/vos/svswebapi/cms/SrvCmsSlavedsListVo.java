/*
 * Response object listing slave servers: getData() returns a CmsSlavedsListVo with an array of
 * SlavedsVo entries and a separate total. Each entry carries an id, name, address, port, enable
 * flag and status, plus a slave mode and a failover status.
 */
package com.zalvono.dscam.vos.svswebapi.cms;

import com.zalvono.dscam.vos.BasicVo;

/**
 * Response holding the list of slave servers.
 */
public class SrvCmsSlavedsListVo extends BasicVo {

    private CmsSlavedsListVo data;

    public SrvCmsSlavedsListVo() {
    }
    public CmsSlavedsListVo getData() {
        return data;
    }

    /**
     * A CMS-subordinated Synology DS object.
     */
    public class SlavedsVo {
        private int id;
        private String name;
        private String ip;
        private int port;
        private boolean enable;
        private int status;
        private int slave_mode;
        private int failoverStatus;

        public SlavedsVo() {
        }
        public int getId() {
            return this.id;
        }

        public String getName() {
            return this.name;
        }

        public String getIp() {
            return this.ip;
        }

        public int getPort() {
            return this.port;
        }

        public boolean isEnable() {
            return this.enable;
        }

        public int getStatus() {
            return this.status;
        }

        public int getSlaveMode() {
            return slave_mode;
        }

        public int getFailoverStatus() {
            return failoverStatus;
        }
    }

    public class CmsSlavedsListVo {
        /**
         * total is a separate field, and nothing here ties it to slaveds.length, so code must not
         * assume the two match.
         */
        private SlavedsVo[] slaveds;
        private int total;

        public CmsSlavedsListVo() {
        }

        /**
         * Returns the stored array without copying it; the result is null when no list has been
         * set.
         */
        public SlavedsVo[] getSlavedsList() {
            return this.slaveds;
        }

        public int getTotal() {
            return this.total;
        }
    }

}

/*
 * getData() returns a CmsServerVo that holds one host entry, an array of recording server entries,
 * and an offset and total stored beside that array. The host and each array element are CmsServer
 * objects with an id, name, address, port, enable flag and status. No field here has a setter, so
 * each keeps its Java default (null, 0 or false) until written from outside.
 */
package com.zalvono.dscam.vos.svswebapi.cms;

import com.zalvono.dscam.vos.BasicVo;

/**
 * Response holding the CMS host and its recording servers.
 */
public class SrvCmsListVo extends BasicVo {

    private CmsServerVo data;

    public SrvCmsListVo() {
    }

    public CmsServerVo getData() {
        return this.data;
    }

    /**
     * A CMS-subordinated Synology DS object.
     */
    public class CmsServer {
        private int id;
        private String name;
        private String ip;
        private int port;
        private boolean enable;
        private int status;

        public CmsServer() {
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
    }

    /**
     * This is a non-static inner class, so creating one needs an enclosing SrvCmsListVo instance;
     * CmsServer works the same way.
     */
    public class CmsServerVo {
        private CmsServer host;
        private CmsServer[] recordingServers;
        private int offset;
        private int total;

        public CmsServerVo() {
        }

        public CmsServer getHost() {
            return this.host;
        }

        public int getOffset() {
            return this.offset;
        }

        public int getTotal() {
            return this.total;
        }

        /**
         * Returns the stored array itself, not a copy, so changes to its elements are seen by
         * every holder of this object.
         */
        public CmsServer[] getRecServers() {
            return this.recordingServers;
        }
    }

}

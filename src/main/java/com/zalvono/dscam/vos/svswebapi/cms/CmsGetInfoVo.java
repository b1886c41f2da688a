/*
 * Response object whose getData() returns a nested holder of central management settings: an
 * enable flag, a mode, a paired host name and a failover status, each read through its own getter.
 */
package com.zalvono.dscam.vos.svswebapi.cms;

import com.zalvono.dscam.vos.BasicVo;

public class CmsGetInfoVo extends BasicVo {
    /**
     * Nothing in this class assigns data, so getData() returns null unless something outside this
     * code sets the field.
     */
    private CmsGetInfoVoData data;

    public CmsGetInfoVo() {
    }

    public CmsGetInfoVoData getData() {
        return this.data;
    }


    // Central management settings of this server.
    public class CmsGetInfoVoData {
        private boolean central_enable;
        private int central_mode;
        private String central_paired_host_name;
        private int central_failover_status;

        public CmsGetInfoVoData() {
        }

        public boolean getCentralEnable() {
            return this.central_enable;
        }

        public int getCentralMode() {
            return this.central_mode;
        }

        public String getPairedHostName() {
            return this.central_paired_host_name;
        }

        public int getFailoverStatus() {
            return this.central_failover_status;
        }
    }
}

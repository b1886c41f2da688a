/*
 * Response whose data holds a sid, a did and an is_portal_port flag. getData returns null until
 * the fields are filled, so callers check it before reading the inner SidVo.
 */
package com.zalvono.dscam.vos.dsmwebapi;

import com.zalvono.dscam.vos.BasicVo;

public class LoginVo extends BasicVo {
    private SidVo data;

    public SidVo getData() {
        return data;
    }

    public class SidVo {
        private String did;
        private boolean is_portal_port;
        private String sid;

        public String getDid() {
            return did;
        }

        public String getSid() {
            return sid;
        }

        public boolean isPortalPort() {
            return is_portal_port;
        }
    }
}

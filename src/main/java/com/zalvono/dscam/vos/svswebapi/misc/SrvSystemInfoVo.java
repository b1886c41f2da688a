/*
 * Response object whose getData() returns a SystemInfo that carries only a time zone description
 * string; that string stays null until it is set from outside this code.
 */
package com.zalvono.dscam.vos.svswebapi.misc;

import com.zalvono.dscam.vos.BasicVo;

public class SrvSystemInfoVo extends BasicVo {

    private SrvSystemInfoVo.SystemInfo data;

    public SrvSystemInfoVo() {

    }

    public SrvSystemInfoVo.SystemInfo getData() {
        return this.data;
    }

    public class SystemInfo {
        private String time_zone_desc;

        public SystemInfo() {

        }

        public String getTimeZoneDesc() {
            return this.time_zone_desc;
        }
    }

}

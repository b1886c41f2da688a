/*
 * Response wrapper whose getData() returns a HomeModeVo, or null until it is set; its BasicVo
 * comes from the svslib core package.
 */
package com.zalvono.dscam.vos.svswebapi.homemode;

import com.zalvono.svslib.core.vos.BasicVo;

public class SrvHomeModeVo extends BasicVo {
    private HomeModeVo data;

    public HomeModeVo getData() {
        return data;
    }
}

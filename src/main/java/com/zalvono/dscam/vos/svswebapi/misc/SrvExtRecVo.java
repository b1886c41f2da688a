package com.zalvono.dscam.vos.svswebapi.misc;

import com.zalvono.dscam.vos.BasicVo;

/**
 * Response of the external recording Record call, which carries only success and error.
 */
public class SrvExtRecVo extends BasicVo {

    public SrvExtRecVo() {
    }
}

/*
 * Extends BasicVo with a data block that is a single SrvEventVo instead of an array.
 */
package com.zalvono.dscam.vos.svswebapi.event;

import com.zalvono.dscam.vos.BasicVo;

public class SrvSingleEventQueryVo extends BasicVo{
    private SrvEventVo data;

    public SrvEventVo getData() {return data;}
}

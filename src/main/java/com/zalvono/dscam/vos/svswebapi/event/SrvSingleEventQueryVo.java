package com.zalvono.DScam.vos.svswebapi.event;

import com.zalvono.DScam.vos.BasicVo;

/**
 * This is a one-event response; data may be null.
 */
public class SrvSingleEventQueryVo extends BasicVo{
    private SrvEventVo data;

    public SrvEventVo getData() {return data;}
}

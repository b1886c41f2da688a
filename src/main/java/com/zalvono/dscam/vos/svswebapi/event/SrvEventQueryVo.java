/*
 * Extends BasicVo with a data block that carries an array of events together with offset and total
 * counts, all read through getters.
 */
package com.zalvono.dscam.vos.svswebapi.event;

import com.zalvono.dscam.vos.BasicVo;

public class SrvEventQueryVo extends BasicVo {
    private SurvEventsVo data;

    public SurvEventsVo getData() {return data;}

    public class SurvEventsVo {
        private SrvEventVo[] events;
        private int offset;
        private int total;

        public SrvEventVo[] getEvents() {return events;}

        public int getOffset() {return offset;}

        public int getTotal() {return total;}
    }//end of class SurvEventsVo

}//end of class

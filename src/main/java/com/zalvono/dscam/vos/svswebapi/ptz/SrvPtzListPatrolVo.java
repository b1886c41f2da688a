/*
 * Response object for a list of PTZ patrols: data holds an array of patrol entries with offset and
 * total counts, and each entry has an id, a name, an int sequence and a stay time. Values are read
 * only through getters.
 */
package com.zalvono.dscam.vos.svswebapi.ptz;

import com.zalvono.dscam.vos.BasicVo;

public class SrvPtzListPatrolVo extends BasicVo {

    private PtzPatrolsVo data;

    public PtzPatrolsVo getData() {
        return data;
    }


    public class PtzPatrolVo {
        private int id;

        private String name;

        /**
         * Order of the array is kept as received.
         */
        private int[] sequence;

        private int stayTime;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns the array itself, not a copy, so a caller that changes it changes this entry.
         */
        public int[] getSequence() {
            return sequence;
        }

        public int getStayTime() {
            return stayTime;
        }
    }

    /**
     * Non-static inner class, so creating it needs an enclosing SrvPtzListPatrolVo instance.
     */
    public class PtzPatrolsVo {
        private PtzPatrolVo[] patrols;
        private int offset;
        private int total;

        public PtzPatrolVo[] getPatrols() {
            return patrols;
        }

        public int getOffset() {
            return offset;
        }

        public int getTotal() {
            return total;
        }
    }
}

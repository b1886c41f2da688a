/*
 * Response object listing digital outputs: getData() returns a DOsVo, and its getDOs() yields the
 * DOVo array, where each entry gives an index, a name and a trigger state.
 */
package com.zalvono.dscam.vos.svswebapi.misc;

import com.zalvono.dscam.vos.BasicVo;

/**
 * Response holding the digital outputs.
 */
public class SrvDigitalOutputVo extends BasicVo {

    private DOsVo data;

    public SrvDigitalOutputVo() {
    }

    public DOsVo getData() {
        return this.data;
    }

    /**
     * A DO=object for digital output.
     */
    public class DOVo {
        private int idx;
        private String name;
        private boolean trigger_state;

        public DOVo() {
        }

        /**
         * Despite the getter name, this returns the idx field.
         */
        public int getId() {
            return this.idx;
        }

        public String getName() {
            return this.name;
        }

        public boolean getTriggerState() {
            return this.trigger_state;
        }
    }


    public class DOsVo {
        private DOVo[] list;

        public DOsVo() {
        }


        public DOVo[] getDOs() {
            return this.list;
        }
    }
}

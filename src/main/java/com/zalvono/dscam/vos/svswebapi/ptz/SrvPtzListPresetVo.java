/*
 * Response object for a list of PTZ presets: data wraps an array of id and name pairs together
 * with offset and total counts, all exposed only through getters.
 */
package com.zalvono.dscam.vos.svswebapi.ptz;

import com.zalvono.dscam.vos.BasicVo;

public class SrvPtzListPresetVo extends BasicVo {

    private PtzPresetsVo data;

    public PtzPresetsVo getData() {
        return data;
    }

    /**
     * Inner, not static, so every preset is tied to an enclosing response instance.
     */
    public class PtzPresetVo {
        private int id;

        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    public class PtzPresetsVo {
        private PtzPresetVo[] presets;
        private int offset;
        private int total;

        /**
         * Hands out the stored array directly; changes made through it are visible to every other
         * reader.
         */
        public PtzPresetVo[] getPresets() {
            return presets;
        }

        public int getOffset() {
            return offset;
        }

        public int getTotal() {
            return total;
        }
    }
}

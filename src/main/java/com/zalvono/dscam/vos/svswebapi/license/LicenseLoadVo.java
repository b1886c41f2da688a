/*
 * Response object for loading licenses: getData() returns the key max, total and used counts plus
 * an array of LicenseVo entries. The counts are stored apart from the array, so nothing here keeps
 * key_total equal to license.length.
 */
package com.zalvono.dscam.vos.svswebapi.license;

import com.zalvono.dscam.vos.BasicVo;

public class LicenseLoadVo extends BasicVo {

    private LicenseLoadVoData data;

    public LicenseLoadVoData getData() {
        return data;
    }

    public class LicenseLoadVoData {
        private int key_max;
        private int key_total;
        private int key_used;
        private LicenseVo[] license;

        public LicenseLoadVoData() {
        }

        public int getKey_max() {
            return this.key_max;
        }

        public int getKey_total() {
            return this.key_total;
        }

        public int getKey_used() {
            return this.key_used;
        }

        public LicenseVo[] getLicense() {
            return this.license;
        }

    }
}

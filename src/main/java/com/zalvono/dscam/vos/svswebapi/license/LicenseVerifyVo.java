/*
 * Response object for license verification: getData() returns a blacklist string, a verify_key int
 * and a list of KeyInfo entries, each of which exposes only a quota.
 */
package com.zalvono.dscam.vos.svswebapi.license;

import com.zalvono.dscam.vos.BasicVo;

import java.util.List;

public class LicenseVerifyVo extends BasicVo {

    private LicenseVerifyVoData data;

    public LicenseVerifyVoData getData() {
        return data;
    }

    public class KeyInfo {
        private int quota;

        public int getQuota() {
            return this.quota;
        }
    }

    public class LicenseVerifyVoData {
        private String blacklist;
        private int verify_key;
        private List<KeyInfo> keyInfo;

        public LicenseVerifyVoData() {
        }

        public int getVerifyKey() {
            return this.verify_key;
        }

        public String getBlackList() {
            return this.blacklist;
        }

        /**
         * Returns the stored List, not a copy, so a caller that modifies it changes this object;
         * the result is null if the list was never set.
         */
        public List<KeyInfo> getKeyInfo() {
            return this.keyInfo;
        }

    }
}

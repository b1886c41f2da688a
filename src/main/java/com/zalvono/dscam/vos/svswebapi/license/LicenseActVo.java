/*
 * Response object for license activation: getData() returns a holder of three String results, the
 * error, invalid and warning lists. Each is null until set from outside this code.
 */
package com.zalvono.dscam.vos.svswebapi.license;

import com.zalvono.dscam.vos.BasicVo;

public class LicenseActVo extends BasicVo {

    private LicenseActVoData data;

    public LicenseActVoData getData() {
        return data;
    }

    public class LicenseActVoData {
        private String activationErrorList;
        private String activationInvalidList;
        private String activationWarningList;

        public LicenseActVoData() {
        }

        public String getActivationErrorList() {
            return this.activationErrorList;
        }

        public String getActivationInvalidList() {
            return this.activationInvalidList;
        }

        public String getActivationWarningList() {
            return this.activationWarningList;
        }

    }
}

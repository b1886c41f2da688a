/*
 * Carries a numeric error code; with no setter, code stays 0 unless set reflectively.
 */
package com.zalvono.dscam.vos;

public class ErrorCodeVo {
    private int code;

    public int getCode() {
        return code;
    }
}

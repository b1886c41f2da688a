package com.zalvono.dscam.vos;

/**
 * No setters exist, so success stays false and error stays null unless the fields are filled
 * reflectively.
 */
@Deprecated
public class BasicVo {
    private boolean success;
    private ErrorCodeVo error;

    public boolean isSuccess() {
        return success;
    }

    public ErrorCodeVo getError() {
        return error;
    }
}

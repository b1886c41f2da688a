package com.zalvono.dscam.vos;

/**
 * No setters exist, so success stays false and error stays null unless the fields are filled
 * reflectively or by the constructor.
 */
@Deprecated
public class BasicVo {
    private boolean success;
    private ErrorCodeVo error;

    public BasicVo() {
    }

    protected BasicVo(boolean success, ErrorCodeVo error) {
        this.success = success;
        this.error = error;
    }

    public boolean isSuccess() {
        return success;
    }

    public ErrorCodeVo getError() {
        return error;
    }
}

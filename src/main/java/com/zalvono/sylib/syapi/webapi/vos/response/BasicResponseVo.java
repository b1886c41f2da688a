/*
 * A missing success reads as false. The error field stays null unless the reply filled it, so
 * check isSuccess before getError.
 */
package com.zalvono.sylib.syapi.webapi.vos.response;

/**
 * A WebAPI reply: {"success": true|false, "error": {"code": n}}.
 */
public class BasicResponseVo {
    private boolean success;
    private ErrorVo error;

    public boolean isSuccess() {
        return success;
    }

    public ErrorVo getError() {
        return error;
    }

    public static class ErrorVo {
        private int code;

        public int getCode() {
            return code;
        }
    }
}

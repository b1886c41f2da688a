/*
 * An IOException whose message is a prefix chosen by the error type followed by the caller's text;
 * for example, NO_SUCH_API with "Foo" yields "Unsupported API name: Foo".
 */
package com.zalvono.dscam.exceptions;

import java.io.IOException;

public class NoApiException extends IOException {
    private static final long serialVersionUID = 7364257652086595682L;

    public enum NoAPIErrType {
        NO_SUCH_API, NO_SHCH_METHOD, NOT_SUPPORT_VERSION
    }

    public NoApiException(NoAPIErrType type, String msg) {
        // The prefix comes from a static helper because the super call must be the constructor's
        // first statement.
        super(getErrorPrefix(type) + msg);
    }

    /**
     * Each enum constant has its own case, so the empty default is reached only by a constant that
     * has no case.
     */
    private static String getErrorPrefix(NoAPIErrType type) {
        switch (type) {
            case NO_SHCH_METHOD:
                return "Unsupported API method: ";
            case NOT_SUPPORT_VERSION:
                return "Unsupported API version: ";
            case NO_SUCH_API:
                return "Unsupported API name: ";
            default:
                return "";
        }
    }
}

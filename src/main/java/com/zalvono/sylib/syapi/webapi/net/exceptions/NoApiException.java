package com.zalvono.sylib.syapi.webapi.net.exceptions;

/**
 * The NAS offers no WebAPI of the asked name or version.
 */
public class NoApiException extends Exception {
    public NoApiException(String message) {
        super(message);
    }
}

/*
 * Failures of the SNS register flow, made only through the static factories, each with a fixed
 * message; just the WebAPI one carries a cause.
 */
package com.zalvono.sylib.syapi.sns;

/**
 * Why a step of the SNS register flow failed.
 */
public class SnsException extends Exception {
    private SnsException(String message, Throwable cause) {
        super(message, cause);
    }

    public static SnsException generateInstance_NoToken() {
        return new SnsException("No valid notification token", null);
    }

    public static SnsException generateInstance_NoTargetId() {
        return new SnsException("No target id from the SNS server", null);
    }

    public static SnsException generateInstance_NoSnsClient() {
        return new SnsException("No SNS client", null);
    }

    public static SnsException generateInstance_ErrorInResult() {
        return new SnsException("The server reported a failure", null);
    }

    public static SnsException generateInstance_ErrorInDoWebApi(Exception cause) {
        // Keeps the WebAPI error as the cause, so its stack trace is kept with this one.
        return new SnsException("WebAPI request failed", cause);
    }
}

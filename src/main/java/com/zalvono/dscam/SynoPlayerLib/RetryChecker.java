/*
 * Single yes-or-no query that tells a caller whether another retry may be attempted.
 */
package com.zalvono.dscam.SynoPlayerLib;

public interface RetryChecker {
    boolean canDoRetry();
}

/*
 * Stand-in for the PersistentCookieJar library (not served by Maven Central): the members the app
 * calls, over OkHttp's CookieJar.
 */
package com.franmontiel.persistentcookiejar;

import okhttp3.CookieJar;

public interface ClearableCookieJar extends CookieJar {
    /** Drops the cookies that live only for this session. */
    void clearSession();

    /** Drops every cookie, kept ones included. */
    void clear();
}

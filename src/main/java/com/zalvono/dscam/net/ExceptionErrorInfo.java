/*
 * Turns exceptions raised during web API calls into error descriptors that carry a user-facing
 * string resource and a shared error code. A static table is filled once when the class loads and
 * maps exception classes to one of five constants. getErrorInfo looks up the thrown exception's
 * class in that table and falls back to DSMApiErrorInfo.UNKNOWN. Each constant can then produce
 * its WebApiException or a readable message.
 */
package com.zalvono.dscam.net;

import android.accounts.NetworkErrorException;

import com.zalvono.dscam.R;
import com.zalvono.dscam.exceptions.NoApiException;
import com.zalvono.dscam.utils.SynoUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.HashMap;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

public enum ExceptionErrorInfo implements WebApiErrorInfo {
    ERR_NETWORK(R.string.error_network_not_available_hint),
    ERR_FAILED_CONNECTION(R.string.error_connection_failed),
    ERR_NORUNNING_STATION(R.string.error_package_not_found),
    ERR_TIMEOUT(R.string.error_timeout),
    ERR_SSL(R.string.error_ssl);
    
    /**
     * Every constant reports this one code, so the constants differ only by their resource id.
     */
    private static final int EXCEPTION_ERROR_CODE = 99999;
    private static final HashMap<Class, ExceptionErrorInfo> sExceptionMap;
    private final int resId;

    static {
        // Keys are matched by exact class, not by inheritance. An entry such as IOException does
        // not cover its subclasses at lookup time, so each subclass that should map must be listed
        // itself.
        sExceptionMap = new HashMap();
        sExceptionMap.put(ConnectException.class, ERR_NETWORK);
        sExceptionMap.put(ConnectionClosedException.class, ERR_FAILED_CONNECTION);
        sExceptionMap.put(ConnectTimeoutException.class, ERR_NETWORK);
        sExceptionMap.put(SocketTimeoutException.class, ERR_NETWORK);
        sExceptionMap.put(NoHttpResponseException.class, ERR_NETWORK);
        sExceptionMap.put(SocketException.class, ERR_NETWORK);
        sExceptionMap.put(UnknownHostException.class, ERR_NETWORK);
        sExceptionMap.put(NetworkErrorException.class, ERR_NETWORK);
        sExceptionMap.put(NoApiException.class, ERR_NETWORK);
        sExceptionMap.put(FileNotFoundException.class, ERR_NORUNNING_STATION);
        sExceptionMap.put(IOException.class, ERR_NETWORK);
        sExceptionMap.put(NoRouteToHostException.class, ERR_NETWORK);
        sExceptionMap.put(IllegalArgumentException.class, ERR_NETWORK);
        sExceptionMap.put(CertificateException.class, ERR_SSL);
        sExceptionMap.put(SignatureException.class, ERR_SSL);
        sExceptionMap.put(NoSuchProviderException.class, ERR_SSL);
        sExceptionMap.put(InvalidKeyException.class, ERR_SSL);
        sExceptionMap.put(NoSuchAlgorithmException.class, ERR_SSL);
        sExceptionMap.put(SSLHandshakeException.class, ERR_SSL);
        sExceptionMap.put(SSLException.class, ERR_SSL);
    }

    private ExceptionErrorInfo(int resId) {
        this.resId = resId;
    }

    public static WebApiErrorInfo getErrorInfo(Exception exception) {
        // getClass gives the runtime class, which must match a key exactly. For example, a
        // SocketTimeoutException maps to ERR_NETWORK, but an unlisted subclass of SSLException
        // maps to UNKNOWN rather than ERR_SSL. A null exception throws NullPointerException here.
        WebApiErrorInfo errorInfo = sExceptionMap.get(exception.getClass());
        return errorInfo == null ? DSMApiErrorInfo.UNKNOWN : errorInfo;
    }

    public String toString() {
        // Yields, for example, "ERR_SSL: " followed by the resolved resource text.
        return name() + ": " + SynoUtils.getString(this.resId);
    }

    public int getErrorCode() {
        return EXCEPTION_ERROR_CODE;
    }

    public int getResId() {
        return this.resId;
    }

    public WebApiException getException() {
        return WebApiException.get(this);
    }
}

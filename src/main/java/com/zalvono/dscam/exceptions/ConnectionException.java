/*
 * Translates exceptions raised while talking to a server into Common.ErrInfo codes through a fixed
 * lookup table. The table is built once when the class loads, wrapped read-only and shared through
 * a public static field. getErrInfo looks up the exception's own class and, when there is no
 * entry, logs the exception and returns ERROR_UNKONOWN.
 */
package com.zalvono.dscam.exceptions;

import android.accounts.NetworkErrorException;
import android.util.Log;

import com.zalvono.dscam.misc.Common;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

import org.apache.http.ConnectionClosedException;
import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;

public class ConnectionException {
    private static final String TAG = ConnectionException.class.getSimpleName();
    /**
     * Keys are exact exception classes, not a hierarchy. An anonymous HashMap subclass fills
     * itself in its instance initializer, and the wrapper stops callers of this public field from
     * adding or removing entries.
     */
    public static final Map<Class<?>, Common.ErrInfo> exceptionMap = Collections.unmodifiableMap(new HashMap<Class<?>, Common.ErrInfo>() {
        // Needed because the anonymous subclass inherits HashMap's Serializable.
        private static final long serialVersionUID = -4206573364401739115L;
        {
            put(ConnectException.class, Common.ErrInfo.ERR_NETWORK);
            put(ConnectionClosedException.class, Common.ErrInfo.ERROR_FAILED_CONNECTION);
            put(ConnectTimeoutException.class, Common.ErrInfo.ERR_TIMOUT);
            put(NoHttpResponseException.class, Common.ErrInfo.ERR_NETWORK);
            put(SocketTimeoutException.class, Common.ErrInfo.ERR_TIMOUT);
            put(SocketException.class, Common.ErrInfo.ERR_NETWORK);
            put(UnknownHostException.class, Common.ErrInfo.ERR_NETWORK);
            put(NetworkErrorException.class, Common.ErrInfo.ERR_NETWORK);
            put(NoApiException.class, Common.ErrInfo.ERR_NETWORK);
            // FileNotFoundException gets its own code. The IOException entry below does not cover
            // it or any other subclass, because lookups match the class exactly.
            put(FileNotFoundException.class, Common.ErrInfo.ERR_NORUNNING_STATION);
            put(IOException.class, Common.ErrInfo.ERR_NETWORK);

            put(CertificateException.class, Common.ErrInfo.ERR_SSL);
            put(SignatureException.class, Common.ErrInfo.ERR_SSL);
            put(NoSuchProviderException.class, Common.ErrInfo.ERR_SSL);
            put(InvalidKeyException.class, Common.ErrInfo.ERR_SSL);
            put(NoSuchAlgorithmException.class, Common.ErrInfo.ERR_SSL);
            put(SSLHandshakeException.class, Common.ErrInfo.ERR_SSL);
            put(SSLException.class, Common.ErrInfo.ERR_SSL);
        }
    });

    /**
     * @brief Get the connection error type from Exception.
     * @param e The exception to check.
     * @return Error type.
     * @see ErrInfo
     */
    public static Common.ErrInfo getErrInfo(Exception e) {
        // Uses the runtime class, so a subclass without its own entry, such as EOFException under
        // IOException, is not found and ends as ERROR_UNKONOWN. A null e throws
        // NullPointerException here.
        Class exceptionClass = e.getClass();
        final Common.ErrInfo errInfo = exceptionMap.get(exceptionClass);
        if (errInfo != null) {
            return errInfo;
        } else {
            Log.e(TAG, "getErrInfo: ", e);
            return Common.ErrInfo.ERROR_UNKONOWN;
        }
    }
}

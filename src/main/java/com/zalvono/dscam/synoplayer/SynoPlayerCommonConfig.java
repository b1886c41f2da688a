/*
 * Holds the connection settings shared by the liveview and recording players: server id, scheme,
 * host, port, redirect flag and cookie. The constructor splits an optional port off the address
 * and otherwise uses 5000 for HTTP or 5001 for HTTPS.
 */
package com.zalvono.dscam.synoplayer;

public class SynoPlayerCommonConfig {
    public static final int DEFAULT_HTTP_PORT = 5000;
    public static final int DEFAULT_HTTPS_PORT = 5001;
    private int mDsId;
    private boolean mblHttps;
    private String mStrIp;
    private int mPort;
    private boolean mblRedirect;
    private String mStrCookie;

    public SynoPlayerCommonConfig(final int nDsId, final boolean blHttps, final String strIp,
                                  final boolean blRedirect, String strCookie) {
        //. maybe strIp have port number, eg:127.0.0.1:80
        final String[] ipPort = strIp.split(":");
        int port = blHttps ? DEFAULT_HTTPS_PORT : DEFAULT_HTTP_PORT;
        String ip = strIp;
        if (null != ipPort && 2 == ipPort.length) {
            ip = ipPort[0];
            port = Integer.valueOf(ipPort[1]);
        }

        mDsId = nDsId;
        mblHttps = blHttps;
        mStrIp = (null == ip) ? "" : ip;
        mPort = port;
        mblRedirect = blRedirect;
        mStrCookie = (null == strCookie) ? "" : strCookie;
    }

    public int getDsId() {
        return mDsId;
    }

    public boolean isHttps() {
        return mblHttps;
    }

    public String getIp() {
        return mStrIp;
    }

    public int getPort() {
        return mPort;
    }

    public boolean isRedirect() {
        return mblRedirect;
    }

    public String getCookie() {
        return mStrCookie;
    }
}

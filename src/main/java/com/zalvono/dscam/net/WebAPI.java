/*
 * Process-wide singleton holding what the app knows about the current login: its base URL, the
 * cached login data, the API table and the session ids. An API lookup first uses the table set by
 * the older login flow and otherwise a connection manager built lazily from the login data, which
 * queries all APIs once. Connect URLs keep only the scheme, host and port of the login URL, and
 * external URLs are additionally passed through the relay helper. resetLoginData and clearCookies
 * drop these caches so the next lookup rebuilds them for the new login.
 */
package com.zalvono.dscam.net;

import android.content.Context;
import android.text.TextUtils;

import com.zalvono.dscam.exceptions.NoApiException;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.net.SVSConnectionManager;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSNetworkUtils;
import com.zalvono.svslib.core.util.SVSPrefUtils;
import com.zalvono.sylib.data.SynoURL;
import com.zalvono.sylib.syapi.webapi.net.exceptions.Common;
import com.zalvono.sylib.syapi.webapi.vos.ApiVo;
import com.zalvono.sylibx.login.model.LoginData;
import com.zalvono.sylibx.login.util.SynoLoginUtil;
import com.zalvono.sylibx.syhttp3.relay.utils.RelayCommon;
import com.zalvono.sylibx.syhttp3.SyHttpClient;
import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class WebAPI implements TagName {
    /**
     * Created on first use by getInstance and kept for the life of the process.
     */
    private static WebAPI instance;

    public static final String SZ_PATH_ENTRY_CGI = "entry.cgi";
    public static final int SY_TIME_OUT_SECONDS = 30;
    public static final int KEEP_ALIVE_INTERVAL_SECONDS = 10;

    public static final String SZ_BASE_URL = "webapi";

    /**
     * A non-empty value counts as logged in, alongside the session cookie.
     */
    private String mCGISessionId;

    private LoginData loginData;
    /**
     * Built on the first lookup the older login's table cannot answer; cleared by resetLoginData.
     */
    private SVSConnectionManager connectionManager;
    // The older login (tasks/LoginTask) queries the API list itself and sets the URL it reached.
    private java.util.Map<String, com.zalvono.dscam.vos.ApiVo> mKnownAPIs;
    /**
     * When set, this takes precedence over the login data in getHttpUrl and getUrl.
     */
    private URL mUrl;

    /**
     * The first caller creates the instance inside the class lock, and later calls return the same
     * one.
     */
    public static WebAPI getInstance() {
        if (instance == null) {
            synchronized (WebAPI.class) {
                if (instance == null) {
                    instance = new WebAPI();
                }
            }
        }
        return instance;
    }

    /**
     * Read from preferences once, then cached until clearCookies or resetLoginData.
     */
    private LoginData getLoginData() {
        if (loginData == null) {
            loginData = SVSPrefUtils.INSTANCE.getCurrentLoginData(getContext());
        }
        return loginData;
    }

    private Context getContext() {
        return App.getContext();
    }

    public void clearCookies() {
        // The session cookie is in this jar, so getSessionId returns "" afterwards.
        SVSNetworkUtils.INSTANCE.getCookieJar().clear();
        resetLoginData();
    }

    /** Drops what is cached of the previous login (a switch to another connection); the cookie jar stays. */
    public void resetLoginData() {
        loginData = null;
        connectionManager = null;
        mCGISessionId = null;
        mKnownAPIs = null;
        mUrl = null;
    }

    public void setKnownAPIs(com.zalvono.dscam.vos.dsmwebapi.QueryVo data) {
        // Null data clears the table, so later lookups go through the connection manager.
        mKnownAPIs = data != null ? data.getData() : null;
    }

    public void resetKnownAPIs() {
        mKnownAPIs = null;
    }

    public void setUrl(URL url) {
        mUrl = url;
    }

    /** The URL the older login set, else the real URL of the current login. */
    public URL getUrl() {
        if (mUrl != null) {
            return mUrl;
        }
        HttpUrl realUrl = getRealURL();
        return realUrl != null ? realUrl.url() : null;
    }

    /** Trusted-device tokens come with the auth API version 6. */
    public boolean canSupportTrustDevice() {
        ApiVo auth = getKnownAPI("SYNO.API.Auth");
        // e.g. a max version of 7 gives true and 5 gives false; an unknown API gives false, and
        // the lookup itself may start a blocking query.
        return auth != null && auth.getMaxVersion() >= 6;
    }

    /**
     * The session id is the value of the cookie named "id", compared case-insensitively, stored
     * for the real URL; it is "" when there is no URL, no such cookie, or the cookie lookup
     * throws.
     */
    public String getSessionId() {
        HttpUrl httpUrl = getHttpUrl();
        if (httpUrl == null) {
            return "";
        }
        try {
            List<Cookie> cookies = SVSNetworkUtils.INSTANCE.getCookieJar().loadForRequest(SynoLoginUtil.INSTANCE.parseRealUrl(httpUrl));
            for (Cookie cookie : cookies) {
                if (cookie != null && cookie.name().equalsIgnoreCase("id")) {
                    return cookie.value();
                }
            }
        } catch (IllegalArgumentException e){
            LogUtility.e(getTagName(), "Get session id", e);
        } catch (NullPointerException e) {
            LogUtility.e(getTagName(),"Get session id NPE", e);
        }
        return "";
    }

    public void setCGISessionId(String cgiSessionId) {
        mCGISessionId = cgiSessionId;
    }

    public String getCGISessionId() {
        return mCGISessionId;
    }

    public HttpUrl getHttpUrl() {
        if (mUrl != null) {
            // HttpUrl.get throws IllegalArgumentException for a URL whose scheme is not http or
            // https.
            return HttpUrl.get(mUrl.toString());
        }
        LoginData loginData = getLoginData();
        if (loginData != null) {
            return loginData.getBaseUrl();
        }
        return null;
    }


    public HttpUrl getRealURL() {
        HttpUrl httpUrl = getHttpUrl();
        if (httpUrl == null) {
            return null;
        }
        HttpUrl resultUrl = SynoLoginUtil.INSTANCE.parseRealUrl(httpUrl);
        LogUtility.d(getTagName(), "Real URL: " + resultUrl);
        return resultUrl;
    }

    @Deprecated
    /** The shared HTTP client of the NAS session. */
    public SyHttpClient getHttpClient() {
        return SVSNetworkUtils.INSTANCE.getSyHttpClient();
    }

    public ApiVo getKnownAPI(String name) {
        if (mKnownAPIs != null && mKnownAPIs.containsKey(name)) {
            com.zalvono.dscam.vos.ApiVo known = mKnownAPIs.get(name);
            // A new ApiVo is built from the table entry on every call.
            return new ApiVo(known.getPath(), known.getMinVersion(), known.getMaxVersion());
        }
        if (connectionManager == null) {
            LoginData loginData = getLoginData();

            if (loginData == null) {
                // Without login data the user is shown the session-not-found message and logged
                // out, and the lookup returns null.
                SynoUtils.showMessageAndLogout(Common.WEBAPI_ERROR.SID_NOT_FOUND.stringResource);

                return null;
            }

            connectionManager = new SVSConnectionManager(getContext(), loginData);
            // Runs once per login; the query blocks the calling thread until the whole API list is
            // known.
            connectionManager.checkAndQueryAllBlocking();
        }
        try {
            return connectionManager.getApi(name);
        } catch (Exception e) {
            return null;
        }
    }

    public ApiVo fetchAPI(String name, int targetVersion) throws NoApiException {
        final ApiVo api = getKnownAPI(name);
        if (api == null) {
            throw new NoApiException(NoApiException.NoAPIErrType.NO_SUCH_API, name);
        }
        // e.g. with min 1 and max 3, a target of 4 or 0 throws NOT_SUPPORT_VERSION carrying that
        // number.
        if (targetVersion > api.getMaxVersion() || targetVersion < api.getMinVersion()) {
            throw new NoApiException(NoApiException.NoAPIErrType.NOT_SUPPORT_VERSION, Integer.toString(targetVersion));
        }
        return api;
    }

    /**
     * Only the scheme, host and port of the login URL are kept; its path is replaced by "/webapi/"
     * plus the API path, e.g. /webapi/entry.cgi. Without login data this throws an unchecked
     * IllegalArgumentException.
     */
    public URL getConnectUrl(ApiVo api) throws MalformedURLException {
        HttpUrl httpUrl = getHttpUrl();


        if (httpUrl == null) {
            throw new IllegalArgumentException("Login URL is null.");
        }

        String protocol = httpUrl.isHttps() ? "https" : "http";
        String host = httpUrl.host();
        int port = httpUrl.port();

        URL url = new URL(protocol, host, port, "/" + SZ_BASE_URL + "/" + api.getPath());
        return SynoURL.convertIPv4MappingUrl(url);
    }

    /**
     * Unlike fetchAPI, no version range is checked here; only the API has to be known.
     */
    public URL getExternalConnectURL(String strApiName) throws NoApiException, MalformedURLException {
        final ApiVo api = getKnownAPI(strApiName);
        if (api == null) {
            throw new NoApiException(NoApiException.NoAPIErrType.NO_SUCH_API, strApiName);
        }
        URL targetURL = getConnectUrl(api);
        boolean ssl = false;
        if (RelayCommon.INSTANCE.isHttps(targetURL.getProtocol())) {
            ssl = true;
        }
        return RelayUtil.getRealURL(targetURL, ssl);
    }

    public boolean isLoggedIn() {
        // After clearCookies, only a CGI session id set earlier keeps this true.
        return ! TextUtils.isEmpty(getSessionId()) || ! TextUtils.isEmpty(mCGISessionId);
    }
}

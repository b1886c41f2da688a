/*
 * Network helpers built on the current login: connectivity checks of the WebAPI URL, the
 * HTTPS-versus-HTTP stream choice, URL scheme rewriting and Glide image URLs. The connectivity
 * checks read the WebAPI's current HttpUrl and return false when there is none.
 * getGlideUrlWithHeader builds a NoEncodeAddressGlideUrl so an IPv6 host keeps its brackets after
 * Glide's URL encoding.
 */
package com.zalvono.dscam.utils;

import android.text.TextUtils;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSNetworkUtils;

import okhttp3.HttpUrl;

public class NetworkUtils {
    private static final String TAG = "NetworkUtils";

    /**
     * Default DSM ports for plain HTTP and for HTTPS.
     */
    public static final int DEFAULT_DSM_HTTP_PORT = 5000;
    public static final int DEFAULT_DSM_HTTPS_PORT = 5001;

    /** Whether the device has a network that reaches the internet. */
    public static boolean isNetworkConnected() {
        return com.zalvono.sylib.util.NetworkUtils.isNetworkConnected(com.zalvono.svslib.core.model.SVSManager.getContext());
    }

    public static boolean isQuickConnFromTunnel() {
        HttpUrl httpUrl = WebAPI.getInstance().getHttpUrl();
        if (httpUrl != null)
            // 7: QuickConnect through tunnel
            return 7 == SVSNetworkUtils.INSTANCE.getConnectivity(httpUrl.url());
        return false;
    }

    public static boolean isQuickConnByHolePunching() {
        HttpUrl httpUrl = WebAPI.getInstance().getHttpUrl();
        // 6: QuickConnect by hole punching
        return httpUrl != null && 6 == SVSNetworkUtils.INSTANCE.getConnectivity(httpUrl.url());
    }

    /** An HTTPS login whose streams the older settings page set to play over HTTP. */
    public static boolean isHttpsButPlayStreamByHttp() {
        // The override is read from the default shared preferences and counts as false when it has
        // never been set.
        return com.zalvono.svslib.core.model.LoginModel.INSTANCE.isHttps() && android.preference.PreferenceManager
                .getDefaultSharedPreferences(com.zalvono.svslib.core.model.SVSManager.getContext()).getBoolean("force_play_stream_by_http", false);
    }

    /** The same URL over HTTP on the given port, e.g. https://nas:5001/x → http://nas:5000/x. */
    public static String cvtToHttpUrl(String strUrl, int port) {
        HttpUrl httpUrl = HttpUrl.parse(strUrl);
        // A string HttpUrl cannot parse is returned unchanged.
        return httpUrl == null ? strUrl : httpUrl.newBuilder().scheme("http").port(port).build().toString();
    }

    public static boolean isConnectWithHttps() {
        return com.zalvono.svslib.core.model.LoginModel.INSTANCE.isHttps();
    }

    public static GlideUrl getGlideUrlWithHeader(final String strUrl) {
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        // Asks the server to close the connection after each image response.
        builder.addHeader("Connection", "close");

        GlideUrl glideUrl = null;
        try {
            glideUrl = new NoEncodeAddressGlideUrl(strUrl, builder.build());
        } catch (Exception e) {
            LogUtility.e(TAG, "New glideUrl exception, strUrl = " + strUrl, e);
        }

        return glideUrl;
    }

    // remove encode [] for IPv6
    public static class NoEncodeAddressGlideUrl extends GlideUrl {

        public NoEncodeAddressGlideUrl(String url, Headers headers) {
            super(url, headers);
        }

        @Override
        public String toStringUrl() {
            String httpUrl = super.toStringUrl();
            // An empty encoded URL is returned as "" without any bracket rewriting.
            if (TextUtils.isEmpty(httpUrl)) {
                return "";
            } else {
                return super.toStringUrl()
                        .replace("://%5B", "://[")
                        .replace("%5D:", "]:");
            }
        }
    }
}

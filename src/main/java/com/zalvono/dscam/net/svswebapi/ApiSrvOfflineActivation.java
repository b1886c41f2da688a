/*
 * Sends offline license activation requests to a separate activation host rather than the NAS Web
 * API. doRequest turns the accumulated parameters into a query string on a GET request and returns
 * a JSON reader over the reply for the inherited call to parse. call then turns every failure into
 * a logged null.
 */
package com.zalvono.dscam.net.svswebapi;

import com.google.gson.stream.JsonReader;
import com.zalvono.dscam.net.ApiRequest;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSNetworkUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import okhttp3.Request;
import okhttp3.ResponseBody;

public class ApiSrvOfflineActivation<Result> extends ApiRequest<Result> {

    private static final String SZ_PROTOCOL = "https";
    private static final String SZ_DN_ACTIVATION = "license-activation.example";
    private static final int SZV_PORT = 443;
    private static final String SZF_ACTIVATION = "/license_activation.php?";

    public static final String SZ_METHOD_ADD = "Add";
    public static final String SZ_METHOD_DELETE = "Delete";
    public static final String SZ_METHOD_GET_TM = "GetTimestamp";

    @Override
    public String getApiName() {
        // Not used. It's a non-API request
        return null;
    }

    public ApiSrvOfflineActivation(Type resultType) {
        super(resultType);
    }

    /**
     * Names are appended as given and values are URL-encoded as UTF-8, joined by '&': pairs (a, "x
     * y") and (b, "1") give "a=x+y&b=1". With no parameters the URL ends in a bare '?'.
     */
    @Override
    public JsonReader doRequest() throws Exception {
        String szParams = "";

        if (mParams != null) {
            StringBuilder sbParams = new StringBuilder();
            for (int i = 0; i < mParams.size(); ++i) {
                if (i != 0) {
                    sbParams.append("&");
                }
                sbParams.append(mParams.get(i).getFirst());
                sbParams.append("=");
                sbParams.append(URLEncoder.encode(mParams.get(i).getSecond(), "UTF-8"));
            }
            szParams = sbParams.toString();
        }

        // The license.activation.server setting (a base URL) points the request at another host.
        String server = System.getProperty("license.activation.server");
        URL url = server == null ? new URL(SZ_PROTOCOL, SZ_DN_ACTIVATION, SZV_PORT, SZF_ACTIVATION + szParams)
                : new URL(server + SZF_ACTIVATION + szParams);
        Request request = new Request.Builder().url(url).get().build();

        // Uses the client from getOkHttpClient, not the getSyHttpClient used for NAS calls, and
        // the HTTP status is not checked. The returned reader owns the body stream.
        ResponseBody responseBody = SVSNetworkUtils.INSTANCE.getOkHttpClient().newCall(request).execute().body();
        if (responseBody == null) {
            throw new Exception("Fail to get response body");
        } else {
            InputStream inputStream = responseBody.byteStream();
            return new JsonReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        }
    }

    @Override
    public Result call() {
        try {
            return super.call();
        } catch (Exception e) {
            LogUtility.e(getTagName(), "Fail to execute offline activation", e);
        }

        return null;
    }
}

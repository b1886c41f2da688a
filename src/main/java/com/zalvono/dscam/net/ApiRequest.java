/*
 * Builds a web API request as an ordered list of form pairs, posts it to the URL found for the API
 * and returns the response either as a raw stream or parsed by Gson into the response type. The
 * constructor adds the "api" pair, and each setter for method and version appends another pair, so
 * calling a setter twice adds a second entry instead of replacing the first. At send time the API
 * is resolved through WebAPI.fetchAPI, which also checks the version range. connectStream then
 * posts the pairs directly, or, when a dsId is set, wraps them as JSON inside a redirect request.
 */
package com.zalvono.dscam.net;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.MalformedJsonException;
import com.zalvono.dscam.exceptions.NoApiException;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSNetworkUtils;
import com.zalvono.svslib.core.util.SVSNetworkUtilsKt;
import com.zalvono.sylib.syapi.webapi.vos.ApiVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;
import com.zalvono.sylibx.syhttp3.requestBody.SyFormEncodingBuilder;
import com.zalvono.sylibx.syhttp3.requestBody.SyRequestBody;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class ApiRequest<Result> implements Callable<Result>, TagName {

    /**
     * Form field keys; the redirect branch also reads "api" and "method" back out of the JSON
     * built from the pairs.
     */
    public static final String SZK_API = "api";
    public static final String SZK_METHOD = "method";
    public static final String SZK_VERSION = "version";
    protected String mStrApiName;           // WebApi
    protected WebAPI mWebapi;
    protected String mStrMethod;
    protected int mVersion;

    protected Type mResponseVoType;
    /**
     * Ordered and may hold the same key more than once; the constructor always creates it, so it
     * is non-null for every instance.
     */
    protected List<Pair<String, String>> mParams;

    /**
     * Zero or less keeps the shared client's read timeout; see connectStream.
     */
    private long mReadTimeoutSeconds = 0L;

    public ApiRequest(Type responseVoType) {
        mWebapi = WebAPI.getInstance();
        mResponseVoType = responseVoType;
        // getApiName runs during construction, before subclass field initializers, so it should
        // return a constant or null.
        mStrApiName = getApiName();
        if (mParams == null) {
            mParams = new ArrayList<Pair<String, String>>();
        }
        // A null name adds no "api" pair; such requests are expected to call setApiName later.
        if (getApiName() != null) {
            mParams.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(SZK_API, getApiName()));
        }
    }

    public abstract String getApiName();

    /** A server error id and the app's error for it, as the stream APIs' tables give them. */
    public interface ErrorCode {
        int getId();

        com.zalvono.dscam.misc.Common.ErrInfo getConnInfo();
    }

    /**
     * For requests whose class gives no API name: sets the name used to fetch the API and appends
     * the "api" pair.
     */
    public ApiRequest<Result> setApiName(String apiName) {
        // If the constructor already added an "api" pair, the list now holds two; in the JSON
        // built for redirects the later one wins, since JSONObject.put replaces an existing key.
        mStrApiName = apiName;
        if (mParams == null) {
            mParams = new ArrayList<>();
        }
        mParams.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(SZK_API, apiName));

        return this;
    }

    public String getApiMethod() {
        return mStrMethod;
    }

    public ApiRequest<Result> setApiMethod(String method) {
        mStrMethod = method;
        if (mParams == null) {
            mParams = new ArrayList<>();
        }
        mParams.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(SZK_METHOD, method));

        return this;
    }

    /** The form fields of the request: api, method, version and the parameters put. */
    public List<Pair<String, String>> getParams() {
        return mParams;
    }

    public int getApiVersion() {
        return mVersion;
    }

    public ApiRequest<Result> setApiVersion(int version) {
        mVersion = version;

        if (mParams == null) {
            mParams = new ArrayList<>();
        }
        mParams.add(SVSNetworkUtilsKt.SVSApiParam(SZK_VERSION, version));

        return this;
    }

    /////////////////////////////////////////////////////////////////////////////////
    // for multi-servers.
    /////////////////////////////////////////////////////////////////////////////////
    protected int mDsId = 0;

    /**
     * Any value above zero switches connectStream into redirect mode; the default 0 sends
     * directly.
     */
    public ApiRequest<Result> setDsId(int dsId) {
        mDsId = dsId;
        return this;
    }

    /////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////

    public ApiRequest<Result> putParams(List<Pair<String, String>> params) {
        if (mParams == null) {
            mParams = new ArrayList<>();
        }
        mParams.addAll(params);

        return this;
    }

    public ApiRequest<Result> putParams(Collection<BasicKeyValuePair> params) {
        for (BasicKeyValuePair param : params) {
            putParam(new Pair<>(param.getKey(), param.getValue()));
        }
        return this;
    }

    public ApiRequest<Result> putParam(Pair<String, String> param) {
        if (mParams == null) {
            mParams = new ArrayList<>();
        }
        mParams.add(param);

        return this;
    }

    public ApiRequest<Result> putParam(String key, String value) {
        return putParam(new Pair<>(key, value));
    }

    public ApiRequest<Result> setReadTimeout(long readTimeoutSeconds){
        mReadTimeoutSeconds = readTimeoutSeconds;
        return this;
    }

    /**
     * CAUTION!! You should close your reader after you are done with the JsonReader.
     */
    public JsonReader doRequest() throws Exception {
        // fetchAPI throws NoApiException for an unknown API or an out-of-range version; e.g. with
        // min 1 and max 3, a request that never called setApiVersion sends version 0 and fails.
        InputStream stream = connectStream(mWebapi.fetchAPI(mStrApiName, mVersion));
        return new JsonReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }

    public InputStream doRequestInputStream() throws Exception {
        return connectStream(mWebapi.fetchAPI(mStrApiName, mVersion));
    }

    /**
     * Builds a GET-style URL carrying every pair as a percent-encoded query parameter, using the
     * relay-resolved external URL; returns null when the API is unknown or the URL is malformed.
     */
    public String makeRequestURI() {
        Uri.Builder param = new Uri.Builder();
        for (Pair<String, String> pair : mParams) {
            param.appendQueryParameter(pair.getFirst(), pair.getSecond());
        }
        try {
            return mWebapi.getExternalConnectURL(mStrApiName).toExternalForm() + "?" + param.build().getQuery();
        } catch (NoApiException e) {
            LogUtility.e(getTagName(), "Make request URI", e);
            e.printStackTrace();
        } catch (MalformedURLException e) {
            LogUtility.e(getTagName(), "Make request URI", e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tries a JSON array first, then an object, then keeps the plain string; e.g. "[1,2]" becomes
     * an array, "{\"a\":1}" an object and "abc" stays a string.
     */
    private void parseParamIntoJSON(JSONObject jsonObj, Pair<String, String> param) throws Exception {
        try {
            jsonObj.put(param.getFirst(), new JSONArray(param.getSecond()));
        } catch (Exception e) {
            try {
                jsonObj.put(param.getFirst(), new JSONObject(param.getSecond()));
            } catch (Exception ee) {
                jsonObj.put(param.getFirst(), param.getSecond());
            }
        }
    }

    /**
     * Pairs are added in list order, so a later duplicate key overwrites an earlier one.
     */
    private JSONObject parseParams(List<Pair<String, String>> params) throws Exception {
        JSONObject jsonParams = new JSONObject();
        for (Pair<String, String> pair : params) {
            parseParamIntoJSON(jsonParams, pair);
        }
        return jsonParams;
    }

    private InputStream connectStream(ApiVo api) throws Exception {
        return connectStream(mWebapi.getConnectUrl(api));
    }

    protected InputStream connectStream(URL connectUrl) throws Exception {
        SyRequestBody requestParams;
        SyFormEncodingBuilder body = new SyFormEncodingBuilder();

        // If the list were null, an empty form would be posted.
        if (this.mParams != null) {
            JSONObject jsonParams = this.parseParams(this.mParams);
            if (mDsId > 0) {
                // In redirect mode the original pairs are not sent as form fields; they travel as
                // one JSON string in "webAPI", with fixed outer api, method and version and "dsId"
                // naming the target server.
                body.add(SZK_API, "SYNO.SurveillanceStation.CMS");
                body.add(SZK_METHOD, "Redirect");
                body.add(SZK_VERSION, Integer.toString(1));
                body.add("webAPI", jsonParams.toString());
                body.add("dsId", Integer.toString(mDsId));

                // add extra param if need download file
                String method = jsonParams.get(SZK_METHOD).toString();
                // Download-style methods get one extra flag chosen by API: the recording API gets
                // isDownloadFile, the snapshot API gets isImage, and any other API gets none.
                if ("Download".equals(method) || "Download".equals(method)
                        || "RangeExport".equals(method)
                        || "GetRangeExportProgress".equals(method)
                        || "OnRangeExportDone".equals(method)) {
                    String apiName = jsonParams.get(SZK_API).toString();
                    if ("SYNO.SurveillanceStation.Recording".equals(apiName)) {
                        body.add("isDownloadFile", "true");
                    } else if ("SYNO.SurveillanceStation.SnapShot".equals(apiName)) {
                        body.add("isImage", "true");
                    }

                }

                LogUtility.d(getTagName(), "Redirect to recording server, dsId: " + mDsId + ", params: " + jsonParams.toString());
            } else {
                // Direct mode hands the pairs to the form builder unchanged; the JSON is built
                // here only for the log line.
                body.addAll(this.mParams);
                LogUtility.v(getTagName(), jsonParams.toString());
            }
        }
        requestParams = body.build();

        // "Connection: close" asks the server to close the connection after this response instead
        // of keeping it open for reuse.
        Request request = new Request.Builder().url(connectUrl).post(requestParams).addHeader("Connection", "close").build();

        // A custom timeout derives a client from the shared one through newBuilder, changing only
        // the read timeout.
        if (mReadTimeoutSeconds > 0L) {
            OkHttpClient newOkHttpClient = SVSNetworkUtils.INSTANCE.getSyHttpClient().getClient()
                    .newBuilder().readTimeout(mReadTimeoutSeconds, TimeUnit.SECONDS).build();
            // The live response body stream is returned; the caller must close it to release the
            // connection, and an HTTP error status does not throw here.
            return newOkHttpClient.newCall(request).execute().body().byteStream();
        } else {
            return SVSNetworkUtils.INSTANCE.getSyHttpClient().newCall(request).execute().body().byteStream();
        }
    }

    @Override
    public Result call() throws Exception {
        return call(true);
    }

    public Result call(boolean parseJson) throws Exception {
        LogUtility.d(getTagName(), "Send webapi, " + toString() + (parseJson ? ", parse json": ""));
        // Raw mode returns the unparsed stream as the result; any exception, including an unknown
        // API, is logged and yields null.
        if (!parseJson) {
            try {
                return (Result) doRequestInputStream();
            } catch (Exception e) {
                LogUtility.e(getTagName(), "Do request input stream Exception", e);
            }
            return null;
        }

        // Try-with-resources closes the reader and the response stream beneath it; only JSON parse
        // errors are caught, so network errors and NoApiException reach the caller.
        try (JsonReader reader = doRequest()) {
            return (new Gson()).fromJson(reader, mResponseVoType);
        } catch (MalformedJsonException mjse) {
            LogUtility.e(getTagName(), "MalformedJsonException");
        } catch (JsonSyntaxException jse) {
            LogUtility.e(getTagName(), "JsonSyntaxException");
        }
        return null;
    }

    /**
     * Names containing the stream-API prefix use the SVS table, whose lookup falls back to the DSM
     * table and then to UNKNOWN; e.g. code 401 maps to WEBAPI_ERR_PARAM_INVALID for such an API
     * and to WEBAPI_AUTH_ERR_DISABLED otherwise, while 105 reaches NO_PERMISSION either way.
     */
    public WebApiErrorInfo getErrorInfo(int errorCode) {
        if (mStrApiName.contains("SYNO.SurveillanceStation")) {
            return SVSApiErrorInfo.getErrorInfo(errorCode);
        } else {
            return DSMApiErrorInfo.getErrorInfo(errorCode);
        }
    }

    @Override
    public String toString() {
        // Used in the log line written by call.
        return mStrApiName + "::" + mStrMethod;
    }
}

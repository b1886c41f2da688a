/*
 * Describes requests to the surveillance streaming and stream web APIs, with the same error-code
 * mapping and JSON parsing as the audio stream request. What differs is how the URI is built. Some
 * requests use the base URI, while the rest are wrapped in a Redirect call to the CMS API. That
 * call carries the real request's parameters as JSON together with mDsId. call parses the reply
 * into the constructor's response type and returns null when the reply is malformed.
 */
package com.zalvono.dscam.net.svswebapi;

import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.MalformedJsonException;
import com.zalvono.dscam.exceptions.ErrorCodeException;
import com.zalvono.dscam.misc.Common.ErrInfo;
import com.zalvono.dscam.net.ApiRequest;

import java.lang.reflect.Type;
import java.net.URL;

public class ApiSrvStreaming<Result> extends ApiRequest<Result> {
    public static final String TAG = "ApiSrvStreaming";

    public static final String SZ_API_STREAMING = "SYNO.SurveillanceStation.Streaming";
    public static final String SZ_API_STREAM = "SYNO.SurveillanceStation.Stream";
    public static final String SZ_METHOD_EVENT_STREAM = "EventStream";
    public static final String SZ_METHOD_EVT_MULTIPART_FETCH = "EventMultipartFetch";
    static public final int API_VERSION_FIRST = 1;
    static public final int API_VERSION_SECOND = 2;

    /**
     * Holds the same codes as the audio stream mapping minus 403 and 410, so here those ids map to
     * WEBAPI_ERR_UNKNOWN.
     */
    public enum ErrorException implements ErrorCode {
        WEBAPI_ERR_UNKNOWN                  (100, ErrInfo.WEBAPI_ERR_UNKNOWN),
        WEBAPI_ERR_BAD_REQUEST              (101, ErrInfo.WEBAPI_ERR_BAD_REQUEST),
        WEBAPI_ERR_NO_SUCH_API              (102, ErrInfo.WEBAPI_ERR_NO_SUCH_API),
        WEBAPI_ERR_NO_SUCH_METHOD           (103, ErrInfo.WEBAPI_ERR_NO_SUCH_METHOD),
        WEBAPI_ERR_NOT_SUPPORTED_VERSION    (104, ErrInfo.WEBAPI_ERR_NOT_SUPPORTED_VERSION),
        WEBAPI_ERR_NO_PERMISSION            (105, ErrInfo.WEBAPI_ERR_NO_PERMISSION),
        WEBAPI_ERR_SESSION_TIMEOUT          (106, ErrInfo.WEBAPI_ERR_SESSION_TIMEOUT),
        WEBAPI_ERR_SESSION_INTERRUPT        (107, ErrInfo.WEBAPI_ERR_SESSION_INTERRUPT),
        WEBAPI_ERR_EXECUTE_FAILED           (400, ErrInfo.WEBAPI_ERR_EXECUTE_FAILED),
        WEBAPI_ERR_PARAM_INVALID            (401, ErrInfo.WEBAPI_ERR_PARAM_INVALID),
        WEBAPI_ERR_CAM_DISABLED             (402, ErrInfo.WEBAPI_ERR_CAM_DISABLED),
        ;

        private int id;
        private ErrInfo connInfo;
        ErrorException(int id, ErrInfo connInfo) {
            this.id = id;
            this.connInfo = connInfo;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public ErrInfo getConnInfo() {
            return connInfo;
        }

        public static ErrorCodeException fromId(int id) {
            for (ErrorException e : ErrorException.values()) {
                if (e.id == id) {
                    return new ErrorCodeException(e.connInfo);
                }
            }
            return new ErrorCodeException(ErrInfo.WEBAPI_ERR_UNKNOWN);
        }
    }

    public ApiSrvStreaming(Type responseVoType) {
        super(responseVoType);
        // mDsId starts at 0, which together with the stream API name selects the plain base URI in
        // makeRequestURI.
        mDsId = 0;
    }

    @Override
    public String getApiName() {
        // The callers name the API with setApiName.
        return null;
    }

    @Override
    public Result call() throws Exception {
        JsonReader reader = null;
        Result ret = null;
        try {
            // The reader is kept so that finally can close it; only JSON parse failures become
            // null, and other exceptions reach the caller.
            ret = new Gson().fromJson((reader = doRequest()), mResponseVoType);
        } catch (MalformedJsonException ex) {
            Log.e(TAG, "MalformedJsonException: " + ex.getMessage());
            ret = null;
        } catch (JsonSyntaxException ex) {
            Log.e(TAG, "JsonSyntaxException: " + ex.getMessage());
            ret = null;
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return ret;
    }

    /**
        GET /webapi/http/SYNO.SurveillanceStation.CMS.cgi?api=SYNO.SurveillanceStation.CMS&
        version=1&method=Redirect&webAPI=%7B%22api%22%3A%22SYNO.SurveillanceStation.Streaming%22%2C%22method%22%3A%22EventStream%22%2C%22version%22%3A%222%22%2C%22camId%22%3A%2219%22%2C%22triggerId%22%3A%2229%22%2C%22eventId%22%3A%22738650%22%2C%22streamId%22%3A297%7D&_sid=<sid>
     */
    @Override
    public String makeRequestURI() {
        String ret;
        // The checks use ==, so mStrApiName matches only when it is the same String object as one
        // of the constants. The streaming API always takes the base URI, and the stream API does
        // so only while mDsId is 0.
        if (SZ_API_STREAMING == mStrApiName || (SZ_API_STREAM == mStrApiName && mDsId == 0)) {
            ret = super.makeRequestURI();
        } else {
            JsonObject webApi = new JsonObject();
            // Every request parameter becomes a string property of the inner JSON object; a
            // repeated key keeps its last value, since addProperty replaces the earlier one.
            for (kotlin.Pair<String, String> p: mParams) {
                webApi.addProperty(p.getFirst(), p.getSecond());
            }

            URL url = null;
            try {
                // The redirect targets the external URL that WebAPI gives for the current API
                // name; if that lookup throws, no URI is built and null is returned.
                url = mWebapi.getExternalConnectURL(mStrApiName);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            // The format
            //http://<username>:<password>@<host>[:http port]/webapi/cgi.cgi?
            //api=SYNO.SurveillanceStation.CMS&method=Redirect&version=1&
            //webAPI=
            //{"api":"SYNO.SurveillanceStation.Streaming","version":"2",
            //"camId":"5","startTime":11215,"endTime":12215,"method":"RecordStream"}&
            //dsId=1
            ret = new Uri.Builder().scheme(url.getProtocol())
                    .encodedAuthority(url.getAuthority())
                    .encodedPath(url.getPath())
                    .appendQueryParameter("api", "SYNO.SurveillanceStation.CMS")
                    .appendQueryParameter("method", "Redirect")
                    .appendQueryParameter("version", Integer.toString(API_VERSION_FIRST))
                    .appendQueryParameter("isEventStream", "true")
                    .appendQueryParameter("webAPI", new Gson().toJson(webApi))
                    .appendQueryParameter("dsId", Integer.toString(mDsId))
                    .build().toString();
        }

        // Both branches log the resulting URI at debug level before returning it.
        Log.d(TAG, "Url=" + ret);

        return ret;
    }
}

/*
 * Describes requests to the surveillance audio stream web API. It holds the API name, method names
 * and versions as constants, and maps the API's numeric error codes to app error info. call sends
 * the request through the base class, parses the JSON reply into the response type given at
 * construction, and returns null when the reply is malformed. The request URI is the base one with
 * the session ID appended.
 */
package com.zalvono.dscam.net.svswebapi;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.MalformedJsonException;
import com.zalvono.dscam.exceptions.ErrorCodeException;
import com.zalvono.dscam.misc.Common.ErrInfo;
import com.zalvono.dscam.net.ApiRequest;

import java.lang.reflect.Type;

/**
 * (1, 2)
 * API : SYNO.SurveillanceStation.AudioStream
 * Method : Open
 *
 *(1)
 * API : SYNO.SurveillanceStation.AudioStream
 * Method : Query
 * Version: 1
 */
public class ApiSrvAudioStream<Result> extends ApiRequest<Result>{
    public static final String TAG = "ApiSrvAudioStream";
    public static final String SZ_METHOD_QUERY = "Query";
    static public final String SZ_METHOD_OPEN = "Open";
    static public final String SZ_METHOD_CLOSE = "Close";
    static public final String SZ_METHOD_STREAM = "Stream";
    static public final String SZ_API = "SYNO.SurveillanceStation.AudioStream";
    static public final int API_VERSION = 1;
    static public final int API_VERSION_OPEN_CLOSE = 2;    //For Open, Close
    /**
     * Maps numeric web API error codes to ErrInfo values; ids must stay unique because fromId
     * returns the first match.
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
        WEBAPI_ERR_INSUFFICIENT_LICENSE     (403, ErrInfo.WEBAPI_ERR_INSUFFICIENT_LICENSE),
        WEBAPI_ERR_SERVICE_DISABLED         (410, ErrInfo.WEBAPI_ERR_SERVICE_DISABLED),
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

        /**
         * Scans every constant for the id, so 105 gives an exception carrying
         * WEBAPI_ERR_NO_PERMISSION, while an unlisted id such as 999 falls back to
         * WEBAPI_ERR_UNKNOWN. The exception is returned, not thrown.
         */
        public static ErrorCodeException fromId(int id) {
            for (ErrorException e : ErrorException.values()) {
                if (e.id == id) {
                    return new ErrorCodeException(e.connInfo);
                }
            }
            return new ErrorCodeException(ErrInfo.WEBAPI_ERR_UNKNOWN);
        }
    }

    public ApiSrvAudioStream(Type responseVoType) {
        super(responseVoType);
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
            // The reader is assigned inside the call so that the finally block can close it even
            // when parsing throws.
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

    @Override
    public String makeRequestURI() {
        String ret = super.makeRequestURI();
        // The session ID is appended as an extra _sid parameter joined with &, so the base URI
        // must already carry a query string for the result to stay well formed.
        ret =  ret + "&_sid=" + mWebapi.getSessionId();

        return ret;
    }
}

/*
 * Builds requests for the surveillance video-stream web API and parses each JSON response with
 * Gson into the result type passed to the constructor. The static GetApiName and GetVersion pick
 * between two API names, depending on whether the shared WebAPI instance knows the newer streaming
 * API. call() runs doRequest, deserializes the reader, and returns null when the JSON is malformed
 * or has the wrong shape; the reader is closed on every path. The nested enum maps the server's
 * numeric error codes to the app's error info.
 */
package com.zalvono.dscam.net.svswebapi;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.MalformedJsonException;
import com.zalvono.dscam.exceptions.ErrorCodeException;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.net.ApiRequest;
import com.zalvono.dscam.net.WebAPI;

import java.lang.reflect.Type;

public class ApiSrvVideoStream<Result> extends ApiRequest<Result> {
    public static final String TAG = ApiSrvVideoStream.class.getSimpleName();

    private static final String SZ_API_VIDEO_STREAMING = "SYNO.SurveillanceStation.Stream.VideoStreaming";
    private static final String SZ_API_VIDEO_STREAM = "SYNO.SurveillanceStation.VideoStream";

    private static final int API_STREAMING_VERSION = 1;
    private static final int API_STREAM_VERSION = 1;

    public static final String SZ_METHOD_OPEN = "Open";
    public static final String SZ_METHOD_CLOSE = "Close";
    public static final String SZ_METHOD_QUERY = "Query";
    public static final String SZ_METHOD_STREAM = "Stream";

    /**
     * Returns the streaming API name when WebAPI has it registered, otherwise falls back to the
     * older video-stream name.
     */
    public static String GetApiName() {
        if (null != WebAPI.getInstance().getKnownAPI(SZ_API_VIDEO_STREAMING)) {
            return SZ_API_VIDEO_STREAMING;
        }
        return SZ_API_VIDEO_STREAM;
    }

    /**
     * Uses the same check as GetApiName so the name and version stay paired; both constants are
     * currently 1, so the result is 1 either way.
     */
    public static int GetVersion() {
        if (null != WebAPI.getInstance().getKnownAPI(SZ_API_VIDEO_STREAMING)) {
            return API_STREAMING_VERSION;
        }
        return API_STREAM_VERSION;
    }

    public ApiSrvVideoStream(Type voType) {
        super(voType);
    }

    @Override
    public String getApiName() {
        // The callers name the API with setApiName.
        return null;
    }

    @Override
    public Result call() throws Exception {
        // Stays null when parsing fails, so callers get null rather than an exception for a bad
        // response body.
        Result vo = null;
        JsonReader rd = null;

        try {
            // Exceptions from doRequest other than the two JSON ones are not caught here and
            // propagate to the caller, after the finally block has run.
            rd = doRequest();
            Gson gs = new Gson();
            vo = gs.fromJson(rd, mResponseVoType);
        } catch (MalformedJsonException e) {
            // malformed response yields no result
        } catch (JsonSyntaxException e) {
            // unexpected response yields no result
        } finally {
            // The reader is null if doRequest threw, so it is only closed when one was obtained.
            if (null != rd) {
                rd.close();
            }
        }

        return vo;
    }

    @Override
    public String makeRequestURI() {
        // Adds the current session id to the base URI built by the superclass, as the _sid query
        // parameter.
        return super.makeRequestURI() + "&_sid=" + mWebapi.getSessionId();
    }

    public enum ErrorException implements ApiRequest.ErrorCode {
        WEBAPI_ERR_UNKNOWN(100, Common.ErrInfo.WEBAPI_ERR_UNKNOWN),
        WEBAPI_ERR_BAD_REQUEST(101, Common.ErrInfo.WEBAPI_ERR_BAD_REQUEST),
        WEBAPI_ERR_NO_SUCH_API(102, Common.ErrInfo.WEBAPI_ERR_NO_SUCH_API),
        WEBAPI_ERR_NO_SUCH_METHOD(103, Common.ErrInfo.WEBAPI_ERR_NO_SUCH_METHOD),
        WEBAPI_ERR_NOT_SUPPORTED_VERSION(104, Common.ErrInfo.WEBAPI_ERR_NOT_SUPPORTED_VERSION),
        WEBAPI_ERR_NO_PERMISSION(105, Common.ErrInfo.WEBAPI_ERR_NO_PERMISSION),
        WEBAPI_ERR_SESSION_TIMEOUT(106, Common.ErrInfo.WEBAPI_ERR_SESSION_TIMEOUT),
        WEBAPI_ERR_SESSION_INTERRUPT(107, Common.ErrInfo.WEBAPI_ERR_SESSION_INTERRUPT),
        WEBAPI_ERR_EXECUTE_FAILED(400, Common.ErrInfo.WEBAPI_ERR_EXECUTE_FAILED),
        WEBAPI_ERR_PARAM_INVALID(401, Common.ErrInfo.WEBAPI_ERR_PARAM_INVALID),
        WEBAPI_ERR_CAM_DISABLED(402, Common.ErrInfo.WEBAPI_ERR_CAM_DISABLED),
        WEBAPI_ERR_INSUFFICIENT_LICENSE(403, Common.ErrInfo.WEBAPI_ERR_INSUFFICIENT_LICENSE);

        private int id;
        private Common.ErrInfo connInfo;

        private ErrorException(int id, Common.ErrInfo connInfo) {
            this.id = id;
            this.connInfo = connInfo;
        }

        @Override
        public int getId() {
            return this.id;
        }

        @Override
        public Common.ErrInfo getConnInfo() {
            return connInfo;
        }

        /**
         * Does a linear scan of the constants; an id with no match, such as 999, produces the same
         * WEBAPI_ERR_UNKNOWN info as code 100.
         */
        public static ErrorCodeException fromId(int id) {
            for (ErrorException v : values()) {
                if (v.id == id) {
                    return new ErrorCodeException(v.getConnInfo());
                }
            }
            return new ErrorCodeException(Common.ErrInfo.WEBAPI_ERR_UNKNOWN);
        }
    }
}

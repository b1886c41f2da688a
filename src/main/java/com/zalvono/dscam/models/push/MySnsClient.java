/*
 * Adapts the SNS client base class to this app by supplying the app context, service provider,
 * push token, app name and version, and device UUID from app-wide singletons. It also performs the
 * two kinds of network calls the base class asks for. Web API calls go through WebAPI's shared
 * HTTP client to the API's external URL and are parsed with Gson, and their failures are thrown to
 * the caller. SNS server calls post to a given URL and turn certificate or JSON parse failures
 * into a parsed {"success":false} response, and other I/O failures into null. StatusManager must
 * be initialised first, because the token, name and version getters read its static instance.
 */
package com.zalvono.dscam.models.push;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.models.runtime.StatusManager;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.sns.SNSManager;
import com.zalvono.dscam.util.PushUtil;
import com.zalvono.sylib.syapi.sns.ServiceProvider;
import com.zalvono.sylib.syapi.sns.SnsClient;
import com.zalvono.sylib.syapi.sns.request.SnsRequest;
import com.zalvono.sylib.syapi.sns.request.SnsRequestCall;
import com.zalvono.sylib.syapi.sns.request.SnsRequestInterpreter;
import com.zalvono.sylib.syapi.sns.response.SnsResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NoApiException;
import com.zalvono.sylib.syapi.webapi.request.ApiRequestInterpreter;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylibx.syhttp3.SyHttpClient;
import com.zalvono.sylib.util.IOUtils;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.security.cert.CertificateException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MySnsClient extends SnsClient {
    private static final String LOG_TAG = "MySnsClient";

    @Override
    protected Context getContext() {
        return App.getContext();
    }

    @Override
    @ServiceProvider
    protected int getServiceProvider() {
        return PushUtil.getServiceProvider();
    }

    /**
     * Both request paths share the HTTP client held by the WebAPI singleton, so whatever that
     * client is set up with also applies to SNS traffic.
     */
    private SyHttpClient getHttpClientForSns() {
        return WebAPI.getInstance().getHttpClient();
    }

    @Override
    protected String getRegistrationId() {
        // The registration ID sent to the SNS server is the token held by the push notification
        // manager that StatusManager owns.
        return getToken();
    }

    private String getToken() {
        return StatusManager.getPushNotificationManagerInstance().getToken();
    }

    @Override
    protected String getAppName() {
        return StatusManager.getInstance().getPackageName();
    }

    @Override
    protected String getAppVersion() {
        return StatusManager.getInstance().getPackageVersion();
    }

    @Override
    public <ResultVo extends BasicResponseVo> ResultVo doWebApiRequest(ApiRequestCall<ResultVo> request) throws NoApiException, IOException {
        WebAPI webAPI = WebAPI.getInstance();
        final String apiName = request.getRequest().getApiName();

        // Version 1 of the named API must be known to WebAPI; if it is not, the call fails with an
        // IOException, not a NoApiException.
        if (webAPI.fetchAPI(apiName, 1) == null) {
            throw new IOException("No such api: " + apiName);
        }

        final URL url = webAPI.getExternalConnectURL(apiName);
        ApiRequestInterpreter apiRequestInterpreter = new ApiRequestInterpreter(webAPI);
        RequestBody requestBody = apiRequestInterpreter.generateRequestBody(request.getRequest());
        // Every web API request built here is a POST carrying the SYNO-NO-RETRY header with value
        // 1.
        Request.Builder reqBuilder = new Request.Builder()
                .header("SYNO-NO-RETRY", "1")
                .url(url)
                .post(requestBody);

        Response response;
        Reader charStream = null;
        try {
            // The HTTP status is not checked: the body is parsed as the request's return type
            // either way, and I/O or JSON errors propagate to the caller.
            response = getHttpClientForSns().newCall(reqBuilder.build()).execute();
            charStream = response.body().charStream();
            return (ResultVo) new Gson().fromJson(charStream, request.getReturnType());
        } finally {
            // The character stream is closed whether parsing succeeded or threw; if execute
            // failed, the stream is still null when it is passed here.
            IOUtils.closeSilently(charStream);
        }
    }

    @Override
    public <RequestParamsType extends SnsRequest, ResponseType extends SnsResponseVo> ResponseType doSnsRequest(
            String snsServerUrl, SnsRequestCall<RequestParamsType, ResponseType> snsRequestCall) {
        // The library's interpreter builds the body from the call object, and returnType decides
        // which class every branch below parses into.
        SnsRequestInterpreter snsRequestInterpreter = new SnsRequestInterpreter();
        ResponseType result;
        final Class<ResponseType> returnType = snsRequestCall.getReturnType();

        RequestBody requestBody = snsRequestInterpreter.generateRequestBody(snsRequestCall);
        SyHttpClient httpClient = getHttpClientForSns();

        Request httpRequest = new Request.Builder()
                .url(snsServerUrl)
                .post(requestBody)
                .build();

        try {
            Response response = httpClient.newCall(httpRequest).execute();
            // The whole body is read into a String before Gson runs, so the response is fully
            // consumed even if parsing then fails.
            String strResult = response.body().string();
            StringReader stringReader = new StringReader(strResult);
            result = new Gson().fromJson(stringReader, returnType);
        } catch (IOException e) {
            // Only an IOException whose cause is a CertificateException is mapped to a failure
            // response, while any other IOException, such as a timeout, gives null.
            if (e.getCause() instanceof CertificateException) {
                LogUtility.e(LOG_TAG, "doSnsRequest: CertificateException");
                // Suppress CertificateException
                StringReader stringReader = new StringReader("{\"success\":false}");
                result = new Gson().fromJson(stringReader, returnType);
            } else {
                e.printStackTrace();
                result = null;
            }
        } catch (JsonSyntaxException e) {
            LogUtility.e(LOG_TAG, "doSnsRequest: JsonSyntaxException");
            e.printStackTrace();
            // suppress unexpected server response data.
            StringReader stringReader = new StringReader("{\"success\":false}");
            result = new Gson().fromJson(stringReader, returnType);
        }

        // Callers must handle null, which this returns for I/O failures not caused by a
        // certificate error.
        return result;
    }

    @Override
    public String getUUID() {
        // The UUID comes from SNSManager, using the same application context that getContext
        // returns.
        return SNSManager.getUUID(getContext());
    }
}

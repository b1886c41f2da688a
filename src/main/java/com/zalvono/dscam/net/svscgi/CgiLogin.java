/*
 * Logs in to the NAS through the login CGI and keeps the resulting session id for later CGI calls.
 * doLogin encrypts the username and password with key material from the EncryptVo and posts them
 * as a form. It then takes the session id out of the Set-Cookie header and sends it as an "id"
 * cookie to the Surveillance Station CGI folder. Only when that second request succeeds is the id
 * stored and returned by getCookie. Both requests run synchronously on the caller's thread and
 * build their URLs from WebAPI's current real URL.
 */
package com.zalvono.dscam.net.svscgi;

import android.text.TextUtils;

import com.zalvono.dscam.net.SVSApiErrorInfo;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.vos.dsmwebapi.EncryptVo;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSNetworkUtils;
import com.zalvono.svslib.core.util.SVSNetworkUtilsKt;
import com.zalvono.sylibx.syhttp3.requestBody.SyFormEncodingBuilder;
import com.zalvono.sylibx.syhttp3.requestBody.SyRequestBody;
import com.zalvono.sylibx.syhttp3.util.CgiEncryption;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class CgiLogin implements TagName {

    private static final String LOGIN_PATH = "webman/login.cgi";
    private static final String SVS_WEB_PATH = "webman/3rdparty/SurveillanceStation/cgi/";
    private static final String SZK_USERNAME = "username";
    private static final String SZK_PASSWD = "passwd";
    private static final String SET_COOKIE = "Set-Cookie";


    private static final String COOKIE = "Cookie";

    /**
     * Session id from the last login whose confirming request succeeded; it is null until then and
     * is left unchanged by any failed attempt.
     */
    private String mCookie;
    /**
     * Supplies the public key, cipher key, cipher token and server time used to encrypt the login
     * form; doLogin checks it and its data for null before use.
     */
    private final EncryptVo mEncryptVo;

    public CgiLogin(EncryptVo encryptVo){
        mEncryptVo = encryptVo;
    }

    public String getCookie() {
        return mCookie;
    }

    /**
     * Returns silently when no EncryptVo data is present. Any exception after the request is
     * built, including a missing or empty cookie, is logged and rethrown as WebApiException with
     * WEBAPI_ERR_EXECUTE_FAILED. A non-successful HTTP status only logs and returns, leaving
     * mCookie as it was.
     */
    public void doLogin(final String szUserName, final String szPassword){

        if(mEncryptVo == null || mEncryptVo.getData() == null){
            LogUtility.e(getTagName(), "CgiLogin missing EncryptVo.");
            return;
        }

        List<Pair<String, String>> params = getLoginParams(szUserName, szPassword, mEncryptVo.getData());
        SyRequestBody formBody = new SyFormEncodingBuilder()
                .addAll(params)
                .build();

        Request request = new Request.Builder()
                .url(getLoginURL())
                .post(formBody)
                .build();

        Response response = null;
        try {
            response = SVSNetworkUtils.INSTANCE.getSyHttpClient().newCall(request).execute();
            if(response.isSuccessful()){
                String szCookie = response.header(SET_COOKIE);
                if (TextUtils.isEmpty(szCookie)) {
                    throw new Exception("Cookie Error");
                }

                // The session id is the value of the first name=value pair
                String[] szCookieStrings = szCookie.split("=|;");
                // Splitting on '=' or ';' turns "id=abc123; path=/" into [id, abc123,  path, /],
                // so index 1 is abc123; a header with no '=' has no index 1, and the resulting
                // exception is caught below like any other.
                szCookie = szCookieStrings[1];
                if (TextUtils.isEmpty(szCookie)) {
                    throw new Exception("Cookie Error");
                }
                LogUtility.e(getTagName(), "Surveillance Station 6.1, 6.2 cookie received.");

                refreshSVSManagerCookie(szCookie);
                return;

            }else{
                LogUtility.e(getTagName(), "Response cookie failed.");
                return;
            }

        } catch (Exception e) {
            LogUtility.e(getTagName(), "Query web Exception", e);
            throw WebApiException.get(SVSApiErrorInfo.WEBAPI_ERR_EXECUTE_FAILED);
        } finally {
            // The response is closed on every path, including after the WebApiException is thrown.
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Confirms the new session id by requesting the Surveillance Station CGI folder with it as the
     * "id" cookie. mCookie is set only on a successful status, while failures and IOExceptions are
     * just logged, so doLogin cannot tell them apart from success.
     */
    private void refreshSVSManagerCookie(String szCookie){
        Request request = new Request.Builder()
                .url(getSVSWebURL())
                .removeHeader(COOKIE)
                .addHeader(COOKIE, "id=" + szCookie)
                .build();;

        Response response = null;
        try {
            response = SVSNetworkUtils.INSTANCE.getSyHttpClient().newCall(request).execute();
            if(response.isSuccessful()){
                mCookie = szCookie;
            }else{
                LogUtility.e(getTagName(), "Refresh surveillance manager cookie failed, " + response.toString());
            }

        } catch (IOException e) {
            LogUtility.e(getTagName(), "Query web Error: ", e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Returns the list produced by CgiEncryption from the plain username and passwd pairs, not the
     * plain pairs themselves; the server time from the EncryptVo is passed in with them.
     */
    private List<Pair<String, String>> getLoginParams(final String user,
                                                      final String password,
                                                      final EncryptVo.CipherDataVo cipherDataVo) {

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(SZK_USERNAME, user));
        params.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(SZK_PASSWD, password));

        CgiEncryption cgiEncryption = new CgiEncryption();
        cgiEncryption.setPublicKeyFromB64PKCS(cipherDataVo.getPublicKey());
        cgiEncryption.setCipherText(cipherDataVo.getCipherKey());
        cgiEncryption.setCipherToken(cipherDataVo.getCipherToken());
        return cgiEncryption.encryptFromParamList(params, cipherDataVo.getServerTime());
    }

    private URL getLoginURL() {
        return getURL(LOGIN_PATH);
    }

    private URL getSVSWebURL() {
        return getURL(SVS_WEB_PATH);
    }

    /**
     * Rebuilds the URL from the scheme, host and port of WebAPI's real URL plus the given path,
     * adding a leading slash when absent: "webman/login.cgi" becomes "/webman/login.cgi". Any path
     * or query on the real URL is dropped. Returns null if the URL cannot be formed.
     */
    private URL getURL(String path) {
        HttpUrl httpUrl = WebAPI.getInstance().getRealURL();

        try {
            return new URL(httpUrl.isHttps()? "https" : "http", httpUrl.url().getHost(), httpUrl.port(),
                    path.startsWith("/") ? path : "/" + path);
        } catch (MalformedURLException e) {
            LogUtility.e(getTagName(), "Get url Exception", e);
            e.printStackTrace();
            return null;
        }
    }
}

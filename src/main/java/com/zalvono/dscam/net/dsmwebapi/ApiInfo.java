/*
 * Queries SYNO.API.Info, the API that lists what a server offers, and can be called before that
 * list exists. call builds the fixed query URL and parses the JSON into the base's response type,
 * and updateWebAPI then hands a parsed result to the shared WebAPI.
 */
package com.zalvono.dscam.net.dsmwebapi;

import com.zalvono.dscam.net.ApiRequest;
import com.zalvono.dscam.vos.dsmwebapi.QueryVo;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ApiInfo<Result> extends ApiRequest<Result> {
    public ApiInfo(Type type) {
        super(type);
    }

    public static final String SZ_API = "SYNO.API.Info";

    public static final int API_VERSION = 1;

    public static final String SZ_METHOD_QUERY = "query";

    public static final String SZK_QUERY = "query";

    public static final String SZV_ALL = "all";

    /**
     * Stores the given query result as the known API list on the inherited mWebapi.
     */
    public void updateWebAPI(QueryVo data) {
        mWebapi.setKnownAPIs(data);
    }

    /**
     * Asks the server at url (scheme, host and port) before its API list is known: SYNO.API.Info
     * is always served at webapi/query.cgi.
     */
    public Result call(URL url) throws Exception {
        // Only protocol, host and port are kept, so any path or query on url is dropped; a port of
        // -1 makes the URL use the scheme's default.
        URL queryUrl = new URL(url.getProtocol(), url.getHost(), url.getPort(), "/webapi/query.cgi");
        // try-with-resources closes the reader and with it the connection stream, even when
        // parsing throws.
        try (JsonReader reader = new JsonReader(new InputStreamReader(connectStream(queryUrl), StandardCharsets.UTF_8))) {
            return new Gson().fromJson(reader, mResponseVoType);
        }
    }

    @Override
    public String getApiName() { return SZ_API; }
}

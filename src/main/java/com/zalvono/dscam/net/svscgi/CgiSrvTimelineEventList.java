/*
 * Fetches camera timeline event data from the Surveillance Station multiPlayer CGI and converts it
 * to a single SVSTimelineListVo shape. Callers accumulate form parameters with putParams, then
 * call(), which posts them with an "id" session cookie and parses the JSON reply. The installed
 * package version decides both which session id is sent and which response class Gson parses into.
 * Versions up to 6.2.0 take the single-camera form, and later ones the multi-camera form.
 */
package com.zalvono.dscam.net.svscgi;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.MalformedJsonException;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSNetworkUtils;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;
import com.zalvono.svslib.core.vos.timeline.SVSTimelineListBeforeSVS6_3Vo;
import com.zalvono.svslib.core.vos.timeline.SVSTimelineListSVS6_3to7_2Vo;
import com.zalvono.svslib.core.vos.timeline.SVSTimelineListVo;
import com.zalvono.sylibx.syhttp3.requestBody.SyFormEncodingBuilder;
import com.zalvono.sylibx.syhttp3.requestBody.SyRequestBody;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Pair;

import okhttp3.Request;

public class CgiSrvTimelineEventList implements TagName {

    private static final String CGI_PATH
            = "webman/3rdparty/SurveillanceStation/cgi/multiPlayer.cgi";
    private static final String COOKIE = "Cookie";

    private List<Pair<String, String>> mParams;

    /**
     * Appends to, rather than replaces, any parameters added earlier, keeping duplicates; the list
     * is created on first use and this is returned for chaining.
     */
    public CgiSrvTimelineEventList putParams(List<Pair<String, String>> params){
        if(mParams == null){
            mParams = new ArrayList<>();
        }
        mParams.addAll(params);
        return this;
    }

    /**
     * Wraps the single-camera reply as one row of the common two-dimensional array. The 1x1
     * allocation only fixes the outer length: row 0 is replaced by the camera's own array, so a
     * camera with 3 data lists yields one row of 3.
     */
    private SVSTimelineListVo getVoFromBeforeSVS6_3Vo(SVSTimelineListBeforeSVS6_3Vo vo) {
        SVSTimelineListVo returnVo = new SVSTimelineListVo(null);

        SVSTimelineListVo.SVSTimelineVo.SVSTimelineDataListVo[][] newArray = new SVSTimelineListVo.SVSTimelineVo.SVSTimelineDataListVo[1][1];
        newArray[0] = vo.getCamera();

        SVSTimelineListVo.SVSTimelineVo svsTimelineVo = returnVo.new SVSTimelineVo(newArray);
        returnVo.setData(svsTimelineVo);
        return returnVo;
    }

    /**
     * These replies already hold one row per camera, so the array is passed through unchanged.
     */
    private SVSTimelineListVo getVoFromSVS6_3to7_2(SVSTimelineListSVS6_3to7_2Vo vo) {
        SVSTimelineListVo returnVo = new SVSTimelineListVo(null);
        SVSTimelineListVo.SVSTimelineVo svsTimelineVo = returnVo.new SVSTimelineVo(vo.getCameras());
        returnVo.setData(svsTimelineVo);
        return returnVo;
    }

    private JsonReader doRequest() throws IOException {

        String szCgiUrl = String.format(Locale.US, "%s/%s",
                WebAPI.getInstance().getHttpUrl().url().toExternalForm(),
                CGI_PATH);

        SyRequestBody formBody = new SyFormEncodingBuilder()
                .addAll(mParams)
                .build();

        Request.Builder builder = new Request.Builder()
                .url(new URL(szCgiUrl))
                .post(formBody);

        String securityToken;
        // Versions up to 6.2.0 authenticate this CGI with the separate CGI session id; later
        // versions reuse the Web API session id.
        if (SVSPkgVersionUtils.INSTANCE.isSVSVersionAtMost( 6, 2, 0)) {
            securityToken = WebAPI.getInstance().getCGISessionId();
        }
        else {
            securityToken = WebAPI.getInstance().getSessionId();
        }

        builder.removeHeader(COOKIE).addHeader(COOKIE, "id=" + securityToken);

        Request request = builder.build();
        // The Response object itself is not kept; its body stream lives on inside the returned
        // reader, so closing the reader ends the read.
        InputStream response = SVSNetworkUtils.INSTANCE.getSyHttpClient().newCall(request).execute().body().byteStream();

        return new JsonReader(new InputStreamReader(response, "UTF-8"));
    }

    /**
     * Parse failures reported as MalformedJsonException or JsonSyntaxException give null, while
     * I/O errors from the request propagate. The try-with-resources closes the reader, and with it
     * the response body stream, on every path.
     */
    public SVSTimelineListVo call() throws Exception {

        try(JsonReader jsonReader = doRequest()) {
            Gson gson = new Gson();

            if (SVSPkgVersionUtils.INSTANCE.isSVSVersionAtMost(6, 2, 0)) {
                SVSTimelineListBeforeSVS6_3Vo vo = gson.fromJson(jsonReader, SVSTimelineListBeforeSVS6_3Vo.class);
                return getVoFromBeforeSVS6_3Vo(vo);
            } else {
                SVSTimelineListSVS6_3to7_2Vo vo = gson.fromJson(jsonReader, SVSTimelineListSVS6_3to7_2Vo.class);
                return getVoFromSVS6_3to7_2(vo);
            }
        } catch (MalformedJsonException malformedJsonException) {
            LogUtility.e(getTagName(), "MalformedJsonException", malformedJsonException);
            return null;
        } catch (JsonSyntaxException jsonSyntaxException) {
            LogUtility.e(getTagName(), "JsonSyntaxException", jsonSyntaxException);
            return null;
        }

    }
}

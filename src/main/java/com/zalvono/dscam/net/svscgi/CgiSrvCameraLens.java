/*
 * Posts a form to the Surveillance Station ptz.cgi, sending a command of step or stop with an
 * action of auto_pan or obj_tracking. Callers chain putParam to gather extra form pairs, then call
 * doRequest, which resolves the CGI path against WebAPI's real URL, appends the action and
 * command, and runs the call synchronously on the shared HTTP client. The gathered pairs stay on
 * the instance and are sent again on every later doRequest.
 */
package com.zalvono.dscam.net.svscgi;

import android.accounts.NetworkErrorException;

import com.zalvono.dscam.net.WebAPI;
import com.zalvono.svslib.core.util.SVSNetworkUtils;
import com.zalvono.sylibx.syhttp3.requestBody.SyFormEncodingBuilder;
import com.zalvono.sylibx.syhttp3.requestBody.SyRequestBody;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import okhttp3.Request;

public class CgiSrvCameraLens {

    /**
     * toString yields the wire value sent in the action field, for example ACTION_AUTOPAN becomes
     * auto_pan.
     */
    public enum ACTION {
        ACTION_AUTOPAN("auto_pan"),
        ACTION_TRACKING("obj_tracking");

        String act;
        ACTION(String act) {
            this.act = act;
        }

        @Override
        public String toString() { return act; }
    }

    /**
     * toString yields the wire value sent in the command field, for example COMMAND_STOP becomes
     * stop.
     */
    public enum COMMAND {
        COMMAND_STEP("step"),
        COMMAND_STOP("stop");

        String cmd;
        COMMAND(String cmd) {
            this.cmd = cmd;
        }

        @Override
        public String toString() { return cmd; }
    }

    private final WebAPI mWebapi = WebAPI.getInstance();
    /**
     * Null until the first putParam and never cleared, so pairs pile up across calls; duplicate
     * keys are kept and sent in insertion order.
     */
    private List<Pair<String, String>> mParams;

    private static final String CGI_PATH = "/webman/3rdparty/SurveillanceStation/cgi/ptz.cgi";

    public CgiSrvCameraLens() {
    }

    /**
     * Returns this so calls can be chained before doRequest.
     */
    public CgiSrvCameraLens putParam(String key, String value) {
        if (mParams == null) {
            mParams = new ArrayList<>();
        }

        mParams.add(new Pair<>(key, value));
        return this;
    }

    /**
     * Throws NullPointerException when param is null, since its parts are read at once.
     */
    public CgiSrvCameraLens putParam(Pair<String, String> param) {
        return putParam(param.getFirst(), param.getSecond());
    }

    /**
     * This function is synchronous.
     */
    public void doRequest(COMMAND command, ACTION action) throws NetworkErrorException, IOException {

        // CGI_PATH begins with a slash, so it replaces any path on the real URL and keeps only its
        // scheme, host and port.
        final String fullPath = mWebapi.getRealURL().resolve(CGI_PATH).toString();
        URL svsCgiURL = new URL(fullPath);

        List<Pair<String, String>> params = new ArrayList<>();
        if (mParams != null) {
            params.addAll(mParams);
        }
        // Added after any putParam pairs, on a per-call copy, so a second call on the same
        // instance sends only its own action and command.
        params.add(new Pair<>("action", action.toString()));
        params.add(new Pair<>("command", command.toString()));

        SyFormEncodingBuilder bodyBuilder = new SyFormEncodingBuilder();
        bodyBuilder.addAll(params);

        SyRequestBody reqBody = bodyBuilder.build();
        Request request = new Request.Builder()
                .url(svsCgiURL)
                .post(reqBody)
                .build();

        // execute blocks until the response arrives; the response is closed unread, so its body
        // and status are not checked and only transport failures surface as IOException.
        SVSNetworkUtils.INSTANCE.getSyHttpClient().newCall(request).execute().close();
    }
}

/*
 * A network task that unpairs a single Android registration, identified by device UUID and
 * register token, for one event category through the SNS register endpoint. Whether that one
 * request succeeded is passed to an optional callback.
 */
package com.zalvono.dscam.sns;

import com.zalvono.svslib.core.util.SVSNetworkUtilsKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

class UnPairingTask extends AbsSNSTask<Boolean> {

    public interface Callback {
        void run(boolean isSuccess);
    }

    private final String category;
    private final String uuid;
    private final String token;
    private final Callback callback;

    /**
     * The argument order is uuid, token, category, which differs from the field order; swapping
     * strings compiles silently.
     */
    UnPairingTask(String uuid, String token, String category, Callback callback) {
        this.uuid = uuid;
        this.token = token;
        this.category = category;
        this.callback = callback;
    }

    @Override
    protected Boolean doNetworkAction() throws Exception {

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_ACTION, ActionCommand.ANDROID_UNPAIR.action()));
        params.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_EVENT_CATEGORY, category));
        params.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_UUID, uuid));
        params.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_REGISTER_TOKEN, token));
        // The task sends only this one request, so its success is the whole result.
        return sendRequest(SNS_REGISTER_PHP, params).isSuccess();
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        // A null callback is skipped.
        if (callback != null) {
            callback.run(isSuccess);
        }
    }
}

/*
 * A network task that asks the SNS register endpoint to unpair every Android registration for one
 * device UUID. It first unpairs the surveillance event category, then the personal surveillance
 * category. The combined result is handed to an optional callback.
 */
package com.zalvono.dscam.sns;

import com.zalvono.svslib.core.util.SVSNetworkUtilsKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

class UnPairingAllTask extends AbsSNSTask<Boolean> {

    public interface Callback {
        void run(boolean isSuccess);
    }

    private final String uuid;
    private final Callback callback;

    UnPairingAllTask(String uuid, Callback callback) {
        this.uuid = uuid;
        this.callback = callback;
    }

    @Override
    protected Boolean doNetworkAction() throws Exception {

        List<Pair<String, String>> params = new ArrayList<>();
        params.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_ACTION, ActionCommand.ANDROID_UNPAIR_ALL.action()));
        params.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_EVENT_CATEGORY, EventCategory.SURVEILLANCE.getName()));
        params.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_UUID, uuid));
        // A failed first request returns false at once, and the personal category is never
        // attempted.
        if (!sendRequest(SNS_REGISTER_PHP, params).isSuccess()) {
            return false;
        }
        // The list is reused for the second request. Action and UUID are added again, so only the
        // category differs.
        params.clear();
        params.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_ACTION, ActionCommand.ANDROID_UNPAIR_ALL.action()));
        params.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_EVENT_CATEGORY, EventCategory.PERSONAL_SURVEILLANCE.getName()));
        params.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_UUID, uuid));
        return sendRequest(SNS_REGISTER_PHP, params).isSuccess();
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        // The result is true only when both requests succeeded; a null callback is skipped.
        if (callback != null) {
            callback.run(isSuccess);
        }
    }
}

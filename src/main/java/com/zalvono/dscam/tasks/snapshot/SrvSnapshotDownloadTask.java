/*
 * Fetches the content of one snapshot, chosen by id, as a stream through the snapshot API's
 * Download method at version 1. Instances come only from the create factory.
 */
package com.zalvono.dscam.tasks.snapshot;

import com.zalvono.dscam.net.svswebapi.ApiSrvSnapshot;
import com.zalvono.dscam.tasks.NetworkTask;

import java.io.InputStream;

public final class SrvSnapshotDownloadTask extends NetworkTask<Void, Void, InputStream> {

    private final int mId;

    public static SrvSnapshotDownloadTask create(int id) {
        return new SrvSnapshotDownloadTask(id);
    }

    private SrvSnapshotDownloadTask(int id) {
        mId = id;
    }
    @Override
    protected InputStream doNetworkAction() throws Exception {
        ApiSrvSnapshot<InputStream> request = getRequest();
        // The stream from the call is handed straight back, and no error field is inspected here.
        return request.call();
    }

    public ApiSrvSnapshot<InputStream> getRequest() {
        ApiSrvSnapshot<InputStream> request = new ApiSrvSnapshot<>(InputStream.class);

        request.setApiMethod("Download")
                .setApiVersion(1)
                .putParam("id", Integer.toString(mId));
        return request;
    }
}

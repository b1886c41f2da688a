/*
 * Downloads one snapshot by id: create stores the id, and running the task sends a download
 * request and returns the response body as an InputStream, with no check for an API error.
 */
package com.zalvono.dscam.snapshot.tasks;

import com.zalvono.dscam.net.svswebapi.ApiSrvSnapshot;
import com.zalvono.dscam.tasks.NetworkTask;

import java.io.InputStream;

public final class SrvSnapshotDownloadTask extends NetworkTask<Void, Void, InputStream> {
    private int mId;


    public static SrvSnapshotDownloadTask create(int id) {
        return new SrvSnapshotDownloadTask(id);
    }

    private SrvSnapshotDownloadTask(int id) {
        mId = id;
    }

    @Override
    protected InputStream doNetworkAction() throws Exception {
        ApiSrvSnapshot<InputStream> req = getRequest();

        return req.call();
    }

    /**
     * Each call builds a new request object from the stored id.
     */
    public ApiSrvSnapshot<InputStream> getRequest() {
        ApiSrvSnapshot<InputStream> req = new ApiSrvSnapshot<>(InputStream.class);
        req.setApiName(ApiSrvSnapshot.SZ_API)
                .setApiMethod(ApiSrvSnapshot.SZ_METHOD_DOWNLOAD)
                .setApiVersion(1)
                .putParam("id", Integer.toString(mId));

        return req;
    }
}

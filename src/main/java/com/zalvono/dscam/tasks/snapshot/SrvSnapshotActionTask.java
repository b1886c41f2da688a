/*
 * Sends one snapshot API call at version 1 whose method name is given by the caller. It targets
 * either an explicit list of snapshot ids or, when no ids are set, the time window from mFrom to
 * mTo. An error in the reply is turned into an exception; otherwise the reply is returned.
 */
package com.zalvono.dscam.tasks.snapshot;

import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvSnapshot;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.BasicVo;

import java.util.ArrayList;
import java.util.List;

public final class SrvSnapshotActionTask extends NetworkTask<Void, Void, BasicVo>{
    private final String mAction;

    /**
     * Filled only by setIds; while it is empty, getRequest falls back to the time-window
     * parameters.
     */
    private final ArrayList<Integer> mIds = new ArrayList<>();
    private long mFrom = 0;
    private long mTo = 0;

    // create the request with specific action
    public SrvSnapshotActionTask(String action) {
        mAction = action;
    }

    public void setFrom(long from) {
        mFrom = from;
    }

    public void setTo(long to) {
        mTo = to;
    }

    /**
     * Copies the given ids into the task's own list, replacing any earlier ones, and returns the
     * task so calls can be chained.
     */
    public SrvSnapshotActionTask setIds(List<Integer> ids) {
        mIds.clear();
        mIds.addAll(ids);
        return this;
    }

    @Override
    protected BasicVo doNetworkAction() throws Exception {
        ApiSrvSnapshot<BasicVo> request = getRequest();

        BasicVo vo = request.call();

        if (vo != null && vo.getError() != null) {
            throw WebApiException.get(ApiSrvSnapshot.class, request.getErrorInfo(vo.getError().getCode()));
        }

        return vo;
    }

    private ApiSrvSnapshot<BasicVo> getRequest() {
        ApiSrvSnapshot<BasicVo> request = new ApiSrvSnapshot<>(BasicVo.class);

        if (mIds.size() > 0) {
            request.setApiMethod(mAction)
                    .setApiVersion(1)
                    .putParam("objList", ApiSrvSnapshot.getIdJsonStr(mIds));
        } else {
            // Without ids, locked is always sent as "0", and from and to stay 0 if their setters
            // were never called.
            request.setApiMethod(mAction)
                    .setApiVersion(1)
                    .putParam("locked", String.valueOf(0))
                    .putParam("from", String.valueOf(mFrom))
                    .putParam("to", String.valueOf(mTo));
        }

        return request;
    }
}

/*
 * Builds and sends one snapshot API request whose method name is the action given to the
 * constructor. The request targets an explicit id list or, when no ids are set, every snapshot
 * that matches a lock status and a from/to range. doNetworkAction builds the request through
 * getRequest, runs it, and turns an error block in the response into a WebApiException, so callers
 * get either a response without an error or null. Setters must be called before the task runs,
 * because the request is built only then.
 */
package com.zalvono.dscam.snapshot.tasks;

import com.zalvono.dscam.net.svswebapi.ApiSrvSnapshot;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.dscam.vos.ErrorCodeVo;

import java.util.ArrayList;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public final class SrvSnapshotActionTask extends NetworkTask<Void, Void, BasicVo> {
    private String mAction;

    private ArrayList<Integer> mIds = null;

    private int mCamId = -1;

    private int mLockSts = 0;

    private long mFrom = 0;
    private long mTo = 0;


    public SrvSnapshotActionTask(String action) {
        mAction = action;
        mIds = new ArrayList<>();
    }

    public void setCamId(int id) {
        mCamId = id;
    }

    public void setLockSts(int lockSts) {
        mLockSts = lockSts;
    }

    public void setFrom(long from) {
        mFrom = from;
    }

    public void setTo(long to) {
        mTo = to;
    }

    /**
     * Copies into the task's own list, so later changes to the caller's list don't reach the
     * request; a null argument makes addAll throw NullPointerException.
     */
    public void setIds(ArrayList<Integer> ids) {
        mIds.clear();
        mIds.addAll(ids);
    }

    @Override
    protected BasicVo doNetworkAction() throws Exception {
        ApiSrvSnapshot<BasicVo> req = getRequest();
        BasicVo vo = req.call();

        // Check error
        if (null!=vo) {
            ErrorCodeVo error = vo.getError();
            if (null!=error) {
                throw WebApiException.get(ApiSrvSnapshot.class, SVSApiErrorInfo.getErrorInfo(error.getCode()));
            }
        }

        return vo;
    }

    private ApiSrvSnapshot<BasicVo> getRequest() {
        ApiSrvSnapshot<BasicVo> req = new ApiSrvSnapshot<>(BasicVo.class);

        // Act on the given ids
        if (mIds.size()>0) {
            req.setApiName(ApiSrvSnapshot.SZ_API)
                    .setApiMethod(mAction)
                    .setApiVersion(1)
                    .putParam("objList", ApiSrvSnapshot.getIdJsonStr(mIds));
        }

        // Act on the lock status and time range
        else {
            req.setApiName(ApiSrvSnapshot.SZ_API)
                    .setApiMethod(mAction)
                    .setApiVersion(1)
                    .putParam("locked", String.valueOf(mLockSts))
                    .putParam("from", String.valueOf(mFrom))
                    .putParam("to", String.valueOf(mTo));
        }

        return req;
    }
}

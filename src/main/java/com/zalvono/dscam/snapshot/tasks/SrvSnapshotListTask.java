/*
 * Fetches one page of the snapshot list. create copies the lock status and time range from a
 * SnapshotFilterModel, along with page size, start offset and image size. doNetworkAction sends a
 * list request built from these values and returns the parsed SrvSnapshotListVo. An error code in
 * the response is thrown as a WebApiException, and a null response is returned unchanged.
 * isLoadMoreTask lets callers tell a first-page load from a following page.
 */
package com.zalvono.dscam.snapshot.tasks;

import com.zalvono.dscam.net.svswebapi.ApiSrvSnapshot;
import com.zalvono.dscam.snapshot.SnapshotFilterModel;
import com.zalvono.dscam.snapshot.vos.SrvSnapshotListVo;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public final class SrvSnapshotListTask extends NetworkTask<Void, Void, SrvSnapshotListVo> {
    /**
     * Codes sent as imgSize; ICON applies unless setImgSize changes it.
     */
    public final static int IMG_SIZE_NONE = 0;
    public final static int IMG_SIZE_ICON = 1;
    public final static int IMG_SIZE_FULL = 2;

    /**
     * Codes sent as locked; ALL is the default.
     */
    public final static int LOCK_STS_ALL = 0;
    public final static int LOCK_STS_LOCKED = 1;
    public final static int LOCK_STS_UNLOCKED = 2;

    public final static int DEF_LIMIT = 100;


    /**
     * Values of 0 or below send no camIdList; create never sets this, so tasks made there cover
     * all cameras.
     */
    private int mCamId = -1;

    private int mOffset = 0;
    private int mLimit = DEF_LIMIT;
    private int mImgSize = IMG_SIZE_ICON;

    private int mLockSts = LOCK_STS_ALL;

    private long mFrom = 0;
    private long mTo = 0;


    public void setCamId(int id) {
        mCamId = id;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public void setLimit(int limit) {
        mLimit = limit;
    }

    public void setImgSize(int imgSize) {
        mImgSize = imgSize;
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
     * For example, limit 100 and offset 200 send start=200 and limit=100; filter must not be null,
     * because its fields are read directly.
     */
    public static SrvSnapshotListTask create(int limit, int offset, int imgSize, SnapshotFilterModel filter) {
        SrvSnapshotListTask t = new SrvSnapshotListTask();

        t.setImgSize(imgSize);
        t.setFrom(filter.mFrom);
        t.setTo(filter.mTo);
        t.setLockSts(filter.mLock);
        t.setLimit(limit);
        t.setOffset(offset);

        return t;
    }

    @Override
    protected SrvSnapshotListVo doNetworkAction() throws Exception {
        ApiSrvSnapshot<SrvSnapshotListVo> req = getRequest();
        SrvSnapshotListVo vo = req.call();

        // Check error
        if (null!=vo) {
            ErrorCodeVo error = vo.getError();
            if (null!=error) {
                throw WebApiException.get(ApiSrvSnapshot.class, SVSApiErrorInfo.getErrorInfo(error.getCode()));
            }
        }

        return vo;
    }

    private ApiSrvSnapshot<SrvSnapshotListVo> getRequest() {
        ApiSrvSnapshot<SrvSnapshotListVo> req = new ApiSrvSnapshot<>(SrvSnapshotListVo.class);

        req.setApiName(ApiSrvSnapshot.SZ_API)
                .setApiMethod(ApiSrvSnapshot.SZ_METHOD_LIST)
                .setApiVersion(1)
                .putParam("blIncludeRecCnt", Boolean.toString(false))
                .putParam("blIncludeAuInfo", Boolean.toString(false));

        // Only filter by camera when one is set
        if (mCamId>0) {
            req.putParam("camIdList", String.valueOf(mCamId));
        }

        // from, to and locked are always sent as their stored numbers, even when 0.
        req.putParam("start", String.valueOf(mOffset))
                .putParam("limit", String.valueOf(mLimit))
                .putParam("imgSize", String.valueOf(mImgSize))
                .putParam("locked", String.valueOf(mLockSts))
                .putParam("from", String.valueOf(mFrom))
                .putParam("to", String.valueOf(mTo));

        return req;
    }

    /**
     * Any non-zero offset counts as a following page; offset 0 means a first-page load.
     */
    public boolean isLoadMoreTask() {
        return mOffset != 0;
    }
}

/*
 * Builds and runs a paged request for the server's snapshot list through the List method of
 * ApiSrvSnapshot, API version 1. A caller configures the task either through the setters or
 * through create, which copies the time range, lock status and keyword from a SnapshotFilterModel.
 * doNetworkAction then builds the request from those fields in getRequest. It turns an error
 * payload, a null response or missing data into an exception, so a value object it returns always
 * carries data.
 */
package com.zalvono.dscam.tasks.snapshot;

import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvSnapshot;
import com.zalvono.dscam.snapshot.SnapshotFilterModel;
import com.zalvono.dscam.snapshot.vos.SrvSnapshotListVo;
import com.zalvono.dscam.tasks.NetworkTask;

import static com.zalvono.svslib.core.util.SVSNetworkUtilsKt.SVSApiParam;
import static com.zalvono.svslib.core.util.SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted;

/**
 * Get the snapshot list from server
 */
public final class SrvSnapshotListTask extends NetworkTask<Void, Void, SrvSnapshotListVo> {
    /**
     * Values sent as the imgSize parameter; the field starts at IMG_SIZE_ICON.
     */
    public static final int IMG_SIZE_NONE = 0;
    public static final int IMG_SIZE_ICON = 1;
    public static final int IMG_SIZE_FULL = 2;
    public static final int DEF_LIMIT = 100;
    public static final String DEF_KEYWORD = "";

    /**
     * Values sent as the locked parameter; create takes this from the filter model's mLock.
     */
    public static final int LOCK_STS_ALL = 0;
    public static final int LOCK_STS_LOCKED = 1;
    public static final int LOCK_STS_UNLOCKED = 2;

    /**
     * -1 keeps camIdList out of the request (see getRequest); create does not set it, so tasks
     * built there keep -1.
     */
    private int mCamId = -1;
    private int mOffset = 0;
    private int mLimit = DEF_LIMIT;
    private int mImgSize = IMG_SIZE_ICON;
    private int mLockSts = LOCK_STS_ALL;
    private long mFrom = 0;
    private long mTo = 0;
    private String mKeyword = DEF_KEYWORD;

    public void setCamId(int camId) {
        this.mCamId = camId;
    }

    public void setOffset(int offset) {
        this.mOffset = offset;
    }

    public void setLimit(int limit) {
        this.mLimit = limit;
    }

    public void setImgSize(int imgSize) {
        this.mImgSize = imgSize;
    }

    public void setLockSts(int lockSts) {
        this.mLockSts = lockSts;
    }

    public void setFrom(long from) {
        this.mFrom = from;
    }

    public void setTo(long to) {
        this.mTo = to;
    }

    public void setKeyword(String keyword) {
        this.mKeyword = keyword;
    }

    /**
     * Sets every field except the camera id from the arguments and the filter model; filterModel
     * must be non-null because its fields are read directly.
     */
    public static SrvSnapshotListTask create(int limit, int offset, int imgSize, SnapshotFilterModel filterModel) {
        SrvSnapshotListTask task = new SrvSnapshotListTask();
        task.setImgSize(imgSize);
        task.setFrom(filterModel.mFrom);
        task.setTo(filterModel.mTo);
        task.setLockSts(filterModel.mLock);
        task.setLimit(limit);
        task.setOffset(offset);
        task.setKeyword(filterModel.mStrKeyword);
        return task;
    }

    @Override
    protected SrvSnapshotListVo doNetworkAction() throws Exception {
        ApiSrvSnapshot<SrvSnapshotListVo> request = getRequest();
        SrvSnapshotListVo vo = request.call();

        // An error object wins over data: its code is mapped through request.getErrorInfo into a
        // WebApiException even when data is also present.
        if (vo != null && vo.getError() != null) {
            throw WebApiException.get(ApiSrvSnapshot.class, request.getErrorInfo(vo.getError().getCode()));
        }
        // A null response or one without data also fails, so callers never get a value object
        // whose data is null.
        if (vo == null || vo.getData() == null) {
            throw new Exception("Fail to get license verification response");
        }

        return vo;
    }

    private ApiSrvSnapshot<SrvSnapshotListVo> getRequest() {
        ApiSrvSnapshot<SrvSnapshotListVo> request = new ApiSrvSnapshot<>(SrvSnapshotListVo.class);
        request.setApiMethod("List").setApiVersion(1);
        request.putParam(SVSApiParam("blIncludeRecCnt", false));
        request.putParam(SVSApiParam("blIncludeAuInfo", false));
        // Only a positive id narrows the list to one camera; 0 or the default -1 leave camIdList
        // out.
        if (mCamId > 0) {
            request.putParam(SVSApiParam("camIdList", mCamId));
        }
        request.putParam(SVSApiParam("start", mOffset));
        request.putParam(SVSApiParam("limit", mLimit));
        request.putParam(SVSApiParam("imgSize", mImgSize));
        request.putParam(SVSApiParam("locked", mLockSts));
        request.putParam(SVSApiParam("from", mFrom));
        request.putParam(SVSApiParam("to", mTo));
        // The keyword goes through SVSApiParamWithoutDoubleQuoted, while every other parameter
        // here uses SVSApiParam.
        request.putParam(SVSApiParamWithoutDoubleQuoted("keyword", mKeyword));

        return request;
    }

    /**
     * Any nonzero offset marks a follow-up page, e.g. offset 100 after a first page of DEF_LIMIT
     * items; offset 0 means the first page.
     */
    public boolean isLoadMoreTask() {
        return mOffset != 0;
    }
}

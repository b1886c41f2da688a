/*
 * Locks a set of server recording events in one event-API call at version 4, and skips the call
 * when the server's known version range does not include 4. A failed or empty reply is retried by
 * recursion. An error still present after that is raised as an exception, and the task itself
 * yields no result.
 */
package com.zalvono.dscam.tasks.recording;

import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvEvent;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.ApiVo;
import com.zalvono.dscam.vos.BasicVo;

import org.apache.commons.lang3.StringUtils;

public class SrvRecLockTask extends NetworkTask<Void, Void, Void> {
    // The call returns nothing: an empty result is its success.
    { setAcceptNullResult(true); }
    private final String[] mSelectedEvents;
    /**
     * Shared by every recursive doLock call, so one execution sends at most four requests: the
     * first plus three retries.
     */
    private int mRetries = 0;

    public SrvRecLockTask(String[] selected) {
        mSelectedEvents = selected;
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        if (mSelectedEvents == null) return null;
        ApiVo apiInfo = WebAPI.getInstance().getKnownAPI(ApiSrvEvent.GetSupportedApiName());
        // With a known range of 2..5 the lock is sent; with 1..3 the task ends without any
        // request.
        if (4 >= apiInfo.getMinVersion() && 4 <= apiInfo.getMaxVersion()) {
            doLock();
        }
        return null;
    }

    private BasicVo doLock() throws Exception {
        ApiSrvEvent<BasicVo> request = new ApiSrvEvent<>(BasicVo.class);

        // Ids "7" and "9" become the parameter value "[7,9]", and an empty array gives "[]".
        String eventIds = StringUtils.join(mSelectedEvents, ",");
        request.setApiMethod("Lock")
                .setApiVersion(4)
                .putParam("idList", "[" + eventIds + "]");

        BasicVo vo = request.call();
        if (vo == null || !vo.isSuccess()) {
            // retry when fail
            if (mRetries < 3) {
                ++mRetries;
                vo = doLock();
            }
        }

        if (vo != null && vo.getError() != null) {
            throw WebApiException.get(ApiSrvEvent.class, request.getErrorInfo(vo.getError().getCode()));
        }

        return vo;
    }
}

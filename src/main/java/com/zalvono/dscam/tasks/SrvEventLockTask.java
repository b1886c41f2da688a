/*
 * Locks recorded events on the server through the Lock method of ApiSrvEvent at version 4. The
 * request is sent only when ids were set and the known API's version range includes 4; otherwise
 * the run ends without a call. The selection is cleared after each run, so ids must be set again
 * before the task is reused.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.svswebapi.ApiSrvEvent;
import com.zalvono.dscam.vos.ApiVo;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.dscam.vos.ErrorCodeVo;

import org.apache.commons.lang3.StringUtils;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvEventLockTask extends NetworkTask<Void, Void, Void> {
    // The task reports its outcome through its own state; a Void result is null.
    { setAcceptNullResult(true); }

    /**
     * Event ids, sent comma-joined inside brackets as idList, e.g. [12,15].
     */
    private String[] mSelectedEvents = null;
    private int mRetries;

    public void setLockUnlockRecordings(String[] selected) {
        mSelectedEvents = selected;
    }

    @Override
    protected Void doNetworkAction() throws Exception {

        if (mSelectedEvents != null) {
            ApiVo apivo = WebAPI.getInstance().getKnownAPI(ApiSrvEvent.GetSupportedApiName());
            // Requires min <= 4 <= max; a server range of 1 to 3, for example, skips the lock with
            // no error.
            if(4 >= apivo.getMinVersion() && 4 <= apivo.getMaxVersion()) {
                doLock();
            }

            // Cleared whether or not the lock request was sent.
            mSelectedEvents = null;
        }
        return null;
    }

    private BasicVo doLock() throws Exception {
        ApiSrvEvent<BasicVo> request = new ApiSrvEvent<BasicVo>(BasicVo.class);
        if (mSelectedEvents != null) {
            String strSelectedEvents = StringUtils.join(mSelectedEvents, ",");
            request.putParam("idList", "[" + strSelectedEvents + "]");
        }
        request.setApiName(ApiSrvEvent.GetSupportedApiName())
                .setApiMethod("Lock")
                .setApiVersion(4);
        BasicVo vo = request.call();

        // retry max 3 times if the call did not succeed
        if((vo == null || !vo.isSuccess()) && mRetries < 3) {
            mRetries++;
            vo = doLock();
        }

        if (vo != null) {
            ErrorCodeVo errorCodeVo = vo.getError();
            if (errorCodeVo != null) {
                throw WebApiException.get(ApiSrvEvent.class, SVSApiErrorInfo.getErrorInfo(errorCodeVo.getCode()));
            }
        }
        return vo;
    }
}

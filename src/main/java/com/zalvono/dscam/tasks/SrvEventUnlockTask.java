/*
 * Unlocks recorded events on the server through the UnLock method of ApiSrvEvent at version 4. A
 * request goes out only when ids were set and the version range the server reports covers 4;
 * otherwise nothing is sent. The selection is cleared at the end of each run, so the task needs
 * new ids before another run.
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

public class SrvEventUnlockTask extends NetworkTask<Void, Void, Void> {
    // The task reports its outcome through its own state; a Void result is null.
    { setAcceptNullResult(true); }

    /**
     * Event ids, sent comma-joined inside brackets as idList, e.g. {"3","9"} becomes [3,9].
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
            // The server range must include 4, e.g. a minimum of 5 or a maximum of 3 skips the
            // unlock with no error.
            if(4 >= apivo.getMinVersion() && 4 <= apivo.getMaxVersion()) {
                doUnlock();
            }

            // Reset whether or not doUnlock ran.
            mSelectedEvents = null;
        }
        return null;
    }

    private BasicVo doUnlock() throws Exception {
        ApiSrvEvent<BasicVo> request = new ApiSrvEvent<BasicVo>(BasicVo.class);
        if (mSelectedEvents != null) {
            String strSelectedEvents = StringUtils.join(mSelectedEvents, ",");
            request.putParam("idList", "[" + strSelectedEvents + "]");
        }
        request.setApiName(ApiSrvEvent.GetSupportedApiName())
                .setApiMethod("UnLock")
                .setApiVersion(4);
        BasicVo vo = request.call();

        // retry max 3 times if the call did not succeed
        if((vo == null || !vo.isSuccess()) && mRetries < 3) {
            mRetries++;
            vo = doUnlock();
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

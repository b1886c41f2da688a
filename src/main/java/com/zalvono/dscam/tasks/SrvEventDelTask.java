/*
 * Deletes recorded events on the server through the DeleteMulti method of ApiSrvEvent at version
 * 3. setDeleteRecordings must be called before the task runs; with no ids set, no request is made.
 * The ids are sent comma-joined inside brackets, e.g. {"12","15"} becomes idList=[12,15].
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.net.svswebapi.ApiSrvEvent;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.dscam.vos.svswebapi.event.SrvEventQueryVo;

import org.apache.commons.lang3.StringUtils;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvEventDelTask extends NetworkTask<Void, Void, Void> {
    // The task reports its outcome through its own state; a Void result is null.
    { setAcceptNullResult(true); }

    private String[] mSelectedEvents = null;
    /**
     * Only ever incremented, so one task instance sends at most four DeleteMulti requests in
     * total.
     */
    private int mRetries;

    public void setDeleteRecordings(String[] selected) {
        mSelectedEvents = selected;
    }

    @Override
    protected Void doNetworkAction() throws Exception {

        if (mSelectedEvents != null) {
            doApiEventDel();
        }
        return null;
    }

    private SrvEventQueryVo doApiEventDel() throws Exception {
        ApiSrvEvent<SrvEventQueryVo> request = new ApiSrvEvent<SrvEventQueryVo>(SrvEventQueryVo.class);
        if (mSelectedEvents != null) {
            String strSelectedEvents = StringUtils.join(mSelectedEvents, ",");
            request.putParam("idList", "[" + strSelectedEvents + "]");
        }
        request.setApiName(ApiSrvEvent.GetSupportedApiName())
                .setApiMethod("DeleteMulti")
                .setApiVersion(3);
        SrvEventQueryVo vo = request.call();

        // retry max 3 times if data is null
        if((vo == null || vo.getData() == null) && mRetries < 3) {
            mRetries++;
            vo = doApiEventDel();
        }

        // A reply that carries an error object becomes a WebApiException with the mapped error
        // info; a reply that is still null after the retries is returned as null.
        if (vo != null) {
            ErrorCodeVo errorCodeVo = vo.getError();
            if (errorCodeVo != null) {
                throw WebApiException.get(ApiSrvEvent.class, SVSApiErrorInfo.getErrorInfo(errorCodeVo.getCode()));
            }
        }
        return vo;
    }
}

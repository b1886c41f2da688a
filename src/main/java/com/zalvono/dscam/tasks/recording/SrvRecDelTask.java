package com.zalvono.dscam.tasks.recording;

import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvEvent;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.svslib.core.vos.BasicVo;
import com.zalvono.svslib.core.vos.rec.SVSRecListLogVo;
import com.zalvono.svslib.core.vos.rec.SVSRecListVo;

import org.apache.commons.lang3.StringUtils;

/**
 * Deletes the selected recordings in one DeleteMulti call.
 */
public class SrvRecDelTask extends NetworkTask<Void, Void, Void> {
    // The call returns nothing: an empty result is its success.
    { setAcceptNullResult(true); }

    private int mRetries = 0;
    private final String[] mSelectedRecs;

    public SrvRecDelTask(String[] selectedRecs) {
        this.mSelectedRecs = selectedRecs;
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        if (mSelectedRecs != null) {
            doApiEventDel();
        }
        return null;
    }

    @Override
    protected Class<? extends BasicVo> getLogFormClassType() {
        return SVSRecListLogVo.class;
    }

    private SVSRecListVo doApiEventDel() throws Exception {
        ApiSrvEvent<SVSRecListVo> apiDel = new ApiSrvEvent<>(SVSRecListVo.class);

        // Ids are joined into a bracketed list, e.g. {"12", "34"} becomes "[12,34]".
        String recForDel = StringUtils.join(mSelectedRecs, ",");

        apiDel.setApiMethod("DeleteMulti")
                .setApiVersion(3)
                .putParam("idList", "[" + recForDel + "]");
        SVSRecListVo vo = apiDel.call();
        // A missing or failed reply without data is retried up to 3 more times; a successful
        // reply without data is not. The counter lives on the instance and is never reset.
        if (vo == null || (!vo.isSuccess() && vo.getData() == null)){
            if (mRetries < 3) {
                mRetries++;
                vo = doApiEventDel();
            }
        }
        // A reply carrying an error is turned into an exception even after retries.
        if (vo != null && vo.getError() != null) {
            throw WebApiException.get(
                    ApiSrvEvent.class,
                    apiDel.getErrorInfo(vo.getError().getCode()));
        }
        return vo;
    }
}

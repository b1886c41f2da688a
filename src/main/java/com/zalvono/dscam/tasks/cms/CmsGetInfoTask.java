/*
 * Fetches CMS information through the GetInfo call (API version 1) and, when a result reaches
 * onPostSuccess, copies its data into the shared CmsListModel singleton. Empty replies are retried
 * up to three times before any error is thrown.
 */
package com.zalvono.dscam.tasks.cms;

import com.zalvono.dscam.models.CmsListModel;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiCms;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.svswebapi.cms.CmsGetInfoVo;

public class CmsGetInfoTask extends NetworkTask<Void, Void, CmsGetInfoVo> {
    /**
     * This count is shared by the recursive fetchCmsInfo calls, so one task makes at most four
     * calls: the first plus three retries.
     */
    private int mRetries = 0;

    @Override
    protected CmsGetInfoVo doNetworkAction() throws Exception {
        return fetchCmsInfo();
    }

    @Override
    protected void onPostSuccess(CmsGetInfoVo vo) {
        super.onPostSuccess(vo);

        parseCmsInfo(vo);
    }

    private CmsGetInfoVo fetchCmsInfo() throws Exception{
        ApiCms<CmsGetInfoVo> cmsInfo = new ApiCms<>(CmsGetInfoVo.class);
        cmsInfo.setApiMethod("GetInfo")
                .setApiVersion(1);
        CmsGetInfoVo vo = cmsInfo.call();
        // A reply that is null or has no data triggers a fresh request. If the last retry is still
        // empty, that reply is returned unchanged. If it carries an error, the check below throws
        // it.
        if (vo == null || vo.getData() == null) {
            if (mRetries < 3) {
                mRetries++;
                vo = fetchCmsInfo();
            }
        }
        if (vo != null && vo.getError() != null) {
            throw WebApiException.get(ApiCms.class, cmsInfo.getErrorInfo(vo.getError().getCode()));
        }
        return vo;
    }

    private void parseCmsInfo(CmsGetInfoVo vo) {
        if (vo != null && vo.getData() != null) {
            CmsListModel.getInstance().setCmsInfo(vo.getData());
        }
    }
}

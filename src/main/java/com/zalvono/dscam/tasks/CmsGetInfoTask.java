/*
 * Fetches central management info with the SYNO.SurveillanceStation.CMS GetInfo call as a network
 * action. The response is kept in mInfoVo, and on success its data is handed to the shared
 * CmsListModel.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.models.CmsListModel;
import com.zalvono.dscam.net.svswebapi.ApiCms;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.dscam.vos.svswebapi.cms.CmsGetInfoVo;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class CmsGetInfoTask extends NetworkTask<Void, Void, Void> {
    /**
     * Shared by every nested retry and never reset, so the three retries count across all
     * FetchCmsInfo calls on one task.
     */
    private int mRetries = 0;
    private CmsGetInfoVo mInfoVo;
    @Override
    protected Void doNetworkAction() throws Exception {
        mInfoVo = FetchCmsInfo();
        return null;
    }

    public CmsGetInfoVo FetchCmsInfo() throws Exception{
        ApiCms<CmsGetInfoVo> api = new ApiCms(CmsGetInfoVo.class);
        CmsGetInfoVo vo;

        api.setApiName("SYNO.SurveillanceStation.CMS")
                .setApiMethod("GetInfo")
                .setApiVersion(1);

        vo = api.call();

        if(vo == null || vo.getData() == null) {
            // retry up to 3 times when no data is returned
            if(3 > mRetries) {
                mRetries++;
                // The nested call's result replaces vo; if every retry still brings no data, vo
                // stays null or data-less and is returned as is.
                vo = FetchCmsInfo();
            }
        }

        if(vo != null) {
            ErrorCodeVo errorVo = vo.getError();
            // An error in the response is thrown as a WebApiException built from the info for its
            // code.
            if (errorVo != null) {
                throw WebApiException.get(ApiCms.class, SVSApiErrorInfo.getErrorInfo(errorVo.getCode()));
            }
        }

        return vo;
    }


    @Override
    protected void onPostSuccess(Void v) {
        super.onPostSuccess(v);
        ParseCmsInfo();
    }
    private void ParseCmsInfo() {


        // Nothing reaches the model when the fetch gave no data.
        if(mInfoVo == null || mInfoVo.getData() == null)
            return;
        boolean CmsEnable = mInfoVo.getData().getCentralEnable();

        CmsListModel.getInstance().setCmsInfo(mInfoVo.getData());

    }
}

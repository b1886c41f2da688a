/*
 * Loads the status of each slave server from the CMS SlavedsList API and copies it onto CmsModel
 * entries already held in the shared CmsListModel. The request asks for status with
 * blNeedStatus=true, and an error code in the response becomes a WebApiException. Parsing only
 * updates existing entries keyed by id, so the CMS map must already hold entries for any status to
 * change, and ids missing from it are skipped.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.models.CmsListModel;
import com.zalvono.dscam.models.CmsModel;
import com.zalvono.dscam.net.svswebapi.ApiCmsSlavedsList;
import com.zalvono.dscam.net.svswebapi.ApiSrvLicense;
import com.zalvono.dscam.vos.svswebapi.cms.SrvCmsSlavedsListVo;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvCmsSlavedsListLoadTask extends NetworkTask<Void, Void, Void> {
    private SrvCmsSlavedsListVo mSlaveDsListVo;

    @Override
    protected Void doNetworkAction() throws Exception {
        mSlaveDsListVo = FetchSlaveDsListLoad();
        return null;
    }

    private SrvCmsSlavedsListVo FetchSlaveDsListLoad() throws Exception {
        ApiCmsSlavedsList<SrvCmsSlavedsListVo> cmsSlaveDslist =
                new ApiCmsSlavedsList<>(SrvCmsSlavedsListVo.class);
        cmsSlaveDslist.setApiName("SYNO.SurveillanceStation.CMS.SlavedsList")
                .setApiMethod("Load")
                .setApiVersion(1)
                .putParam("blNeedStatus", "true");

        SrvCmsSlavedsListVo vo = cmsSlaveDslist.call();
        if (vo != null && vo.getError() != null) {
            // error occurred
            throw WebApiException.get(ApiSrvLicense.class, SVSApiErrorInfo.getErrorInfo(vo.getError().getCode()));
        }
        return vo;
    }

    @Override
    protected void onPostSuccess(Void result) {
        super.onPostSuccess(result);

        ParseSlaveDsStatus();
    }

    private void ParseSlaveDsStatus() {
        // A null response or null data leaves every model unchanged.
        if (mSlaveDsListVo != null && mSlaveDsListVo.getData() != null) {
            for(SrvCmsSlavedsListVo.SlavedsVo slaveList :
                    mSlaveDsListVo.getData().getSlavedsList()) {
                CmsListModel cmsListModel = CmsListModel.getInstance();
                CmsModel cmsModel = cmsListModel.getCmsMap().get(slaveList.getId());
                if (cmsModel != null) {
                    cmsModel.setStatus(slaveList.getStatus());
                }
            }
        }
    }
}

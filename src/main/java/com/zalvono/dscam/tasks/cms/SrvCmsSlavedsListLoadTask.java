/*
 * Loads the slave DS list through the Load call (API version 1) with blNeedStatus set, and stores
 * each entry as a CmsModel in the shared CmsListModel. doNetworkAction makes a single request with
 * no retry and throws on any API error. onPostSuccess turns the returned list into an id-keyed
 * map.
 */
package com.zalvono.dscam.tasks.cms;

import com.zalvono.dscam.models.CmsListModel;
import com.zalvono.dscam.models.CmsModel;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiCmsSlavedsList;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.svswebapi.cms.SrvCmsSlavedsListVo;

import java.util.LinkedHashMap;

public class SrvCmsSlavedsListLoadTask extends NetworkTask<Void, Void, SrvCmsSlavedsListVo> {
    @Override
    protected SrvCmsSlavedsListVo doNetworkAction() throws Exception {
        return fetchSlavedsListLoad();
    }

    @Override
    protected void onPostSuccess(SrvCmsSlavedsListVo vo) {
        super.onPostSuccess(vo);

        parseSlavedsStatus(vo);
    }

    private SrvCmsSlavedsListVo fetchSlavedsListLoad() throws Exception{
        ApiCmsSlavedsList<SrvCmsSlavedsListVo> slavesApi = new ApiCmsSlavedsList<>(SrvCmsSlavedsListVo.class);
        // Parameters are sent as strings, so the flag is passed as the text true.
        slavesApi.setApiMethod("Load")
                .setApiVersion(1)
                .putParam("blNeedStatus", "true");
        SrvCmsSlavedsListVo vo = slavesApi.call();
        if (vo != null && vo.getError() != null) {
            throw WebApiException.get(ApiCmsSlavedsList.class, slavesApi.getErrorInfo(vo.getError().getCode()));
        }
        return vo;
    }

    private void parseSlavedsStatus(SrvCmsSlavedsListVo vo) {
        if (vo != null && vo.getData() != null) {
            SrvCmsSlavedsListVo.SlavedsVo slaveds[] = vo.getData().getSlavedsList();
            // Insertion order follows the server's list. An id that appears twice keeps its first
            // position but holds the later model.
            LinkedHashMap<Integer, CmsModel> cmsMap = new LinkedHashMap<>();
            for (SrvCmsSlavedsListVo.SlavedsVo slaved : slaveds) {
                cmsMap.put(slaved.getId(), createCmsModel(slaved));
            }
            CmsListModel.getInstance().putCmsMap(cmsMap);
        }
    }

    /**
     * Besides the five fields SrvCmsListTask copies, this also records the slave mode and the
     * failover status.
     */
    private CmsModel createCmsModel(SrvCmsSlavedsListVo.SlavedsVo slavedsVo) {
        CmsModel model = new CmsModel();
        model.setId(slavedsVo.getId());
        model.setName(slavedsVo.getName());
        model.setIp(slavedsVo.getIp());
        model.setEnable(slavedsVo.isEnable());
        model.setStatus(slavedsVo.getStatus());
        model.setSlaveMode(slavedsVo.getSlaveMode());
        model.setFailoverStatus(slavedsVo.getFailoverStatus());
        return model;
    }
}

/*
 * Fetches one page of CMS servers from the Surveillance Station Device API and stores them in the
 * shared CmsListModel singleton. doNetworkAction makes the request and keeps the response in
 * mCmsListVo, and onPostSuccess converts it, so parsing relies on the fetch having run first on
 * the same instance. Offset and limit come from the chained setters and default to 0 and 100.
 * Responses with no data are retried a bounded number of times, and an error code in the response
 * becomes a WebApiException.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.models.CmsListModel;
import com.zalvono.dscam.models.CmsModel;
import com.zalvono.dscam.net.svswebapi.ApiSrvDevice;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.dscam.vos.svswebapi.cms.SrvCmsListVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvCmsListTask extends NetworkTask<Void, Void, Void> {
    public static final String SZK_LIMIT = "limit";
    public static final String SZK_OFFSET = "Offset";
    private SrvCmsListVo mCmsListVo;
    private int mOffset = 0;
    private int mLimit = 100;
    /**
     * Counts retries for this instance and is never reset, so the limit of 3 covers the instance's
     * whole lifetime: one task makes at most 4 ListCMS calls.
     */
    private int mRetries = 0;

    private CmsListModel mCmsLisModel = CmsListModel.getInstance();

    public SrvCmsListTask setOffset(int offset) {
        mOffset = offset;
        return this;
    }

    public SrvCmsListTask setLimit(int limit) {
        mLimit = limit;
        return this;
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        mCmsListVo = fetchApiCmsList();
        return null;
    }

    @Override
    protected void onPostSuccess(Void result) {
        super.onPostSuccess(result);

        parseApiCmsList();
    }

    private SrvCmsListVo fetchApiCmsList() throws Exception {
        ApiSrvDevice<SrvCmsListVo> apiCmsList = new ApiSrvDevice<SrvCmsListVo>(SrvCmsListVo.class);
        List<BasicKeyValuePair> listParams = new ArrayList<>();
        listParams.add(new BasicKeyValuePair(SZK_OFFSET, Integer.toString(mOffset)));
        listParams.add(new BasicKeyValuePair(SZK_LIMIT, Integer.toString(mLimit)));
        apiCmsList.setApiName("SYNO.SurveillanceStation.Device")
                .setApiMethod("ListCMS")
                .setApiVersion(2)
                .putParams(listParams);
        SrvCmsListVo vo = apiCmsList.call();
        // Code 410 is thrown at once, before the retry branch, so that response is never retried.
        // Any other response with no data, including one with a different error code, is retried
        // first, and its error is only thrown once retrying stops.
        if (vo != null && vo.getError() != null &&
                410 == vo.getError().getCode()) {
            throw WebApiException.get(ApiSrvDevice.class, SVSApiErrorInfo.getErrorInfo(vo.getError().getCode()));
        } else if ((vo == null || vo.getData() == null) && mRetries < 3) {
            // retry a limited number of times when the response carries no data
            mRetries++;
            vo = fetchApiCmsList();
        }
        // After a retry this checks the response from the recursive call; a null response passes
        // through and parseApiCmsList later ignores it.
        if (vo != null && vo.getError() != null) {
            // error occurred
            throw WebApiException.get(ApiSrvDevice.class, SVSApiErrorInfo.getErrorInfo(vo.getError().getCode()));
        }
        return vo;
    }

    private void parseApiCmsList() {
        LinkedHashMap<Integer, CmsModel> subCmsMap = new LinkedHashMap<>();

        if (mCmsListVo == null) {
            return;
        }

        SrvCmsListVo.CmsServerVo cmsServerVo = mCmsListVo.getData();
        if (cmsServerVo == null) {
            return;
        }

        // The host goes in first and the recording servers follow in array order. LinkedHashMap
        // keeps that order, and a repeated id replaces the earlier model but keeps its first
        // position.
        SrvCmsListVo.CmsServer hostcms = cmsServerVo.getHost();
        if (hostcms != null) {
            subCmsMap.put(hostcms.getId(), createCmsModel(hostcms));
        }

        SrvCmsListVo.CmsServer[] cmsServers = cmsServerVo.getRecServers();
        if (cmsServers != null) {
            for (SrvCmsListVo.CmsServer cms : cmsServers) {
                subCmsMap.put(cms.getId(), createCmsModel(cms));
            }
        }

        mCmsLisModel.putCmsMap(subCmsMap);
        mCmsLisModel.setTotal(cmsServerVo.getTotal());
    }

    private CmsModel createCmsModel(SrvCmsListVo.CmsServer cmsServer) {
        CmsModel cmsModel = new CmsModel();
        cmsModel.setId(cmsServer.getId());
        cmsModel.setName(cmsServer.getName());
        cmsModel.setIp(cmsServer.getIp());
        cmsModel.setEnable(cmsServer.isEnable());
        cmsModel.setStatus(cmsServer.getStatus());
        return cmsModel;
    }
}

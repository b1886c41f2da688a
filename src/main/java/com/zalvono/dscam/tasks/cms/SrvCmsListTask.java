/*
 * Lists CMS servers through the ListCMS call (API version 2), paged by offset and limit, and
 * merges the host and recording servers into the shared CmsListModel as CmsModel entries keyed by
 * id. The setters configure paging before the task runs. doNetworkAction fetches with retries, and
 * onPostSuccess turns the result into a map. A password-must-change error fails at once, while
 * other errors are thrown only after empty replies stop being retried.
 */
package com.zalvono.dscam.tasks.cms;

import com.zalvono.dscam.models.CmsListModel;
import com.zalvono.dscam.models.CmsModel;
import com.zalvono.dscam.net.DSMApiErrorInfo;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvDevice;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.svswebapi.cms.SrvCmsListVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SrvCmsListTask extends NetworkTask<Void, Void, SrvCmsListVo> {
    private static final String SZK_OFFSET = "Offset";
    private static final String SZK_LIMIT = "limit";

    /**
     * By default paging starts at 0 and asks for up to 100 entries. These values are read only
     * when the request parameters are built.
     */
    private int mOffset = 0;
    private int mLimit = 100;
    /**
     * This count is shared by the recursive fetches, which caps them at three retries, or four
     * calls in total.
     */
    private int mRetries = 0;

    public SrvCmsListTask setOffset(int offset) {
        mOffset = offset;
        return this;
    }

    public SrvCmsListTask setLimit(int limit) {
        mLimit = limit;
        return this;
    }

    @Override
    protected SrvCmsListVo doNetworkAction() throws Exception {
        return fetchApiCmsList();
    }

    @Override
    protected void onPostSuccess(SrvCmsListVo vo) {
        super.onPostSuccess(vo);

        parseApiCmsList(vo);
    }

    private SrvCmsListVo fetchApiCmsList() throws Exception {
        ApiSrvDevice<SrvCmsListVo> cmsList = new ApiSrvDevice<>(SrvCmsListVo.class);

        List<BasicKeyValuePair> params = new ArrayList<>();
        params.add(new BasicKeyValuePair(SZK_OFFSET, Integer.toString(mOffset)));
        params.add(new BasicKeyValuePair(SZK_LIMIT, Integer.toString(mLimit)));

        cmsList.setApiMethod("ListCMS")
                .setApiVersion(2)
                .putParams(params);
        SrvCmsListVo vo = cmsList.call();

        // This check comes before the retry so that this error is thrown immediately instead of
        // being repeated up to three more times.
        if (vo != null && vo.getError() != null) {
            if (vo.getError().getCode() == DSMApiErrorInfo.WEBAPI_LDAP_ERR_PWD_MUST_CHANGE.getErrorCode()) {
                throw WebApiException.get(ApiSrvDevice.class, DSMApiErrorInfo.WEBAPI_LDAP_ERR_PWD_MUST_CHANGE);
            }
        }

        // Any other reply without data is retried as well. The check below throws only if the
        // final result still carries an error.
        if (vo == null || vo.getData() == null) {
            if (mRetries < 3) {
                mRetries++;
                vo = fetchApiCmsList();
            }
        }

        if (vo != null && vo.getError() != null) {
            throw WebApiException.get(ApiSrvDevice.class, cmsList.getErrorInfo(vo.getError().getCode()));
        }

        return vo;
    }

    private void parseApiCmsList(SrvCmsListVo vo) {
        // The LinkedHashMap keeps the host first and then the recording servers in array order. A
        // repeated id replaces the earlier model but keeps that model's position.
        LinkedHashMap<Integer, CmsModel> cmsMap = new LinkedHashMap<>();
        SrvCmsListVo.CmsServerVo cmsServerData;
        SrvCmsListVo.CmsServer cmsHost;
        SrvCmsListVo.CmsServer cmsRecServers[];

        if (vo == null || (cmsServerData = vo.getData()) == null) {
            return;
        }

        cmsHost = cmsServerData.getHost();
        if (cmsHost != null) {
            cmsMap.put(cmsHost.getId(), createCmsModel(cmsHost));
        }

        cmsRecServers = cmsServerData.getRecServers();
        if (cmsRecServers != null) {
            for (SrvCmsListVo.CmsServer server : cmsRecServers) {
                cmsMap.put(server.getId(), createCmsModel(server));
            }
        }

        // When data is present but has neither a host nor recording servers, an empty map is still
        // passed on.
        CmsListModel.getInstance().putCmsMap(cmsMap);
    }

    /**
     * Builds a new model from the server entry's id, name, ip, enable flag and status.
     */
    private CmsModel createCmsModel(SrvCmsListVo.CmsServer cmsVo) {
        CmsModel model = new CmsModel();
        model.setId(cmsVo.getId());
        model.setName(cmsVo.getName());
        model.setIp(cmsVo.getIp());
        model.setEnable(cmsVo.isEnable());
        model.setStatus(cmsVo.getStatus());
        return model;
    }
}

/*
 * Fetches one page of camera groups from the Surveillance Station Camera API method Listgroup and
 * stores them in the shared GroupListModel singleton. doNetworkAction keeps the response in
 * mGroupListVo and onPostSuccess converts it, so parsing relies on the fetch having run on the
 * same instance. Offset and limit default to 0 and 100 and can be changed with the chained
 * setters. An error code in the response becomes a WebApiException.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.models.GroupListModel;
import com.zalvono.dscam.models.GroupModel;
import com.zalvono.dscam.net.svswebapi.ApiSrvCamera;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.dscam.vos.svswebapi.camera.SrvGroupListVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvGroupListTask extends NetworkTask<Void, Void, Void> {
    public static final String SZK_OFFSET = "offset";
    public static final String SZK_LIMIT = "limit";
    private SrvGroupListVo mGroupListVo;
    private int mOffset = 0;
    private int mLimit = 100;

    private GroupListModel mGrpListModel = GroupListModel.getInstance();

    public SrvGroupListTask setOffset(int offset) {
        mOffset = offset;
        return this;
    }

    public SrvGroupListTask setLimit(int limit) {
        mLimit = limit;
        return this;
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        mGroupListVo = fetchApiGroupList();
        return null;
    }

    @Override
    protected void onPostSuccess(Void result) {
        super.onPostSuccess(result);

        parseApiGroupList();
    }

    private SrvGroupListVo fetchApiGroupList() throws Exception {
        ApiSrvCamera<SrvGroupListVo> apiGroupList = new ApiSrvCamera<SrvGroupListVo>(SrvGroupListVo.class);
        List<BasicKeyValuePair> listParams = new ArrayList<>();
        listParams.add(new BasicKeyValuePair(SZK_OFFSET, Integer.toString(mOffset)));
        listParams.add(new BasicKeyValuePair(SZK_LIMIT, Integer.toString(mLimit)));

        apiGroupList.setApiName("SYNO.SurveillanceStation.Camera")
                .setApiMethod("Listgroup")
                .setApiVersion(3)
                .putParams(listParams);

        // A null response is returned unchanged, and parseApiGroupList later ignores it.
        SrvGroupListVo vo = apiGroupList.call();
        if (vo != null) {
            ErrorCodeVo vError = vo.getError();
            if (vError != null) {
                // error occurred
                throw WebApiException.get(ApiSrvCamera.class, SVSApiErrorInfo.getErrorInfo(vError.getCode()));
            }
        }
        return vo;
    }

    private void parseApiGroupList() {
        if (mGroupListVo == null) {
            return;
        }

        SrvGroupListVo.SrvCameraGroupsVo gpListVo= mGroupListVo.getData();
        if (gpListVo == null) {
            return;
        }

        // The total is stored before the groups array is checked, so a response with a total but
        // no array still updates the count while the group map stays as it was.
        mGrpListModel.setTotal(gpListVo.getTotal());
        SrvGroupListVo.GroupVo[] groupVos = gpListVo.getCameraGroups();
        if (groupVos == null) {
            return;
        }

        // LinkedHashMap keeps the server's order; a repeated group id replaces the earlier model
        // but keeps its first position.
        LinkedHashMap<Integer, GroupModel> subGroupMap = new LinkedHashMap<>();
        for (SrvGroupListVo.GroupVo groupVo : groupVos) {
            GroupModel model = new GroupModel();
            model.setId(groupVo.getId());
            model.setName(groupVo.getName());
            model.setCameraIds(groupVo.getCameraIds());
            model.setDescription(groupVo.getDescription());
            subGroupMap.put(groupVo.getId(), model);
        }
        mGrpListModel.setSubGroupMap(subGroupMap);
    }
}

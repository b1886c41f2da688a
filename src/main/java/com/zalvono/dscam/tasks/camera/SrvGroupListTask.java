/*
 * Fetches one page of camera groups with the camera API method "Listgroup" at version 3, using
 * offset and limit. After success, onPostSuccess stores the server's total and the page's groups
 * in the GroupListModel singleton. A reply with an error becomes a WebApiException.
 */
package com.zalvono.dscam.tasks.camera;

import com.zalvono.dscam.models.GroupListModel;
import com.zalvono.dscam.models.GroupModel;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvCamera;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.svswebapi.camera.SrvGroupListVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SrvGroupListTask extends NetworkTask<Void, Void, SrvGroupListVo> {

    private static final String SZK_LIMIT = "limit";
    private static final String SZK_OFFSET = "offset";

    private int mOffset = 0;
    /**
     * With the default limit of 100, the second page needs setOffset(100).
     */
    private int mLimit = 100;

    public SrvGroupListTask() {}

    public SrvGroupListTask setOffset(int offset) {
        mOffset = offset;
        return this;
    }

    public SrvGroupListTask setLimit(int limit) {
        mLimit = limit;
        return this;
    }

    @Override
    protected SrvGroupListVo doNetworkAction() throws Exception {
        return fetchApiGroupList();
    }

    @Override
    protected void onPostSuccess(SrvGroupListVo result) {
        super.onPostSuccess(result);
        // Parsing runs after the base class's success handling.
        parseApiGroupList(result);
    }

    private SrvGroupListVo fetchApiGroupList() throws Exception {
        final ApiSrvCamera<SrvGroupListVo> apiCameraListVo = new ApiSrvCamera<>(SrvGroupListVo.class);

        List<BasicKeyValuePair> lst = new ArrayList<>();
        lst.add(new BasicKeyValuePair(SZK_OFFSET, Integer.toString(mOffset)));
        lst.add(new BasicKeyValuePair(SZK_LIMIT, Integer.toString(mLimit)));
        apiCameraListVo.setApiMethod("Listgroup").setApiVersion(3)
                .putParams(lst);

        final SrvGroupListVo srvGroupListVo = apiCameraListVo.call();
        if (srvGroupListVo != null && srvGroupListVo.getError() != null) {
             throw WebApiException.get(ApiSrvCamera.class,
                    apiCameraListVo.getErrorInfo(srvGroupListVo.getError().getCode()));
        }
        return srvGroupListVo;
    }

    private void parseApiGroupList(SrvGroupListVo srvGroupListVo) {
        if (srvGroupListVo == null) {
            return;
        }
        final SrvGroupListVo.SrvCameraGroupsVo cameraGroupsVo = srvGroupListVo.getData();
        if (cameraGroupsVo == null) {
            return;
        }
        // The total is stored before the group array is checked, so it can change even when the
        // map does not.
        GroupListModel.getInstance().setTotal(cameraGroupsVo.getTotal());

        SrvGroupListVo.GroupVo[] groupVos = cameraGroupsVo.getCameraGroups();
        if (groupVos == null) {
            return;
        }
        // LinkedHashMap keeps the server's order. A repeated group id keeps its first position but
        // holds the later model.
        LinkedHashMap<Integer, GroupModel> subGroup = new LinkedHashMap<>();
        for (SrvGroupListVo.GroupVo groupVo : groupVos) {
            GroupModel groupModel = new GroupModel();
            groupModel.setId(groupVo.getId());
            groupModel.setName(groupVo.getName());
            groupModel.setCameraIds(groupVo.getCameraIds());
            groupModel.setDescription(groupVo.getDescription());
            subGroup.put(groupVo.getId(), groupModel);
        }

        // The map is replaced with this page only; groups from earlier pages are not merged in.
        GroupListModel.getInstance().setSubGroupMap(subGroup);

    }
}

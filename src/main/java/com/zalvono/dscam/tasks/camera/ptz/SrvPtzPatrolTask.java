/*
 * Lists the PTZ patrols of a camera or starts one of them, depending on the method name given to
 * setMethod. The network step switches on that name: "ListPatrol" fetches one page bounded by
 * offset and limit and keeps the reply in mListPatrolVo, while "RunPatrol" sends the camera and
 * patrol ids. The success hook switches on the same name again, and for a listing it copies the
 * kept reply into the shared PtzPatrolListModel singleton together with the server's offset and
 * total. Any other name sends no request.
 */
package com.zalvono.dscam.tasks.camera.ptz;

import com.zalvono.dscam.models.PtzPatrolListModel;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvPtz;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.dscam.vos.svswebapi.ptz.SrvPtzListPatrolVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Get a list of patrols or run a patrol
 */
public class SrvPtzPatrolTask extends NetworkTask<Void, Void, Void> {
    // The task reports its outcome through its own state; a Void result is null.
    { setAcceptNullResult(true); }

    // Service properties
    private static final String SZK_OFFSET = "offset";
    private static final String SZK_LIMIT = "limit";
    public static final String SZK_CAMERA_ID = "cameraId";
    private static final String SZK_PATROL_ID = "patrolId";


    // Input parameters
    private String mStrMethod;
    private int mCameraId;
    private int mOffset;
    /**
     * Page size sent as the limit parameter. With this default of 100 and the default offset 0, a
     * first request asks for up to 100 patrols starting at index 0, and setOffset(100) would ask
     * for the next 100.
     */
    private int mLimit = 100;
    private int mPatrolId;

    // Result
    private SrvPtzListPatrolVo mListPatrolVo;

    /**
     * Passed through setDsId on both the list and the run request; it stays 0 unless setDsId is
     * called.
     */
    private int mDsId = 0;

    public SrvPtzPatrolTask setMethod(String method) {
        mStrMethod = method;
        return this;
    }

    /**
     * Set camera id
     *
     * @param cameraId id of camera about to fetch patrol list
     */
    public SrvPtzPatrolTask setCameraId(int cameraId) {
        mCameraId = cameraId;
        return this;
    }

    /**
     * Set offset
     *
     * @param offset start index of patrolList.
     */
    public SrvPtzPatrolTask setOffset(int offset) {
        mOffset = offset;
        return this;
    }

    /**
     * Set limit
     *
     * @param limit number of patrol at most the task will return.
     */
    public SrvPtzPatrolTask setLimit(int limit) {
        mLimit = limit;
        return this;
    }

    /**
     * Set DSID
     *
     * @param dsId ID of the transport tunnel
     */
    public SrvPtzPatrolTask setDsId(int dsId) {
        mDsId = dsId;
        return this;
    }

    /**
     * Set patrol id, used when running patrol
     */
    public SrvPtzPatrolTask setPatrolId(int patrolId) {
        mPatrolId = patrolId;
        return this;
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        // setMethod must run first, because a switch on a null String throws NullPointerException.
        // A name matching neither case skips any request and still returns null.
        switch (mStrMethod) {
            case "ListPatrol":
                mListPatrolVo = fetchPatrolList();
                break;
            case "RunPatrol":
                doRunPatrol();
                break;
        }
        return null;
    }

    @Override
    protected void onPostSuccess(Void pVoid) {
        super.onPostSuccess(pVoid);
        // The base handling runs first. The same dispatch as doNetworkAction is then repeated so
        // that only a listing touches the model, since mListPatrolVo is filled only in that case.
        switch (mStrMethod) {
            case "ListPatrol":
                parsePatrolList();
                break;
            case "RunPatrol":
                break;
        }
    }

    private SrvPtzListPatrolVo fetchPatrolList() throws Exception {
        ApiSrvPtz<SrvPtzListPatrolVo> api = new ApiSrvPtz<>(SrvPtzListPatrolVo.class);

        List<BasicKeyValuePair> params = new ArrayList<BasicKeyValuePair>();
        params.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraId)));
        params.add(new BasicKeyValuePair(SZK_OFFSET, Integer.toString(mOffset)));
        params.add(new BasicKeyValuePair(SZK_LIMIT, Integer.toString(mLimit)));

        api.setApiMethod("ListPatrol")
                .setApiVersion(2)
                .setDsId(mDsId)
                .putParams(params);

        SrvPtzListPatrolVo vo = api.call();
        if (vo != null && vo.getError() != null) {
            throw WebApiException.get(ApiSrvPtz.class, api.getErrorInfo(vo.getError().getCode()));
        }

        return vo;
    }

    /**
     * Each early return leaves PtzPatrolListModel untouched, so a missing reply, missing data or
     * missing patrols array writes nothing to the model.
     */
    private void parsePatrolList() {
        if (mListPatrolVo == null) {
            return;
        }

        SrvPtzListPatrolVo.PtzPatrolsVo patrolsVo = mListPatrolVo.getData();
        if (patrolsVo == null) {
            // No patrol list
            return;
        }

        List<PtzPatrolListModel.PtzPatrolModel> listFetched = new ArrayList<>();

        SrvPtzListPatrolVo.PtzPatrolVo[] patrolVos = patrolsVo.getPatrols();
        if (patrolVos == null) {
            return;
        }

        for (SrvPtzListPatrolVo.PtzPatrolVo patrolVo : patrolVos) {
            PtzPatrolListModel.PtzPatrolModel patrolModel = new PtzPatrolListModel.PtzPatrolModel();
            patrolModel.setId(patrolVo.getId());
            patrolModel.setName(patrolVo.getName());
            patrolModel.setStayTime(patrolVo.getStayTime());
            patrolModel.setSequence(patrolVo.getSequence());
            listFetched.add(patrolModel);
        }

        PtzPatrolListModel model = PtzPatrolListModel.getInstance();
        // Stores the page at the offset reported in the reply, not the requested mOffset, and then
        // records the total count the server reports.
        model.setSubPatrolList(listFetched, patrolsVo.getOffset());
        model.setTotal(patrolsVo.getTotal());
    }

    /**
     * Uses mPatrolId from setPatrolId and sends 0 if that was never called. Nothing is returned,
     * so success is signalled only by not throwing.
     */
    private void doRunPatrol() throws Exception {
        ApiSrvPtz<BasicVo> api = new ApiSrvPtz<>(BasicVo.class);

        List<BasicKeyValuePair> params = new ArrayList<>();
        params.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraId)));
        params.add(new BasicKeyValuePair(SZK_PATROL_ID, Integer.toString(mPatrolId)));

        api.setApiMethod("RunPatrol")
                .setApiVersion(2)
                .setDsId(mDsId)
                .putParams(params);

        BasicVo vo = api.call();
        if (vo != null && vo.getError() != null) {
            throw WebApiException.get(ApiSrvPtz.class, api.getErrorInfo(vo.getError().getCode()));
        }
    }
}

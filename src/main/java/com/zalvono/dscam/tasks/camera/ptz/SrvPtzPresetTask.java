/*
 * Lists the PTZ presets of a camera or moves the camera to one of them, depending on the name
 * given to setMethod. That name selects the branch in doNetworkAction and is also sent verbatim as
 * the API method, so it must be exactly "ListPreset" or "GoPreset". A listing keeps its reply in
 * mListPresetVo, and the success hook later converts it into models appended to the shared
 * PtzPresetListModel singleton along with the server's offset and total. Any other name sends no
 * request.
 */
package com.zalvono.dscam.tasks.camera.ptz;

import com.zalvono.dscam.models.PtzPresetListModel;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvPtz;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.dscam.vos.svswebapi.ptz.SrvPtzListPresetVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.List;

public class SrvPtzPresetTask extends NetworkTask<Void, Void, Void> {
    // The task reports its outcome through its own state; a Void result is null.
    { setAcceptNullResult(true); }

    // Service properties
    public static final String SZK_CAMERA_ID = "cameraId";
    private static final String SZK_OFFSET = "offset";
    private static final String SZK_LIMIT = "limit";
    private static final String SZK_PRESET_ID = "presetId";


    // Input parameters
    private String mStrMethod;
    private int mCameraId;
    private int mOffset;
    /**
     * Page size sent as the limit parameter. With the default of 100 and offset 0, up to 100
     * presets from index 0 are requested.
     */
    private int mLimit = 100;
    private int mPresetId;

    // Result
    private SrvPtzListPresetVo mListPresetVo;

    // DS Tunnel
    private int mDsId = 0;

    public SrvPtzPresetTask setMethod(String method) {
        mStrMethod = method;
        return this;
    }

    /**
     * Set camera id
     *
     * @param cameraId id of camera about to fetch preset list
     */
    public SrvPtzPresetTask setCameraId(int cameraId) {
        mCameraId = cameraId;
        return this;
    }

    /**
     * Set the target DS where this task will at.
     *
     * @param dsId ID of the transport tunnel
     */
    public SrvPtzPresetTask setDsId(int dsId) {
        mDsId = dsId;
        return this;
    }

    /**
     * Set offset
     *
     * @param offset start index of presetList.
     */
    public SrvPtzPresetTask setOffset(int offset) {
        mOffset = offset;
        return this;
    }

    /**
     * Set limit
     *
     * @param limit number of preset at most the task will return.
     */
    public SrvPtzPresetTask setLimit(int limit) {
        mLimit = limit;
        return this;
    }

    /**
     * Set Preset Id
     */
    public SrvPtzPresetTask setPresetId(int presetId) {
        mPresetId = presetId;
        return this;
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        // setMethod must run first, because a switch on a null String throws NullPointerException.
        // An unmatched name skips the request and still returns null.
        switch (mStrMethod) {
            case "ListPreset":
                mListPresetVo = fetchPresetList();
                break;
            case "GoPreset":
                doGoPreset();
                break;
        }
        return null;
    }

    @Override
    protected void onPostSuccess(Void pVoid) {
        super.onPostSuccess(pVoid);
        // The base handling runs first. The switch is then repeated so that only a listing parses
        // mListPresetVo, the field that doNetworkAction fills only for "ListPreset".
        switch (mStrMethod) {
            case "ListPreset":
                parsePresetList();
                break;
            case "GoPreset":
                break;
        }
    }

    private SrvPtzListPresetVo fetchPresetList() throws Exception {
        ApiSrvPtz<SrvPtzListPresetVo> api = new ApiSrvPtz<>(SrvPtzListPresetVo.class);

        List<BasicKeyValuePair> params = new ArrayList<>();
        params.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraId)));
        params.add(new BasicKeyValuePair(SZK_OFFSET, Integer.toString(mOffset)));
        params.add(new BasicKeyValuePair(SZK_LIMIT, Integer.toString(mLimit)));

        // The API method is mStrMethod itself, which is "ListPreset" here because only that branch
        // of doNetworkAction calls this method.
        api.setApiMethod(mStrMethod)
                .setApiVersion(2)
                .setDsId(mDsId)
                .putParams(params);

        SrvPtzListPresetVo vo = api.call();
        if (vo != null && vo.getError() != null) {
            throw WebApiException.get(ApiSrvPtz.class, api.getErrorInfo(vo.getError().getCode()));
        }

        return vo;
    }

    /**
     * Each early return leaves PtzPresetListModel unchanged when the reply, its data or its
     * presets array is missing.
     */
    private void parsePresetList() {
        if (mListPresetVo == null) {
            return;
        }

        SrvPtzListPresetVo.PtzPresetsVo presetsVo = mListPresetVo.getData();
        if (presetsVo == null) {
            // No preset list
            return;
        }

        List<PtzPresetListModel.PtzPresetModel> listFetched = new ArrayList<>();

        SrvPtzListPresetVo.PtzPresetVo[] presetVos = presetsVo.getPresets();
        if (presetVos == null) {
            return;
        }

        for (SrvPtzListPresetVo.PtzPresetVo presetVo : presetVos) {
            PtzPresetListModel.PtzPresetModel presetModel = new PtzPresetListModel.PtzPresetModel();
            presetModel.setId(presetVo.getId());
            presetModel.setName(presetVo.getName());
            listFetched.add(presetModel);
        }

        PtzPresetListModel model = PtzPresetListModel.getInstance();
        // Passes the offset from the reply, not the requested mOffset, along with the converted
        // page, then records the server's total preset count.
        model.appendSubPresetList(listFetched, presetsVo.getOffset());
        model.setTotal(presetsVo.getTotal());
    }

    private void doGoPreset() throws Exception {
        ApiSrvPtz<BasicVo> api = new ApiSrvPtz<>(BasicVo.class);

        List<BasicKeyValuePair> params = new ArrayList<>();
        params.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraId)));
        params.add(new BasicKeyValuePair(SZK_PRESET_ID, Integer.toString(mPresetId)));

        // Here mStrMethod is "GoPreset", the only branch that reaches doGoPreset. The preset id is
        // 0 unless setPresetId was called.
        api.setApiMethod(mStrMethod)
                .setApiVersion(2)
                .setDsId(mDsId)
                .putParams(params);
        BasicVo vo = api.call();
        if (vo != null && vo.getError() != null) {
            throw WebApiException.get(ApiSrvPtz.class, api.getErrorInfo(vo.getError().getCode()));
        }
    }
}

/*
 * Fetches stream keys for cameras through the GetStmKey web API call (version 8) and stores each
 * returned key in the shared CameraDataManager by server id and camera id. The task form runs the
 * fetch in doNetworkAction and stores the keys in onPostSuccess. The static fetchStmKeyByIdList
 * does both steps on the calling thread and only logs failures. Both paths use the same retrying
 * fetch helper and the same parser.
 */
package com.zalvono.dscam.tasks.camera;

import android.text.TextUtils;

import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.net.WebApiErrorInfo;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvCamera;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.svswebapi.camera.StmKeyVo;
import com.zalvono.svslib.core.util.LogUtility;

import java.util.ArrayList;

public class GetStmKeyTask extends NetworkTask<Void, Void, StmKeyVo> {

    /**
     * A reply that is null or has no data is re-requested while the retry count stays below this,
     * so one fetch makes at most four calls.
     */
    private static final int MAX_RETRY_TIMES = 3;

    /**
     * Null until addServer is first called; while null, no dsIds parameter is sent.
     */
    private ArrayList<Integer> mServerIdList = null;

    /** Adds a server to the dsIds this task asks for; with none added it asks for all. */
    public GetStmKeyTask addServer(int serverId) {
        if (mServerIdList == null) {
            mServerIdList = new ArrayList<>();
        }
        mServerIdList.add(serverId);
        return this;
    }

    /**
     * Blocks the calling thread for the network call, so it needs a caller that may wait. Every
     * exception is logged and swallowed, so the caller cannot tell a failure from an empty result.
     */
    public static void fetchStmKeyByIdList(ArrayList<Integer> serverIdList) {
        try {
            StmKeyVo getStmKeyVo = fetchApiGetStmKey(serverIdList, 0);
            parseApiGetStmKey(getStmKeyVo);
        } catch (Exception e) {
            LogUtility.e(GetStmKeyTask.class.getSimpleName(), "Fetch stream key Exception", e);
            e.printStackTrace();
        }
    }

    @Override
    protected StmKeyVo doNetworkAction() throws Exception {
        return fetchApiGetStmKey(mServerIdList, 0);
    }

    @Override
    protected void onPostSuccess(StmKeyVo result) {
        super.onPostSuccess(result);
        parseApiGetStmKey(result);
    }

    /**
     * Does nothing for a null reply, a reply without success, or a reply without data. Otherwise
     * each key is added to the manager one by one.
     */
    private static void parseApiGetStmKey(StmKeyVo result) {
        if (result != null && result.isSuccess() && result.getData() != null) {
            CameraDataManager dataManager = CameraDataManager.getInstance();
            for (StmKeyVo.StmKey stmKey : result.getData().getStmKeys()) {
                dataManager.addStmKey(stmKey.getDsId(), stmKey.getCamId(), stmKey.getStmKey());
            }
        }
    }

    /**
     * Ids are joined with commas and wrapped in quotes, e.g. [3, 7] is sent as dsIds="3,7". A
     * retry rebuilds the whole request from the same list.
     */
    private static StmKeyVo fetchApiGetStmKey(ArrayList<Integer> serverIdList, int retryTime) throws Exception {
        ApiSrvCamera<StmKeyVo> apiGetStmKey = new ApiSrvCamera<>(StmKeyVo.class);
        String serverIds = null;
        if (serverIdList != null) {
            serverIds = TextUtils.join(",", serverIdList);
        }
        apiGetStmKey.setApiMethod("GetStmKey")
                .setApiVersion(8);

        if (serverIds != null) {
            apiGetStmKey.putParam("dsIds", "\"" + serverIds + "\"");
        }
        StmKeyVo stmKeyVo = apiGetStmKey.call();

        // retryTime starts at 0 and each recursion adds one, so calls with retryTime 0 through 3
        // can happen before the last reply is kept.
        if ((stmKeyVo == null || stmKeyVo.getData() == null) && MAX_RETRY_TIMES > retryTime) {
            stmKeyVo = fetchApiGetStmKey(serverIdList, retryTime + 1);
        }

        // The error check runs on the final reply after any retries, so an error in an earlier
        // reply that was later replaced is not thrown.
        if (stmKeyVo != null && stmKeyVo.getError() != null) {
            WebApiErrorInfo message = apiGetStmKey.getErrorInfo(stmKeyVo.getError().getCode());
            throw WebApiException.get(ApiSrvCamera.class, message);
        }

        return stmKeyVo;
    }
}

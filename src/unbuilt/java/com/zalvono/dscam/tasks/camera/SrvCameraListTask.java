/*
 * Loads the full camera list and replaces CameraDataManager's list and total with it in
 * onPostSuccess. The first page asks for up to 1000 cameras from index 0. When the reported total
 * is larger and the Camera API is at version 8 or above, the rest is split among up to three
 * threads. Each thread merges its page into the first page's object, and the task waits for all of
 * them before returning. A failure in any page fails the whole fetch.
 */
package com.zalvono.dscam.tasks.camera;

import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvCamera;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.ApiVo;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.vos.BasicVo;
import com.zalvono.svslib.core.vos.cam.SVSCamListLogVo;
import com.zalvono.svslib.core.vos.cam.SVSCamListVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.List;

public class SrvCameraListTask extends NetworkTask<Void, Void, SVSCamListVo> {

    /**
     * Holds every started worker so the fetch can join each one before returning the merged
     * result.
     */
    private final List<Thread> mFetchWorkerList = new ArrayList<>();

    @Override
    protected SVSCamListVo doNetworkAction() throws Exception {
        return fetchAllCameras();
    }

    @Override
    protected void onPostSuccess(SVSCamListVo result) {
        super.onPostSuccess(result);
        parseApiCameraList(result);
    }

    @Override
    protected Class<? extends BasicVo> getLogFormClassType() {
        return SVSCamListLogVo.class;
    }

    private SVSCamListVo fetchAllCameras() throws Exception {
        SVSCamListVo output;
        int amountRemaining = 0;
        output = fetchWebApiCameraList(0, CAM_BATCH_LOAD_THRESHOLD, 0);
        if ((output != null) && (output.getData() != null)) {
            amountRemaining = output.getData().getTotal();
        }
        if (amountRemaining > CAM_BATCH_LOAD_THRESHOLD
                && 8 <= WebAPI.getInstance().getKnownAPI("SYNO.SurveillanceStation.Camera").getMaxVersion()) {
            final SVSCamListVo finalOutput = output;
            final Exception[] workerFailure = new Exception[1];
            // Example: a total of 2500 leaves 1500, which is above 1000, so three workers get a
            // limit of 1500 / 3 + 1 = 501 each and start at 1000, 1501 and 2002. A total of 1500
            // leaves 500, so one worker asks for 501 cameras from index 1000.
            amountRemaining -= CAM_BATCH_LOAD_THRESHOLD;
            int workerAmount = amountRemaining > CAM_BATCH_LOAD_THRESHOLD ? CAM_BATCH_LOAD_WORKER : 1;
            // The added 1 makes the pages cover any remainder lost in the integer division, so
            // together they reach at least the total.
            final int limit = amountRemaining / workerAmount + 1;
            for (int i = 0; i < workerAmount; i++) {
                int index = CAM_BATCH_LOAD_THRESHOLD + i * limit;
                final int start = index;
                Runnable worker = () -> {
                    try {
                        SVSCamListVo camListVo = fetchWebApiCameraList(start, limit, 0);
                        // Every worker merges into the first page's object, so locking on it
                        // serializes the merges. A worker's failure is logged and kept, and the
                        // whole fetch then fails after all workers have finished.
                        synchronized (finalOutput) {
                            finalOutput.merge(camListVo);
                        }
                    } catch (Exception e) {
                        LogUtility.e(getTagName(), "Fetch all camera Exception", e);
                        e.printStackTrace();
                        synchronized (workerFailure) {
                            if (workerFailure[0] == null) workerFailure[0] = e;
                        }
                    }
                };
                Thread temp = new Thread(worker);
                mFetchWorkerList.add(temp);
                temp.start();
            }
            // Joining makes the merged output and any recorded failure final before they are read.
            for (Thread t : mFetchWorkerList) {
                t.join();// await workers to exit
            }
            synchronized (workerFailure) {
                if (workerFailure[0] != null) throw workerFailure[0];
            }
        }
        return output;
    }

    private static final int MAX_RETRY_TIMES = 3;
    private static final int CAM_BATCH_LOAD_THRESHOLD = 1000;
    private static final int CAM_BATCH_LOAD_WORKER = 3;

    /**
     * Chooses version 8, 6 or 3 as the camera info fetch does. start and limit are sent only at
     * version 8, and the paging in fetchAllCameras happens only at version 8 or above.
     */
    private static SVSCamListVo fetchWebApiCameraList(int start, int limit, int retryTime) throws Exception {
        ApiSrvCamera<SVSCamListVo> apiSvsCamList = new ApiSrvCamera<>(SVSCamListVo.class);
        List<BasicKeyValuePair> params = new ArrayList<>();
        WebAPI webAPI = WebAPI.getInstance();
        ApiVo srvCameraApi = webAPI.getKnownAPI("SYNO.SurveillanceStation.Camera");
        int version;
        if (8 <= srvCameraApi.getMaxVersion()) {
            version = 8;
        } else if (6 <= srvCameraApi.getMaxVersion()) {
            version = 6;
        } else {
            version = 3;
        }
        params.add(new BasicKeyValuePair("additional", "device,video,record,schedule"));

        if (8 <= version) {
            params.add(new BasicKeyValuePair("basic", "true"));
            params.add(new BasicKeyValuePair("streamInfo", "true"));
            params.add(new BasicKeyValuePair("ptz", "true"));
            params.add(new BasicKeyValuePair("deviceOutCap", "true"));
            params.add(new BasicKeyValuePair("blGetMulticastInfo", "true"));
            params.add(new BasicKeyValuePair("start", Integer.toString(start)));
            params.add(new BasicKeyValuePair("limit", Integer.toString(limit)));
        }
        apiSvsCamList.setApiMethod("List")
                .setApiVersion(version)
                .putParams(params);

        SVSCamListVo initListVo = apiSvsCamList.call();

        // A missing reply or reply data is re-requested with the same page while retryTime is
        // below 3, so one page makes at most four calls.
        if ((initListVo == null || initListVo.getData() == null) && MAX_RETRY_TIMES > retryTime) {
            initListVo = fetchWebApiCameraList(start, limit, retryTime + 1);
        }

        if (initListVo != null && initListVo.getError() != null) {
            String message = apiSvsCamList.getErrorInfo(initListVo.getError().getCode());
            throw WebApiException.get(ApiSrvCamera.class, message);
        }

        return initListVo;
    }

    /**
     * Returns without change when any level of the reply is missing. Otherwise the manager's list
     * is cleared before the merged cameras are appended, and the total is taken from the reply.
     */
    private void parseApiCameraList(SVSCamListVo camListVo) {
        if (camListVo == null) return;
        SVSCamListVo.SVSCamsVo camsVo = camListVo.getData();
        if (camsVo == null) return;
        SVSCamListVo.SVSCamsVo.SVSCamVo[] camVoList = camsVo.getCameras();
        if (camVoList == null) return;
        CameraDataManager camManager = CameraDataManager.getInstance();
        camManager.resetCameraList();
        camManager.appendCameraList(camVoList);
        camManager.setTotal(camsVo.getTotal());
    }
}

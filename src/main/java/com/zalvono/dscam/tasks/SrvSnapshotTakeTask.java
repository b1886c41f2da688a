/*
 * Asks the server to take a snapshot from camera mCamId on DS mDsId through the SnapShot
 * "TakeSnapshot" method at version 1. Unlike the other snapshot tasks, failures are thrown rather
 * than swallowed, so the task's failure path sees them. Both ids default to 0 if their setters are
 * not called.
 */
package com.zalvono.dscam.tasks;

import android.util.Log;

import com.zalvono.dscam.net.svswebapi.ApiSrvSnapshot;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SrvSnapshotTakeTask extends NetworkTask<Void, Void, Void> {
    private static final String TAG = SrvSnapshotTakeTask.class.getSimpleName();
    
    private int mCamId;
    private int mDsId;

    @Override
    protected Void doNetworkAction() throws Exception {

        ApiSrvSnapshot<BasicVo> api = new ApiSrvSnapshot<BasicVo>(BasicVo.class);
        
        List<BasicKeyValuePair> params = new ArrayList<BasicKeyValuePair>();
        
        params.add( new BasicKeyValuePair("camId", Integer.toString(mCamId)) );
        params.add( new BasicKeyValuePair("dsId", Integer.toString(mDsId)) );
        
        api
        .setApiName("SYNO.SurveillanceStation.SnapShot")
        .setApiMethod("TakeSnapshot")
        .setApiVersion(1)
        .putParams(params);
        
        BasicVo vo = api.call();
        
        // A missing reply is reported as an IOException with a fixed message.
        if (vo == null) {
            throw new IOException("empty value object");
        }
        
        ErrorCodeVo err = vo.getError();
        // The server error code is logged and becomes the IOException message, so callers can
        // parse it back as an integer.
        if (err != null) {
            int code = err.getCode();
            Log.e(TAG, "SrvSnapshotTakeTask failed: " + code);
            throw new IOException(Integer.toString(code));
        }

        return null;
    }

    /**
     * Both setters return this so they can be chained before the task runs.
     */
    public SrvSnapshotTakeTask setCamId(int camId) {
        mCamId = camId;
        return this;
    }

    public SrvSnapshotTakeTask setDsId(int dsId) {
        mDsId = dsId;
        return this;
    }
}

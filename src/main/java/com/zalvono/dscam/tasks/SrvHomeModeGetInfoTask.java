/*
 * Fetches home mode settings, including the bound mobiles, and copies them into the shared
 * HomeModeModel singleton. doNetworkAction stores the reply in mHomeModeQueryVo. onPostSuccess
 * copies the data only when it is present and the reply succeeded, then updates this device's
 * binding from the full reply.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.models.HomeModeModel;
import com.zalvono.dscam.net.svswebapi.ApiSrvHomeMode;
import com.zalvono.dscam.utils.HomeModeUtils;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.dscam.vos.svswebapi.homemode.HomeModeVo;
import com.zalvono.dscam.vos.svswebapi.homemode.SrvHomeModeVo;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

/**
 * Calls to SYNO.SurveillanceStation.HomeMode API to obtain home mode information.
 */
public class SrvHomeModeGetInfoTask extends NetworkTask<Void, Void, Void> {

    /**
     * Singleton captured at construction; parseApiHomeModeInfo replaces its mVo.
     */
    private HomeModeModel mModel;

    private SrvHomeModeVo mHomeModeQueryVo;

    public SrvHomeModeGetInfoTask() {
        mModel = HomeModeModel.getInstance();
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        mHomeModeQueryVo = fetchApiHomeModeInfo();
        return null;
    }

    @Override
    protected void onPostSuccess(final Void aVoid) {
        super.onPostSuccess(aVoid);
        if (null != mHomeModeQueryVo && null != mHomeModeQueryVo.getData()) {
            if (mHomeModeQueryVo.isSuccess()) {
                parseApiHomeModeInfo();
            }
        }
    }

    /**
     * Public, so it can be called on its own; it returns the reply without touching the model and
     * throws a WebApiException when the reply carries an error code.
     */
    public SrvHomeModeVo fetchApiHomeModeInfo() throws Exception {
        ApiSrvHomeMode api = new ApiSrvHomeMode<>(SrvHomeModeVo.class);
        // need_mobiles asks the server to include the list of mobile devices in the reply.
        api.setApiName("SYNO.SurveillanceStation.HomeMode")
                .setApiMethod("GetInfo")
                .setApiVersion(1)
                .putParam("need_mobiles", "true");

        SrvHomeModeVo vo = (SrvHomeModeVo) api.call();
        if (vo != null) {
            ErrorCodeVo error = vo.getError();
            if (error != null) {
                throw WebApiException.get(ApiSrvHomeMode.class, SVSApiErrorInfo.getErrorInfo(error.getCode()));
            }
        }
        return vo;
    }

    private void parseApiHomeModeInfo() {
        if (mHomeModeQueryVo == null) {
            return;
        }
        HomeModeVo homeModeVo = mHomeModeQueryVo.getData();
        if (null == homeModeVo) {
            return;
        }

        try {
            // A clone is stored so the model does not share the reply's object. If cloning fails,
            // the stack trace is printed, the model keeps its previous value and the binding
            // update is skipped.
            mModel.mVo = (HomeModeVo)homeModeVo.clone();
            HomeModeUtils.updateThisDeviceBinding(mHomeModeQueryVo);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }
}

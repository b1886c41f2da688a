/*
 * Turns home mode on or off on the server according to the constructor flag. On a successful reply
 * it asks HomeModeManager to query the info again, so local state follows the server.
 */
package com.zalvono.dscam.tasks.homemode;

import com.zalvono.dscam.homemode.HomeModeManager;
import com.zalvono.dscam.net.svswebapi.ApiSrvHomeMode;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.svswebapi.homemode.SrvHomeModeVo;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSNetworkUtilsKt;
import com.zalvono.svslib.core.vos.BasicVo;

/**
 * 切換居家狀態
 */
public class SrvHomeModeSwitchTask extends NetworkTask<Void, Void, BasicVo> {
    private final boolean mOn;

    public SrvHomeModeSwitchTask(boolean on) {
        mOn = on;
    }

    @Override
    protected BasicVo doNetworkAction() throws Exception {
        return switchHomeMode();
    }

    @Override
    protected void onPostSuccess(BasicVo vo) {
        super.onPostSuccess(vo);
        // switchHomeMode returns the reply without checking its error, so a null or failed reply
        // simply skips the refresh.
        if (vo != null && vo.isSuccess()) {
            LogUtility.d(getTagName(), "Switch Home Mode success.");
            HomeModeManager.getInstance().queryHomeModeInfo();
        }
    }

    private BasicVo switchHomeMode() throws Exception {
        ApiSrvHomeMode<SrvHomeModeVo> api = new ApiSrvHomeMode<>(SrvHomeModeVo.class);
        api.setApiMethod("Switch")
                .setApiVersion(1)
                .putParam(SVSNetworkUtilsKt.SVSApiParam("on", mOn));

        return api.call();
    }

}

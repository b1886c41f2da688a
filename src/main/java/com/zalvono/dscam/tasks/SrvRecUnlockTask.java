/*
 * Unlocks the recordings whose ids were passed to setLockUnlockRecordings, using the event API
 * "UnLock" method at version 4. If the server's known version range excludes 4, or no ids are set,
 * nothing is sent. The selection is cleared after each run, so running again without new ids does
 * nothing. Failed replies are retried up to three times, and an error code is thrown as a
 * WebApiException.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.svswebapi.ApiSrvEvent;
import com.zalvono.dscam.vos.ApiVo;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.dscam.vos.ErrorCodeVo;

import org.apache.commons.lang3.StringUtils;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvRecUnlockTask extends NetworkTask<Void, Void, Void>
{

    private int mRetries;
    private String[] mSelectedEvents = null;

    public void setLockUnlockRecordings(String[] selectedEvents)
    {
        mSelectedEvents = selectedEvents;
    }

    @Override
    protected Void doNetworkAction() throws Exception
    {
        if (mSelectedEvents == null) return null;
        
        ApiVo apiInfo = WebAPI.getInstance().getKnownAPI(ApiSrvEvent.GetSupportedApiName());

        // Skips when 4 is outside [min, max]. For example, a range of 5..6 or 1..3 skips, while
        // 2..4 proceeds.
        if( 4 < apiInfo.getMinVersion() ||
                4 > apiInfo.getMaxVersion())
        {
            // this dsm does not support the lock API, just skip it
            mSelectedEvents = null;
            return null;
        }
        doUnlock();
        mSelectedEvents = null;
        return null;
    }
    
	private BasicVo doUnlock() throws Exception {
        ApiSrvEvent<BasicVo> api = new ApiSrvEvent<BasicVo>(BasicVo.class);
		if(mSelectedEvents!=null){
            // The ids are joined into a bracketed list. For example, {"12", "15"} becomes
            // "[12,15]".
            api.putParam("idList", "[" + StringUtils.join(mSelectedEvents, ",") + "]");
		}
		api.setApiName(ApiSrvEvent.GetSupportedApiName())
			.setApiMethod("UnLock")
            .setApiVersion(4);
        
		BasicVo vo = api.call();
        
        // A reply that is null or unsuccessful triggers a recursive call, and mRetries is never
        // reset, so the cap of three holds per instance. An error code in the final reply is
        // thrown.
        if((vo==null||!vo.isSuccess()) && (mRetries < 3)){
        	mRetries++;
        	vo = doUnlock();
        } 
        if (vo != null) {
            ErrorCodeVo err = vo.getError();
            if (err != null) {
                throw WebApiException.get(ApiSrvEvent.class, SVSApiErrorInfo.getErrorInfo(err.getCode()));
            }
        }
        return vo;
    }
}

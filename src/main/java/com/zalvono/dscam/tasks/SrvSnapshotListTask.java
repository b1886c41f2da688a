/*
 * Fetches the snapshot list from the SnapShot "List" method at version 1 with fixed options, and
 * keeps the reply for getVo. Full images, account info and recording counts are not requested. An
 * exception from the call is printed and swallowed, so getVo then returns null or the previous
 * reply.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.net.svswebapi.ApiSrvSnapshot;
import com.zalvono.dscam.vos.svswebapi.snapshot.SrvSnapshotVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.List;

public class SrvSnapshotListTask extends NetworkTask<Void, Void, Void>{
	
	private SrvSnapshotVo mSnapshotVo;
    
	/**
	 *  SurveillanceStation.Snapshot API
	 * */
	@Override
    protected Void doNetworkAction() throws Exception {

        ApiSrvSnapshot<SrvSnapshotVo> api = new ApiSrvSnapshot<SrvSnapshotVo>(SrvSnapshotVo.class);
        
        List<BasicKeyValuePair> params = new ArrayList<BasicKeyValuePair>();
        
        // All four options are constants, so every run sends the same request.
        params.add( new BasicKeyValuePair("loadFullImg", "false") );
        params.add( new BasicKeyValuePair("blIncludeAuInfo", "false") );
        params.add( new BasicKeyValuePair("blIncludeRecCnt", "false") );
        params.add( new BasicKeyValuePair("imgSize", "0") );
        
		api  .setApiName("SYNO.SurveillanceStation.SnapShot")
			.setApiMethod("List")
            .setApiVersion(1)
            .putParams(params);

		try {
			mSnapshotVo = api.call();
		} catch (Exception e) {
			e.printStackTrace();
		}		
    	
        return null;
    }
    
    
    public SrvSnapshotVo getVo(){
    	return this.mSnapshotVo;
    }
}

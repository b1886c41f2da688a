/*
 * Deletes the snapshots whose ids were given to setIds by calling the SnapShot "Delete" method at
 * version 1 with an objList parameter. The reply is kept for getVo. An exception thrown by the
 * call is printed and swallowed, which leaves the stored reply null.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.net.svswebapi.ApiSrvSnapshot;
import com.zalvono.dscam.vos.svswebapi.snapshot.SrvSnapshotVo;

import java.util.Locale;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

public class SrvSnapshotDeleteTask extends NetworkTask<Void, Void, Void>{
    
	/**
	 *  SurveillanceStation.Snapshot API
	 * */
    private Vector<String> ids = null;
    
    private SrvSnapshotVo vo = null;
    
    @Override
    protected Void doNetworkAction() throws Exception {
    	
    	ApiSrvSnapshot<SrvSnapshotVo> api = new ApiSrvSnapshot<SrvSnapshotVo>(SrvSnapshotVo.class);
		api  .setApiName("SYNO.SurveillanceStation.SnapShot")
			.setApiMethod("Delete")
            .setApiVersion(1)
            .putParam("objList", buildObjList())
    	;

    	// Only the call itself is guarded. buildObjList runs earlier, outside the try, so its
    	// exceptions still propagate.
    	try {
			vo = api.call();
		} catch (Exception e) {
			e.printStackTrace();
		}		
    	
        return null;
    }
    
    /**
     * Wraps each id in an object. For example, ids "3" and "7" give [{"id": "3"},{"id": "7"}].
     * setIds must be called first, because a null vector throws a NullPointerException here.
     */
    private String buildObjList() {
    	
    	Vector<String> strVec = new Vector<String>();
    	for(int i=0; i<ids.size(); ++i){
            strVec.add(String.format(Locale.ENGLISH, "{\"id\": \"%s\"}", ids.get(i)));
    	}
    	return "[" + StringUtils.join(strVec, ",") +"]";
	}


	public void setIds(Vector<String> ids){
    	this.ids = ids;
    }
    
    public SrvSnapshotVo getVo(){
    	return this.vo;
    }
}

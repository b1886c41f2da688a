/*
 * Locks the snapshots whose ids were given to setIds by calling the SnapShot "Lock" method at
 * version 1 with an objList parameter. The reply is read through getmSnapshotVo. An exception from
 * the call is printed and swallowed, leaving that reply null or unchanged.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.net.svswebapi.ApiSrvSnapshot;
import com.zalvono.dscam.vos.svswebapi.snapshot.SrvSnapshotVo;

import java.util.Locale;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;

public class SrvSnapshotLockTask extends NetworkTask<Void, Void, Void>{
	
	/**
	 *  SurveillanceStation.Snapshot API
	 * */
    
    private Vector<String> mIdStrVec = null;
    
    private SrvSnapshotVo mSnapshotVo;

    
    @Override
    protected Void doNetworkAction() throws Exception {
    	
    	ApiSrvSnapshot<SrvSnapshotVo> api = new ApiSrvSnapshot<SrvSnapshotVo>(SrvSnapshotVo.class);
		api  .setApiName("SYNO.SurveillanceStation.SnapShot")
			.setApiMethod("Lock")
            .setApiVersion(1)
            .putParam("objList", buildObjList())
    	;

    	// Only the call is guarded. buildObjList runs before this point, so its exceptions still
    	// propagate.
    	try {
			mSnapshotVo = api.call();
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
    	for(int i=0; i<mIdStrVec.size(); ++i){
            strVec.add(String.format(Locale.ENGLISH, "{\"id\": \"%s\"}", mIdStrVec.get(i)));
    	}
    	return "[" + StringUtils.join(strVec, ",") +"]";
	}


	public void setIds(Vector<String> idStrVec){
    	this.mIdStrVec = idStrVec;
    }
    
    public SrvSnapshotVo getmSnapshotVo(){
    	return this.mSnapshotVo;
    }
}

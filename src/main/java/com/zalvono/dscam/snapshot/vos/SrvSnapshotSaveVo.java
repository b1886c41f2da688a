/*
 * Response object extending BasicVo whose data field carries a snapshot-save result; the outer and
 * inner classes expose their values only through getters.
 */
package com.zalvono.dscam.snapshot.vos;

import com.zalvono.dscam.vos.BasicVo;

public class SrvSnapshotSaveVo extends BasicVo {
	private SurvSnapshotSaveDataVo data;

	public SurvSnapshotSaveDataVo getData(){
		return data;
	}
	
	/**
	 * Non-static inner class, so each instance is bound to an enclosing SrvSnapshotSaveVo
	 * instance.
	 */
	public class SurvSnapshotSaveDataVo{
		private boolean blShareAvail;
		private long createTime;
		private int snapshotId;
		private boolean success;
		
		public boolean isShareAvail(){
			return blShareAvail;
		}
		public long getCreateTime(){
			return createTime;
		}
		public int getSnapshotId(){
			return snapshotId;
		}
		public boolean isSuccess(){
			return success;
		}
	}
}

/*
 * Holds a server info response as read-only values: the outer object wraps an InfoVo under data,
 * which nests a PkgVerVo with build, major and minor strings. Only getters exist, so nothing here
 * changes a field except the initial defaults.
 */
package com.zalvono.dscam.vos.svswebapi.misc;

import com.zalvono.dscam.vos.BasicVo;

public class SrvInfoVo extends BasicVo {
	private InfoVo data;
	
	public InfoVo getData() {
		return data;
	}
	
	/**
	 * Version parts are strings, so callers must parse them to compare versions numerically.
	 */
	public class PkgVerVo {
		private String build;
		private String major;
		private String minor;
		
		public String getBuild() {
			return build;
		}
		
		public String getMajor() {
			return major;
		}
		
		public String getMinor() {
			return minor;
		}
	}
	
	public class InfoVo {
		private int cameraNumber;
		private int isAdmin;
		private int userPriv;
		private int liscenseNumber;
		private int maxCameraSupport;
		private String path;
		private String serial;
		private String DSModelName;
		private PkgVerVo version;
		private long inaAdvancedPriv;
		/**
		 * These three flags start true, so they read as allowed when nothing else assigns them.
		 */
		private boolean allowSnapshot = true;
		private boolean allowDeleteRec = true;
        private boolean allowManualRec = true;
        private int isLicenseEnough;
		
		
		public int getCameraNumber() {
			return cameraNumber;
		}
		
		/**
		 * Returns an int, not a boolean, despite the is prefix, so callers test the value
		 * themselves.
		 */
		public int isAdmin() {
			return isAdmin;
		}
		
		public int getUserPriv() {
			return userPriv;
		}
		
		public int getLiscenseNumber() {
			return liscenseNumber;
		}
		
		public int getMaxCameraSupport() {
			return maxCameraSupport;
		}
		
		public String getPath() {
			return path;
		}
		
		public String getSerial() {
			return serial;
		}
		
		public String getDSModelName() {
			return DSModelName;
		}
		
		public PkgVerVo getVersion() {
			return version;
		}
		
		public long getInaAdvancedPriv(){
			return inaAdvancedPriv;
		}
		
		public boolean getAllowSnapShot() {
			return allowSnapshot;
		}
		
		public boolean getAllowDeleteRec() {
			return allowDeleteRec;
		}

        public boolean getAllowManualRec() {
            return allowManualRec;
        }

        public int isLicenseEnough() {
        	return isLicenseEnough;
        }
	}

}

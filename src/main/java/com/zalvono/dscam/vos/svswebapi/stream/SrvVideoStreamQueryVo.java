/*
 * Wraps a stream query response whose data holds one format string.
 */
package com.zalvono.dscam.vos.svswebapi.stream;

import com.zalvono.dscam.vos.BasicVo;

public class SrvVideoStreamQueryVo extends BasicVo {
	private FormatVo data;
	
	public FormatVo getData() {
		return data;
	}
	
	/**
	 * Non-static inner class, so each instance needs an enclosing query object.
	 */
	public class FormatVo {
		private String format;
		
		public String getFormat() {
			return format;
		}
	}
}

/*
 * Deletes a set of recorded events by id with a single DeleteMulti request. The ids must be
 * supplied through setDeleteRecordings before running; without them nothing is sent. A failed or
 * missing reply is resent a limited number of times, and an error code in the final reply becomes
 * a WebApiException.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.net.svswebapi.ApiSrvEvent;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.dscam.vos.svswebapi.event.SrvEventQueryVo;

import org.apache.commons.lang3.StringUtils;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvRecDelTask extends NetworkTask<Void, Void, Void> {

	/**
	 * Holds the ids to delete. Left null, the task sends no request and succeeds.
	 */
	private String[] mSelectedRecs = null;
	/**
	 * Counts resends across the recursive calls. With a cap of 3, one run makes at most 4
	 * requests.
	 */
	private int mRetries;
	
	@Override
	protected Void doNetworkAction() throws Exception {
		if (mSelectedRecs != null) {
			doApiEventDel();
		}
		return null;
	}
	
	public void setDeleteRecordings (String[] selectedRecIds) {
		mSelectedRecs = selectedRecIds;
	}

	private SrvEventQueryVo doApiEventDel() throws Exception {
		ApiSrvEvent<SrvEventQueryVo> api_evt = new ApiSrvEvent<>(SrvEventQueryVo.class);

		if (mSelectedRecs != null) {
			// The ids are joined into a bracketed list. For example, {"12","15"} becomes [12,15],
			// and an empty array becomes [].
			String array = StringUtils.join(mSelectedRecs, ",");
			api_evt.putParam("idList", "[" + array + "]");
		}
		
		// Call API
		api_evt.setApiName(ApiSrvEvent.GetSupportedApiName())
			.setApiMethod("DeleteMulti")
			.setApiVersion(3);
		SrvEventQueryVo basicVo = api_evt.call();

		// Retry if failed; a successful reply without data is not resent
		if ((basicVo == null || (!basicVo.isSuccess() && basicVo.getData() == null)) && mRetries < 3) {
			mRetries++;
			// The retry recurses and its reply replaces this one. Once the retries run out, the
			// last reply falls through to the error check. If every reply is null, the method
			// returns null without throwing.
			basicVo = doApiEventDel();
		}

		// Error Check
		if (basicVo != null) {

			// Check Error
			ErrorCodeVo errorVo = basicVo.getError();
			if (errorVo != null) {
				// Only the reply that survived the retries is checked.
				throw WebApiException.get(ApiSrvEvent.class, SVSApiErrorInfo.getErrorInfo(errorVo.getCode()));
			}
		}

		return basicVo;
	}
}

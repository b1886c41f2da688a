/*
 * Fetches pending notifications for this device from pull.php. It sends the pull action, the
 * current surveillance event category and the uuid, then passes the parsed SNSResponse to the
 * optional callback after the task completes.
 */
package com.zalvono.dscam.sns;

import com.zalvono.svslib.core.util.SVSNetworkUtilsKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

class PullNotificationsTask extends AbsSNSTask<SNSResponse>
{
//------------------------------------------------------------------------------
// member variables
//------------------------------------------------------------------------------
	private final String uuid;
	private final SNSManager.SNSResponseCallback callback;

	PullNotificationsTask(String uuid, SNSManager.SNSResponseCallback callback)
	{
		this.uuid = uuid;
		this.callback = callback;
	}

//------------------------------------------------------------------------------
// implements functions
//------------------------------------------------------------------------------
	@Override
	protected SNSResponse doNetworkAction() throws Exception {
		List<Pair<String,String>> list = new ArrayList<>();
		list.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_ACTION, ActionCommand.ANDROID_PULL.action()));	// get notification list
		list.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_EVENT_CATEGORY, EventCategory.getSurvCategory().getName()));
		list.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_UUID, uuid));

		// pull_personal_event=true is sent only when getSurvCategory returns
		// PERSONAL_SURVEILLANCE, that is, when the package supports personal notifications; the
		// category names are compared as strings.
		if (EventCategory.getSurvCategory().getName().equals(EventCategory.PERSONAL_SURVEILLANCE.getName())) {
			list.add(SVSNetworkUtilsKt.SVSApiParam(KEY_PULL_PERSONAL_EVENT, true));
		}

		return sendRequest(SNS_PULL_PHP, list);
	}

	@Override
	protected void onPostExecute(SNSResponse response) {
		// Without a callback the response is dropped.
		if (this.callback != null) {
			this.callback.run(response);
		}
	}
}

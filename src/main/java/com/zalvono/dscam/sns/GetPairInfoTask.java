/*
 * Asks the SNS server, through register.php, for pairing information about this device, sending
 * the pair-info action, the register token and the uuid. The parsed reply goes to the callback
 * once the task finishes.
 */
package com.zalvono.dscam.sns;

import com.zalvono.svslib.core.util.SVSNetworkUtilsKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

class GetPairInfoTask extends AbsSNSTask<SNSResponse>
{
//------------------------------------------------------------------------------
// member variables
//------------------------------------------------------------------------------
	private final String uuid;
	private final String registerToken;
	private final SNSManager.SNSResponseCallback callback;

	GetPairInfoTask(String uuid, String registerToken, SNSManager.SNSResponseCallback callback)
	{
		this.uuid = uuid;
		this.registerToken = registerToken;
		this.callback = callback;
	}

//------------------------------------------------------------------------------
// implements functions
//------------------------------------------------------------------------------
	@Override
	protected SNSResponse doNetworkAction() throws Exception
	{
		List<Pair<String,String>> list = new ArrayList<>();
		list.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_ACTION, ActionCommand.ANDROID_PAIR_INFO.action()));
		list.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_REGISTER_TOKEN, this.registerToken));
		list.add(SVSNetworkUtilsKt.SVSApiParamWithoutDoubleQuoted(KEY_UUID, uuid));

		return sendRequest(SNS_REGISTER_PHP, list);
	}

	@Override
	protected void onPostExecute(SNSResponse response)
	{
		// The callback is optional. sendRequest returns an SNSResponse even when the request
		// fails, so a failed call reaches the callback as an unparsed response rather than null.
		if (this.callback != null) {
			this.callback.run(response);
		}
	}
}

/*
 * Base for tasks that talk to the SNS server. Subclasses build a list of form parameters keyed by
 * the constants here and pass it, with a script name, to sendRequest. sendRequest POSTs the form
 * and parses the reply into an SNSResponse. The call is synchronous, so it blocks the thread that
 * runs it.
 */
package com.zalvono.dscam.sns;

import com.zalvono.dscam.debug.DebugUtility;
import com.zalvono.dscam.tasks.AbstractNetworkTask;
import com.zalvono.sns.constant.Constant;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSNetworkUtils;
import com.zalvono.sylibx.syhttp3.requestBody.SyFormEncodingBuilder;
import com.zalvono.sylibx.syhttp3.requestBody.SyRequestBody;

import java.io.IOException;
import java.util.List;

import kotlin.Pair;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class AbsSNSTask<Result> extends AbstractNetworkTask<Result> implements TagName
{
	/**
	 * Form field names the subclasses use when they build their parameter lists.
	 */
	static final String KEY_ACTION          = "action";
	static final String KEY_EVENT_CATEGORY  = "event_category";
	static final String KEY_APP_CATEGORY    = "app_category";
	static final String KEY_APP_VERSION     = "app_version";
	static final String KEY_PULL_PERSONAL_EVENT = "pull_personal_event";

	static final String KEY_UUID            = "uuid";
	static final String KEY_API_VERSION     = "api_version";
	static final String KEY_MODEL           = "model";
	static final String KEY_NAME            = "name";
	static final String KEY_SDK 			= "sdk";
	static final String KEY_REGISTER_TOKEN  = "register_token";
	static final String KEY_OAUTH_ID        = "oauth_id";
	static final String KEY_DEVICE_TOKEN    = "device_token";
	static final String KEY_REGISTRATION_ID = "registration_id";

	static final String KEY_ANDROID_VERSION = "android_version";

	/**
	 * Script names appended to the SNS server base: register.php carries the pairing and pair-info
	 * actions, and pull.php fetches notifications.
	 */
	static final String SNS_REGISTER_PHP = "register.php";
	static final String SNS_PULL_PHP 	 = "pull.php";

	/*
	 * Send http request with SNS server url appended by specific php file.
	 * @param	phpFileName			SNS_REGISTER_PHP or SNS_PULL_PHP
	 * @param	keyValuePair		A list of request parameters
	 */
	SNSResponse sendRequest(String phpFileName, List<Pair<String, String>> keyValuePair) {
		// Created before the try so an SNSResponse is returned even when the request fails; after
		// an IOException or with an empty body it stays unparsed.
		SNSResponse resultResponse = new SNSResponse();
		try {
			// Append php file after SNS url.
			String destUrl = Constant.getSNSServer() + phpFileName;

			// Append dscam client params to request.
			SyFormEncodingBuilder builder = new SyFormEncodingBuilder();
			builder.addAll(keyValuePair);
			SyRequestBody body = builder.build();

			final Request request = new Request.Builder()
					.url(destUrl)
					.post(body)
					.build();

			OkHttpClient httpClient;
			// The debug QC switch picks the alternative client from SVSNetworkUtils; otherwise the
			// regular client is used.
			if (DebugUtility.isSNSQCEnabled()) {
				httpClient = SVSNetworkUtils.INSTANCE.getUnsafeOkHttpClient();
			} else {
				httpClient = SVSNetworkUtils.INSTANCE.getOkHttpClient();
			}

			LogUtility.v(getTagName(), "SNS request: " + request);
			// execute() is OkHttp's blocking call; only IOException is caught below, so other
			// exceptions reach the caller.
			Response response = httpClient.newCall(request).execute();

			ResponseBody responseBody = response.body();
			if (responseBody != null) {
				// string() reads the whole body into memory, and the full text is logged at
				// verbose level before parsing.
				String bodyStr = responseBody.string();
				LogUtility.v(getTagName(), "SNS response body: " + bodyStr);
				resultResponse.parse(bodyStr);
			}
		} catch (IOException e) {
			LogUtility.e(getTagName(), "Fail to send request", e);
		}
		return resultResponse;
	}
}

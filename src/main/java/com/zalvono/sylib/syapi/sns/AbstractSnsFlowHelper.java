package com.zalvono.sylib.syapi.sns;

import android.text.TextUtils;
import android.util.Log;

import com.zalvono.sylib.syapi.sns.request.SnsRegisterRequest;
import com.zalvono.sylib.syapi.sns.request.SnsRequest;
import com.zalvono.sylib.syapi.sns.request.SnsRequestCall;
import com.zalvono.sylib.syapi.sns.response.SnsPairInfoResponseVo;
import com.zalvono.sylib.syapi.sns.response.SnsPairResponseVo;
import com.zalvono.sylib.syapi.sns.response.SnsResponseVo;
import com.zalvono.sylib.syapi.webapi.net.ApiRequestCall;
import com.zalvono.sylib.syapi.webapi.net.exceptions.NoApiException;
import com.zalvono.sylib.syapi.webapi.vos.response.BasicResponseVo;
import com.zalvono.sylib.syapi.webapi.vos.response.PersonalNotificationTokenGetResponseVo;

import java.io.IOException;

/**
 * Each app should have a Helper to help maintain SNS register flow. The helper holds
 * the life cycle of all SNS register classes.
 *
 * The helper consists of all things you need to control SNS register flow. It holds and
 * handles all necessary information, especially token and PUSH notification center
 * information. Helper also helps to generate necessary components or SNS register flow.
 * Subclass should implement methods to generate SnsClient. Helper will maintain the life
 * cycle of all components of SNS register.
**/
abstract class AbstractSnsFlowHelper {

	private static final String TAG = AbstractSnsFlowHelper.class.getSimpleName();
	/**
	 * Api WebAPI path to SNS service
	 */
	static final String PATH_REGISTER = "register.php";

	/**
	 * SnsClient that use to request APIs
	 */
	private SnsClient mSnsClient;

	/**
	 * Token instance. Token are important fo SNS service, all REST API request has to generate a
	 * valid token that will be send to sns server
	 */
	private PersonalNotificationTokenGetResponseVo mToken;

	/**
	 * Indicate whether the current client is paired
	 */
	private boolean mIsSnsPaired = false;

	/**
	 * The id of the pairing target
	 */
	private Long mTargetId;

	/**
	 * Package name of the app
	 */
	protected String mPackage;

	public AbstractSnsFlowHelper(String pkgName) {
		mPackage = pkgName;
	}

	/**
	 * Check mToken. If there is no mToken or the mToken is invalid, throw exception.
	 * Otherwise will return normally.
	 *
	 * @throws SnsException
	 */
	private void makeSureToken() throws SnsException {
		// A token that arrived but reports failure is dropped, so the next call requests a new
		// one. A successful token stays cached until requestToUnPair or requestToUnPairAll clears
		// it.
		if (mToken == null) {
			mToken = requestTokenGet();
		}
		if (mToken == null) {
			throw SnsException.generateInstance_NoToken();
		}
		if (!mToken.isSuccess()) {
			mToken = null;
			throw SnsException.generateInstance_NoToken();
		}
	}

	/**
	 * Check mTargetId. If the id is invalid, throw {@link com.zalvono.sylib.syapi.sns.SnsException}
	 * Otherwise will return normally.
	 *
	 * @throws SnsException
	 */
	protected void makeSureTargetId() throws SnsException {
		// The id is fetched at most once while it is non-null. It is reset to null only by
		// requestToUnPair or requestToUnPairAll.
		if (mTargetId == null) {
			mTargetId = requestToGetTargetId();
		}
		if (mTargetId == null) {
			throw SnsException.generateInstance_NoTargetId();
		}
	}

	/**
	 * Check SnsClient. If the client is invalid, throw {@link com.zalvono.sylib.syapi.sns.SnsException}
	 * Otherwise will return normally.
	 *
	 * @throws SnsException
	 */
	protected void makeSureSnsClient() throws SnsException {
		// A null from generateSnsClient is not remembered as a failure. The next call asks the
		// subclass again.
		if (mSnsClient == null) {
			mSnsClient = generateSnsClient();
		}
		if (mSnsClient == null) {
			throw SnsException.generateInstance_NoSnsClient();
		}
	}

	/**
	 * Request pair info of the client to server
	 *
	 * @throws SnsException
	 */
	public void requestSnsPairInfo() throws SnsException {
		makeSureSnsClient();

		//generate and get token
		PersonalNotificationTokenGetResponseVo token = requestTokenGet();

		if (!token.isSuccess()) {
			throw SnsException.generateInstance_ErrorInResult();
		}

		//generate request call
		SnsRequestCall<SnsRegisterRequest, SnsPairInfoResponseVo> call = generatePairInfo(token);
		//request pair info of the client; the result is not used
		doSnsRequest(token.getSite(), call);
	}

	/**
	 * Internal method of {@link #requestToPair()} That will generate and execute request call to
	 * register/pair.
	 *
	 * @throws SnsException
	 */
	private boolean internallyRequestPair() throws SnsException {
		makeSureTargetId();
		// Unboxing to long is safe here because makeSureTargetId has already thrown if mTargetId
		// were null.
		BasicResponseVo response = requestToPair(mTargetId);
		if (!response.isSuccess()) {
			throw SnsException.generateInstance_ErrorInResult();
		}
		// requestToPair(long) already throws on failure, so reaching this line means the result is
		// true.
		return response.isSuccess();
	}

	/**
	 * Unpair means unregister notification token record from sns server. This server won't play
	 * any role in notifying client thereafter.
	 *
	 * @throws SnsException
	 */
	private boolean internallyRequestUnPair() throws SnsException {
		// Unpairing reuses the cached token, while pair info and target-id lookup each request a
		// fresh token.
		makeSureToken();
		SnsRequestCall<SnsRegisterRequest, SnsResponseVo> call = generateUnPair(mToken);

		SnsResponseVo response = doSnsRequest(mToken.getSite(), call);
		if (!response.isSuccess()) {
			throw SnsException.generateInstance_ErrorInResult();
		}
		return response.isSuccess();
	}

	/**
	 * UnpairAll means unregister all notification token records of this device and app from
	 * server. Failures are only logged.
	 *
	 * @return This call will always return true. So never mind about the return.
	 */
	private boolean internallyRequestUnPairAll() {
		// Only SnsException is caught and logged. A runtime exception thrown inside this block
		// still reaches the caller.
		try {
			makeSureToken();
			SnsRequestCall<SnsRegisterRequest, SnsResponseVo> call = generateUnPairAll();
			doSnsRequest(mToken.getSite(), call);
		} catch (SnsException e) {
			Log.e(TAG, "internallyRequestUnPairAll() failed: ", e);
		}

		return true;
	}

	/**
	 * Execute request call to sns server and to register/pair. Check whether already paired. If
	 * already paired, won't send request to pair again.
	 *
	 * @return whether or not the SNS pairing action succeed.
	 */
	public boolean requestToPair() throws SnsException {
		//Firstly get server's SNS register status
		mIsSnsPaired = requestQueryPairStat();

		if (!mIsSnsPaired) {
			//Otherwise, request pairing
			mIsSnsPaired = internallyRequestPair();
		}
		return mIsSnsPaired;
	}

	/**
	 * Execute request call to sns server and request to unregister/unpair
	 *
	 * @return whether or not the SNS unpairing action succeed.
	 */
	public boolean requestToUnPair() throws SnsException {
		// If the unpair request throws, the reset below is skipped, and the cached token, target
		// id and paired flag stay as they were.
		boolean result = internallyRequestUnPair();
		mIsSnsPaired = false;
		mTargetId = null;
		mToken = null;
		return result;
	}

	/**
	 * Execute request call to sns server and request to unpair all related clients from server
	 *
	 * @return whether or not the SNS unpairing action succeed.
	 */
	public boolean requestToUnPairAll() throws SnsException {
		// internallyRequestUnPairAll catches SnsException and always returns true, so the cached
		// state below is always cleared.
		boolean result = internallyRequestUnPairAll();
		mIsSnsPaired = false;
		mTargetId = null;
		mToken = null;
		return result;
	}

	/**
	 * Get the id of the target client. That target client is the server client in this scenario.
	 *
	 * @return the id of target client, or null if the pair request did not succeed
	 */
	private Long requestToGetTargetId() throws SnsException {
		makeSureSnsClient();
		//generate and get token
		PersonalNotificationTokenGetResponseVo token = requestTokenGet();

		if (!token.isSuccess()) {
			throw SnsException.generateInstance_ErrorInResult();
		}

		// This SNS pair call is what yields the target id. Fetching the target id therefore
		// registers with the SNS server before the mobile pair WebAPI request is sent.
		SnsRequestCall<SnsRegisterRequest, SnsPairResponseVo> call = generatePair(token);
		SnsPairResponseVo result = doSnsRequest(token.getSite(), call);
		// A failed pair response returns null instead of throwing, and makeSureTargetId then turns
		// that null into NoTargetId.
		if (result.isSuccess()) {
			return result.getTargetId();
		} else {
			return null;
		}
	}

	/**
	 * Execute request to get token
	 *
	 * @return {@link PersonalNotificationTokenGetResponseVo} token that is got
	 * @throws SnsException
	 */
	private PersonalNotificationTokenGetResponseVo requestTokenGet() throws SnsException {
		makeSureSnsClient();
		return doWebApiRequest(generateTokenGetRequest());
	}

	/**
	 * Send mobile pair request for the given target
	 *
	 * @param targetId the target id to pair with
	 */
	private BasicResponseVo requestToPair(long targetId) throws SnsException {
		makeSureSnsClient();
		BasicResponseVo response = doWebApiRequest(generateMobilePairRequest(targetId));
		// Callers can rely on the returned response always being successful, because a failure
		// throws here.
		if (!response.isSuccess()) {
			throw SnsException.generateInstance_ErrorInResult();
		}

		return response;

	}

	/**
	 * Query SNS register status from server and return the result
	 *
	 * @return whether the server current is registered or not
	 */
	public abstract boolean requestQueryPairStat() throws SnsException;

	/**
	 * Generate {@link SnsPairInstance} for the current package and target id.
	 *
	 * @return the pair instance
	 * @throws SnsException
	 */
	protected SnsPairInstance generateSnsPairInstance() throws SnsException {
		// This uses mTargetId as it stands without fetching it. The value is null until
		// makeSureTargetId has run, and null again after an unpair.
		return new SnsPairInstance(mPackage, mTargetId);
	}

	/**
	 * Generate the device info that is used to do SNS pairing
	 *
	 * @return device info for SNS pairing
	 */
	protected SnsDeviceInfo generateSnsPairClient() throws SnsException {
		makeSureSnsClient();
		return mSnsClient.generateSnsPairClient();
	}

	/**
	 * Get Universally Unique Identifier. This is a mean to distinguish each mobile devices
	 *
	 * @return String that is the UUID
	 */
	protected String getUUID() throws SnsException {
		makeSureSnsClient();
		return mSnsClient.getUUID();
	}

	/**
	 * Get mobile device identification. Registration id is using when PUSH notification
	 * related message sent from server.
	 *
	 * @return registration id of the device
	 */
	public String getRegistrationId() throws SnsException {
		makeSureSnsClient();
		return mSnsClient.getRegistrationId();
	}

	/**
	 * Get the push service provider of the device. It decides which pair request is built.
	 *
	 * @return int, the provider magic number
	 */
	@ServiceProvider
	private int getServiceProvider() throws SnsException {
		makeSureSnsClient();
		return mSnsClient.getServiceProvider();
	}

	/**
	 * Execute a general WebAPI request. In common cases, you have to implement {@link ApiRequestCall}
	 * class that is a need WebAPI request call. The return of this method is always like
	 * {@link BasicResponseVo}
	 *
	 * @param request {@link ApiRequestCall}
	 * @param <ResultVo>
	 * @return <ResultVo extends BasicResponseVo>
	 */
	protected <ResultVo extends BasicResponseVo> ResultVo doWebApiRequest(final ApiRequestCall<ResultVo> request) throws SnsException {
		makeSureSnsClient();
		try {
			return mSnsClient.doWebApiRequest(request);
		} catch (NoApiException | IOException e) {
			Log.e(TAG, "doWebApiRequest() failed: ", e);
			e.printStackTrace();
			throw SnsException.generateInstance_ErrorInDoWebApi(e);
		}
	}

	/**
	 * Execute SNS register WebAPI request. The request should be the path of SNS register API.
	 * The format is same as WebAPI.
	 *
	 * @param baseUrl where is the root path is
	 * @param request SNS register request call from web API.
	 * @param <RequestParamsType> the type of request params
	 * @param <ResponseType> the type of response got
	 * @return the need response value
	 * @throws SnsException if baseUrl is empty or the request fails
	 */
	private <RequestParamsType extends SnsRequest, ResponseType extends SnsResponseVo> ResponseType doSnsRequest(String baseUrl, SnsRequestCall<RequestParamsType, ResponseType> request) throws SnsException {
		// The site URL comes from the token, so a missing site is reported as a token failure
		// rather than a request failure.
		if (TextUtils.isEmpty(baseUrl)) {
			throw SnsException.generateInstance_NoToken();
		}
		makeSureSnsClient();
		String requestAddress;
		// Joins base and path with exactly one slash. For example, "x/sns" and "x/sns/" both
		// become "x/sns/register.php".
		if (baseUrl.endsWith("/")) {
			requestAddress = new StringBuilder().append(baseUrl).append(PATH_REGISTER).toString();
		} else {
			requestAddress = new StringBuilder().append(baseUrl).append("/").append(PATH_REGISTER).toString();
		}
		return mSnsClient.doSnsRequest(requestAddress, request);
	}

	/**
	 * Generate mPackage specified url request
	 *
	 * @return SNS pair url request call info @{@link SnsRequestCall}
	 */
	private SnsRequestCall<SnsRegisterRequest, SnsPairInfoResponseVo> generatePairInfo(PersonalNotificationTokenGetResponseVo token) throws SnsException {
		String uuid = getUUID();
		SnsRegisterRequest params = new SnsRegisterRequest();
		return params.setAsPairInfo(token, uuid);
	}

	/**
	 * Generate mPackage specified url request
	 *
	 * @return SNS pair url request call info @{@link SnsRequestCall}
	 * @param token
	 */
	private SnsRequestCall<SnsRegisterRequest, SnsPairResponseVo> generatePair(PersonalNotificationTokenGetResponseVo token) throws SnsException {
		String uuid = getUUID();
		SnsRegisterRequest params = new SnsRegisterRequest();
		SnsDeviceInfo deviceInfo = generateSnsPairClient();
		SnsRequestCall<SnsRegisterRequest, SnsPairResponseVo> call;
		//Check different mobile providers
		switch (getServiceProvider()) {
			case 1: // Baidu
				call = params.setAsPairBaidu(token, mPackage, uuid, getRegistrationId(), deviceInfo);
				break;
			case 2: // Xiaomi
				call = params.setAsPairXiaomi(token, mPackage, uuid, getRegistrationId(), deviceInfo);
				break;
			case 3: // Xinge
				call = params.setAsPairXinge(token, mPackage, uuid, getRegistrationId(), deviceInfo);
				break;
			default:
				call = params.setAsPairGCM(token, mPackage, uuid, getRegistrationId(), deviceInfo);
				break;
		}
		return call;
	}

	/**
	 * Generate mPackage specified url request
	 *
	 * @return SNS unpair url request call info @{@link SnsResponseVo}
	 * @param token
	 */
	private SnsRequestCall<SnsRegisterRequest, SnsResponseVo> generateUnPair(PersonalNotificationTokenGetResponseVo token) throws SnsException {
		String uuid = getUUID();
		SnsRegisterRequest params = new SnsRegisterRequest();
		return params.setAsUnPair(token, mPackage, uuid);
	}

	/**
	 * Generate mPackage specified url request
	 *
	 * @return SNS unpair url request call info @{@link SnsResponseVo}
	 */
	private SnsRequestCall<SnsRegisterRequest, SnsResponseVo> generateUnPairAll() throws SnsException {
		String uuid = getUUID();
		SnsRegisterRequest params = new SnsRegisterRequest();
		return params.setAsUnPairAll(mPackage, uuid);
	}

	/**
	 * Generate mPackage specified token request
	 *
	 * @return token request call info @{@link ApiRequestCall}
	 */
	protected abstract ApiRequestCall<PersonalNotificationTokenGetResponseVo> generateTokenGetRequest();

	/**
	 * Generate mPackage specified mobile device pair request
	 *
	 * @return Mobile device register url request call info @{@link ApiRequestCall}
	 * @param targetId
	 */
	protected abstract ApiRequestCall<BasicResponseVo> generateMobilePairRequest(long targetId) throws SnsException;

	/**
	 * Generate mPackage specified SNS client
	 *
	 * @return SnsClient
	 */
	protected abstract SnsClient generateSnsClient();
}

/*
 * Logs the client into the server's web API and prepares the session state that the rest of the
 * app reads. doNetworkAction runs a fixed sequence. It discovers APIs with a "query all" call,
 * which also picks the port and scheme. It then optionally reuses an existing session or
 * authenticates with encrypted credentials. After that it fetches server info, checks version,
 * privilege and license, and reports client info. State is shared through the WebAPI singleton
 * (base URL, known APIs), LoginModel.INSTANCE and SVSPrefUtils, plus the mRetries and
 * mBlDisableHolePunch fields. onPostSuccess then copies credentials and server info into
 * LoginModel.
 */
package com.zalvono.dscam.tasks;

import android.os.Build;
import android.text.TextUtils;

import com.zalvono.dscam.exceptions.NoApiException;
import com.zalvono.dscam.homemode.HomeModeManager;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.models.CmsListModel;
import com.zalvono.dscam.models.CmsModel;
import com.zalvono.dscam.models.DsInfoDataManager;
import com.zalvono.dscam.models.LoginData;
import com.zalvono.dscam.models.OfflineLicenseDataManager;
import com.zalvono.dscam.net.DSMApiErrorInfo;
import com.zalvono.dscam.net.ExceptionErrorInfo;
import com.zalvono.dscam.net.SVSApiErrorInfo;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.dsmwebapi.ApiAuth;
import com.zalvono.dscam.net.dsmwebapi.ApiInfo;
import com.zalvono.dscam.net.dsmwebapi.DesktopApi;
import com.zalvono.dscam.net.svscgi.CgiLogin;
import com.zalvono.dscam.net.svswebapi.ApiSrvInfo;
import com.zalvono.dscam.tasks.cms.CmsGetInfoTask;
import com.zalvono.dscam.tasks.cms.SrvCmsListTask;
import com.zalvono.dscam.tasks.cms.SrvCmsSlavedsListLoadTask;
import com.zalvono.dscam.utils.PackageVersionUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.vos.ApiVo;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.dscam.vos.dsmwebapi.EncryptVo;
import com.zalvono.dscam.vos.dsmwebapi.LoginVo;
import com.zalvono.dscam.vos.dsmwebapi.QueryVo;
import com.zalvono.sylib.data.SynoURL;
import com.zalvono.svslib.core.model.LoginModel;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSNetworkUtils;
import com.zalvono.svslib.core.util.SVSPrefUtils;
import com.zalvono.svslib.core.util.SVSUtils;
import com.zalvono.svslib.core.vos.misc.SrvInfoVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;
import com.zalvono.sylib.util.TrustDeviceHelper;

import java.io.FileNotFoundException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The result is the auth reply, which is null when a session test succeeds, when the task is
 * aborted, or when credential encryption yields nothing.
 */
public class LoginTask extends NetworkTask<Void, Void, LoginVo> {
	/**
	 * A "query all" reply slower than this (20 000 ms) over a hole-punched link makes the task
	 * give up with LongHolePunchingException.
	 */
	private static final int QUERY_ALL_TIME_MS_THRESHOLD = 20 * 1000;                   // 20 seconds
	private LoginData       mLoginData;
	/**
	 * When true, doNetworkAction first checks whether the current session is still valid and skips
	 * authentication if it is.
	 */
	private boolean         mBlTestSession;
	public static final String SZK_USERNAME     = "username";
	public static final String SZK_SESSION      = "session";
	public static final String SZK_PASSWD       = "passwd";
	private static final String SZK_ACCOUNT     = "account";
	private static final String SZK_OTP_CODE    = "otp_code";
	private static final String SZK_CLIENT_TIME = "client_time";
	private static final String SZK_ENABLE_DEV_TOKEN = "enable_device_token";
	public static final String SZV_SURVEILLANCE_STATION = "SurveillanceStation";
	/**
	 * Filled by querySrvInfo during doNetworkAction, possibly replaced after an offline license
	 * import, and read again in onPostSuccess.
	 */
	private SrvInfoVo         mSrvInfoVo;
	/**
	 * Counts extra "query all" attempts across the whole task, including both racing threads of
	 * tryTwoDefaultPort. Retries stop once it reaches three, and it is never reset after
	 * construction.
	 */
	private int               mRetries;
	/**
	 * Set by queryAll when a reply is too slow on a hole-punched link; doNetworkAction checks it
	 * right after discovery.
	 */
	private boolean           mBlDisableHolePunch;
	
	/**
	 * Carries no data; its type alone tells the caller that discovery was too slow over a
	 * hole-punched connection.
	 */
	public static class LongHolePunchingException extends Exception {
	}
	
	/**
	 * Clears the known API list so the coming "query all" repopulates it from this server rather
	 * than a previous one.
	 */
	public LoginTask() {
		WebAPI.getInstance().resetKnownAPIs();
		mRetries = 0;
		mBlDisableHolePunch = false;
	}
	
	/**
	 * Parses the stored major version string, so a non-numeric value throws NumberFormatException.
	 * A major of 8 or higher returns true.
	 */
	public static boolean isSupportLiveviewSrcWebapi() {
		return 8 <= Integer.parseInt(LoginModel.INSTANCE.getPkgVerMajor());
	}
	
	/**
	 * Compares the stored build number with a fixed threshold: build 3631 gives false, 3632 gives
	 * true.
	 */
	public static boolean isSupportEventStreamWebapi() {
		int build = Integer.parseInt(LoginModel.INSTANCE.getPkgVerBuild());
		return build >= 3632;
	}
	
	/**
	 * Must be called before the task runs, because doNetworkAction reads the address, account and
	 * password from it immediately.
	 */
	public void SetLoginData(LoginData loginData) {
        this.mLoginData = loginData;
	}

	public void setTestSession(boolean isTest) {
		mBlTestSession = isTest;
	}
	
	@Override
	protected LoginVo doNetworkAction() throws Exception {
		// Discovery must come first: it sets WebAPI's URL and known APIs, which doApiLogin and
		// checkPrivilege look up.
		doQueryAll();
		if (mBlDisableHolePunch) {
			throw new LongHolePunchingException();
		}
		
		// An abort during discovery ends the task with a null result, so onPostSuccess finds no
		// server info and returns early.
		if (isAborted()) {
			LogUtility.d(getTagName(), "LoginTask cancelled");
			return null;
		}
		
		LoginVo loginVo = null;

		EncryptVo encryptVo = null;
		boolean blMustDoAuth = true;
		if (mBlTestSession) {
			try {
				BasicVo checkVo = testSession();
				// Auth is skipped only when the check returns a reply with no error. A null reply
				// or any exception (logged below) leaves blMustDoAuth true.
				blMustDoAuth = !(checkVo != null && checkVo.getError() == null);
			} catch (Exception e) {
				LogUtility.e(getTagName(), "Test session Exception", e);
				e.printStackTrace();
			}
		}
		if (blMustDoAuth) {
			// The encryption info is kept so the CGI login below can reuse it instead of fetching
			// it twice.
			encryptVo = SynoUtils.fetchEncryptInfo();
			loginVo = doAuth(encryptVo);
		}

		// Runs whether or not auth was skipped; its result feeds the version and privilege checks
		// and later onPostSuccess.
		mSrvInfoVo = querySrvInfo();
		checkVersionAndPrivilege();

		if (PackageVersionUtils.isSurveillanceStation6_2orBelow()) {
			LogUtility.d(getTagName(), "Do cgi login for SS6.2 or below");
			// encryptVo is still null here when the session test let auth be skipped.
			if (encryptVo == null) {
				encryptVo = SynoUtils.fetchEncryptInfo();
			}
			CgiLogin cgi = new CgiLogin(encryptVo);
			cgi.doLogin(mLoginData.getAccount(), mLoginData.getPassword());
			WebAPI.getInstance().setCGISessionId(cgi.getCookie());
		}

		if (PackageVersionUtils.supportSetLoginInfo()) {
			// With client blocking supported, the call runs inline so a failure fails the login.
			// Otherwise it runs on a detached thread whose errors are only logged, and the task
			// does not wait for it.
			if (PackageVersionUtils.isSupportClientBlocked()) {
				updateLoginInfoToServer();
			} else {
				new Thread(() -> {
					try {
						if(!isAborted()) {
                            updateLoginInfoToServer();
                        }
					} catch (Exception e) {
						LogUtility.e(getTagName(), "Update login info to server Exception", e);
						e.printStackTrace();
					}
				}).start();
			}
		}

		return loginVo;
	}
	
	private void doQueryAll() throws Exception {
		// A positive port in the user's address means that exact port is tried; otherwise both
		// default port pairs are raced.
		final SynoURL synoURL = new SynoURL(mLoginData.getAddress());
		int port = synoURL.getPort();
		if (port > 0) {
			doQueryAllWithUserPort();
		} else {
			doQueryAllWithDefaultPort();
		}
	}
	
	private void doQueryAllWithUserPort() throws Exception {
		// With a user port, the URL already held by WebAPI is used as is; only a failed HTTP
		// attempt falls back to HTTPS.
		if (mLoginData.isHTTPS()) {
			queryAll(WebAPI.getInstance().getUrl());
		} else {
			try {
				queryAll(WebAPI.getInstance().getUrl());
			} catch (Exception e) {
				LogUtility.e(getTagName(), "Retry send query all with https...");
				try {
					// The user's address is rebuilt for HTTPS with the 5000/5001 pair passed to
					// composeValidURL.
					final SynoURL synoURL = SynoURL.composeValidURL(mLoginData.getAddress(), true, 5000, 5001);
					URL url = synoURL.getURL();
					queryAll(url);
					// On abort the HTTPS URL is not stored, so WebAPI keeps its previous URL.
					if (isAborted()) {
						return;
					}
					WebAPI.getInstance().setUrl(url);
					LoginModel.INSTANCE.setHttps(true);
				} catch (Exception ee) {
					// The HTTP exception e is logged and rethrown; the HTTPS exception ee is
					// dropped.
					LogUtility.e(getTagName(), "Query all Exception", e);
					throw e;
				}
			}
		}
	}
	
	/**
	 * Tries HTTP first unless HTTPS was requested; if both schemes fail, the HTTP exception is the
	 * one rethrown.
	 */
	private void doQueryAllWithDefaultPort() throws Exception {
		if (mLoginData.isHTTPS()) {
			tryTwoDefaultPort(true);
		} else {
			try {
				tryTwoDefaultPort(false);
			} catch (Exception e) {
				try {
					LogUtility.e(getTagName(), "Retry login with https...");
					tryTwoDefaultPort(true);
				} catch (Exception ee) {
					LogUtility.e(getTagName(),
							"Both http/https default port failed Exception", e);
					throw e;
				}
			}
		}
	}
	
	private void tryTwoDefaultPort(boolean isHTTPS) throws Exception {
		// The latch needs two counts. A succeeding thread drains it fully, so the wait ends at the
		// first success. A failing thread removes one count, so both must fail before the wait
		// ends without success.
		final CountDownLatch latch = new CountDownLatch(2);
		
		final URL url5000 = SynoURL.composeValidURL(mLoginData.getAddress(), isHTTPS, 5000, 5001).getURL();
		final URL url80 = SynoURL.composeValidURL(mLoginData.getAddress(), isHTTPS, 80, 443).getURL();

		final AtomicBoolean is5000Connected = new AtomicBoolean(false);
		final AtomicBoolean is80Connected   = new AtomicBoolean(false);
		final AtomicReference<Exception> exception5000 = new AtomicReference<>();
		final AtomicReference<Exception> exception80   = new AtomicReference<>();
		
		LogUtility.d(getTagName(), "Trying to login: url = " + url5000);
		LogUtility.d(getTagName(), "Trying to login: url = " + url80);
		
		final Thread thread5000 = getConnectionThread(url5000, is5000Connected, latch, exception5000);
		final Thread thread80 = getConnectionThread(url80, is80Connected, latch, exception80);
		
		thread5000.start();
		thread80.start();
		
		latch.await();
		
		if (isAborted()) {
			return;
		}
		
		if (is5000Connected.get() || is80Connected.get()) {
			// If both threads succeeded, the 5000/5001 URL wins. For example, 5000 fails quickly
			// (count 1), then 80 succeeds (count 0), so url80 is stored.
			URL url = is5000Connected.get() ? url5000 : url80;
			WebAPI.getInstance().setUrl(url);
			LoginModel.INSTANCE.setHttps(isHTTPS);
			
			URL finalRealUrl = WebAPI.getInstance().getUrl();
			String finalConnectivity;
			// The connectivity code is turned into a label only for the log line below; nothing
			// else uses it.
			switch (SVSNetworkUtils.INSTANCE.getConnectivity(finalRealUrl)) {
				case 1:
					finalConnectivity = "IP_DDNS";
					break;
				case 2:
					finalConnectivity = "QC_INTERNAL";
					break;
				case 3:
					finalConnectivity = "QC_DDNS";
					break;
				case 4:
					finalConnectivity = "QC_FQDN";
					break;
				case 5:
					finalConnectivity = "QC_EXTERMAL";
					break;
				case 6:
					finalConnectivity = "QC_EXTERNAL_PUNCH";
					break;
				case 7:
					finalConnectivity = "QC_TUNNEL";
					break;
				default:
					finalConnectivity = "NOT_CONNECTED";
					break;
			}
			LogUtility.d(getTagName(), "Final login info: url = " + finalRealUrl
					+ ", connectivity = " + finalConnectivity);
		} else {
			// With both failed, the 5000/5001 thread's exception is preferred; a generic network
			// error is built only if it recorded none.
			throw exception5000.get() != null ? exception5000.get() :
					WebApiException.get(ApiInfo.class, ExceptionErrorInfo.ERR_NETWORK);
		}
	}
	
	private Thread getConnectionThread(final URL url, final AtomicBoolean isConnected,
									   final CountDownLatch latch, final AtomicReference<Exception> exception) {
		// A queryAll that returns null after flagging a slow link still counts as connected here.
		return new Thread(() -> {
			try {
				queryAll(url);
				isConnected.set(true);
				// Draining to zero wakes the waiting thread at once without waiting for the other
				// thread.
				while (latch.getCount() > 0) {
					latch.countDown();
				}
			} catch (Exception e) {
				LogUtility.e(getTagName(), "Get connection thread Exception", e);
				isConnected.set(false);
				exception.set(e);
				latch.countDown();
			}
		});
	}
	
	@Override
	protected void onPostSuccess(LoginVo result) {
		super.onPostSuccess(result);
		
		// mSrvInfoVo is null when the task ended early, for example after an abort, so nothing is
		// updated.
		SrvInfoVo.InfoVo data = mSrvInfoVo != null ? mSrvInfoVo.getData() : null;
		if (mSrvInfoVo == null || data == null) return;
		
		LoginModel model = LoginModel.INSTANCE;
		// Credentials reach LoginModel only here, after a successful run with server info.
		model.setAccount(mLoginData.getAccount());
		model.setPasswd(mLoginData.getPassword());
		HomeModeManager.enableGoogleApiAccessibleIfSuccess();
		updateLoginModel();
		
		if (PackageVersionUtils.isSupportCMSSlaveDSListMethod()) {
			putCmsHostToCmsListModel(data.getDsModelName());
		}
	}
	
	private QueryVo queryAll(URL url) throws Exception {
		final ApiInfo<QueryVo> apiInfo = new ApiInfo<>(QueryVo.class);
		QueryVo queryVo = null;
		Long begin = System.currentTimeMillis();
		// Method "query", version 1, with query=all asks the server to list every API it knows.
		apiInfo.setApiMethod("query").setApiVersion(1).putParam("query", "all");
		try {
			LogUtility.d(getTagName(), "Send query all to url: " + url);
			queryVo = apiInfo.call(url);
			if (queryVo == null || queryVo.getData() == null) {
				// A null reply or one without data is retried recursively while mRetries is below
				// three. begin is reset so only the last attempt's duration is measured.
				if (3 > mRetries) {
					LogUtility.e(getTagName(), "Query all failed, retry again...");
					++mRetries;
					begin = System.currentTimeMillis();
					queryVo = queryAll(url);
				}
			}
			// A reply carrying an error throws a network error.
			if (queryVo != null && queryVo.getError() != null) {
				LogUtility.e(getTagName(), "Query all error, error code = " +
						queryVo.getError().getCode());
				throw WebApiException.get(ApiInfo.class, ExceptionErrorInfo.ERR_NETWORK);
			} else {
				// Applies only off Wi-Fi on a hole-punched link. Example: a reply arriving 25 000
				// ms after begin exceeds 20 000, sets the flag and returns null without updating
				// WebAPI.
				if (needCheckQueryAllTime() && System.currentTimeMillis() - begin > QUERY_ALL_TIME_MS_THRESHOLD) {
					mBlDisableHolePunch = true;
					return null;
				}
				apiInfo.updateWebAPI(queryVo);
			}
		} catch (final FileNotFoundException e) {
			LogUtility.e(getTagName(), "Request call Exception", e);
			e.printStackTrace();
		}
		
		if (queryVo != null && queryVo.isSuccess()) {
			LogUtility.d(getTagName(), "Query all succeeded");
			return queryVo;
		} else {
			throw WebApiException.get(ApiInfo.class, ExceptionErrorInfo.ERR_NETWORK);
		}
	}

	// connectivity 6 is an external hole-punched QuickConnect link
	private boolean needCheckQueryAllTime() {
		// Checks the URL WebAPI currently holds, not the url passed to queryAll.
		return !SVSNetworkUtils.INSTANCE.isConnectToWifi()
				&& SVSNetworkUtils.INSTANCE.getConnectivity(WebAPI.getInstance().getUrl()) == 6;
	}

	/**
	 * Calls the "check" method. A reply with an error throws the mapped WebApiException; a null
	 * reply or FileNotFoundException returns null, which doNetworkAction treats as needing auth.
	 */
	private BasicVo testSession() throws Exception {
		final DesktopApi<BasicVo> desktopApi = new DesktopApi<>(BasicVo.class);
		desktopApi.setApiMethod("check").setApiVersion(1);
		try {
			BasicVo vo = desktopApi.call();
			
			if (vo != null) {
				if (vo.getError()!=null) {
					throw WebApiException.get(DesktopApi.class, desktopApi.getErrorInfo(vo.getError().getCode()));
				}
			} else {
				return null;
			}
			return vo;
		} catch (final FileNotFoundException e) {
			LogUtility.e(getTagName(), "Test session Exception", e);
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Asks first with the highest supported version and falls back to version 1 on NoApiException.
	 * If both are missing, it reports that the package is not found.
	 */
	private SrvInfoVo querySrvInfo() throws Exception {
		SrvInfoVo vo;
		try {
			vo = fetchSrvInfo(ApiSrvInfo.Companion.getSupportedVersion());
		} catch (final NoApiException e) {
			try {
				vo = fetchSrvInfo(1);
			} catch (final NoApiException ee) {
				throw WebApiException.get(ApiSrvInfo.class, SVSApiErrorInfo.SVS_ERR_PACKAGE_NOT_FOUND);
			}
		}
		// A null reply, including one from a swallowed FileNotFoundException in fetchSrvInfo,
		// becomes an UNKNOWN error.
		if (vo == null || !vo.getSuccess())
			throw WebApiException.get(ApiSrvInfo.class, DSMApiErrorInfo.UNKNOWN);
		
		return vo;
	}
	
	/**
	 * Relies on querySrvInfo having stored a non-null reply. Version prefs are written before the
	 * privilege check, so they persist even when that check throws.
	 */
	private void checkVersionAndPrivilege() throws Exception {
		SrvInfoVo.InfoVo data = mSrvInfoVo.getData();
		parseVersion(data);
		checkPrivilege(data);
	}
	
	private void checkPrivilege(SrvInfoVo.InfoVo data) throws Exception {
		final ApiVo infoApi = WebAPI.getInstance().getKnownAPI("SYNO.SurveillanceStation.Info");
		// Without the Info API known from discovery, every privilege and license check is skipped.
		if (infoApi == null) return;
		
		if (infoApi.getMaxVersion() >= 3) {
			// A privilege value of zero or below rejects the login with NO_PERMISSION.
			if (data.getUserPriv() <= 0) {
				throw DSMApiErrorInfo.NO_PERMISSION.getException();
			}
			
			if (data.isLicenseEnough() < 1) {
				// set the serial and be used by that import offline license, if run into SVS_ERR_INSUFFICIENT_LICENSE.
                LoginModel.INSTANCE.setSerial(mSrvInfoVo.getData().getSerial());
				if (mSrvInfoVo.getData().isAdmin() && OfflineLicenseDataManager.getInstance().isNeedImport()) {
					// For an admin with a pending import, the chain is: CMS info task, then the
					// CMS list task, then the import. Every end path counts the latch down once.
					CountDownLatch latch = new CountDownLatch(1);
					new CmsGetInfoTask()
							.setOnCompleteListener(cmsGetInfoVo -> {
								NetworkTask srvCmsListTask =
										PackageVersionUtils.isSupportCMSSlaveDSListMethod() ?
												new SrvCmsSlavedsListLoadTask() :
												new SrvCmsListTask();
								srvCmsListTask
										.setOnCompleteListener(o ->
												OfflineLicenseDataManager.getInstance().importOfflineLicense(latch::countDown))
										.setOnExceptionListener(e -> latch.countDown())
										.execute();
							})
							.setOnExceptionListener(e -> latch.countDown())
							.execute();
					// The wait gives up after 30 seconds and its return value is ignored, so
					// server info is re-queried either way.
					latch.await(30, TimeUnit.SECONDS);
					mSrvInfoVo = querySrvInfo();
					// The later model check in this method still reads the earlier data object,
					// not the re-queried one.
					if (mSrvInfoVo.getData().isLicenseEnough() < 1) {
                        LoginModel.INSTANCE.setSerial("");
						throw SVSApiErrorInfo.SVS_ERR_INSUFFICIENT_LICENSE.getException();
					}
				} else {
                    LoginModel.INSTANCE.setSerial("");
					throw SVSApiErrorInfo.SVS_ERR_INSUFFICIENT_LICENSE.getException();
				}
			}
		}

		if (infoApi.getMaxVersion() >= 6) {
			// With Info API version 6 or higher, the address, serial and model are recorded, but
			// only when a model name is present.
			if (data.getDsModelName() != null) {
				DsInfoDataManager.getInstance().add(mLoginData.getAddress(), data.getSerial(), data.getDsModelName());
			}
		}
	}

	private void parseVersion(SrvInfoVo.InfoVo data) throws Exception {
		// Failures in the major, minor and small parts are only logged and leave the stored prefs
		// unchanged.
		tryParseBuildMajor(data);
		tryParseBuildMinor(data);
		tryParseBuildSmall(data);

		int buildVersion = tryParseBuildVersion(data);

		LogUtility.d(getTagName(), "After auth: Surveillance version = "
				+ buildVersion
				+ ", address = " + LoginModel.INSTANCE.getAddress()
				+ ", account = " + LoginModel.INSTANCE.getAccount()
				+ ", https = " + LoginModel.INSTANCE.isHttps());
		// A build that failed to parse reaches this check as -1.
		if (!PackageVersionUtils.isSupportedVersion(buildVersion)) {
			throw SVSApiErrorInfo.SVS_ERR_UNSUPPORTED_SVS_VERSION.getException();
		}
	}

	private void tryParseBuildMajor(SrvInfoVo.InfoVo data) {
		try {
			// A non-numeric string or a null version object throws here, and the catch swallows
			// either.
			int major = Integer.parseInt(data.getVersion().getMajor());

			SVSPrefUtils.INSTANCE.setSVSPkgBuildMajor(major);
		} catch (Exception e) {
			LogUtility.e(getTagName(), "Parse build major failed Exception", e);
		}
	}

	private void tryParseBuildMinor(SrvInfoVo.InfoVo data) {
		try {
			int minor = Integer.parseInt(data.getVersion().getMinor());

			SVSPrefUtils.INSTANCE.setSVSPkgBuildMinor(minor);
		} catch (Exception e) {
			LogUtility.e(getTagName(), "Parse build minor failed Exception", e);
		}
	}

	private void tryParseBuildSmall(SrvInfoVo.InfoVo data) {
		try {
			int small = Integer.parseInt(data.getVersion().getSmall());

			SVSPrefUtils.INSTANCE.setSVSPkgBuildSmall(small);
		} catch (Exception e) {
			LogUtility.e(getTagName(), "Parse build small failed Exception", e);
		}
	}

	private int tryParseBuildVersion(SrvInfoVo.InfoVo data) {
		int buildVersion = -1;
		try {
			buildVersion = Integer.parseInt(data.getVersion().getBuild());
			// The app-wide build version is set only when parsing succeeds.
			App.setPkgBuildVersion(buildVersion);
		} catch (Exception e) {
			LogUtility.e(getTagName(), "Parse svs build version failed Exception", e);
		}

		return buildVersion;
	}

	private LoginVo doAuth(EncryptVo encryptVo) throws Exception {
		return doApiLogin(encryptVo, mLoginData.getAccount(), mLoginData.getPassword());
	}

	/**
	 * NoApiException is not caught here, so it reaches the version fallback in querySrvInfo.
	 */
	private SrvInfoVo fetchSrvInfo(int apiVersion)	throws Exception {
		final ApiSrvInfo<SrvInfoVo> srvInfo = new ApiSrvInfo<>(SrvInfoVo.class);
		srvInfo.setApiMethod("GetInfo").setApiVersion(apiVersion);
		try {
			SrvInfoVo vo = srvInfo.call();
			
			if (vo!=null) {
				if (vo.getError()!=null) {
					throw WebApiException.get(ApiSrvInfo.class, srvInfo.getErrorInfo(vo.getError().getCode()));
				}
			} else {
				return null;
			}
			return vo;
		} catch (final FileNotFoundException e) {
			LogUtility.e(getTagName(), "Fetch server info Exception", e);
			return null;
		}
	}
	
	private void updateLoginInfoToServer() throws Exception {
		String version = SVSUtils.INSTANCE.getAppVersionString();

		List<BasicKeyValuePair> params = new ArrayList<>();
		final ApiSrvInfo<SrvInfoVo> srvInfo = new ApiSrvInfo<>(SrvInfoVo.class);
		// The client version string is sent wrapped in double quotes. A null reply is ignored;
		// only a reply carrying an error throws.
		params.add(new BasicKeyValuePair("client_type", Integer.toString(4)));
		params.add(new BasicKeyValuePair("client_version", SynoUtils.getDoubleQuotedString(version)));
		srvInfo.setApiMethod("SetLoginInfo").setApiVersion(1).putParams(params);
		SrvInfoVo vo = srvInfo.call();
		if (vo != null && vo.getError() != null)
			throw WebApiException.get(ApiSrvInfo.class, srvInfo.getErrorInfo(vo.getError().getCode()));
	}

	private LoginVo doApiLogin(EncryptVo encryptVo, String account, String password) throws Exception {
		LoginVo loginVo = null;

		List<BasicKeyValuePair> params = new ArrayList<>();
		params.add(new BasicKeyValuePair(SZK_ACCOUNT, account));
		params.add(new BasicKeyValuePair(SZK_PASSWD, password));
		// Account and password are encrypted together. A null result returns null without calling
		// the server.
		params = SynoUtils.encryptKeyValueParams(params, encryptVo);
		if (params == null)
			return loginVo; // SZK_ACCOUNT, SZK_PASSWD must returns encrypted parameter.
		params.add(new BasicKeyValuePair(SZK_SESSION, SZV_SURVEILLANCE_STATION));
		// Client time is sent in whole seconds: 12 345 678 ms becomes "12345".
		String clientTime = Long.valueOf(System.currentTimeMillis() / 1000).toString();
		params.add(new BasicKeyValuePair(SZK_CLIENT_TIME, clientTime));

		// The device-token flag is sent only alongside a non-empty OTP code and only when the
		// server supports trusted devices.
		if (!TextUtils.isEmpty(mLoginData.getOtpCode())) {
			params.add(new BasicKeyValuePair(SZK_OTP_CODE, mLoginData.getOtpCode()));
			if (WebAPI.getInstance().canSupportTrustDevice() && mLoginData.isDevTokenEnabled()) {
				params.add(new BasicKeyValuePair(SZK_ENABLE_DEV_TOKEN, "yes"));
			}
		}

		// add for trust device
		if (WebAPI.getInstance().canSupportTrustDevice()) {
			// A stored device id is looked up by host and account; device_name is sent only when
			// an id exists.
			String deviceId = TrustDeviceHelper.getInstance(App.getContext()).getDeviceId(
					WebAPI.getInstance().getRealURL().host(), mLoginData.getAccount());
			if (!TextUtils.isEmpty(deviceId)) {
				params.add(new BasicKeyValuePair("device_id", deviceId));
				params.add(new BasicKeyValuePair("device_name", Build.MODEL + " - DS cam"));
			}
		}

		// Relies on discovery having registered the auth API. Examples of the mapping: max 7 uses
		// 6, 5 uses 5, 4 uses 4, and 3 drops to 1.
		int maxVer = WebAPI.getInstance().getKnownAPI("SYNO.API.Auth").getMaxVersion();
		int version = 4;
		if (maxVer >= 6) {
			version = 6;
		} else if (maxVer >= 5) {
			version = 5;
		} else if (maxVer < 4) {
			version = 1;
		}

		final ApiAuth<LoginVo> apiAuth = new ApiAuth<>(LoginVo.class);
		apiAuth.setApiMethod("login").setApiVersion(version).putParams(params);
		loginVo = apiAuth.call();
		if (null != loginVo && loginVo.getError() != null)
			throw WebApiException.get(ApiAuth.class, apiAuth.getErrorInfo(loginVo.getError().getCode()));

		return loginVo;
	}
	
	private void updateLoginModel() {
		// Without the Info API, the complete listener is cleared and a NoApiException goes to the
		// exception listener instead.
		if (WebAPI.getInstance().getKnownAPI("SYNO.SurveillanceStation.Info") == null) {
			this.setOnCompleteListener(null);
			getOnExceptionListener().invoke(new NoApiException(NoApiException.NoAPIErrType.NO_SUCH_API,
					"SYNO.SurveillanceStation.Info"));
			return;
		}

        LoginModel.INSTANCE.parseInfo(this.mSrvInfoVo, ApiSrvInfo.Companion.getSupportedVersion());
	}

	private void putCmsHostToCmsListModel(String dsModelName){
		// Builds a single-entry map under id 0 that describes the current host, with its model
		// name and the real URL WebAPI connected to.
		LinkedHashMap<Integer, CmsModel> cmsMap = new LinkedHashMap<>();
		CmsModel cms = new CmsModel();
		cms.setId(0);
		cms.setName(dsModelName);
		cms.setIp(WebAPI.getInstance().getRealURL().toString());
		cms.setEnable(true);
		cms.setStatus(CmsModel.SlaveStatus.NORMAL.ordinal());
		cms.setSlaveMode(-2);
		cms.setFailoverStatus(0);
		cmsMap.put(0, cms);
		CmsListModel.getInstance().putCmsMap(cmsMap);
	}
	
	/**
	 * Ordinals follow declaration order, so inserting a constant shifts every later ordinal. The
	 * ordinal of PRIV_TOTAL_NUM equals the number of constants before it.
	 */
	private enum PRIV_OPER {
		PRIV_MANUAL_RECORD,
		PRIV_LIVEVIEW_SNAPSHOT,
		PRIV_REC_PLAYBACK,
		PRIV_REC_DOWNLOAD,
		PRIV_REC_LOCK,
		PRIV_REC_DELETE,
		PRIV_EDGE_DELETE,
		PRIV_LOG_DOWNLOAD,
		PRIV_LOG_SHOW,
		PRIV_REC_SNAPSHOT,
		PRIV_SNAPSHOT_VIEW,
		PRIV_SNAPSHOT_EDIT,
		PRIV_SNAPSHOT_DOWNLOAD,
		PRIV_SNAPSHOT_LOCK,
		PRIV_SNAPSHOT_DELETE,
		PRIV_REC_EXPORT,
		PRIV_REC_MOUNT,
		PRIV_CAMERA_EDIT,
		PRIV_CAMERA_ADD_DEL,
		PRIV_EMAP_EDIT,
		PRIV_EMAP_ADD_DEL,
		PRIV_IOMODULE_EDIT,
		PRIV_IOMODULE_ADD_DEL,
		PRIV_LOG_CLEAR,
		PRIV_REC_TRUNC,
		PRIV_LAYOUT_EDIT,
		PRIV_LAYOUT_ADD_DEL,
		PRIV_HOME_MODE_SWITCH,
		PRIV_HOME_MODE_EDIT,
		PRIV_HOME_MODE_MOBILE_BIND,
		PRIV_IVA_EDIT,
		PRIV_IVA_ADD_DEL,
		PRIV_ARCH_REC_PLAY,
		PRIV_DOOR_VIEW,
		PRIV_DOOR_EDIT_CONTROLLER,
		PRIV_DOOR_ADD_DEL_CONTROLLER,
		PRIV_DOOR_ENABLE_DISABLE_CONTOLLER,
		PRIV_DOOR_EDIT_CARDHOLDER_ACCESSRULE,
		PRIV_DOOR_ADD_DEL_CARDHOLDER_ACCESSRULE,
		PRIV_DOOR_IMPORT_CARDHOLDER,
		PRIV_DOOR_BLOCK_CARDHOLDER,
		PRIV_DOOR_ACK_LOG,
		PRIV_DOOR_DOWNLOAD_LOGS,
		PRIV_DOOR_CLEAR_LOGS,
		PRIV_DOOR_SAVE_ADV_SETTINGS,
		PRIV_INTERCOM_MANUAL_LOCK,
		PRIV_INTERCOM_MANUAL_UNLOCK,
		PRIV_INTERCOM_MANUAL_ACCESS,
		PRIV_INTERCOM_DOWNLOAD_LOG,
		PRIV_INTERCOM_CLEAR_LOG,
		PRIV_TRANS_DEVICE_VIEW,
		PRIV_TRANS_DEVICE_EDIT_DEVICE,
		PRIV_TRANS_DEVICE_ADD_DEL,
		PRIV_TRANS_DEVICE_ENABLE,
		PRIV_TRANS_DEVICE_EDIT_ARCHIVE_SETTING,
		PRIV_TRANS_DEVICE_LOCK,
		PRIV_TRANS_DEVICE_DEL_HISTORY,
		PRIV_TRANS_DEVICE_DOWNLOAD_HISTORY,
		PRIV_IPSPEAKER_EDIT_SPEAKER,
		PRIV_IPSPEAKER_ADD_DEL_SPEAKER,
		PRIV_IPSPEAKER_ENABLE_DISABLE_SPEAKER,
		PRIV_TIMELAPSE_EDIT_TASK,
		PRIV_TIMELAPSE_ADD_DEL_TASK,
		PRIV_VIEW_IVA_RESULT,
		PRIV_LOCK_UNLOCK_IVA_RESULT,
		PRIV_DOWNLOAD_IVA_RESULT,
		PRIV_DEL_IVA_RESULT,

		PRIV_TOTAL_NUM
	}
}

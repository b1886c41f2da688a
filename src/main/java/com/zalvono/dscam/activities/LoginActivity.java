/*
 * Runs the login screen, which collects a server address, account, password and the HTTPS and
 * stay-login choices from the form, a launching intent or a shared login history, then runs a
 * LoginTask against the WebAPI singleton. After onCreate resets the shared LoginModel and builds
 * the views, nothing more happens until the GDPR callback arrives; it then checks the pass code
 * and history and may log in on its own. updateLoginInfo keeps LoginModel and the edit fields in
 * step. login() turns the model into a SynoURL and LoginData for doLoginProcess. The task's
 * listeners either record the session and open MainActivity, or turn each failure into a retry, an
 * OTP prompt, a certificate choice or an alert.
 */
package com.zalvono.dscam.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvono.dscam.R;
import com.zalvono.dscam.homemode.GeoLocationManager;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.models.LoginData;
import com.zalvono.dscam.models.ProfileModel;
import com.zalvono.dscam.models.SourceFilterListModel;
import com.zalvono.dscam.net.DSMApiErrorInfo;
import com.zalvono.dscam.net.ExceptionErrorInfo;
import com.zalvono.dscam.net.SVSApiErrorInfo;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.WebApiErrorInfo;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.recording.RecPageFilterModel;
import com.zalvono.dscam.sns.SNSManager;
import com.zalvono.dscam.tasks.LoginTask;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.tasks.ProfileHistoryTask;
import com.zalvono.dscam.utils.FirebaseManager;
import com.zalvono.dscam.utils.NetworkUtils;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.lib.manager.ProfileManager;
import com.zalvono.lib.relay.RelayManager;
import com.zalvono.sylib.data.SynoURL;
import com.zalvono.lib.util.Utilities;
import com.zalvono.svslib.core.model.LoginModel;
import com.zalvono.svslib.core.model.SVSManager;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSPrefUtils;
import com.zalvono.svslib.core.util.SVSUtils;
import com.zalvono.sylibx.switchaccount.core.history.LoginCommon;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager;
import com.zalvono.sylibx.sycertificatemanager.CertificateStorageManager;
import com.zalvono.sylibx.sycertificatemanager.util.CertificateUtil;
import com.zalvono.sylibx.syhttp3.SyHttpClient;
import com.zalvono.sylib.syhttp3.relay.RelayException;
import com.zalvono.sylibx.syhttp3.relay.utils.RelayUtil;
import com.zalvono.sylib.uiguideline.widget.LoginLayout;
import com.zalvono.sylib.util.TrustDeviceHelper;
import com.zalvono.sylibx.gdprhelper.AgreementInfo;
import com.zalvono.sylibx.gdprhelper.GDPRHelper;
import com.zalvono.sylibx.passcode.PassCodeObserver;
import com.zalvono.sylib.pushutil.common.PushUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;

import javax.net.ssl.SSLException;

/**
 * Implements GDPRHelper.Callbacks so that checkAgreement in onCreate can hand control back through
 * onGDPRAgreed, where the login flow actually starts.
 */
public class LoginActivity extends ActivityWithLifecycleLog
        implements GDPRHelper.Callbacks {

	/**
	 * Request code for ProfileListActivity; a RESULT_OK reply with this code refills the form from
	 * the profile stored under SZ_PROFILES.
	 */
	private static final int REQUEST_PROFILE = 0;

	/**
	 * Preference file and key marking that history from other apps has been queried once; once the
	 * key is true, queryHistoryThenLogin skips the cross-app query.
	 */
	private static final String QUERY_HISTORY_PREF_NAME = "Preference";
	private static final String SZK_PREF_IS_QUERY_OTHER_HISTORY = "query_other_history";

	/**
	 * isFromIntent treats the mere presence of this extra as an intent-driven login.
	 */
	public static final String SZ_ADDRESS = "address"; //host[:port]
	public static final String SZ_USER = "user";
	public static final String SZ_PASS = "pass";
	public static final String SZ_USE_HTTPS = "useHTTPS";

	/**
	 * SZ_PROFILES carries a Serializable ProfileModel read by fillModelFromIntent; SZ_REFILL is
	 * the boolean that onNewIntent checks before refilling.
	 */
	public static final String SZ_PROFILES = "profiles";
	public static final String SZ_REFILL = "refill";

	/**
	 * Keys used by onSaveInstanceState and onRestoreInstanceState; SZ_ADDRESS and SZ_ACCOUNT also
	 * name the entries written to the settings preferences after a login.
	 */
	public static final String SZ_IS_HTTPS = "isHttps";
	public static final String SZ_IS_STAY_LOGIN = "isStayLogin";

	public static final String SZ_ACCOUNT = "account";
	public static final String SZ_PASSWD = "passwd";

	/**
	 * initView rebuilds this dialog on every configuration change, so it is always read from the
	 * field and never cached elsewhere.
	 */
	private ProgressDialog mProgressDialog;
	//UI component
	private LoginLayout mLoginLayout;
	private EditText mEditAddr;
	private EditText mEditAccount;
	private EditText mEditPasswd;
	private CheckBox mChkBoxHttps;
	private CheckBox mChkBoxStayLogin;
	private ImageView mBtnProfile;
	private View mBtnLogin;
	private ImageView mBtnLoginSetting;

	//Data
	private LoginModel mModel;
	/**
	 * Built by login(); the OTP dialog later adds the code and device-token flag to this same
	 * object before it is posted back through mLoginHandler.
	 */
	private LoginData mLoginData;
	/**
	 * True only for an auto-login taken from the history cache, and false for an intent login;
	 * other paths keep whatever value was last set, and it is passed to LoginTask.setTestSession.
	 */
	private boolean mBlTestSession;

	/**
	 * doLoginProcess aborts an unfinished task before replacing it, so only one login task started
	 * here runs at a time.
	 */
	private LoginTask mLoginTask;

	//History
	private ProfileHistoryTask<HistoryRecord, Void> mHistoryWriteTask;

	/**
	 * Set by login(); its original host is the host stored in the saved history record.
	 */
	private SynoURL mSynoURL;

	private LoginHandler mLoginHandler;

	private ShareHistoryManager mShareHistoryManager;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// LoginModel is a shared singleton, so it is reset before initView installs listeners that
		// write into it.
		mModel = LoginModel.INSTANCE;
		mModel.reset();

		mLoginHandler = new LoginHandler(this);

		//Clear old profile temp file
		new ProfileManager(getFilesDir()).clearFiles();

		mShareHistoryManager = ShareHistoryManager.getInstance(getApplicationContext(), "com.zalvono.dscam");

		// Must run before anything calls updateLoginInfo, because that method writes into the edit
		// fields found here.
		initView();
		
		// Login does not start here; it continues in onGDPRAgreed once the agreement is reported.
		GDPRHelper.checkAgreement(this, getSupportFragmentManager(), null, true);
	}

	/**
	 * Analytics collection follows the agreement each time it is reported, then the pass code,
	 * history and login checks begin.
	 */
	@Override
	public void onGDPRAgreed(boolean isFirstTimeAgree, AgreementInfo agreementInfo, android.os.Bundle savedInstanceState) {
		FirebaseManager.INSTANCE.setAnalyticsCollectionEnabled(agreementInfo.isAgreeFirebase());
		queryHistoryThenLogin();
	}

	/**
	 * When a pass code must be shown, this only sets the flag and returns; the pass code result
	 * comes back through onActivityResult with code 1006, which calls this method again.
	 */
	private void queryHistoryThenLogin() {
		if (PassCodeObserver.getInstance().getShouldShowPassCode()) {
			PassCodeObserver.getInstance().setStartPassCodeForResult(true);
		} else {
			SharedPreferences preferences = PrefUtils.getSharedPreferences(QUERY_HISTORY_PREF_NAME);
			// On the first run only, other apps are asked for history and login continues in that
			// callback. The flag is written right after the query starts, not when it ends, so the
			// query is not repeated even if its callback never arrives.
			boolean isQueryHistory = preferences.getBoolean(SZK_PREF_IS_QUERY_OTHER_HISTORY, false);
			if (!isQueryHistory) {
				mShareHistoryManager.queryHistoryFromSynoApps(() -> {
					intentOrCacheLogin();
				});

				preferences.edit().putBoolean(SZK_PREF_IS_QUERY_OTHER_HISTORY, true).apply();
			} else {
				intentOrCacheLogin();
			}
		}
	}

	/**
	 * An intent carrying an address wins: its values fill the form and login runs with test
	 * session off. Otherwise the cached history decides.
	 */
	private void intentOrCacheLogin() {
		if (isFromIntent()) {
			ProfileModel profileModel = fetchFromIntent();
			fillInModel(profileModel);
			mBlTestSession = false;
			login();
		} else {
			loginFromCache();
		}
	}

	/**
	 * Only an auto-login record starts a login. Latest-login records just prefill the form, and a
	 * failed query only logs, leaving the form as it was.
	 */
	private void loginFromCache() {
		mShareHistoryManager.getLoginInfo(new ShareHistoryManager.QueryLoginInfoListener() {
			@Override
			public void onGetAutoLoginInfo(final HistoryRecord initRecord) {
				fillInModel(initRecord);
				mBlTestSession = true;
				login();
			}

			@Override
			public void onGetLatestLoginInfo(final HistoryRecord initRecord) {
				fillInModel(initRecord);
			}

			@Override
			public void onGetLatestLoginFullInfo(final HistoryRecord initRecord) {
				fillInModel(initRecord);
			}

			@Override
			public void onQueryLoginInfoFail() {
				LogUtility.e(getTagName(), "Failed to query login info.");
			}
		});
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
		//refill login fields from the new intent when requested
		boolean isRefillMode = intent.getBooleanExtra(SZ_REFILL, false);
		// A refill replaces the stored intent so later getIntent calls see it, then fills the form
		// and hides the keyboard; it never starts a login.
		if(isRefillMode) {
			setIntent(intent);

			ProfileModel newModel = fetchFromIntent();
			fillInModel(newModel);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume so changes made in LoginSettingsActivity to saving the IP/account
		// or to stay-login show up at once.
		setupAutoLoginField();

		//re-login if requested by the intent
		Intent intent = getIntent();
		if(intent == null)
			return;
		final Bundle bundle = intent.getExtras();
		if(bundle == null)
			return;
		// A re-login intent must also carry SZ_PROFILES. Clearing the intent afterwards makes the
		// next onResume stop at the null check instead of logging in again.
		final boolean reLogin = bundle.getBoolean(Common.INTENT_BUNDLE_KEY_RELOGIN, false);
		if(!reLogin)
			return; //mask because not reLogin state

		//Set data
		fillModelFromIntent(intent);
		//Do login
		login();
		//unset login flag
		setIntent(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a showing dialog from outliving its window.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Any result other than RESULT_OK is ignored, so a cancelled pass code screen leaves the app
	 * without logging in.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		//process result
		if(Activity.RESULT_OK != resultCode) {
			return;
		}

		switch (requestCode) {
		case REQUEST_PROFILE:
			fillModelFromIntent(intent);
			break;
		case 1006: // pass code request
			queryHistoryThenLogin();
		}
	}

	/**
	 * setContentView inside initView replaces every view with an empty one, so the typed values
	 * are captured first and written back. Setting the checkboxes fires their listeners, which
	 * update the model's HTTPS flag and the stay-login preference.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		//Backup data from current page
		String szAddr = mEditAddr.getText().toString();
		String szAccount = mEditAccount.getText().toString();
		String szPasswd = mEditPasswd.getText().toString();
		boolean enableHttps = mChkBoxHttps.isChecked();
		boolean enableStayLogin = mChkBoxStayLogin.isChecked();

		this.initView();

		//Restore data
		mEditAddr.setText(szAddr);
		mEditAccount.setText(szAccount);
		mEditPasswd.setText(szPasswd);
		mChkBoxHttps.setChecked(enableHttps);
		mChkBoxStayLogin.setChecked(enableStayLogin);
	}

	/*
	 * @see Activity#onSaveInstanceState()
	 */
	@Override
	protected void onSaveInstanceState(final Bundle savedInstanceState) {
		// Values come from LoginModel, which holds the last fill or login click, not text typed
		// but never submitted.
		savedInstanceState.putString(SZ_ADDRESS, mModel.getAddress());
		savedInstanceState.putString(SZ_ACCOUNT, mModel.getAccount());
		savedInstanceState.putString(SZ_PASSWD, mModel.getPasswd());
		savedInstanceState.putBoolean(SZ_IS_HTTPS, mModel.isHttps());
		savedInstanceState.putBoolean(SZ_IS_STAY_LOGIN, mModel.isStayLogin());
		super.onSaveInstanceState(savedInstanceState);
	}

	/*
	 * @see Activity#onRestoreInstanceState()
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restoring through updateLoginInfo and updateStayLogin brings the model, the fields and
		// the stay-login preference back into agreement.
		updateLoginInfo(savedInstanceState.getString(SZ_ADDRESS), savedInstanceState.getString(SZ_ACCOUNT), savedInstanceState.getString(SZ_PASSWD), savedInstanceState.getBoolean(SZ_IS_HTTPS));
		updateStayLogin(savedInstanceState.getBoolean(SZ_IS_STAY_LOGIN));
	}

	/*
	 * Fill data with data from intent 
	 */
	private void fillModelFromIntent(final Intent intent) {
		// Expects the extras bundle to hold a ProfileModel under SZ_PROFILES.
		final Bundle bundle = intent.getExtras();
		Serializable objInfo = bundle.getSerializable(SZ_PROFILES);
		final ProfileModel profileModel = (ProfileModel)objInfo;
		fillInModel(profileModel);
	}

	/**
	 * The stay-login checkbox is reloaded from the saved preference, not from the model.
	 */
	private void setupAutoLoginField() {
		updateAutoLoginLayout();
		updateStayLogin(PrefUtils.isStayLogin());
	}

	private void login() {
		//Compose address: host[:port]
		int defaultHttp = 5000;
		int defaultHttps = 5001;
		mSynoURL = SynoURL.composeValidURL(mModel.getAddress(), mModel.isHttps(), defaultHttp, defaultHttps);
		if (mSynoURL == null) {
			new AlertDialog.Builder(this)
				.setTitle(R.string.str_login)
				.setMessage(R.string.str_invalid_url)
				.setPositiveButton(R.string.str_ok, null)
				.show();
			return;
		}
		
		//Reset model
		SynoUtils.resetSettingBeforeLogin(this);
		
		WebAPI webApi = WebAPI.getInstance();

		// Cookies and relay records from any earlier session are dropped, and the certificate flag
		// is set back to legal, before the new URL is set.
		webApi.clearCookies();
		RelayUtil.clearAllRelayRecords();

		CertificateStorageManager.setIsLegalCertificate(true);

		webApi.setUrl(mSynoURL.getURL());
		
		//Set login data
		mLoginData = new LoginData();
		// The setters chain on one object, so mLoginData ends up holding the model's account,
		// password, address and HTTPS flag.
		mLoginData.setAccount(mModel.getAccount())
				.setPasswd(mModel.getPasswd())
				.setAddress(mModel.getAddress())
				.setHTTPS(mModel.isHttps());
		this.doQuickConnectProcess(mLoginData);
	}

	private boolean isFromIntent() {
		String addr = this.getIntent() != null ? this.getIntent().getStringExtra(SZ_ADDRESS) : null;
		return addr != null;
	}
	
	/**
	 * Missing string extras come back null, and updateLoginInfo turns them into empty text; HTTPS
	 * defaults to false.
	 */
	private ProfileModel fetchFromIntent() {
		final Intent intent = this.getIntent();
		ProfileModel profileModel = new ProfileModel();
		profileModel.setAddress(intent.getStringExtra(SZ_ADDRESS));
		profileModel.setAccount(intent.getStringExtra(SZ_USER));
		profileModel.setPasswd(intent.getStringExtra(SZ_PASS));
		profileModel.setHttps(intent.getBooleanExtra(SZ_USE_HTTPS, false));
		return profileModel;
	}
	
	/*
	 * Fill model with given value
	 */
	private void fillInModel(final ProfileModel profileModel) {
		updateLoginInfo(profileModel.getAddress(), profileModel.getAccount(), profileModel.getPasswd(), profileModel.isHttps());
	}

	private void fillInModel(final HistoryRecord initRecord) {
		// History records supply their display address rather than any other host form.
		updateLoginInfo(initRecord.getDisplayAddress(), initRecord.getAccount(), initRecord.getPassword(), initRecord.isHttps());
	}


	/*
	 * Login handler
	 */
	private static class LoginHandler extends Handler {
		/**
		 * A weak reference keeps a queued OTP retry from holding a destroyed activity;
		 * handleMessage drops the message once the activity is gone.
		 */
		private final WeakReference<LoginActivity> m_Activity;
		public LoginHandler(final LoginActivity activity) {
			m_Activity = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			final LoginActivity activity = m_Activity.get();
			if (activity == null)
				return;

			activity.doQuickConnectProcess((LoginData)msg.obj);
		}

		/**
		 * Wraps the LoginData in a pooled Message so handleMessage can cast msg.obj back.
		 */
		public void sendMessage(final LoginData loginData) {
			Message msg = Message.obtain();
			msg.obj = loginData;
			this.sendMessage(msg);
		}
	}
	
	/**
	 * Shared entry for the first attempt and for OTP retries; a retry passes the same mLoginData,
	 * now holding the OTP code.
	 */
	private void doQuickConnectProcess(final LoginData loginData) {
		mLoginData = loginData;
		updateLoginLoading(true);
		doLoginProcess();
	}

	private void doLoginProcess() {
		if(mLoginTask != null && !mLoginTask.isComplete())
			mLoginTask.abort();

		mLoginTask = new LoginTask();
		mLoginTask.SetLoginData(mLoginData);
		mLoginTask.setTestSession(this.mBlTestSession);
		// Runs whenever the task completes, whatever result.isSuccess() says. It always stores the
		// address and account, resets the list filters, refreshes push and opens MainActivity;
		// only the history save and the "login" analytics event need success.
		mLoginTask.setOnCompleteListener(result -> {
			updateLoginLoading(false);
			SharedPreferences preferences = PrefUtils.getSettingPreference();
			preferences.edit().putString(SZ_ADDRESS, mModel.getAddress()).apply();
			preferences.edit().putString(SZ_ACCOUNT, mModel.getAccount()).apply();

			SVSPrefUtils svsPrefUtils = SVSPrefUtils.INSTANCE;
			svsPrefUtils.setLastLoginAddress(mModel.getAddress());
			svsPrefUtils.setLastLoginAccount(mModel.getAccount());
			svsPrefUtils.setLastLoginSerial(mModel.getSerial());

			LogUtility.d(getTagName(), "Init login info: " + "host = " + mModel.getAddress() + ", account = " + mModel.getAccount() + ", https = " + mModel.isHttps() + ", needVerifyCert = " + mModel.isVerifyCer() + ", isStayLogin = " + mModel.isStayLogin());

			// A non-empty device id is stored with TrustDeviceHelper under the real URL's host and
			// the LoginData account.
			if (result!= null && result.getData() != null) {
				String deviceId = result.getData().getDid();
				if (!TextUtils.isEmpty(deviceId)) {
					TrustDeviceHelper.getInstance(App.getContext()).addDeviceId(WebAPI.getInstance().getRealURL().host(),
							mLoginData.getAccount(), deviceId);
				}
			}

			updateNotification();

			// Both recording-list and camera-list filters are reset so the new session starts
			// without earlier filters.
			RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.RECLIST).reset(SourceFilterListModel.SourceFilterType.RECLIST);
			RecPageFilterModel.getInstance(SourceFilterListModel.SourceFilterType.CAMERALIST).reset(SourceFilterListModel.SourceFilterType.CAMERALIST);

			boolean isLoginSuccessful = result!=null && result.isSuccess();
			// History is saved only after success with IP/account saving on. The password is
			// stored only when stay-login is on, the port comes from the real URL rather than the
			// typed address, and a portal-port result marks the record as CAM instead of DSM.
			if(isLoginSuccessful && PrefUtils.isSaveIpAccount()) { //save
				//Decide whether to store password or not
				String passwd = PrefUtils.isStayLogin()? mModel.getPasswd(): null;
				int port = WebAPI.getInstance().getRealURL().port();
				LoginCommon.SynoService synoService = LoginCommon.SynoService.DSM;
				if (result.getData() != null && result.getData().isPortalPort()) {
					synoService = LoginCommon.SynoService.CAM;
				}
				saveLoginProfileTask(new HistoryRecord(mSynoURL.getOriginalHost(), mModel.getAccount(), "", port, passwd, mModel.isHttps(), synoService));
			}

			if (isLoginSuccessful) {
				Bundle eventBundle = new Bundle();
				eventBundle.putString("method", App.getPkgVersionStr());
				FirebaseManager.INSTANCE.sendAnalyticsLogEvent("login", eventBundle);
			}

			FirebaseManager.INSTANCE.sendUserSetting();

			startMainActivity();

			FirebaseManager.INSTANCE.sendLoginType();
		});
		mLoginTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
			// Skipped while the activity is finishing. Only the network-not-available hint gets an
			// extra button, which opens a help page in a browser.
			private void showErrorAlertDialog(String message) {
				if (isFinishing()) {
					return;
				}

				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(LoginActivity.this)
						.setTitle(R.string.str_login)
						.setMessage(message)
						.setPositiveButton(R.string.str_ok, null);

				if (!TextUtils.isEmpty(message) && message.equals(SynoUtils.getString(R.string.error_network_not_available_hint))) {
					alertBuilder.setNegativeButton(R.string.str_detailed_information, (dialog, which) -> {
						SynoUtils.startActivityWithFlag(getTagName(),
								SVSManager.INSTANCE.getContext(), new Intent(Intent.ACTION_VIEW,
										Uri.parse("http://help.example/network-hint")));
					});
				}

				alertBuilder.create().show();
			}

			@Override
			public void onException(Exception exception) {
				updateLoginLoading(false);

				// Hole punching is turned off for the HTTP client, and login() rebuilds the whole
				// request and retries.
				if (exception instanceof LoginTask.LongHolePunchingException) {
					LogUtility.d(getTagName(), "Disable hole punching with host = " + mModel.getAddress());
					SyHttpClient.setUseHolePunch(App.getContext(), false);
					login();
				} else if(exception instanceof WebApiException) {
					WebApiErrorInfo errorInfo = ((WebApiException) exception).getErrorInfo();

					// Both switches lack a default, so error codes not listed break out and reach
					// the generic alert below, built from the error's resource id.
					if (errorInfo instanceof DSMApiErrorInfo) {
						switch ((DSMApiErrorInfo) errorInfo) {
							case WEBAPI_AUTH_ERR_OTP_REQUIRE:
							case WEBAPI_AUTH_ERR_OTP_INVALID:
								handleOtpLogin(errorInfo);
								return;
							case NO_PERMISSION:
								showErrorAlertDialog(getString(R.string.error_no_privilege));
								return;
						}
					} else if (errorInfo instanceof SVSApiErrorInfo) {
						switch ((SVSApiErrorInfo) errorInfo) {
							case SVS_ERR_UNSUPPORTED_SVS_VERSION:
								// The message's {0} placeholder is replaced with the literal
								// "6.1".
								showErrorAlertDialog(getString(errorInfo.getResId()).replace("{0}", "6.1"));
								return;
							case WEBAPI_ERR_CLIENT_BLOCKED:
								showErrorAlertDialog(SynoUtils.getString(errorInfo.getResId(), new String[]{getString(R.string.app_name)}));
								return;
						}
					}

					showErrorAlertDialog(getString(errorInfo.getResId()));
				} else if (exception instanceof RelayException) {
					String message = getString(R.string.error_network_not_available_hint);

					// Any errno other than the one checked keeps the network hint, and so the
					// dialog also gets the help button.
					int errno = ((RelayException) exception).getErrno();
					if (errno == 19) { // tunnel service disabled
						message = getString(R.string.error_tunnel_disabled);
					}

					showErrorAlertDialog(message);
				} else if (exception instanceof javax.net.ssl.SSLHandshakeException ||
						exception instanceof javax.net.ssl.SSLPeerUnverifiedException) {
					if (isFinishing()) {
						return;
					}
					// CertificateUtil lets the user decide: trusting retries login() from the
					// start, refusing shows the SSL error, and DScamCertificateManageActivity is
					// the screen it is given.
					CertificateUtil.INSTANCE.handleCertificateError(exception, LoginActivity.this,
							new CertificateUtil.CallBack() {
								@Override
								public void trust() {
									login();
								}

								@Override
								public void unTrust() {
									String message = getString(R.string.error_ssl);
									showErrorAlertDialog(message);
								}
							}, DScamCertificateManageActivity.class);
				} else if (exception instanceof SSLException) {
					// Checked after the handshake and peer-unverified branches because those
					// exceptions are SSLException subclasses and would otherwise end up here. A
					// cause message containing TLSV1_ALERT_PROTOCOL_VERSION gets the TLS version
					// message.
					if (exception.getCause() != null && exception.getCause().getMessage() != null &&
							exception.getCause().getMessage().contains("TLSV1_ALERT_PROTOCOL_VERSION")) {
						String message = getString(R.string.error_tls_version);
						showErrorAlertDialog(message);
					} else {
						String message = getString(R.string.error_ssl);
						showErrorAlertDialog(message);
					}
				} else {
					exception.printStackTrace();

					// Any other exception is mapped through ExceptionErrorInfo to a message
					// resource.
					WebApiErrorInfo errorInfo = ExceptionErrorInfo.getErrorInfo(exception);
					showErrorAlertDialog(getString(errorInfo.getResId()));
				}
			}
		});

		// The dialog is usually already showing from doQuickConnectProcess; updateLoginLoading
		// checks isShowing, so it is not shown twice.
		updateLoginLoading(true);
		mLoginTask.execute();
	}

	/**
	 * The push service starts only when PushUtil reports it is available.
	 */
	private void updateNotification() {
		if(!PushUtil.checkPushServiceAvailable(this))
			return;

		LogUtility.d(getTagName(), "start push service");
		PushUtil.startPushService(App.getContext());
	}

	/**
	 * The title asks for a code on OTP_REQUIRE and reports a wrong code on OTP_INVALID. Pressing
	 * OK posts the updated mLoginData through the handler for another attempt; cancel does nothing
	 * further, since onException already hid the spinner.
	 */
	private void handleOtpLogin(WebApiErrorInfo errorInfo) {
		int stringId;
		if (errorInfo == DSMApiErrorInfo.WEBAPI_AUTH_ERR_OTP_REQUIRE) {
			stringId = R.string.enter_otp_code;
		} else {
			stringId = R.string.error_otp_incorrect;
		}

		@SuppressLint("InflateParams") View otpView = View.inflate(this, R.layout.dialog_enter_otp, null);
		final EditText otp = otpView.findViewById(R.id.otp);
		// need trust device id
		LinearLayout trustLayout = otpView.findViewById(R.id.trust_layout);
		CheckBox trustCheck = otpView.findViewById(R.id.trust_check);
		// When the server cannot use trusted devices the checkbox row is hidden and the device
		// token is turned off; this change stays even if the legality check below stops the
		// dialog.
		if (WebAPI.getInstance().canSupportTrustDevice()) {
			trustLayout.setVisibility(View.VISIBLE);
		} else {
			trustLayout.setVisibility(View.GONE);
			mLoginData.setDevTokenEnabled(false);
		}

		if (!SVSUtils.INSTANCE.isActivityLegal(LoginActivity.this)) {
			return;
		}

		new AlertDialog.Builder(this)
				.setTitle(stringId)
				.setView(otpView)
				.setPositiveButton(R.string.str_ok, (dialog, which) -> {
					mLoginData.setOtpCode(otp.getText().toString());
					if (WebAPI.getInstance().canSupportTrustDevice()) {
						mLoginData.setDevTokenEnabled(trustCheck.isChecked());
					}
					mLoginHandler.sendMessage(mLoginData);
				})
				.setNegativeButton(R.string.str_cancel, null)
				.show();
	}
	
	/**
	 * Called from onCreate and onConfigurationChanged, so every view reference and listener is set
	 * up again each time.
	 */
	private void initView() {
		setContentView(R.layout.login_page);
		mLoginLayout = this.findViewById(R.id.login_layout);
		mEditAddr = this.findViewById(R.id.LoginPage_Edit_Address);
		mEditAccount = this.findViewById(R.id.LoginPage_Edit_Account);
    	mEditPasswd = this.findViewById(R.id.LoginPage_Edit_Password);
    	mChkBoxHttps = this.findViewById(R.id.login_field_https_checkbox);
    	mChkBoxStayLogin = this.findViewById(R.id.LoginPage_ChkBox_StayLogin);
		mBtnProfile = this.findViewById(R.id.LoginPage_Button_Profile);
    	mBtnLogin = this.findViewById(R.id.btn_login);
		mBtnLoginSetting = this.findViewById(R.id.login_setting);
		this.findViewById(R.id.login_help).setVisibility(View.GONE);

		//Set profile button
		mBtnProfile.setOnClickListener(view -> {
			Intent intent = new Intent(this, ProfileListActivity.class);
			SynoUtils.startActivityForResultWithFlag(getTagName(), this, intent, REQUEST_PROFILE);
		});

		//Set progress dialog
		boolean wasShowing = mProgressDialog != null && mProgressDialog.isShowing();
		if (wasShowing) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(getString(R.string.str_logining));
		// Cancelling aborts the relay manager, any unfinished login task and SNS pairings, then
		// hides the loading state.
		mProgressDialog.setOnCancelListener(dialog -> {
			RelayManager relayManager = RelayManager.getInstance(this);
			if(relayManager != null) {
				relayManager.abort();
			}
			if(mLoginTask != null && !mLoginTask.isComplete()) {
				mLoginTask.abort();
			}
			SNSManager.unPairAll(null);
			updateLoginLoading(false);
		});
		if (wasShowing && !isFinishing()) {
			mProgressDialog.show();
		}

		// The model is updated before the empty check, so even empty input is written back. One
		// trailing dot is stripped, e.g. "host." becomes "host" in both model and field. An empty
		// address or account stops here, but an empty password is allowed.
		mBtnLogin.setOnClickListener(v -> {
			final String szAddr = mEditAddr.getText().toString();
			final String szAccount = mEditAccount.getText().toString();
			final String szPasswd = mEditPasswd.getText().toString();
			final boolean isHttps = mChkBoxHttps.isChecked();
			final boolean isStayLogin = mChkBoxStayLogin.isChecked();

			//update model
			updateLoginInfo(getLegalAddress(szAddr), szAccount, szPasswd, isHttps);
			updateStayLogin(isStayLogin);

			if(TextUtils.isEmpty(szAddr) || TextUtils.isEmpty(szAccount))
				return;

			InputMethodManager inputMgr = (InputMethodManager)LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (null != inputMgr && null != mLoginLayout) {
				inputMgr.hideSoftInputFromWindow(mLoginLayout.getWindowToken(), 0);
			}

			login(); //do login
		});
		mBtnLoginSetting.setOnClickListener(v -> {
			Intent mainIntent = new Intent(LoginActivity.this, LoginSettingsActivity.class);
			SynoUtils.startActivityWithFlag(getTagName(), LoginActivity.this, mainIntent);
		});
    	// The HTTPS box only updates the model, while the stay-login box goes through
    	// updateStayLogin, which also saves the preference.
    	mChkBoxHttps.setOnCheckedChangeListener((buttonView, checked) -> mModel.setHttps(checked));
    	mChkBoxStayLogin.setOnCheckedChangeListener((buttonView, checked) -> updateStayLogin(checked));

		//update UI
		updateAutoLoginLayout(); //initialize LoginField
	}

	/**
	 * The tunnel flag is always passed on. With a redirect extra, every other extra of the
	 * launching intent is copied over without the redirect key. finish() takes the login screen
	 * off the back stack.
	 */
	private void startMainActivity() {
		final Intent intent = getIntent();
        Intent mainIntent = new Intent(LoginActivity.this, MainActivity.class);
		boolean isQuickConnFromTunnel = NetworkUtils.isQuickConnFromTunnel();
		mainIntent.putExtra(Common.INTENT_BUNDLE_KEY_CONNECT_FROM_TUNNEL, isQuickConnFromTunnel);
		// Check if launched by redirect of login
		if (intent != null && intent.getStringExtra(Common.INTENT_BUNDLE_KEY_LOGIN_REDIRECT) != null) {
			Bundle extras = intent.getExtras();
			extras.remove(Common.INTENT_BUNDLE_KEY_LOGIN_REDIRECT);
			mainIntent.putExtras(extras);
		}
		SynoUtils.startActivityWithFlag(getTagName(), LoginActivity.this, mainIntent);
		GeoLocationManager.getInstance().restartMonitoring();
		finish();
	}
	
	private void saveLoginProfileTask(HistoryRecord record) {
		//Abort task if task exists
		if(mHistoryWriteTask != null && !mHistoryWriteTask.isComplete())
			mHistoryWriteTask.abort();
		
		//new task and exec
		mHistoryWriteTask = new ProfileHistoryTask<HistoryRecord, Void>(this);
		// Any unfinished write is aborted first. On completion the running MainActivity, if there
		// is one, reloads its history, and failures are only printed.
		mHistoryWriteTask.setMethod(ProfileHistoryTask.Method.WRITE);
		mHistoryWriteTask.setOnCompleteListener(result -> {
			//Refresh history of the main activity
			final MainActivity activity = SynoUtils.getMainActivity();
			if(activity != null) {
				activity.initHistory();
			}
		});
		mHistoryWriteTask.setOnExceptionListener(exception -> {
			exception.printStackTrace();
		});
		mHistoryWriteTask.execute(record);
	}
	
	/*
	 * Update Model
	 */
	private void updateLoginInfo(final String szAddress, final String szAccount, final String szPasswd, final Boolean isHttps) {
		// Null strings become empty text in both the model and the fields; the HTTPS flag is
		// written to both as given.
		mModel.setAddress(szAddress != null? szAddress: "");
		mEditAddr.setText(szAddress != null? szAddress: "");
		
		mModel.setAccount(szAccount != null? szAccount: "");
		mEditAccount.setText(szAccount != null? szAccount: "");
		
		mModel.setPasswd(szPasswd != null? szPasswd: "");
		mEditPasswd.setText(szPasswd != null? szPasswd: "");
		
		mModel.setHttps(isHttps);
		mChkBoxHttps.setChecked(isHttps);
	}
	
	/**
	 * commit() writes the preference synchronously each call. Changing the checkbox fires its
	 * listener, which comes back here once with the same value and then stops because the state no
	 * longer changes.
	 */
	private void updateStayLogin(final boolean isStayLogin) {
		mModel.setStayLogin(isStayLogin);
		mChkBoxStayLogin.setChecked(isStayLogin);
		PrefUtils.getSharedPreferences("stayLoginSettings").edit().putBoolean("stayLoginEnabled", isStayLogin).commit();
	}
	
	/*
     * update whether loading UI is visible
     */
    private void updateLoginLoading(final boolean isLoginLoading) {
    	// The model's loading flag always follows the argument. Showing is skipped while finishing
    	// or when already visible, and hiding always dismisses.
    	mModel.setLoginLoading(isLoginLoading);
		if(isLoginLoading) {
			if (!isFinishing() && !mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		} else {
			mProgressDialog.dismiss();
		}
    }
    
    /*
	 * Update login field
	 */
	private void updateAutoLoginLayout() {
		// With IP/account saving on, the stay-login row shows and the HTTPS row takes the center
		// background. With it off, the row is hidden and the HTTPS row takes the bottom
		// background.
		View autoLoginView = findViewById(R.id.LoginPage_Layout_https);
		View stayLoginView = findViewById(R.id.LoginPage_Layout_StayLogin);
		if(PrefUtils.isSaveIpAccount()) { //shows StayLogin
			stayLoginView.setVisibility(View.VISIBLE);
			Utilities.resetBackgroundAndPadding(autoLoginView, R.drawable.login_edittext_center);
		}
		else { // hides StayLogin
			stayLoginView.setVisibility(View.GONE);
			Utilities.resetBackgroundAndPadding(autoLoginView, R.drawable.login_edittext_bottom);
		}
	}
	
	private String getLegalAddress(String addr) {
		// Only one trailing dot is removed, e.g. "a.." becomes "a.".
		if (addr.endsWith(".")) {
			return addr.substring(0, addr.length() - 1);
		}
		return addr;
	}
}

/*
 * Shows the login screen, fills it from the most recent cached login, and signs in with the
 * address, account and password typed in. doLogin runs a LoginThreadWork: OnWorking reads the
 * three fields and calls ConnectionManager.doLogin, and OnComplete acts on the result. On success
 * it caches the credentials, stores the address and account in Common and opens MainTabActivity.
 * On failure it shows an error dialog. A login also starts by itself on create, and after a
 * profile with a password is picked.
 */
package com.zalvono.dscam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvono.ThreadWork;

public class LoginActivity extends Activity {
	/**
	 * Private preference file holding only the auto-login flag; the flag reads as true until a
	 * logout first writes false.
	 */
	private static final String PREFERENCE_NAME = "LOGIN_PREFERENCE";
	private static final String PREFERENCE_KEY_AUTO_LOGIN = "AUTO_LOGIN";

	private CacheManager m_CacheMan;

	private EditText m_EditTextIP;
	private EditText m_EditTextAccount;
	private EditText m_EditTextPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page);

		TextView tvSynoDesc = findViewById(R.id.LoginPage_Copyright);

		String version = Common.getVersionName(this, LoginActivity.class);
		// The version string resource carries a [__VERSION__] placeholder, which is replaced with
		// the app's version name.
		String synoDesc = getString(R.string.str_version).replace("[__VERSION__]", version);
		tvSynoDesc.setText(synoDesc);

		// Set listener on "Profile" button
		ImageButton profile = findViewById(R.id.LoginPage_Button_Profile);
		profile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ProfileListActivity.class);
				// onActivityResult checks only the result code, so the request code 0 is never
				// read back.
				startActivityForResult(intent, 0);
			}
		});

		// Set listener on "Login" button
		Button login = findViewById(R.id.LoginPage_Button_Login);
		login.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doLogin();
			}
		});

		m_EditTextIP = findViewById(R.id.LoginPage_Edit_IP);

		m_EditTextAccount = findViewById(R.id.LoginPage_Edit_Account);

		m_EditTextPassword = findViewById(R.id.LoginPage_Edit_Password);

		SharedPreferences pref = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
		boolean autoLogin = pref.getBoolean(PREFERENCE_KEY_AUTO_LOGIN, true);

		// get login cache
		m_CacheMan = new CacheManager(getFilesDir());
		// Null when no login was cached; then the fields stay empty and no auto-login is tried,
		// even if a logout is pending.
		LoginItem itme = m_CacheMan.doLoadLatestLogin();

		if (null != itme) {
			m_EditTextIP.setText(itme.getIP());
			m_EditTextAccount.setText(itme.getAccount());
			m_EditTextPassword.setText(itme.getPassword());

			//
			// Logout processing
			//
			boolean bDoLogout = Common.m_bModeDoLogout;
			// A pending logout wins over auto-login. The flag is saved as false before Common's
			// logout flag is cleared, so later starts of this screen also skip auto-login until a
			// login succeeds.
			if (true == bDoLogout) {
				// save current mode: do not auto login
				pref.edit().putBoolean(PREFERENCE_KEY_AUTO_LOGIN, false).commit();

				// reset the flag
				Common.m_bModeDoLogout = false;
			} else if (true == autoLogin) {
				// auto login
				doLogin();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK:
			// filled in profile information
			Bundle bundle = data.getExtras();

			m_EditTextIP.setText(bundle.getString(LoginItem.ATT_IP));
			m_EditTextAccount.setText(bundle.getString(LoginItem.ATT_ACCOUNT));
			m_EditTextPassword.setText(bundle.getString(LoginItem.ATT_PASSWORD));

			// auto login
			if (bundle.getString(LoginItem.ATT_PASSWORD).length() > 0) {
				doLogin();
			}
			break;
		default:
			break;
		}
	}

	public void doLogin() {
		ProgressDialog myProgressDialog = new ProgressDialog(this);
		myProgressDialog.setMessage(getResources().getString(R.string.processing));

		// Final so that the cancel listener ends this same work object with EndThread.
		final LoginThreadWork work = new LoginThreadWork();
		work.setProgressDialog(myProgressDialog);
		work.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				work.EndThread();
			}
		});
		work.StartWork();
	}

	private class LoginThreadWork extends ThreadWork {
		Common.ConnectionInfo m_LoginResult;

		String m_strIP;
		String m_strName;
		String m_strPass;

		/**
		 * Never changed in this class, so every successful login also creates a profile entry and
		 * shows the remembered toast.
		 */
		boolean m_bRemember = true;

		@Override
		public void OnWorking() {
			m_strName = ((EditText) findViewById(R.id.LoginPage_Edit_Account)).getText().toString();
			m_strPass = ((EditText) findViewById(R.id.LoginPage_Edit_Password)).getText().toString();
			m_strIP = ((EditText) findViewById(R.id.LoginPage_Edit_IP)).getText().toString();

			// URL處理
			if (!m_strIP.contains(":")) // 沒有port號則加上預設的
				m_strIP += ":" + Common.ADMIN_HTTP_PORT;

			m_LoginResult = ConnectionManager.doLogin(m_strIP, m_strName, m_strPass);
		}

		@Override
		public void OnComplete() {
			if (Common.ConnectionInfo.SUCCESS == m_LoginResult) {
				// login success

				// save latest login
				m_CacheMan.doSaveLatestLogin(m_strIP, m_strName, m_strPass);

				// check the remember me checkbox
				if (true == m_bRemember) {
					// save to profile login list
					m_CacheMan.doCreateProfile(m_strIP, m_strName, m_strPass);
					Toast.makeText(LoginActivity.this, R.string.login_remembered, Toast.LENGTH_SHORT).show();
				}

				Common.m_strDSIP = m_strIP;
				Common.m_strAccount = m_strName;

				// save current mode: do auto login
				SharedPreferences pref = getSharedPreferences(PREFERENCE_NAME, MODE_PRIVATE);
				// Turns auto-login back on after a logout turned it off.
				pref.edit().putBoolean(PREFERENCE_KEY_AUTO_LOGIN, true).commit();

				Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
				startActivity(intent);
				// Finishing takes the login screen off the back stack, so Back from the tabs does
				// not return here.
				LoginActivity.this.finish();
			} else {
				// login fail

				String message = getResources().getString(m_LoginResult.getStringId());

				if (Common.ConnectionInfo.ERROR_FIRMWARE == m_LoginResult) {
					// firmware version
					String version = "3.0-1309";
					// The firmware error text has its [__VERSION__] placeholder filled with a
					// fixed version string.
					message = message.replace("[__VERSION__]", version);
				}

				new AlertDialog.Builder(LoginActivity.this).setTitle(R.string.login_title).setMessage(message).setPositiveButton(R.string.common_ok, null).show();
			}
		}
	}

}

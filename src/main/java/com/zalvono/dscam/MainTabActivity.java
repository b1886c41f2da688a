/*
 * Hosts the signed-in screens as three tabs (live view, events and snapshots), each running its
 * own activity, and offers refresh, settings and logout in the options menu. Logout runs through
 * the shared Common.m_bModeDoLogout flag. The confirm dialog sets the flag, starts
 * ConnectionManager.doLogout in a ThreadWork, opens LoginActivity and finishes. onResume and
 * onWindowFocusChanged do the same whenever they find the flag set, and LoginActivity later clears
 * it. onDestroy starts a doLogout every time, whatever caused the destruction.
 */
package com.zalvono.dscam;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalvono.ThreadWork;

/**
 * This is Main Tab activity. Three tab are included: Liveview, Event, Snapshot.
 * 
 */
public class MainTabActivity extends TabActivity {
	/**
	 * These tags also name each tab's activity in getLocalActivityManager, which the refresh menu
	 * uses to find it.
	 */
	public static final String TAG_LIVEVIEW = "Liveview";
	public static final String TAG_EVENT = "Event";
	public static final String TAG_SNAPSHOT = "Snapshot";

	private boolean m_bFromPause = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.TabActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Prevent main tab re-create in secondary activity start/finish time
		if (true != m_bFromPause) {

			super.onCreate(savedInstanceState);
			setContentView(R.layout.main);

			Resources res = getResources();
			TabHost tabHost = getTabHost();

			// List tabs view and setup. Call "TabMenuCreator.AddOneTab";
			// if that fails, use the plain indicator method.
			try {
				// Tab for Liveview
				Intent intent = new Intent().setClass(this, LiveviewMainActivity.class);
				TabMenuCreator.AddOneTab(tabHost, TAG_LIVEVIEW, intent, GetTabButtonView(res.getString(R.string.feabut_liveview), R.drawable.icon_tab_liveview));

				// Tab for Event
				intent = new Intent().setClass(this, EventMainActivity.class);
				TabMenuCreator.AddOneTab(tabHost, TAG_EVENT, intent, GetTabButtonView(res.getString(R.string.feabut_eventplay), R.drawable.icon_tab_event));

				// Tab for Snapshot
				intent = new Intent().setClass(this, SnapshotMainActivity.class);
				TabMenuCreator.AddOneTab(tabHost, TAG_SNAPSHOT, intent, GetTabButtonView(res.getString(R.string.feabut_snapshot), R.drawable.icon_tab_snapshot));

			} catch (Throwable e) {
				// Tab for Liveview
				Intent intent = new Intent().setClass(this, LiveviewMainActivity.class);
				TabHost.TabSpec spec = tabHost.newTabSpec(TAG_LIVEVIEW).setIndicator(res.getString(R.string.feabut_liveview), getResources().getDrawable(R.drawable.icon_tab_liveview))
						.setContent(intent);
				tabHost.addTab(spec);

				// Tab for Event
				intent = new Intent().setClass(this, EventMainActivity.class);
				spec = tabHost.newTabSpec(TAG_EVENT).setIndicator(res.getString(R.string.feabut_eventplay), getResources().getDrawable(R.drawable.icon_tab_event)).setContent(intent);
				tabHost.addTab(spec);

				// Tab for Snapshot
				intent = new Intent().setClass(this, SnapshotMainActivity.class);
				spec = tabHost.newTabSpec(TAG_SNAPSHOT).setIndicator(res.getString(R.string.feabut_snapshot), getResources().getDrawable(R.drawable.icon_tab_snapshot))
						.setContent(intent);
				tabHost.addTab(spec);
			}

			// Live view, added first, is the tab shown on start.
			tabHost.setCurrentTab(0);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		m_bFromPause = true;
		super.onPause();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Finding the flag set on resume means a logout was requested, so this screen logs out and
		// hands control back to LoginActivity.
		if (Common.m_bModeDoLogout) {
			new ThreadWork() {
				@Override
				public void OnWorking() {
					ConnectionManager.doLogout();
				}
			}.StartWork();

			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			this.finish();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// isFinishing keeps a second logout and a second login screen from starting when
			// onResume already finished this activity before focus arrived.
			if (Common.m_bModeDoLogout && !isFinishing()) {
				new ThreadWork() {
					@Override
					public void OnWorking() {
						ConnectionManager.doLogout();
					}
				}.StartWork();

				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				this.finish();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Every destruction starts a logout, including one that follows a menu logout that already
		// called doLogout.
		new ThreadWork() {
			@Override
			public void OnWorking() {
				ConnectionManager.doLogout();
			}
		}.StartWork();

		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Refresh and settings use order 0 and logout uses order 4, so logout sorts after them.
		menu.add(0, Common.MENU_REFRESH, 0, R.string.list_refresh).setIcon(R.drawable.ic_menu_refresh);
		menu.add(0, Common.MENU_SETTING, 0, R.string.feabut_settings).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, Common.MENU_LOGOUT, 4, R.string.logout_title).setIcon(R.drawable.ic_menu_logout);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case Common.MENU_REFRESH: {
			// Refresh process
			String tag = getTabHost().getCurrentTabTag();

			// The current tag picks which tab's activity gets onRefresh; a tag that matches none
			// of the three does nothing.
			if (TAG_LIVEVIEW == tag) {
				LiveviewMainActivity act = (LiveviewMainActivity) getLocalActivityManager().getActivity(tag);
				act.onRefresh();
			} else if (TAG_EVENT == tag) {
				EventMainActivity act = (EventMainActivity) getLocalActivityManager().getActivity(tag);
				act.onRefresh();
			} else if (TAG_SNAPSHOT == tag) {
				SnapshotMainActivity act = (SnapshotMainActivity) getLocalActivityManager().getActivity(tag);
				act.onRefresh();
			}
		}
			break;
		case Common.MENU_SETTING: {
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;
		}
		case Common.MENU_LOGOUT: {
			new AlertDialog.Builder(this).setMessage(R.string.check_to_logout)
					.setPositiveButton(R.string.common_ok, m_LogoutTabListener).setNegativeButton(R.string.common_cancel, null).show();
			break;
		}
		default:
			break;
		}

		// Returns true for every item, whether or not it was handled.
		return true;
	}

	private DialogInterface.OnClickListener m_LogoutTabListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			// set the flag; "onResume" and "onWindowFocusChanged" also check it
			Common.m_bModeDoLogout = true;

			//
			// do logout
			//
			new ThreadWork() {
				@Override
				public void OnWorking() {
					ConnectionManager.doLogout();
				}
			}.StartWork();

			// LoginActivity starts with the flag still set; if it finds a cached login, it skips
			// auto-login and saves auto-login as off.
			Intent intent = new Intent(MainTabActivity.this, LoginActivity.class);
			startActivity(intent);
			MainTabActivity.this.finish();
		}
	};

	/**
	 * Builds a tab indicator: the icon sits above the title in a vertical layout on the tab button
	 * background. The title is white, centred and padded by 3 pixels on each side.
	 */
	private LinearLayout GetTabButtonView(String title, int resid) {
		LinearLayout view = new LinearLayout(this);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setBackgroundResource(R.drawable.tab_btn_bg);

		ImageView iv = new ImageView(this);
		iv.setImageResource(resid);
		view.addView(iv);

		TextView tv = new TextView(this);
		tv.setText(title);
		tv.setPadding(3, 3, 3, 3);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		view.addView(tv);

		return view;
	}
}

/*
 * Shows a login picker with two sections: saved profiles loaded from CacheManager, and hosts found
 * on the local network. Discovery starts in onCreate. When it completes, SSFindHost turns the
 * found hosts into rows sorted by IP and adds them as a second section. Tapping a row returns the
 * IP, account and password to the caller through setResult and finishes the activity. A long press
 * deletes one saved profile, and the menu offers refresh and delete-all.
 */
package com.zalvono.dscam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.zalvono.FindHost;
import com.zalvono.NASInfo;
import com.zalvono.SectionListAdapter;
import com.zalvono.SectionListView;
import com.zalvono.StatusBarView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ProfileListActivity extends Activity {
	/**
	 * Menu groups, enabled separately in onPrepareOptionsMenu.
	 */
	private final static int MENU_GROUP_FINDDS = 0;
	private final static int MENU_GROUP_PROFILE = 1;

	private SectionListView m_SectionList;
	private SectionListAdapter m_SectionAdapter;
	private StatusBarView m_StatusBar;
	private FindHost m_FindHost;
	private CacheManager m_CacheMan;
	private ArrayList<LoginItem> m_ProfileList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_list_page);
		m_CacheMan = new CacheManager(getFilesDir());
		m_SectionList = findViewById(R.id.ProfilePage_SectionView);
		m_SectionAdapter = new SectionListAdapter(this);
		m_StatusBar = findViewById(R.id.ProfilePage_TitleBar);
		m_StatusBar.setTitleText(StatusBarView.LabelIndex.MASTER, R.string.app_name);

		m_SectionList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return ProfileListActivity.this.onItemLongClick(position);
			}			
		});

		m_SectionList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				return onItemClick(parent, groupPosition, childPosition);
			}			
		});

		// This list backs the first section, and delete-all clears the same list.
		m_ProfileList = m_CacheMan.doEnumProfile();

		String strProfile = getResources().getString(R.string.login_address_ever_login);
		m_SectionAdapter.addSection(strProfile, new ItemListAdapter(getBaseContext(), m_ProfileList));
		m_SectionList.setAdapter(m_SectionAdapter);
		m_SectionList.ExpandAll();

		// The progress bar stays on until discovery's OnComplete hides it.
		m_StatusBar.showProgressBar(true);
		m_FindHost = new SSFindHost();
		m_FindHost.StartWork();
	}

	@Override
	public void onDestroy() {
		// Stops the host discovery started in onCreate.
		m_FindHost.EndThread();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(MENU_GROUP_FINDDS, Menu.FIRST+1, 0, R.string.list_refresh).setIcon(R.drawable.ic_menu_refresh);
		menu.add(MENU_GROUP_PROFILE, Menu.FIRST+5, 0, R.string.delete_all_history).setIcon(android.R.drawable.ic_menu_delete);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Refresh is disabled while discovery runs, and delete-all is enabled only when the saved
		// section has at least one row.
		menu.setGroupEnabled(MENU_GROUP_FINDDS, !m_FindHost.isWorking());
		menu.setGroupEnabled(MENU_GROUP_PROFILE, m_SectionAdapter.getChildrenCount(0) > 0);

		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		if (Menu.FIRST+1 == item.getItemId()) {
			String strProfile = getResources().getString(R.string.login_address_ever_login);
			// Rebuilds the sections with just the saved profiles; the restarted discovery adds the
			// LAN section again when it completes.
			m_SectionAdapter.clear();
			m_SectionAdapter.addSection(strProfile, new ItemListAdapter(getBaseContext(), m_ProfileList));

			m_SectionList.setAdapter(m_SectionAdapter);
			m_SectionList.ExpandAll();

			m_StatusBar.showProgressBar(true);
			m_FindHost.StartWork();
		} else if (Menu.FIRST+5 == item.getItemId()) {			
			new AlertDialog.Builder(this)
			             .setTitle(R.string.login_address_ever_login)
			             .setMessage(R.string.remove_all)
			             .setPositiveButton(R.string.common_ok,
			            		 new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Clears the in-memory list, the section's adapter and the
										// stored profiles in that order. Nothing happens when
										// section 0 has no adapter.
										ItemListAdapter listAdapter = (ItemListAdapter) m_SectionList.getGroupByPosition(0);
										
										if (null != listAdapter) {									
											m_ProfileList.clear();
											listAdapter.clear();
											m_SectionAdapter.notifyDataSetChanged();

											m_CacheMan.doClearProfile();
										}
									}
								}
			            		 )
			             .setNegativeButton(R.string.common_cancel, null)
			             .show();
		}

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The search key is reported as not handled, and the default handling is skipped.
		if (KeyEvent.KEYCODE_SEARCH == keyCode) {
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Completion callback for discovery. It turns each found host with a usable IP into a login
	 * row with no account and appends those rows as a new section.
	 */
	class SSFindHost extends FindHost {
		@Override
		public void OnComplete() {
			Map<String, NASInfo> finddsMap;
			List<LoginItem> findds;
			String strFindDS, strDSInLan;
			
			finddsMap = getDSInfoList();
			findds = new LinkedList<LoginItem>();
			String strIP;
			long lPort;
			m_StatusBar.showProgressBar(false);

			// Holds the map's lock while reading its values and sorting the rows.
			synchronized (finddsMap) {
				for(NASInfo nas : finddsMap.values()) {
					if (nas.isIPAvailable()) {
						strIP = nas.getDSIP();
						lPort = nas.getAdminPort();
					
						// The port is appended only when it is neither the default HTTP admin port
						// nor zero. A host on admin port 5001 becomes its IP followed by ":5001".
						if (Common.ADMIN_HTTP_PORT != lPort && 0 != lPort) {
							strIP += ":"+lPort;
						}

						findds.add(new LoginItem(Item.ItemType.PROFILELIST_MODE, 0, strIP, nas.getDSName()));
					}
				}

				// Sorts by the IP text, so the order is by string rather than by number.
				Collections.sort(findds, new Comparator<LoginItem>(){
					public int compare(LoginItem lhs, LoginItem rhs) {
						return lhs.getIP().compareTo(rhs.getIP());
					}
				});
			}

			if (0 == findds.size()) {
				strFindDS = getResources().getString(R.string.no_ds_found);
			} else {
				strFindDS = getResources().getString(R.string.find_ds);
				// The resource text holds a [__NUMBER__] placeholder that is replaced with the
				// host count.
				strFindDS = strFindDS.replace("[__NUMBER__]", String.valueOf(findds.size()));
			}

			Toast.makeText(ProfileListActivity.this, strFindDS, Toast.LENGTH_LONG).show();

			strDSInLan = getResources().getString(R.string.login_ds_in_lan);
			// The new section is added after the existing ones; refresh clears the adapter first,
			// so LAN sections do not pile up.
			m_SectionAdapter.addSection(strDSInLan, new ItemListAdapter(getBaseContext(), findds));

			m_SectionList.setAdapter(m_SectionAdapter);
			m_SectionList.ExpandAll();
		}
	}

	/**
	 * Asks for confirmation, then removes the row at flat list position pos. It removes the row
	 * from its section's adapter and deletes the stored profile by IP and account.
	 */
	private boolean onItemLongClick(final int pos) {
		final SectionListAdapter adapter = (SectionListAdapter)m_SectionList.getExpandableListAdapter();

		// Positions past the number of saved profiles are not handled, so the long press is left
		// unconsumed.
		if(pos > adapter.getChildrenCount(0)) {
			return false;
		}

		new AlertDialog.Builder(this)
						         .setTitle(R.string.login_address_ever_login)
						         .setMessage(getResources().getString(R.string.remove_select))
						         .setPositiveButton(getResources().getString(R.string.common_ok),
								            		 new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															ItemListAdapter listAdapter = (ItemListAdapter) m_SectionList.getGroupByPosition(pos);
				
															if (null != listAdapter) {
																// The flat position is turned into an index within
																// its section; a null result means nothing was
																// removed, and the cache is left unchanged.
																LoginItem item = (LoginItem) listAdapter.removeItem(m_SectionList.getPositionInGroup(pos));
																if (null != item) {
																	adapter.notifyDataSetChanged();
																	m_CacheMan.doDeleteProfile(item.getIP(), item.getAccount());
																}
															}
														}
								                   }
								            		 )
						         .setNegativeButton(getResources().getString(R.string.common_cancel), null)
						         .show();

		return true;
	}

	/**
	 * Returns the chosen host to the caller in the intent that launched this activity.
	 */
	private boolean onItemClick(ExpandableListView l, int groupPosition, int childPosition) {
		Intent intent = getIntent();
		Bundle data = new Bundle();
		LoginItem item = (LoginItem)l.getExpandableListAdapter().getChild(groupPosition, childPosition);

		data.putString(LoginItem.ATT_IP, item.getIP());

		// LAN rows carry no stored credentials, so the default account and an empty password are
		// sent. Saved profiles send their own account and password.
		if (groupPosition > 0) {
			data.putString(LoginItem.ATT_ACCOUNT, Common.DEFAULT_ACCOUNT);
			data.putString(LoginItem.ATT_PASSWORD, "");
		} else {
			data.putString(LoginItem.ATT_ACCOUNT, item.getAccount());
			data.putString(LoginItem.ATT_PASSWORD, item.getPassword());
		}

		intent.putExtras(data);
		// Discovery is stopped before the result is set and the activity finishes.
		m_FindHost.EndThread();
		setResult(RESULT_OK, intent);
		finish();
		return true;
	}
}

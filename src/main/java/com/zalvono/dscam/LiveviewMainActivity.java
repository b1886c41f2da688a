/*
 * Shows cameras in a non-collapsible sectioned list and opens the live-view player. onCreate
 * builds empty lists and the section adapter, starts loading with onRefresh, and routes child
 * clicks to onItemClick. DrawList rebuilds every section from the shared Common.m_CamList on each
 * resume and after a successful load. Cameras are grouped by status into available, disabled and
 * unsupported sections, preceded by an untitled section holding one synthetic row. That row's ID
 * selects the action: 0 opens all available cameras and -1 marks that none are available.
 * onItemClick packs the chosen cameras' bundles into a table and starts LiveviewPlayerActivity in
 * MULTI or SINGLE mode.
 */
package com.zalvono.dscam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ExpandableListView;

import com.zalvono.SectionListAdapter;
import com.zalvono.SectionListView;

import java.util.ArrayList;
import java.util.Hashtable;

public class LiveviewMainActivity extends Activity {
	private ArrayList<CameraItem> m_DisCamList;
	private ArrayList<CameraItem> m_EnCamList;
	private ArrayList<CameraItem> m_NotSupCamList;
	/**
	 * Holds only the single synthetic row of the untitled top section.
	 */
	private ArrayList<CameraItem> m_AllCam;
	private SectionListAdapter m_SectionAdapter;
	private SectionListView m_SectionList;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView( R.layout.camlist_page );
        m_AllCam = new ArrayList<CameraItem>();
		m_EnCamList = new ArrayList<CameraItem>();
		m_DisCamList = new ArrayList<CameraItem>();
		m_NotSupCamList = new ArrayList<CameraItem>();
		
		m_SectionList = findViewById(R.id.CamList_SectionView);	
		m_SectionAdapter = new SectionListAdapter( this );
		m_SectionAdapter.setGroupGravity( Gravity.CENTER_VERTICAL );
		onRefresh();
		
        m_SectionList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				public boolean onChildClick( ExpandableListView parent, View v, int groupPos, int childPos, long id) {
					return onItemClick( parent, groupPos, childPos);
				}
        });
	}
	@Override
	protected void onResume() {
		super.onResume();
		
        // onResume also runs right after onCreate, so the list first shows whatever
        // Common.m_CamList already holds before the load started by onRefresh completes; it is
        // also redrawn when returning from the player.
        DrawList();
        System.gc();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back only asks for confirmation; returning true consumes the key so the activity
		// finishes only through the OK button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.check_to_leave)
			.setPositiveButton( R.string.common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setNegativeButton(R.string.common_cancel, null).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
    }
	
	public void onRefresh() {
		//progress dialog
		final ProgressDialog pd = new ProgressDialog( this );
    	pd.setMessage( getResources().getString( R.string.processing ) );
    	
    	//add worker thread
    	final LoadCameraListThread work = new LoadCameraListThread() {
	        @Override
	        public void OnComplete() {
	            // On a failed parse the logout flag is set and an error is shown, and the list is
	            // not redrawn.
	            if ( !ParseData() ) {
	            	Common.m_bModeDoLogout = true;
	            	new AlertDialog.Builder( LiveviewMainActivity.this )
					.setIcon( android.R.drawable.ic_dialog_alert )
					.setTitle( R.string.common_error )
					.setMessage( R.string.connection_failed )
					.setPositiveButton( R.string.common_ok, null ).show();
	            } else {
	            	DrawList();
	            }
	        }
	    };
		work.setProgressDialog( pd );
		// Cancelling through this listener calls EndThread on the same worker.
		work.setOnCancelListener(new DialogInterface.OnCancelListener() {
        	public void onCancel(DialogInterface dialog) {
        		work.EndThread();
        	}
        });
		work.StartWork();
	}
	
	private void DrawList() {
		// Every list and the adapter's sections are emptied first so that repeated calls do not
		// add entries twice.
		m_AllCam.clear();
		m_EnCamList.clear();
		m_DisCamList.clear();
		m_NotSupCamList.clear();
		m_SectionAdapter.clear();
		
		for (int i = 0; i < Common.m_CamList.size(); i++) {
			CameraItem camItem = Common.m_CamList.get(i);
			CameraItem.CamStatus camStatus = camItem.getStatus();
			// Every camera is drawn as a LIVEVIEW_MODE row, with title and icon only;
			// CS_CONN_FAILED cameras count as available, and any status not tested below appears
			// in no section.
			camItem.setType( Item.ItemType.LIVEVIEW_MODE );
			if (CameraItem.CamStatus.CS_NORMAL == camStatus
					|| CameraItem.CamStatus.CS_CONN_FAILED == camStatus) {
				m_EnCamList.add(camItem);
			} else if (CameraItem.CamStatus.CS_NOTSUPPORT == camStatus) {
				m_NotSupCamList.add(camItem);
			} else if (CameraItem.CamStatus.CS_DISABLE == camStatus) {
				m_DisCamList.add(camItem);
			}
		}
		
		// section without a group title
		if (m_EnCamList.size() > 0) {
			String strAllCam = getResources().getString( R.string.all_cameras );
			m_AllCam.add(new CameraItem(Item.ItemType.ONE_LINE_MODE, 0, strAllCam));
			Adapter adapter = new ItemListAdapter(getBaseContext(), m_AllCam);
			m_SectionAdapter.addSection("", adapter);
			
			// draw group name
			String strEnCam = getResources().getString( R.string.cam_cat_available );
			Adapter enCamAdapter = new ItemListAdapter(getBaseContext(),	m_EnCamList);
			m_SectionAdapter.addSection(strEnCam, enCamAdapter);
		} else {
			String strNoAvailCam = getResources().getString( R.string.no_available_camera );
			m_AllCam.add(new CameraItem(Item.ItemType.ONE_LINE_MODE, -1, strNoAvailCam));
			Adapter adapter = new ItemListAdapter(getBaseContext(), m_AllCam);
			m_SectionAdapter.addSection("", adapter);
		}
		if (m_DisCamList.size() > 0) {
			String strDisCam = getResources().getString( R.string.cam_cat_disable );
			Adapter adapter = new ItemListAdapter(getBaseContext(), m_DisCamList);
			m_SectionAdapter.addSection(strDisCam, adapter);
		}
		if (m_NotSupCamList.size() > 0) {
			String strUnsupCam = getResources().getString( R.string.cam_cat_not_support );
			Adapter adapter = new ItemListAdapter(getBaseContext(), m_NotSupCamList);
			m_SectionAdapter.addSection(strUnsupCam, adapter);
		}
		m_SectionList.setCollapsable( false );
		m_SectionList.setAdapter(m_SectionAdapter);
		m_SectionList.ExpandAll();
	}
	private boolean onItemClick( ExpandableListView parent, int groupPos, int childPos ) {
		// The cast holds because every list added as a section contains only CameraItem objects.
		CameraItem camItem = (CameraItem) parent.getExpandableListAdapter().getChild(groupPos, childPos);
		if (camItem.getID() < 0) {
			// "no available camera" entry
			return false;
		} else if ( camItem.getID() == 0) {
			// Keys run from 0 in m_EnCamList order and include CS_CONN_FAILED cameras, since those
			// were placed in that list.
			Hashtable<Integer, Bundle> table = new Hashtable<Integer, Bundle>();
			for (int i = 0; i < m_EnCamList.size(); i++) {
				table.put(i, m_EnCamList.get(i).getBundle());
			}
			Intent intent = new Intent(LiveviewMainActivity.this, LiveviewPlayerActivity.class);
			intent.putExtra(LiveviewPlayerActivity.KEY_TABLE, table);
			intent.putExtra(LiveviewPlayerActivity.KEY_TYPE, LiveviewPlayerActivity.MULTI);
			startActivity(intent);
		} else {
			// Failed connections are checked first; any other status except CS_NORMAL then gets
			// the disabled message or, otherwise, the unsupported-codec message.
			if (CameraItem.CamStatus.CS_CONN_FAILED == camItem.getStatus()) {
				new AlertDialog.Builder(this).setTitle(
						R.string.feabut_liveview).setMessage(
						R.string.dialog_camera_disconnected).setPositiveButton(
						R.string.common_ok, null).show();
				return false;
			}
			if (CameraItem.CamStatus.CS_NORMAL != camItem.getStatus()) {
				int msgID;
				if (CameraItem.CamStatus.CS_DISABLE == camItem.getStatus()) {
					msgID = R.string.dialog_camera_disable;
				} else {
					msgID = R.string.dialog_camera_not_support_codec;
				}
				new AlertDialog.Builder(this).setTitle(
						R.string.feabut_liveview).setMessage(
						msgID).setPositiveButton(
						R.string.common_ok, null).show();
				return false;
			}
			
			Intent intent = new Intent(LiveviewMainActivity.this, LiveviewPlayerActivity.class);
			Hashtable<Integer, Bundle> table = new Hashtable<Integer, Bundle>();
			// A single camera always goes in at key 0.
			table.put(0, camItem.getBundle());
			intent.putExtra(LiveviewPlayerActivity.KEY_TABLE, table);
			intent.putExtra(LiveviewPlayerActivity.KEY_TYPE, LiveviewPlayerActivity.SINGLE);
			startActivity(intent);
		}
		return true;
	}
}

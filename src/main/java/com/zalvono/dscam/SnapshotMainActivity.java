/*
 * Lists the cameras in Common.m_CamList in one section, each labelled with the number of .jpg
 * files in its folder on external storage, and opens the gallery for a tapped camera. The list is
 * rebuilt on create, on every resume and after a successful refresh, so counts reflect files
 * deleted in the gallery. onRefresh reloads the camera list on a worker thread behind a progress
 * dialog and redraws only when ParseData succeeds.
 */
package com.zalvono.dscam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.zalvono.SectionListAdapter;
import com.zalvono.SectionListView;

import java.io.File;
import java.util.ArrayList;

public class SnapshotMainActivity extends Activity {
	private SectionListView		mSectionList;
	private SectionListAdapter	mSectionAdapter;
	private ArrayList<CameraItem> mCamList	= new ArrayList<CameraItem>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		this.setContentView(R.layout.camlist_page);
		mSectionList = findViewById(R.id.CamList_SectionView);
		mSectionAdapter = new SectionListAdapter(this);
		mSectionList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				return onItemClick(parent, groupPosition, childPosition);
			}
		});
		
		DrawList();
	}
	
	protected void onResume() {
		super.onResume();
		DrawList();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Returning true after showing the dialog stops the default back handling, and only OK
		// then finishes.
		switch(keyCode) {
		case KeyEvent.KEYCODE_BACK:
			new android.app.AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setMessage(R.string.check_to_leave)
			.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			})
			.setNegativeButton(R.string.common_cancel, null)
			.show();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onRefresh() {
		final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.processing));
        final LoadCameraListThread work = new LoadCameraListThread() {
			public void OnComplete() {
				if(false == ParseData()){
					Common.m_bModeDoLogout = true;
					new android.app.AlertDialog.Builder(SnapshotMainActivity.this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.common_error)
					.setMessage(R.string.connection_failed)
					.setPositiveButton(R.string.common_ok, null)
					.show();
				} else {
					DrawList();
				}
			}
		};
        work.setProgressDialog(dialog);
        // Cancelling the progress dialog stops the worker through EndThread.
        work.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface arg0) {
				work.EndThread();
			}
        });
        work.StartWork();
	}	
	
	private void DrawList() {
		String strSnapshotCount;
		// Both lists are cleared first because this runs many times; without that, cameras would
		// repeat.
		mCamList.clear();
		mSectionAdapter.clear();
		for (int i = 0; i < Common.m_CamList.size(); i++) {
			// Items from Common.m_CamList are changed in place, so the count label and snapshot
			// type stay on the shared objects.
			CameraItem camItem = Common.m_CamList.get(i);
			strSnapshotCount = "(" + GetSnapshotCount(camItem.getName()).size() + ")";			
			camItem.setSlave2(strSnapshotCount);
			camItem.setType(Item.ItemType.SNAPSHOT_MODE);
			mCamList.add(camItem);
		}
		// One untitled section holds all cameras, and it cannot be collapsed and is expanded so
		// every row shows.
		mSectionAdapter.addSection("", new ItemListAdapter(this.getBaseContext(), mCamList));
		mSectionList.setCollapsable(false);
		mSectionList.setAdapter(mSectionAdapter);
		mSectionList.ExpandAll();
	}
	
	// Return the file list
	private ArrayList<String> GetSnapshotCount(String strCamName) {
		// Returns the paths of the .jpg files directly inside the camera's folder under
		// Common.SNAPSHOT_FOLDER_NAME, and callers use size() as the count. The list is empty when
		// storage is not mounted or the folder is missing or cannot be listed.
		ArrayList<String> FileList = new ArrayList<String>();
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String strDirPath = Environment.getExternalStorageDirectory().getPath() + "/" + Common.SNAPSHOT_FOLDER_NAME + "/" + strCamName;
			File CamFolder = new File(strDirPath);
			File[] files = CamFolder.exists() ? CamFolder.listFiles() : null;
			if (files != null) {
				for(File file: files) {
					// The name is lowercased and needs at least one character before ".jpg", so
					// "A.JPG" matches but a bare ".jpg" does not.
					if(file.getName().toLowerCase().matches(".+\\.jpg$")) {
						FileList.add(file.getPath());
					}
				}
            }
		}
		return FileList;
	}
	
	private boolean onItemClick(ExpandableListView parent, int groupPosition, int childPosition) {
		CameraItem Cam = (CameraItem)parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
		ArrayList<String> FileList = GetSnapshotCount(Cam.getName());
		// The files are listed again at tap time, so an empty folder gets a message instead of an
		// empty gallery.
		if(FileList.size() == 0) {
			new android.app.AlertDialog.Builder(this)
				.setTitle(R.string.feabut_snapshot)
				.setMessage(R.string.snapshot_no_photo)
				.setPositiveButton(R.string.common_ok, null)
				.show();
		} else {
			Intent it = new Intent(this, SnapshotGalleryActivity.class);
			it.putStringArrayListExtra(SnapshotGalleryActivity.KEY_LIST, FileList);
			startActivity(it);
		}
		// Every child click counts as handled.
		return true;
	}
}

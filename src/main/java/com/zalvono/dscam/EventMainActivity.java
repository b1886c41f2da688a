/*
 * Lists the cameras held in Common.m_CamList as one section that always stays expanded. Tapping a
 * camera opens EventListActivity with that camera's bundle. DrawList rebuilds the list from the
 * shared camera list in onCreate and again in every onResume. onRefresh reloads the list through
 * LoadCameraListThread and redraws it on success; on failure it sets the logout flag and shows an
 * error. Pressing Back asks for confirmation before the page finishes.
 */
package com.zalvono.dscam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.zalvono.SectionListAdapter;
import com.zalvono.SectionListView;

import java.util.ArrayList;

public class EventMainActivity extends Activity {
    private SectionListView m_SectionList;
    private SectionListAdapter m_SectionAdapter;
    /**
     * Holds references to the shared camera objects, not copies; DrawList clears and refills it
     * each time it runs.
     */
    private ArrayList<CameraItem> m_CamList = new ArrayList<CameraItem>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camlist_page);

        m_SectionList = findViewById(R.id.CamList_SectionView);

        // prepare the adapter and click event
        m_SectionAdapter = new SectionListAdapter(this);
        m_SectionList.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
            @Override
            public boolean onChildClick(ExpandableListView Parent, View v, int groupPosition, int childPosition, long id) {
                return onItemClick(Parent, groupPosition, childPosition);
            }
        });

        DrawList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing on each resume picks up any changes made to Common.m_CamList while another
        // page was showing.
        DrawList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;
   
        switch(keyCode) {
            // Returning true consumes Back, so the page stays open unless OK is pressed in the
            // dialog.
            case KeyEvent.KEYCODE_BACK: {
                // confirm before leaving
                new AlertDialog.Builder(EventMainActivity.this)
                    .setTitle(R.string.app_name)
                    .setMessage(R.string.check_to_leave)
                    .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish();
                        }
                    }).setNegativeButton(R.string.common_cancel, null)
                    .show();
                
                bRet = true;
                break;
            }
            default:
                bRet = super.onKeyDown(keyCode, event);
                break;
        }
    
        return bRet;
    }
    
    public void onRefresh() {
        ProgressDialog dialog;

        // define the thread work
        final LoadCameraListThread work = new LoadCameraListThread() {
            @Override
            public void OnComplete() {
                // When ParseData fails, the logout flag is set, so pages that check it in onResume
                // close themselves.
                if(!ParseData()) {
                    Common.m_bModeDoLogout = true;
                    new AlertDialog.Builder(EventMainActivity.this) 
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(R.string.common_error)
                        .setMessage(R.string.connection_failed)
                        .setPositiveButton(R.string.common_ok, null)
                        .show();
                }
                else
                    DrawList();
            }
        };
        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.processing));

        // set the progress dialog for this work
        work.setProgressDialog(dialog);
        // Cancelling here only ends the work; unlike EventListActivity, this page stays open.
        work.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                work.EndThread();
            }
        });
        work.StartWork();
    }

    private void DrawList() {
        // clear list and adapter first
        m_CamList.clear();
        m_SectionAdapter.clear();

        // put the items in a new section
        for(int i = 0; i < Common.m_CamList.size(); i++) {
            CameraItem cam = Common.m_CamList.get(i);
            // The row type is set on the shared CameraItem object itself, so the camera draws in
            // event mode in this list.
            cam.setType(Item.ItemType.EVENT_MODE);
            m_CamList.add(cam);
        }
        m_SectionAdapter.addSection("", new ItemListAdapter(getBaseContext(), m_CamList));

        // The single section cannot collapse and is expanded after every redraw.
        m_SectionList.setCollapsable(false);
        m_SectionList.setAdapter(m_SectionAdapter);
        m_SectionList.ExpandAll();
    }

    private boolean onItemClick(ExpandableListView Parent, int groupPosition, int childPosition) {
        CameraItem cam = (CameraItem)Parent.getExpandableListAdapter().getChild(groupPosition, childPosition);

        // go to the event list page of the selected camera
        Intent i = new Intent(EventMainActivity.this, EventListActivity.class);
        // EventListActivity rebuilds the camera from this bundle with CameraItem.fromBundle.
        Bundle bundle = cam.getBundle();
        i.putExtras(bundle);
        startActivity(i);

        return true;
    }
}

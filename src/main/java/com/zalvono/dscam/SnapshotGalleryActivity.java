/*
 * Shows one camera's snapshots at full size in a gallery view, with a title bar and a bottom panel
 * for stepping, deleting and opening the thumbnail grid. m_FileList is shared by the selection
 * listener, the step buttons and the delete listener, which all index into it. Each adapter gets
 * its own copy of the list, so any change to it needs a new adapter. A thumbnail picked in
 * SnapshotAllActivity comes back through onActivityResult as a new selection, and a confirmed
 * single tap shows or hides both control bars.
 */
package com.zalvono.dscam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalvono.StatusBarView;

import java.io.File;
import java.util.ArrayList;

public class SnapshotGalleryActivity extends Activity {
	public static final String	KEY_LIST			= "list";
	public static final String	KEY_FOCUS_IDX		= "index"; 
	public static final int		RESULT_CHANGE_SELECT = 100;
	private ArrayList<String>	m_FileList;
	private GalleryView			m_Gallery;
	private StatusBarView		m_StatusBar;
	private FrameLayout			m_BottomPanel;
	private TextView			m_FilePathText;
	private ImageButton			m_BtnNext;
	private ImageButton			m_BtnPrev;
	private GestureDetector		m_Detector;
	private int					m_GalItemBg;
	/**
	 * Image cell size, set once in onCreate and reused whenever the adapter is rebuilt after a
	 * delete.
	 */
	private int					m_ScaleWidth			= 0;
	private int					m_ScaleHeight			= 0;
	/**
	 * Starts false, so the first confirmed tap makes both bars visible.
	 */
	private boolean				m_bShowControl			= false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.snaoshot_gallery_page);
		// Get screen size
		Display display = this.getWindow().getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		// Cells keep a 3:2 shape: a 720 by 1280 portrait screen gives 720 by 480, and a 1280 by
		// 720 landscape screen gives 1080 by 720.
		if(screenWidth < screenHeight) {
			// Protrait
			m_ScaleWidth = screenWidth;
			m_ScaleHeight = m_ScaleWidth * 2 / 3;
		} else {
			m_ScaleHeight = screenHeight;
			m_ScaleWidth = m_ScaleHeight * 3 / 2; 
		}
		m_FileList = getIntent().getStringArrayListExtra("list");
		m_StatusBar = findViewById(R.id.GalleryPage_TitleBar);
	    m_StatusBar.setOnTouchListener(m_DoNothingListener);
	    m_StatusBar.setButtonIconResource(StatusBarView.ButtonIndex.RIGHT, R.drawable.ic_show_all);
	    m_StatusBar.setOnClickListener(StatusBarView.ButtonIndex.RIGHT, new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent(SnapshotGalleryActivity.this, SnapshotAllActivity.class);
				it.putStringArrayListExtra("list", m_FileList);
				// Request code 0 is never checked; onActivityResult acts on the result code alone.
				SnapshotGalleryActivity.this.startActivityForResult(it, 0);
			}
		});
	    m_FilePathText = findViewById(R.id.FilePathText);	    
	    /* Set up detector */
		m_Detector = new GestureDetector(this, new myGestureListener());
		/* Bottom Pann Part */
		m_BottomPanel = findViewById(R.id.GalleryBottomPanel);
		m_BottomPanel.setOnTouchListener(m_DoNothingListener);
		m_BtnNext = findViewById(R.id.GalleryPage_ButtonNext);
		m_BtnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int idx = m_Gallery.getSelectedItemPosition();
				// Stepping stops at both ends of the list, the same bounds the selection listener
				// uses to disable the buttons.
				if(idx < m_FileList.size()-1) {
					idx++;
					m_Gallery.setSelection(idx);
				}
			}
		});

		m_BtnPrev = findViewById(R.id.GalleryPage_ButtonPrev);
		m_BtnPrev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int idx = m_Gallery.getSelectedItemPosition();
				if(idx>0) {
					idx--;
					m_Gallery.setSelection(idx);
				}
			}
		});

		ImageButton btnDel = findViewById(R.id.GalleryPage_ButtonDelete);
		btnDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
		    	new android.app.AlertDialog.Builder(SnapshotGalleryActivity.this)
					.setTitle(R.string.feabut_snapshot)
					.setMessage(R.string.check_to_delete_snapshot)
					.setPositiveButton(R.string.common_ok, m_DeleteListener)
					.setNegativeButton(R.string.common_cancel, null)
					.show();
			}
		});

		/* Bottom Panel end */
		/* Gallery parts */
		TypedArray typArray = obtainStyledAttributes(R.styleable.GalleryTheme);
		// Reads the cell background from index 0 of the GalleryTheme attributes, or 0 if it is not
		// set.
		m_GalItemBg = typArray.getResourceId(0, 0);
		typArray.recycle();
		ImageAdapter imgAdapter = new ImageAdapter(this, new ArrayList<String>(m_FileList));	
		imgAdapter.setLayoutParams(m_ScaleWidth, m_ScaleHeight);
		imgAdapter.setBgResource(m_GalItemBg);
		m_Gallery = findViewById(R.id.SnapshotGallery);
		m_Gallery.setAdapter(imgAdapter);
		m_Gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// Positions are zero-based, so the third of seven images shows as "3 / 7".
				m_StatusBar.setTitleText(StatusBarView.LabelIndex.MASTER, (position + 1) + " / " + m_FileList.size());
				m_FilePathText.setText("documents:/" + m_FileList.get(position));
				// Prev is enabled above position 0 and Next below the last index.
				m_BtnPrev.setEnabled(position > 0);
				m_BtnNext.setEnabled((m_FileList.size() - 1) > position);
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		/* Set up detector*/
		m_Gallery.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch to the gallery's own handling.
				if(m_Detector.onTouchEvent(event)) {
					return m_Detector.onTouchEvent(event);
				} else {
					return false;
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(resultCode){
		case RESULT_CHANGE_SELECT:
			// Falls back to the first image if no index was sent.
			int selectIndex = data.getIntExtra(KEY_FOCUS_IDX, 0);
			m_Gallery.setSelection(selectIndex);
			break;
		default:
			break;
		}
	}

    private DialogInterface.OnClickListener m_DeleteListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Deletes the selected file from storage and from the list, then closes the screen if
			// nothing remains.
			int pos = m_Gallery.getSelectedItemPosition();
			// Delete file
			File DelFile = new File(m_FileList.get(pos));
			DelFile.delete();
			// Delete in list
			m_FileList.remove(pos);
			
			if(0 == m_FileList.size()) {
				finish();
			} else {
				// Update adapter
				ImageAdapter imgAdapter = new ImageAdapter(SnapshotGalleryActivity.this, new ArrayList<String>(m_FileList));				
				imgAdapter.setBgResource(m_GalItemBg);
				imgAdapter.setLayoutParams(m_ScaleWidth, m_ScaleHeight);
				// The old adapter holds its own copy of the list, so a new one is needed before
				// the removal shows.
				m_Gallery.setAdapter(imgAdapter);
				// Keep selection in range
				if(pos >= m_FileList.size()) {
					pos = m_FileList.size() - 1; 
				}
				m_Gallery.setSelection(pos);
			}
		}
    };

    private class myGestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
		public boolean onDown(MotionEvent arg0) {
			return false;
		}

		public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			return false;
		}

		public void onLongPress(MotionEvent arg0) {			
		}

		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
				float arg3) {
			return false;
		}

		public void onShowPress(MotionEvent arg0) {		
		}
		
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
		/**
		 * Only a confirmed single tap toggles the bars, not the first touch of a double tap, and
		 * GONE also frees the space the bars took.
		 */
		public boolean onSingleTapConfirmed(MotionEvent e) {
			m_bShowControl = !m_bShowControl;
			if(m_bShowControl) {
				m_StatusBar.setVisibility(View.VISIBLE);
				m_BottomPanel.setVisibility(View.VISIBLE);
			} else {
				m_StatusBar.setVisibility(View.GONE);
				m_BottomPanel.setVisibility(View.GONE);
			}
			return true;
		}
		public boolean onDoubleTap(MotionEvent arg0) {
			return false;
		}

		public boolean onDoubleTapEvent(MotionEvent arg0) {
			return false;
		}
	}

    /**
     * Returns true for every event, so the title bar and bottom panel consume all touches that
     * reach them.
     */
    private View.OnTouchListener m_DoNothingListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};
}

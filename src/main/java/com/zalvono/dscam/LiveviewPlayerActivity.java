/*
 * Shows MJPEG live streams from the server's cameras, either one camera full-screen or a paged
 * grid of up to six, as chosen by the intent's type extra. onCreate loads the intent's camera
 * table into m_CamList and sets up the status bar. The stream views are built in
 * onWindowFocusChanged, once view sizes can be measured, and they are torn down in onPause. While
 * streams are on screen, a handler message re-polls their connection status every five seconds and
 * marks views disconnected. Taps and flings on the blank layout toggle the bar, open a tapped
 * camera singly, page the grid or send PTZ commands through ThreadWork jobs whose OnComplete uses
 * the OnWorking result.
 */
package com.zalvono.dscam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvono.dscam.CameraItem.CamStatus;
import com.zalvono.dscam.Common.CamConnSts;
import com.zalvono.StatusBarView;
import com.zalvono.StatusBarView.ButtonIndex;
import com.zalvono.StatusBarView.LabelIndex;
import com.zalvono.ThreadWork;
import com.zalvono.sylib.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class LiveviewPlayerActivity extends Activity {
	/**
	 * Delay before each UPDATE_CAM_STATUS message, so connection status is polled every five
	 * seconds while streams are shown.
	 */
	private static final int UPDATE_MS_DELAY = 5000;
	/**
	 * One grid page: three columns by two rows in landscape, two columns by three rows in
	 * portrait.
	 */
	private static final int MAX_CAMERA_IN_PAGE = 6;
	/**
	 * Intent extra holding the camera table, keyed by integer index with a camera Bundle per
	 * entry.
	 */
	public static final String KEY_TABLE = "table";
	/**
	 * Intent extra that must equal SINGLE or MULTI; it picks the layout, the title and the touch
	 * behaviour.
	 */
	public static final String KEY_TYPE = "type";
	public static final String	SINGLE = "Single";
	public static final String	MULTI = "Multi";
	
	public static final String KEY_START_IDX = "StartIdx";

	private String			m_strType;
	/**
	 * Set before a dialog is shown, so that the focus regained when the dialog closes does not
	 * rebuild the stream layout.
	 */
	private boolean			m_bBackFromDialog = false;
	/**
	 * Toggled by single taps in Single mode; the status bar is visible while it is true.
	 */
	private boolean			m_bShowControl;
	/**
	 * Set once in onCreate and appended to every stream URL this instance builds.
	 */
	private long			m_TimeStamp;
	private ArrayList<CameraItem>				m_CamList;
	/**
	 * Camera id to the MjpegView streaming it on the current page; cleared on each rebuild, and
	 * its keys are the ids sent in each status poll.
	 */
	private HashMap<Integer, MjpegView> 	    m_MVTable; 
	private StatusBarView	m_StatusBar;
	private LinearLayout	m_RootLayout;
	private WakeLock		mWakeLock;
	private GestureDetector	m_Detector;
	/**
	 * Index in m_CamList of the first camera on the current grid page; paging only moves it by six
	 * from zero.
	 */
	private int				m_StartIdx;
	
	/**
	 * Height of screen area above the root layout, minus our own status bar; measured in
	 * onWindowFocusChanged.
	 */
	private int m_OutStatusBarHeight = 0;
	private int m_InStatusBarHeight = 0;
	private int m_ScreenWidth = 0;
	private int m_ScreenHeight = 0;

	public LiveviewPlayerActivity()
	{
		m_bShowControl = false;
		m_CamList = new ArrayList<CameraItem>();
		m_MVTable = new HashMap<Integer, MjpegView>();
		m_StartIdx = 0;
	}
	private OnTouchListener m_TouchListener =  new OnTouchListener()
	{
		public boolean onTouch(View view, MotionEvent event)
		{
			return onTouchEvent(event);
		}
	};

	/**
	 * Single mode only. Without mounted external storage it shows a hint. Otherwise it fetches a
	 * snapshot of camera 0 and saves it as <storage>/<snapshot folder>/<camera name>/<camera
	 * name>_<millis>.jpg, creating both folders when missing.
	 */
	private OnClickListener mClickSnapshotListener = new OnClickListener()
	{
		public void onClick(View v) {
			final Button button = (Button) v;
			if( false == Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				m_bBackFromDialog = true;
				new AlertDialog.Builder(LiveviewPlayerActivity.this)
					.setTitle(R.string.feabut_snapshot)
					.setMessage(R.string.insert_sdcard_suggestion)
					.setPositiveButton(R.string.common_ok, null)
					.show();
			} else {
				// Disabled until OnComplete, so a second tap cannot start another snapshot while
				// one is pending.
				button.setEnabled(false);
				ThreadWork work = new ThreadWork(){
					Bitmap bitmap;

					@Override
					public void OnWorking() {
						bitmap = ConnectionManager.doSnapshot(m_CamList.get(0).getID());
					}

					@Override
					public void OnComplete() {
						// Re-enabled whatever the outcome; a null bitmap or a failed write ends
						// without any message.
						button.setEnabled(true);
						if(bitmap != null){
							String path = Environment.getExternalStorageDirectory().getPath();

							path += "/" + Common.SNAPSHOT_FOLDER_NAME;
							File dir = new File(path);
							if(!dir.exists()){
								dir.mkdir();
							}
							
							path += "/" +m_CamList.get(0).getName();
							dir = new File(path);
							if(!dir.exists()){
								dir.mkdir();
							}
							
							path += "/" + m_CamList.get(0).getName() + "_" + System.currentTimeMillis() + ".jpg";
							FileOutputStream out = null;
							try {
								out =new FileOutputStream(path);
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
								out.close();								
							} catch (Exception e) {
								IOUtils.closeSilently(out);
								return;
							}
							m_bBackFromDialog = true;
							final String msg = LiveviewPlayerActivity.this.getResources().getString(R.string.snapshot_complete);
							new AlertDialog.Builder(LiveviewPlayerActivity.this)
								.setTitle(R.string.feabut_snapshot)
								.setMessage(msg)
								.setPositiveButton(R.string.common_ok, null)
								.show();
						}
					}
				};
				work.StartWork();
			}
		}
	};

	private static final int UPDATE_CAM_STATUS = 1;
	/**
	 * Only UPDATE_CAM_STATUS is handled; every sender removes pending copies first, so at most one
	 * poll is queued.
	 */
	private final Handler m_Handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_CAM_STATUS:
				QueryCameraStatus();
				break;
			}
		}
	};


	@Override
	 public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout chosen here must contain the root, blank and title-bar views looked up below.
		m_strType = getIntent().getStringExtra(KEY_TYPE);
		if(m_strType.compareTo(MULTI)==0)
			setContentView(R.layout.liveview_multi_player);
		else if(m_strType.compareTo(SINGLE)==0)
			setContentView(R.layout.liveview_single_player);
		
		m_RootLayout = findViewById(R.id.LiveviewPlayer_ViewLayout);

		m_TimeStamp = System.currentTimeMillis();
		
		m_bBackFromDialog = false;

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getName());
		// Not reference counted, so the single release in onPause undoes any number of acquires
		// from onResume.
		mWakeLock.setReferenceCounted(false);
		
		LinearLayout loBlank = findViewById(R.id.LiveviewPlayer_BLANK);
		loBlank.setOnTouchListener(m_TouchListener);
		m_Detector = new GestureDetector(loBlank.getContext(),new myGestureListener());
		
		// Entries are read by keys 0 to size-1 in order, so keys must run consecutively from 0;
		// entry 0 is the camera used by Single mode.
		HashMap<Integer, Bundle> htableBundle = (HashMap<Integer, Bundle>)getIntent().getSerializableExtra(KEY_TABLE);
		int hashTableSize = htableBundle.size();
		for(int i = 0 ; i < hashTableSize ; i++){
			CameraItem camItem = CameraItem.fromBundle(htableBundle.get(i));
			m_CamList.add(camItem);
		}
		
		m_StatusBar = findViewById(R.id.LiveviewPlayer_TitleBar);
		// Consumes touches that land on the bar itself so they do not fall through to the
		// activity's gesture handling.
		m_StatusBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View viwe, MotionEvent event) {
				return true;
			}
		});
			
		if(m_strType.compareTo(MULTI)==0){
			m_StatusBar.setTitleText(LabelIndex.MASTER, R.string.multiple_liveview);					
		} else if(m_strType.compareTo(SINGLE)==0){
			m_StatusBar.setTitleText(LabelIndex.MASTER, m_CamList.get(0).getName());
			m_StatusBar.setButtonIconResource(ButtonIndex.RIGHT, R.drawable.btn_snapshot);
			m_StatusBar.setOnClickListener(ButtonIndex.RIGHT, mClickSnapshotListener);
		}
	}

	@Override
	public void onPause() {
		// Stops polling and removes all views; an empty root also makes a late status reply skip
		// rescheduling.
		m_Handler.removeMessages(UPDATE_CAM_STATUS);
		m_RootLayout.removeAllViews();

		if (mWakeLock != null) {
			mWakeLock.release();
		}
		super.onPause();
	}

	@Override
	protected void onResume(){
		super.onResume();
		// The stream views are rebuilt later, when the window regains focus.
		mWakeLock.acquire();
		System.gc();
	}

	@Override
    public void onSaveInstanceState(Bundle outState) {
		// Keep the current page start index across re-creation.
		outState.putInt(KEY_START_IDX, m_StartIdx);  
        super.onSaveInstanceState(outState);
   	}

	@Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        m_StartIdx = savedInstanceState.getInt(KEY_START_IDX, 0);
	}

	@Override
	public void onWindowFocusChanged (boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// Every focus gain rebuilds the layout, except the one right after our own dialog closes.
		if(hasFocus) {
			if(true == m_bBackFromDialog){
				m_bBackFromDialog = false;
			} else{
				int pos[] = {0,0};
				m_RootLayout.getLocationOnScreen(pos);
				
				m_InStatusBarHeight = m_StatusBar.getHeight();
				// Example: root layout at screen y 150 with a 100-pixel status bar gives an outer
				// height of 50.
				m_OutStatusBarHeight = pos[1]-m_InStatusBarHeight;
				
				Display display = this.getWindow().getWindowManager().getDefaultDisplay(); 
				m_ScreenWidth = display.getWidth();
				m_ScreenHeight = display.getHeight();
				
				if(m_strType.compareTo(MULTI)==0)
					CreateMultiCamViewLayout();
				else if(m_strType.compareTo(SINGLE)==0)
					CreateSingleCamViewLayout();
			}
		}
		return;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Only Single mode reads multi-touch: DO_SINGLE_TOUCH is a plain touch, DO_NOTHING goes to
		// default handling, DO_ZOOM_IN and DO_ZOOM_OUT zoom in and out; any throwable falls back to
		// the gesture detector.
		if(m_strType.compareTo(SINGLE)==0){
			try{
				// The multi-touch result decides between a plain touch, default handling and zoom
				// PTZ commands.
				int iMultiTouchRet = MultiTouchWork.DoWorK(event);
				if(MultiTouchWork.DO_SINGLE_TOUCH == iMultiTouchRet){
					return DoSingleTouch(event);
				}
				if(MultiTouchWork.DO_NOTHING == iMultiTouchRet ){
					return super.onTouchEvent(event);
				}
				if(MultiTouchWork.DO_ZOOM_IN == iMultiTouchRet ){
					PerformCameraPTZ("zoomin");
					return true;
				}
				if(MultiTouchWork.DO_ZOOM_OUT == iMultiTouchRet ){
					PerformCameraPTZ("zoomout");
					return true;
				}
			}
			catch (Throwable t) {
			}
		}
		// Reached in Multi mode, when Single mode gets a result outside the four handled, or after
		// a throwable.
		return DoSingleTouch(event);
	}
	
	/**
	 * Passes the event to the gesture detector, and falls back to the default activity handling
	 * when the detector does not consume it.
	 */
	private boolean DoSingleTouch(MotionEvent event){
		if(m_Detector.onTouchEvent(event)){
			return m_Detector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Builds one stream view sized to the screen width by the height below the outer bar, with the
	 * camera id as view id, starts its stream, registers it and queues the first status poll.
	 */
	private void CreateSingleCamViewLayout() {
		m_Handler.removeMessages(UPDATE_CAM_STATUS);
		m_MVTable.clear();
		m_RootLayout.removeAllViews();
		m_RootLayout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams paramsVer = new ViewGroup.LayoutParams(m_ScreenWidth, (m_ScreenHeight-m_OutStatusBarHeight));
		
		MjpegView mv = new MjpegView(LiveviewPlayerActivity.this);

		mv.setId(m_CamList.get(0).getID());
		mv.setLayoutParams(paramsVer);
		ThreadWork work = new StartMjepgThreadWork(mv, GetLiveviewPath(m_CamList.get(0).getID()));
		work.StartWork();

		mv.setDisplayMode(4);
		mv.showFps(true);

		m_RootLayout.addView(mv);
		m_MVTable.put(m_CamList.get(0).getID(), mv);

		Message msg1 = m_Handler.obtainMessage(UPDATE_CAM_STATUS);
		m_Handler.sendMessageDelayed(msg1, UPDATE_MS_DELAY);
		
	}

	/**
	 * Rebuilds the current page of six slots in rows, updates the page title and queues a status
	 * poll when any stream was started.
	 */
	private void CreateMultiCamViewLayout() {
		m_Handler.removeMessages(UPDATE_CAM_STATUS);
		m_MVTable.clear();
		m_RootLayout.removeAllViews();
		m_RootLayout.setOrientation(LinearLayout.VERTICAL);
		
		String strIndex;
		// Example: m_StartIdx 6 with 14 cameras gives page ceil(7/6) = 2 of ceil(14/6) = 3.
		int indexPageNumber = (int)Math.ceil((float)(m_StartIdx+1)/(float)MAX_CAMERA_IN_PAGE);
		int totalPageNumber = (int) Math.ceil((float) m_CamList.size()/(float) MAX_CAMERA_IN_PAGE);
		strIndex = getResources().getString(R.string.multiple_liveview)+ " (" + indexPageNumber + "/" + totalPageNumber + ")";
		m_StatusBar.setTitleText(LabelIndex.MASTER, strIndex);

		int viewWidthNum, viewW, viewH;
		
		// Example portrait 1080x1920 with bars of 60 and 120: two columns of 540 by
		// (1920-60-120)/3 = 580.
		if(m_ScreenWidth>m_ScreenHeight){
			viewWidthNum = 3;
			viewW = m_ScreenWidth/viewWidthNum;
			viewH = (m_ScreenHeight-m_OutStatusBarHeight-m_InStatusBarHeight)/2;
		}
		else{
			viewWidthNum = 2;
			viewW = m_ScreenWidth/viewWidthNum;
			viewH = (m_ScreenHeight-m_OutStatusBarHeight-m_InStatusBarHeight)/3;
		}
		
		ViewGroup.LayoutParams paramsHor = new ViewGroup.LayoutParams(viewW, viewH);
		ViewGroup.LayoutParams paramsMatch = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		LinearLayout loOneRow = null;
		// A new row starts whenever i is a multiple of the column count; m_StartIdx is a multiple
		// of six, so each page starts a fresh row.
		for(int i = m_StartIdx; i < m_StartIdx + MAX_CAMERA_IN_PAGE; i++) {
			if(i%viewWidthNum ==0){
				if(loOneRow != null)
					m_RootLayout.addView(loOneRow);
				loOneRow = new LinearLayout(this);
			}
			
			LinearLayout loOneCam = new LinearLayout(this);
			loOneCam.setOrientation(LinearLayout.VERTICAL);
			loOneCam.setLayoutParams(paramsHor);
			loOneCam.setPadding(1, 1, 1, 1);
			loOneCam.setBackgroundColor(Color.DKGRAY);
			// Slots past the end of the list get a black filler, so the last page keeps its grid
			// shape.
			if(i>=m_CamList.size()){
				TextView text = new TextView(this);
				text.setBackgroundColor(Color.BLACK);
				text.setLayoutParams(paramsMatch);
				loOneCam.addView(text);
			}else{
				TextView tv = new TextView(LiveviewPlayerActivity.this);
				tv.setText(m_CamList.get(i).getName());
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundColor(Color.BLACK);
				tv.setGravity(Gravity.CENTER);
				tv.setSingleLine();
				tv.setPadding(5, 0, 5, 0);
	
				// The cell carries the camera id so ClickMultiLayoutView can find it with
				// findViewById.
				loOneCam.setId(m_CamList.get(i).getID());
				loOneCam.addView(tv);
	
				// Cameras not in CS_NORMAL show a disconnected image and get no stream or map
				// entry, so they are not polled.
				if(CamStatus.CS_NORMAL != m_CamList.get(i).getStatus()){
					ImageView iv = new ImageView(LiveviewPlayerActivity.this);
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					iv.setLayoutParams(paramsMatch);
					iv.setImageDrawable(getResources().getDrawable(R.drawable.liveview_disconnected));
					loOneCam.addView(iv);
				}
				else{
					MjpegView mv = new MjpegView(LiveviewPlayerActivity.this);
	
					StartMjepgThreadWork work = new StartMjepgThreadWork(mv, GetLiveviewPath(m_CamList.get(i).getID()));
					work.StartWork();
					
					mv.setDisplayMode(8);
					mv.showFps(true);

					loOneCam.addView(mv);
					m_MVTable.put(m_CamList.get(i).getID(), mv);
				}
			}
			loOneRow.addView(loOneCam);
		}
		
		// Adds the last row, which the loop itself only creates.
		if(loOneRow != null)
			m_RootLayout.addView(loOneRow);

		// Schedule the camera connection status query
		if(m_MVTable.size()>0){
			Message msg1 = m_Handler.obtainMessage(UPDATE_CAM_STATUS);
			m_Handler.sendMessageDelayed(msg1, UPDATE_MS_DELAY);
		}
	}
	
	private void ClickSingleLayoutView(){
		m_bShowControl = !m_bShowControl;
		if(m_bShowControl == true){
			m_StatusBar.setVisibility(View.VISIBLE);
		}
		else
		{
			m_StatusBar.setVisibility(View.GONE);
			
		}	
	}
	
	/**
	 * Finds the cell on the current page whose screen bounds strictly contain the tap, and opens
	 * it in a new Single-mode instance holding only that camera, when its status is CS_NORMAL.
	 */
	private void ClickMultiLayoutView(float fPosx, float fPosy){
		int endIdx = 0;
		// Example: m_StartIdx 12 with 14 cameras gives endIdx 14, so only the two real cells are
		// tested.
		if(m_StartIdx + MAX_CAMERA_IN_PAGE < m_CamList.size())
			endIdx =  m_StartIdx + MAX_CAMERA_IN_PAGE;
		else
			endIdx = m_CamList.size();

		CameraItem camItem = null;
		for( int i = m_StartIdx ;i<endIdx;i++){
			int[] LeftUpPos={0,0};
			int[] RightDownPos={0,0};
	
			LinearLayout loOneCam = (LinearLayout) findViewById(m_CamList.get(i).getID());
			loOneCam.getLocationOnScreen(LeftUpPos);
	
			RightDownPos[0] = LeftUpPos[0]+loOneCam.getWidth();
			RightDownPos[1] = LeftUpPos[1]+loOneCam.getHeight();
	
			if(fPosx > LeftUpPos[0] && fPosx < RightDownPos[0] && fPosy > LeftUpPos[1] && fPosy < RightDownPos[1]){
				camItem = m_CamList.get(i);
				break;
			}
		}
	
		if(null != camItem && CamStatus.CS_NORMAL == camItem.getStatus()) {
			Intent intent = new Intent(LiveviewPlayerActivity.this, LiveviewPlayerActivity.class);
			Hashtable<Integer, Bundle> hTable = new Hashtable<Integer, Bundle>();
			hTable.put(0, camItem.getBundle());
			intent.putExtra(KEY_TABLE, hTable);
			intent.putExtra(KEY_TYPE, SINGLE);
			startActivity(intent);	
			// Removing the views here also stops this instance's status polling from rescheduling.
			m_RootLayout.removeAllViews();
		}
	}
	
	/**
	 * Sends the action string as a PTZ command to camera 0 and ignores the outcome.
	 */
	private void PerformCameraPTZ(final String strAct) {
		ThreadWork work = new ThreadWork(){
			@Override
			public void OnWorking() {
				ConnectionManager.doCameraPTZ(m_CamList.get(0).getID(),strAct );
			}
			
			@Override
			public void OnComplete() {
			}
		};
		work.StartWork();	
	}
	
	/**
	 * Sets a view's stream source from OnWorking; OnComplete does nothing.
	 */
	private class StartMjepgThreadWork extends ThreadWork{
		MjpegView m_MjpegView;
		String m_strURL;
		public StartMjepgThreadWork(MjpegView mv, String strURL){
			m_MjpegView = mv;
			m_strURL = strURL;
		}
		
		@Override
		public void OnWorking() {
			m_MjpegView.setSource(m_strURL);
		}
		@Override
		public void OnComplete() {
		}
	};
	
	private class myGestureListener implements android.view.GestureDetector.OnGestureListener{	
		public boolean onDown(MotionEvent event)
		{            
			return false;
		}
		public void onLongPress(MotionEvent event)
		{
		}
		public boolean onScroll(MotionEvent event1, MotionEvent event2,float distanceX, float distanceY) 
		{
			return false;
		} 
		public void onShowPress(MotionEvent event)
		{
		}
		public boolean onSingleTapUp(MotionEvent e)
		{
			// Raw coordinates are screen coordinates, the same space as getLocationOnScreen in the
			// hit test.
			if(m_strType.compareTo(MULTI)==0){
				ClickMultiLayoutView(e.getRawX(),e.getRawY());
			}
			else if(m_strType.compareTo(SINGLE)==0){
				ClickSingleLayoutView();
			}
			return false;
		}
		public boolean onFling(MotionEvent e1, MotionEvent e2,float velocityX, float velocityY)
		{
			float distanceX = e2.getRawX() - e1.getRawX();
			float distanceY = e2.getRawY() - e1.getRawY();
			// Multi mode pages on vertical distance only; horizontal flings are ignored.
			if(m_strType.compareTo(MULTI)==0){
				ChangeMultiCamViewLayout(distanceY);
			}
			else if(m_strType.compareTo(SINGLE)==0){
				// The larger axis wins: an upward fling sends down, a downward one up, a leftward
				// one right and a rightward one left.
				if(Math.abs(distanceY) > Math.abs(distanceX)){
					if(0.0f> distanceY){
						PerformCameraPTZ("down");
					}
					else{
						PerformCameraPTZ("up");
					}
				}
				else{
					if(0.0f> distanceX){
						PerformCameraPTZ("right");
					}
					else{
						PerformCameraPTZ("left");
					}
				}
			}
			return false;
		}
	}
	
	/**
	 * Paging works only with more than six cameras: an upward fling moves forward, a downward
	 * fling moves back. Example with 14 cameras: 0 to 6 to 12, then no further, as 18 is not below
	 * 14.
	 */
	private void ChangeMultiCamViewLayout(float distanceY) {
		if(MAX_CAMERA_IN_PAGE < m_CamList.size()){
			if(0.0f> distanceY){
				if(m_StartIdx + MAX_CAMERA_IN_PAGE < m_CamList.size()){
					m_StartIdx += MAX_CAMERA_IN_PAGE;
					CreateMultiCamViewLayout();
				}
			}
			else if(0.0f< distanceY){
				if(m_StartIdx - MAX_CAMERA_IN_PAGE >= 0 ){
					m_StartIdx -= MAX_CAMERA_IN_PAGE;
					CreateMultiCamViewLayout();
				}
			}
		}
	}
	/**
	 * Inserts the server IP into the stream template and adds this instance's timestamp and the
	 * camera id as query parameters.
	 */
	private String GetLiveviewPath(int id)
	{
		String strURL = Common.LIVEVIEW_SRC_CGI.replace("[__IP__]", Common.m_strDSIP);
		strURL += "?timestamp=" + m_TimeStamp;
		strURL += "&camera=" + id;
		return strURL;
	}
	/**
	 * Asks the server for the status of every camera streaming on the page, then updates the views
	 * and queues the next poll.
	 */
	private void QueryCameraStatus(){
		m_Handler.removeMessages(UPDATE_CAM_STATUS);
		if(!m_MVTable.isEmpty()){
			// The ids are copied before the job starts, so the request covers the views present at
			// this moment.
			final List<Object> camIds = Arrays.asList(m_MVTable.keySet().toArray());
			ThreadWork work = new ThreadWork(){
				HashMap<Integer, CamConnSts> camStatusList;

				@Override
				public void OnWorking() {
					camStatusList = ConnectionManager.doGetCamStatus(camIds);
				}

				@Override
				public void OnComplete() {
					// Views are removed on pause; a reply arriving after that schedules nothing.
					if(m_RootLayout.getChildCount() == 0)
						return;
					List<Object> ids = Arrays.asList(camStatusList.keySet().toArray());
					// An empty reply shows an error; its OK button sets the logout flag and closes
					// the activity, and no further poll is queued.
					if(ids.isEmpty()){
						new AlertDialog.Builder(LiveviewPlayerActivity.this)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setTitle(R.string.common_error)
							.setMessage(R.string.connection_failed)
							.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									Common.m_bModeDoLogout = true;
									finish();
								}
							})
							.show();
					}
					else{
						for (Object id : ids) {
							CamConnSts status = camStatusList.get(id);
							MjpegView mv = m_MVTable.get(id);
							// Ids missing from the table are skipped; any status other than
							// CCS_NORMAL marks the view disconnected.
							if(mv != null)
								mv.setDisconnect((status!=CamConnSts.CCS_NORMAL));
						}
						Message msg = m_Handler.obtainMessage(UPDATE_CAM_STATUS);
						m_Handler.sendMessageDelayed(msg, UPDATE_MS_DELAY);
					}
				}
			};
			work.StartWork();
		}
	}

}

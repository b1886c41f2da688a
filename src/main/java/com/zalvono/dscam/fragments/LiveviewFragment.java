/*
 * Shows one page of a multi-camera live view grid, either six cells (3x2) or four cells (2x2),
 * filled with a slice of the selected cameras held in the shared MultiLiveviewModel. The page
 * index from the arguments picks the slice. Lifecycle callbacks and visibility hints start and
 * stop the cell streams through a main-looper Handler. While streams play, a status poll runs
 * SrvCameraListTask, merges the result into the known CamModels and refreshes each cell's view
 * type. Menu items toggle the title bar, scale mode and layout, store each choice in
 * MultipleLiveViewSharedPreference, and after a layout change ask the host activity to update
 * sibling pages.
 */
package com.zalvono.dscam.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.MultiLiveviewEditActivity;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.FloatingPlayerManager;
import com.zalvono.dscam.models.MultiLiveviewModel;
import com.zalvono.dscam.models.MultiLiveviewModel.LayoutMode;
import com.zalvono.dscam.models.MultiLiveviewModel.ScaleMode;
import com.zalvono.dscam.preferences.MultipleLiveViewSharedPreference;
import com.zalvono.dscam.preferences.MultipleLiveViewSharedPreference.CAM_PER_VIEW;
import com.zalvono.dscam.preferences.MultipleLiveViewSharedPreference.SCALE_MODE;
import com.zalvono.dscam.tasks.AbstractNetworkTask.OnCompleteListener;
import com.zalvono.dscam.tasks.AbstractNetworkTask.OnExceptionListener;
import com.zalvono.dscam.tasks.NetworkTask.OnFinishListener;
import com.zalvono.dscam.tasks.camera.SrvCameraListTask;
import com.zalvono.dscam.tasks.SrvVideoStreamOpenTask;
import com.zalvono.dscam.views.MultiLiveviewView;
import com.zalvono.dscam.views.MultiLiveviewView.ViewType;
import com.zalvono.svslib.core.define.CamDefine;
import com.zalvono.svslib.core.vos.cam.SVSCamListVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LiveviewFragment extends Fragment {

	private static final String TAG = LiveviewFragment.class.getSimpleName();
	/**
	 * Delay in milliseconds before each status query. The next query is posted from the task's
	 * finish listener, so the interval counts from the end of one query, not its start.
	 */
	private static final int CAM_STATUS_CHECK_INTERVAL = 5000;

	/**
	 * pos is the zero-based page index; onCreate reads it back under the same key and falls back
	 * to 0 when there are no arguments.
	 */
	public static LiveviewFragment newInstance(int pos) {
		LiveviewFragment fragment = new LiveviewFragment();
		Bundle args = new Bundle();
		args.putInt("pos", pos);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Cell containers for the six-cell and four-cell grids, indexed by slot within the page;
	 * onCreateView fills them and every cell loop indexes them.
	 */
	private LinearLayout[] mLayoutSixList = new LinearLayout[6];
	private LinearLayout[] mLayoutFourList = new LinearLayout[4];
	private RelativeLayout mLayoutSix;
	private RelativeLayout mLayoutFour;

	private MultiLiveviewModel mMultiliveviewModel;
	private MultipleLiveViewSharedPreference mSharedPreference;
	private int mPosition;
	private FragmentListener mFragmentListener;
	/**
	 * Cameras shown on this page in cell order, so camera i belongs to cell i. It starts empty, so
	 * getVisibleCell returns no cells until initView has filled it.
	 */
	private List<CamModel> mVisibleCameraModels = new ArrayList<CamModel>();
	/**
	 * Remembered when the layout item is tapped, because changeLayout runs later from the handler
	 * and needs the item to update its icon and title.
	 */
	private MenuItem mLayoutMenuItem;
	/**
	 * Most recent status query; kept so the next query and stopAllStream can abort it while it is
	 * still running.
	 */
	private SrvCameraListTask mCameraListTask;
	
	
	private Runnable mCamStatusCheckTask = new Runnable() {
		public void run() {
			queryCamStatusAndUpdateView();
		}
	};

	/** Message Handling */
	private static final int MSG_START_PLAYBACK = 1;
	private static final int MSG_CHANGE_LAYOUT = 2;

	/**
	 * Runs on the main looper, so playback, layout changes and the status poll all touch views on
	 * the UI thread. Callers remove pending messages of the same kind before sending, so repeated
	 * requests collapse into one run.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START_PLAYBACK:
				startPlayback();
				break;
			case MSG_CHANGE_LAYOUT:
				changeLayout();
				break;
			}
			return true;
		}
	});

	/**
	 * Set in onAttach, which runs before onCreate, so the preference object built in onCreate gets
	 * a non-null context.
	 */
	private Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		// A retained instance keeps the model, visible list and running task across configuration
		// changes, and onCreate is not run again then.
		setRetainInstance(true);
		
		mPosition = getArguments() != null ? getArguments().getInt("pos") : 0;
		mMultiliveviewModel = MultiLiveviewModel.getInstance();
		mSharedPreference = new MultipleLiveViewSharedPreference(mActivity);
		// The title bar shows unless the stored preference says to hide it.
		mMultiliveviewModel.setHasTitle(!mSharedPreference.getHideTitle());

		// The stored cameras-per-view choice decides the layout; FOUR_PER_VIEW gives 2x2 and any
		// other value gives 3x2. The model is only written when it differs.
		switch (mSharedPreference.getCamerPerView()) {
		case FOUR_PER_VIEW:
			if (mMultiliveviewModel.getLayoutMode() != LayoutMode.LAYOUT_2x2) {
				mMultiliveviewModel.setLayoutMode(LayoutMode.LAYOUT_2x2);
			}
			break;
		case SIX_PER_VIEW:
		default:
			if (mMultiliveviewModel.getLayoutMode() != LayoutMode.LAYOUT_3x2) {
				mMultiliveviewModel.setLayoutMode(LayoutMode.LAYOUT_3x2);
			}
			break;
		}

		// FULLSCREEN maps to FULLSCREEN; KEEPRATIO and any other value map to NORMAL.
		switch (mSharedPreference.getScaleMode()) {
		case FULLSCREEN:
			mMultiliveviewModel.setScaleMode(ScaleMode.FULLSCREEN);
			break;
		case KEEPRATIO:
		default:
			mMultiliveviewModel.setScaleMode(ScaleMode.NORMAL);
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated layout holds both grids; initView shows the one for the current mode and
		// hides the other.
		View view = inflater.inflate(R.layout.fragment_multi_liveview, container, false);
		mLayoutSix = view.findViewById(R.id.layout_six);
		mLayoutFour = view.findViewById(R.id.layout_four);

		mLayoutSixList[0] = view.findViewById(R.id.layout_six_0);
		mLayoutSixList[1] = view.findViewById(R.id.layout_six_1);
		mLayoutSixList[2] = view.findViewById(R.id.layout_six_2);
		mLayoutSixList[3] = view.findViewById(R.id.layout_six_3);
		mLayoutSixList[4] = view.findViewById(R.id.layout_six_4);
		mLayoutSixList[5] = view.findViewById(R.id.layout_six_5);

		mLayoutFourList[0] = view.findViewById(R.id.layout_four_0);
		mLayoutFourList[1] = view.findViewById(R.id.layout_four_1);
		mLayoutFourList[2] = view.findViewById(R.id.layout_four_2);
		mLayoutFourList[3] = view.findViewById(R.id.layout_four_3);

		// Needs both cell arrays filled first, since it picks cells from them by index.
		initView();

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;

		// The host must implement FragmentListener, because changeLayout calls it; any other host
		// fails here with ClassCastException.
		if (!(activity instanceof FragmentListener)) {
			throw new ClassCastException(activity.toString() + " must implement CameraListFragment.FragmentListener");
		}
		mFragmentListener = (FragmentListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "Play all stream onResume. position="+mPosition);
		
		// Only queues a message; startPlayback checks the user-visible hint when it runs, so a
		// hidden page does not start streaming.
		startAllStream();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "Stop all stream onPause. position="+mPosition);
		stopAllStream();
	}

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult.
	 */
	private static final int ACTIVITY_REQUEST_CODE_LIVEVIEW_EDIT = 103;
	private static final int ACTIVITY_REQUEST_CODE_NAV_SINGLELIVEVIEW = 104;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cells are rebuilt after the edit screen only on RESULT_OK; for the single live view code
		// they are rebuilt whatever the result.
		switch (requestCode) {
		case ACTIVITY_REQUEST_CODE_LIVEVIEW_EDIT:
			if (resultCode == Activity.RESULT_OK) {
				initView();
			}
			break;
		case ACTIVITY_REQUEST_CODE_NAV_SINGLELIVEVIEW:
			initView();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		// Each item shows the action a tap would take: with titles on it offers hiding them, with
		// FULLSCREEN it offers equal scaling. Icons are only swapped when the item already has
		// one.
		MenuItem titleItem = menu.findItem(R.id.title);
		if (mMultiliveviewModel.hasTitle()) {
			if (titleItem.getIcon() != null)
				titleItem.setIcon(R.drawable.bt_nomsg);
			titleItem.setTitle(R.string.str_hide_cam_label);
		} else {
			if (titleItem.getIcon() != null)
				titleItem.setIcon(R.drawable.bt_showmsg);
			titleItem.setTitle(R.string.str_show_cam_label);
		}

		MenuItem scaleItem = menu.findItem(R.id.scale);
		if (mMultiliveviewModel.getScaleMode() == ScaleMode.FULLSCREEN) {
			if (scaleItem.getIcon() != null)
				scaleItem.setIcon(R.drawable.bt_normalscreen);
			scaleItem.setTitle(R.string.str_equal_scaling);
		} else {
			if (scaleItem.getIcon() != null)
				scaleItem.setIcon(R.drawable.bt_fullscreen);
			scaleItem.setTitle(R.string.str_fullscreen);
		}

		MenuItem layoutItem = menu.findItem(R.id.layout);
		// The layout item offers the other layout: while in 3x2 it shows the four-channel option,
		// otherwise the six-channel one.
		if (mMultiliveviewModel.getLayoutMode() == LayoutMode.LAYOUT_3x2) {
			layoutItem.setIcon(R.drawable.bt_multi4);
			layoutItem.setTitle(R.string.str_four_channel_liveview);
		} else {
			layoutItem.setIcon(R.drawable.bt_multi6);
			layoutItem.setTitle(R.string.str_six_channel_liveview);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items not matched here fall through to super, whose answer is returned.
		boolean handled = true;
		switch (item.getItemId()) {
		// Flips the model and stores the inverse as the hide preference, then changes only the
		// info bars, without restarting streams.
		case R.id.title:
			if (mMultiliveviewModel.hasTitle()) {
				if (item.getIcon() != null)
					item.setIcon(R.drawable.bt_showmsg);
				item.setTitle(R.string.str_show_cam_label);
				mMultiliveviewModel.setHasTitle(false);
				mSharedPreference.setHideTitle(true);
			} else {
				if (item.getIcon() != null)
					item.setIcon(R.drawable.bt_nomsg);
				item.setTitle(R.string.str_hide_cam_label);
				mMultiliveviewModel.setHasTitle(true);
				mSharedPreference.setHideTitle(false);
			}
			updateInfoBar();
			break;
		case R.id.edit:
			navMultiLiveviewEditActivity();
			break;
		// Deferred to the handler. The new message is removed-then-sent, so two quick taps before
		// the handler runs cause only one layout change.
		case R.id.layout:
			mLayoutMenuItem = item;
			Message msg = mHandler.obtainMessage(MSG_CHANGE_LAYOUT);
			mHandler.removeMessages(MSG_CHANGE_LAYOUT);
			mHandler.sendMessage(msg);
			break;
		case R.id.scale:
			// Model NORMAL pairs with preference KEEPRATIO, matching the mapping in onCreate; each
			// visible cell then re-applies its scale type.
			if (mMultiliveviewModel.getScaleMode() == ScaleMode.FULLSCREEN) {
				mMultiliveviewModel.setScaleMode(ScaleMode.NORMAL);
				if (item.getIcon() != null)
					item.setIcon(R.drawable.bt_fullscreen);
				item.setTitle(R.string.str_fullscreen);
				mSharedPreference.setScaleMode(SCALE_MODE.KEEPRATIO);
			} else {
				mMultiliveviewModel.setScaleMode(ScaleMode.FULLSCREEN);
				if (item.getIcon() != null)
					item.setIcon(R.drawable.bt_normalscreen);
				item.setTitle(R.string.str_equal_scaling);
				mSharedPreference.setScaleMode(SCALE_MODE.FULLSCREEN);
			}
			updateScaleMode();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The model is null before onCreate, so early hints only reach super. Reading
		// getUserVisibleHint before super stores the new value yields the old state. Streams start
		// only on a false-to-true change and stop only on true-to-false; a repeated value does
		// nothing.
		if (mMultiliveviewModel != null) {
			boolean blOldVisibility = getUserVisibleHint();
			boolean blNewVisibility = isVisibleToUser;
			if(!blOldVisibility && true == blNewVisibility){
				Log.d(TAG, "Play all stream onVisibleHint position="+mPosition+" blOld="+blOldVisibility+" blNew="+blNewVisibility);
				startAllStream();
			}else if(true == blOldVisibility && !blNewVisibility){
				Log.d(TAG, "Stop all stream onVisibleHint position="+mPosition+" blOld="+blOldVisibility+" blNew="+blNewVisibility);
				stopAllStream();
			}
			
			if (isVisibleToUser) {
				updateInfoBar();
			}
		}
		
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Picks the grid for the layout mode and fills its cells; any mode other than 3x2 or 2x2
	 * returns without changes.
	 */
	public void initView() {
		LayoutMode mode = mMultiliveviewModel.getLayoutMode();
		LinearLayout[] layoutList;
		switch (mode) {
		case LAYOUT_3x2:
			mLayoutFour.setVisibility(View.GONE);
			mLayoutSix.setVisibility(View.VISIBLE);
			layoutList = mLayoutSixList;
			break;
		case LAYOUT_2x2:
			mLayoutSix.setVisibility(View.GONE);
			mLayoutFour.setVisibility(View.VISIBLE);
			layoutList = mLayoutFourList;
			break;
		default:
			return;
		}

		// Only selected cameras count, in liveview list order.
		List<CamModel> liveviewList = mMultiliveviewModel.getLiveviewCameraList();
		List<CamModel> checkedList = new ArrayList<CamModel>();
		for (CamModel cm : liveviewList) {
			if (cm.isSelected())
				checkedList.add(cm);
		}
		// Example: 3x2 gives size 6; at position 1 with 10 selected cameras, offset is 6 and limit
		// is min(12, 10) = 10, so cameras 6 to 9 go into cells 0 to 3 and cells 4 and 5 turn
		// INVISIBLE. At position 2, offset 12 is not below limit 10, so the method returns and
		// neither the cells nor the visible list change.
		int size = mMultiliveviewModel.getLayoutMode().getSize();
		int offset = mPosition * size;
		int limit = Math.min(mPosition * size + size, checkedList.size());

		if (offset >= limit)
			return;

		mVisibleCameraModels = checkedList.subList(offset, limit);

		// INVISIBLE rather than GONE keeps the space of unused cells in the grid.
		for (int i = 0; i < size; i++) {
			if (i < mVisibleCameraModels.size()) {
				layoutList[i].setVisibility(View.VISIBLE);
			} else {
				layoutList[i].setVisibility(View.INVISIBLE);
			}
		}
		initView(layoutList);
	}

	/**
	 * The passed grid and getVisibleCell both follow the same layout mode, so the loop covers
	 * min(grid size, visible cameras) cells and indexes both arrays alike.
	 */
	private void initView(LinearLayout[] layout) {
		LinearLayout[] cellList = getVisibleCell();
		for (int i = 0; i < cellList.length; i++) {
			CamModel cameraModel = mVisibleCameraModels.get(i);

			CamDefine.LegacyCamStatus cameraStatus = cameraModel.getStatus();
			CamDefine.CamRecStatus cameraRecStatus = cameraModel.getRecStatus();
			String strCamName = cameraModel.getName();
			// Each cell gets an MJPEG stream URL built from the camera id; this only configures
			// the view, and streaming starts in startPlayback.
			String strStreamURL = SrvVideoStreamOpenTask.buildStreamUrl(cameraModel.getId(), "mjpeg");

			layout[i].setVisibility(View.VISIBLE);
			// Only normal cameras get a click handler that opens the single live view; other cells
			// lose the handler of a camera the cell showed before.
			if (CamDefine.LegacyCamStatus.NORMAL == cameraStatus) {
				layout[i].setOnClickListener(makeClickListener(cameraModel));
			} else {
				layout[i].setOnClickListener(null);
			}
			ImageView recImgView = (ImageView) layout[i].findViewById(R.id.img_rec);
			// The recording icon shows only for a NORMAL camera whose recording status is anything
			// but NONE.
			if ((CamDefine.LegacyCamStatus.NORMAL == cameraStatus) && (CamDefine.CamRecStatus.NONE != cameraRecStatus)) {
				recImgView.setVisibility(View.VISIBLE);
			} else {
				recImgView.setVisibility(View.INVISIBLE);
			}
			TextView camNameTextView = (TextView) layout[i].findViewById(R.id.name);
			camNameTextView.setText(strCamName);

			LinearLayout infoBarLayout = (LinearLayout) layout[i].findViewById(R.id.layout_title);
			if (mMultiliveviewModel.hasTitle()) {
				infoBarLayout.setVisibility(View.VISIBLE);
			} else {
				infoBarLayout.setVisibility(View.GONE);
			}

			MultiLiveviewView multiliveviewView = (MultiLiveviewView) layout[i].findViewById(R.id.multiliveview_view);
			multiliveviewView.setStreamURL(strStreamURL);
			// NORMAL and DISCONNECTED map to view types of the same name; every other status maps
			// to DISABLED.
			switch (cameraStatus) {
			case NORMAL:
				multiliveviewView.setViewType(ViewType.NORMAL);
				break;
			case DISCONNECTED:
				multiliveviewView.setViewType(ViewType.DISCONNECTED);
				break;
			default:
				multiliveviewView.setViewType(ViewType.DISABLED);
				break;
			}
		}
	}

	/**
	 * Called after each status poll. Status is first re-derived from the privilege, so
	 * UNAUTHORIZED is set or cleared here. Only cells whose view type changed are stopped,
	 * reconfigured and played again; the others keep streaming.
	 */
	public void updateCameraView() {
		LinearLayout[] cellList = getVisibleCell();
		for (int i = 0; i < cellList.length; i++) {
			CamModel cameraModel = mVisibleCameraModels.get(i);
			CamDefine.CamRecStatus cameraRecStatus = cameraModel.getRecStatus();

			int priv = cameraModel.getPrivilege();
			// Bit 0 of the privilege grants live view access.
			boolean blFeaturePermiss = ((priv & 1) != 0);
			// Example: privilege 2 has bit 0 clear, so the camera becomes UNAUTHORIZED and its
			// cell DISABLED; privilege 3 with status UNAUTHORIZED restores NORMAL.
			if (!blFeaturePermiss) {
				cameraModel.setStatus(CamDefine.LegacyCamStatus.UNAUTHORIZED);
			} else if (cameraModel.getStatus() == CamDefine.LegacyCamStatus.UNAUTHORIZED) {
				cameraModel.setStatus(CamDefine.LegacyCamStatus.NORMAL);
			}
			CamDefine.LegacyCamStatus cameraStatus = cameraModel.getStatus();

			LinearLayout infoBarLayout = (LinearLayout) cellList[i].findViewById(R.id.layout_title);
			// The recording icon is only updated while the info bar shows; otherwise it is left as
			// it was.
			if (infoBarLayout.getVisibility() == View.VISIBLE) {
				ImageView recImgView = (ImageView) cellList[i].findViewById(R.id.img_rec);
				if ((CamDefine.LegacyCamStatus.NORMAL == cameraStatus)
						&& (CamDefine.CamRecStatus.NONE != cameraRecStatus)) {
					recImgView.setVisibility(View.VISIBLE);
				} else {
					recImgView.setVisibility(View.INVISIBLE);
				}
			}

			MultiLiveviewView multiliveviewView = (MultiLiveviewView) cellList[i].findViewById(R.id.multiliveview_view);
			ViewType oldViewType = multiliveviewView.getViewType();
			ViewType newViewType;
			switch (cameraStatus) {
			case NORMAL:
				newViewType = ViewType.NORMAL;
				break;
			case DISCONNECTED:
				newViewType = ViewType.DISCONNECTED;
				break;
			default:
				newViewType = ViewType.DISABLED;
				break;
			}
			if (oldViewType != newViewType) {
				multiliveviewView.stop();
				switch (newViewType) {
				case NORMAL:
					multiliveviewView.setViewType(ViewType.NORMAL);
					// An existing handler is kept, so a cell already returning to NORMAL is not
					// given a second listener.
					if (!cellList[i].hasOnClickListeners()) {
						cellList[i].setOnClickListener(makeClickListener(cameraModel));
					}
					break;
				case DISCONNECTED:
					multiliveviewView.setViewType(ViewType.DISCONNECTED);
					cellList[i].setOnClickListener(null);
					break;
				case DISABLED:
					multiliveviewView.setViewType(ViewType.DISABLED);
					cellList[i].setOnClickListener(null);
					break;
				}
				multiliveviewView.play();
			}
		}
	}

	/**
	 * Only cells holding a camera are touched; unused cells keep their old info bar state.
	 */
	private void updateInfoBar() {
		LinearLayout[] cellList = getVisibleCell();
		for (LinearLayout layout : cellList) {
			LinearLayout infoBarLayout = layout.findViewById(R.id.layout_title);
			if (mMultiliveviewModel.hasTitle()) {
				infoBarLayout.setVisibility(View.VISIBLE);
			} else {
				infoBarLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Removing first keeps at most one pending playback start, however many lifecycle and
	 * visibility events ask for it.
	 */
	private void startAllStream() {
		Message msg = mHandler.obtainMessage(MSG_START_PLAYBACK);
		mHandler.removeMessages(MSG_START_PLAYBACK);
		mHandler.sendMessage(msg);
	}
	
	private void startPlayback(){
		// While the page is not user-visible nothing plays and no poll is scheduled.
		if (getUserVisibleHint()) {
			LinearLayout[] cellList = getVisibleCell();
			for (LinearLayout layout : cellList) {
				MultiLiveviewView multiliveviewView = layout.findViewById(R.id.multiliveview_view);
				multiliveviewView.play();
			}
			// Starts the status poll. Each run re-posts itself from the task's onFinish, so
			// polling continues every 5 seconds until stopAllStream removes the callback and
			// aborts the query.
			mHandler.postDelayed(mCamStatusCheckTask, CAM_STATUS_CHECK_INTERVAL);
		}
	}
 
	private void stopAllStream() {
		// Stops only the cells of the current layout mode, since getVisibleCell follows that mode.
		LinearLayout[] cellList = getVisibleCell();
		for (LinearLayout layout : cellList) {
			MultiLiveviewView multiliveviewView = layout.findViewById(R.id.multiliveview_view);
			multiliveviewView.stop();
		}
		// Cancels the queued status check, and aborts a query in flight, whose onFinish would
		// queue it again. Without this, a hidden page would keep polling the server.
		mHandler.removeCallbacks(mCamStatusCheckTask);
		if (mCameraListTask != null) mCameraListTask.abort();
	}

	private void updateScaleMode() {
		LinearLayout[] cellList = getVisibleCell();
		for (LinearLayout layout : cellList) {
			MultiLiveviewView multiliveviewView = layout.findViewById(R.id.multiliveview_view);
			multiliveviewView.updateScaleType();
		}
	}

	/**
	 * Returns a new array holding the first min(layout size, visible cameras) cells of the active
	 * grid. Example: 2x2 with three visible cameras gives cells 0 to 2. The caller iterates this
	 * count instead of the full grid.
	 */
	private LinearLayout[] getVisibleCell() {
		LayoutMode layoutMode = mMultiliveviewModel.getLayoutMode();
		LinearLayout[] layoutList = null;
		switch (layoutMode) {
		case LAYOUT_3x2:
			layoutList = mLayoutSixList;
			break;
		case LAYOUT_2x2:
			layoutList = mLayoutFourList;
			break;
		}

		int cameraNum = Math.min(layoutMode.getSize(), mVisibleCameraModels.size());
		return Arrays.copyOfRange(layoutList, 0, cameraNum);
	}

	/**
	 * Each listener captures one camera, so the cell opens the camera it was bound to when the
	 * listener was made.
	 */
	private View.OnClickListener makeClickListener(final CamModel cameraModel) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				navSingleLiveview(cameraModel);
			}
		};
	}

	/**
	 * Playback goes to the shared floating player and no activity is started, so no result comes
	 * back here.
	 */
	private void navSingleLiveview(CamModel cameraModel) {
		// The build plays one camera live in its floating player: the older SingleLiveviewActivity
		// reads the older CameraModel from its intent, which no CamModel can be handed on as.
		FloatingPlayerManager.INSTANCE.play(cameraModel);
	}

	/**
	 * The edit screen receives the whole liveview list, selected and unselected, as a serializable
	 * extra; RESULT_OK triggers initView.
	 */
	private void navMultiLiveviewEditActivity() {
		Bundle bundle;
		Intent intent;
		bundle = new Bundle();
		intent = new Intent(mActivity, MultiLiveviewEditActivity.class);
		bundle.putSerializable("liveview_cameras", mMultiliveviewModel.getLiveviewCameraList());
		intent.putExtras(bundle);
		startActivityForResult(intent, ACTIVITY_REQUEST_CODE_LIVEVIEW_EDIT);
	}

	/**
	 * Streams are stopped before the mode flips, because afterwards getVisibleCell would return
	 * the other grid's cells and the old ones would keep playing. The menu item then offers the
	 * layout just left.
	 */
	private void changeLayout() {
		Log.d(TAG, "Stop all stream on changeLayout position="+mPosition);
		stopAllStream();
		if (mMultiliveviewModel.getLayoutMode() == LayoutMode.LAYOUT_3x2) {
			mSharedPreference.setCameraPerView(CAM_PER_VIEW.FOUR_PER_VIEW);
			mMultiliveviewModel.setLayoutMode(LayoutMode.LAYOUT_2x2);
			mLayoutMenuItem.setIcon(R.drawable.bt_multi6);
			mLayoutMenuItem.setTitle(R.string.str_six_channel_liveview);
		} else {
			mSharedPreference.setCameraPerView(CAM_PER_VIEW.SIX_PER_VIEW);
			mMultiliveviewModel.setLayoutMode(LayoutMode.LAYOUT_3x2);
			mLayoutMenuItem.setIcon(R.drawable.bt_multi4);
			mLayoutMenuItem.setTitle(R.string.str_four_channel_liveview);
		}

		// Update sibling view when layout changed.
		mFragmentListener.updateSiblingView();

	}
		
	/**
	 * Aborting an unfinished query keeps at most one running, so two results cannot both rewrite
	 * the liveview list.
	 */
	private void queryCamStatusAndUpdateView() {
		if ((mCameraListTask != null) && (!mCameraListTask.isComplete())) {
			mCameraListTask.abort();
		}

		// A new task is built for every poll; the listeners below close over this fragment's
		// fields.
		mCameraListTask = new SrvCameraListTask();

		mCameraListTask.setOnCompleteListener(new OnCompleteListener<SVSCamListVo>() {
			public void onComplete(SVSCamListVo result) {
				// The current task hands the list back: the cameras known already take the new status in place.
				for (SVSCamListVo.SVSCamsVo.SVSCamVo camVo : result.getData().getCameras()) {
					CamModel known = CameraDataManager.getInstance().getCameraById(camVo.getId());
					if (known != null) known.update(camVo);
				}
				// The rebuilt list keeps the liveview list's order, so cell order stays the same
				// across polls.
				ArrayList<CamModel> selectedLiveviewCamList = new ArrayList<CamModel>();
				List<CamModel> allCameraList = CameraDataManager.getInstance().getCameraList();

				// Only update the cameras in the liveview list.
				for (CamModel cameraModel : mMultiliveviewModel.getLiveviewCameraList()) {
					// contains and indexOf find the same CamModel instances. Cameras no longer in the
					// full list are dropped from the liveview list below.
					if (allCameraList.contains(cameraModel)) {
						int index = allCameraList.indexOf(cameraModel);
						CamModel itemModel = allCameraList.get(index);

						// Restore the selected status since 
						// it will be override by query camera list.
						itemModel.setSelected(cameraModel.isSelected());
						selectedLiveviewCamList.add(itemModel);

						// Keeps the visible slot pointing at the instance from the full list, so
						// updateCameraView reads the fresh status.
						if (mVisibleCameraModels.contains(itemModel)) {
							int visibleCamIndex = mVisibleCameraModels.indexOf(itemModel);
							mVisibleCameraModels.set(visibleCamIndex, itemModel);
						}
					}
				}

				// The liveview list is replaced by the filtered one before the cells are
				// refreshed.
				mMultiliveviewModel.setLiveviewCameraList(selectedLiveviewCamList);
				updateCameraView();
			}
		});

		mCameraListTask.setOnExceptionListener(new OnExceptionListener() {
			// A failed query is only printed; cells keep their last view types.
			public void onException(Exception e) {
				e.printStackTrace();
			}
		});

		mCameraListTask.setOnFinishListener(new OnFinishListener() {
			public void onFinish() {
				mHandler.postDelayed(mCamStatusCheckTask, CAM_STATUS_CHECK_INTERVAL);
			}
		});

		mCameraListTask.execute();
	}

	/**
	 * Implemented by the host activity and called after a layout change so the other pages can
	 * redraw with the new mode.
	 */
	public interface FragmentListener {
		public void updateSiblingView();
	}
}

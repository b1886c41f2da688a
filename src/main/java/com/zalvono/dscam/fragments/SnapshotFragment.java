/*
 * Shows the server's snapshot list in a RecyclerView through an adapter class fixed at creation:
 * GridSnapshotAdapter when type equals it, otherwise ListSnapshotAdapter, instantiated by
 * reflection after every load. refreshList runs a list task behind a cancellable progress dialog,
 * then either shows the empty tip or installs a fresh adapter with divider and sticky-header
 * decorations. The edit menu item starts an action mode whose spinner selects or clears everything
 * and whose menu items delete, lock or unlock the selected ids, each followed by another refresh.
 * The permission flags from the login model decide which of those items appear.
 */
package com.zalvono.dscam.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.ToolbarActivity;
import com.zalvono.dscam.adapters.GridSnapshotAdapter;
import com.zalvono.dscam.adapters.ListSnapshotAdapter;
import com.zalvono.dscam.exceptions.ConnectionException;
import com.zalvono.dscam.exceptions.ErrorCodeException;
import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.models.LoginModel;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.tasks.SrvSnapshotDeleteTask;
import com.zalvono.dscam.tasks.SrvSnapshotListTask;
import com.zalvono.dscam.tasks.SrvSnapshotLockTask;
import com.zalvono.dscam.tasks.SrvSnapshotUnLockTask;
import com.zalvono.dscam.views.ReSelectableSpinner;
import com.zalvono.dscam.vos.svswebapi.snapshot.SrvSingleSnapshotVo;
import com.zalvono.dscam.vos.svswebapi.snapshot.SrvSnapshotVo;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.net.ProtocolException;
import java.util.Locale;
import java.util.Vector;

/**
 * T is the adapter class; every adapter call casts mAdapter to GridSnapshotAdapter when type
 * equals that class and to ListSnapshotAdapter otherwise, so type must be one of the two.
 */
public class SnapshotFragment<T> extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Key under which newInstance(Class) stores the adapter class and onCreate reads it back.
	 */
	private static final String KEY_TYPE = "type";

	// UI
	private RecyclerView mRecyclerView;
	private RecyclerView.LayoutManager mLayoutManager;
	private TextView mEmptyText;
	private ProgressDialog mProgressDialog;

	// API
	private SrvSnapshotVo mSnapshotVo;

	// Adapter
	private T mAdapter;

	// Type
	private Class<T> type;

	/**
	 * Both decorations are kept so the next successful load can remove them before adding new
	 * ones; without that each refresh would stack another divider and header layer.
	 */
	private StickyRecyclerHeadersDecoration headersDecor = null;
	private RecyclerView.ItemDecoration dividerDecor = null;

	// For ActionMode
	private ActionMode mActionMode = null;
	/**
	 * SELECT_ALL and DESELECT_ALL match the positions of the two strings given to the spinner
	 * adapter in onCreateActionMode.
	 */
	private ActionMode.Callback mCallback = new ActionMode.Callback() {
		public static final int SELECT_ALL = 0;
		public static final int DESELECT_ALL = 1;

		// Called when the action mode is created; startActionMode() was called
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// The inflated spinner becomes the action mode's custom view, and its adapter is kept
			// in mSelectModeAdapter for updateCount.
			View view = mContext.getLayoutInflater().inflate(R.layout.action_mode_spinner, null);
			ReSelectableSpinner spinner = view.findViewById(R.id.spinner);
			mSelectModeAdapter = new SelectModeAdapter(mContext, R.layout.action_mode_spinner_item, new String[] {getString(R.string.str_select_all), getString(R.string.str_deselect_all)});
			mSelectModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(mSelectModeAdapter);
			mode.setCustomView(view);

			// Position 0 marks every loaded snapshot, position 1 clears them, and notifying the
			// spinner adapter makes its getView recount the selection for the label.
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					switch (position) {
						case SELECT_ALL:
							// select all
							selectAll();
							mSelectModeAdapter.notifyDataSetChanged();
							break;
						case DESELECT_ALL:
							// deselect all
							selectNone();
							mSelectModeAdapter.notifyDataSetChanged();
							break;
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			// Inflate a menu resource providing context menu items
			mode.getMenuInflater().inflate(R.menu.menu_snapshot_action, menu);
			// allowLock and allowDelete are set in onCreateOptionsMenu, so the options menu must
			// have been built before this action mode is created.
			if (!allowLock) {
				menu.findItem(R.id.lock).setVisible(false);
				menu.findItem(R.id.unlock).setVisible(false);
			}
			if (!allowDelete) {
				menu.findItem(R.id.delete).setVisible(false);
			}
			// Switches the adapter into selection mode until onDestroyActionMode switches it back.
			if (type == GridSnapshotAdapter.class) {
				((GridSnapshotAdapter) mAdapter).startActionMode();
			}
			else {
				((ListSnapshotAdapter) mAdapter).startActionMode();
			}
			return true;
		}

		// Called each time the action mode is shown.
		// Always called after onCreateActionMode, but may be called multiple times if the mode is invalidated.
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework the menu was not changed here.
			return false;
		}

		// Called when the user selects a contextual menu item
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// result is true only when an action was started; with nothing selected each action
			// shows the no-item toast and returns false.
			boolean result = false;
			Vector<String> selectedIds;
			if (type == GridSnapshotAdapter.class) {
				selectedIds = ((GridSnapshotAdapter) mAdapter).getSelectedIds();
			}
			else {
				selectedIds = ((ListSnapshotAdapter) mAdapter).getSelectedIds();
			}

			switch (item.getItemId()) {
				case R.id.delete:
					if (selectedIds.size() == 0) {
						Toast.makeText(mContext, mContext.getString(R.string.str_no_item), Toast.LENGTH_SHORT).show();
					}
					else {
						// Only delete asks for confirmation first; lock and unlock run at once.
						confirmDelete(selectedIds);
						result = true;
					}
					break;
				case R.id.lock:
					if (selectedIds.size() == 0) {
						Toast.makeText(mContext, mContext.getString(R.string.str_no_item), Toast.LENGTH_SHORT).show();
					}
					else {
						doLock(selectedIds);
						result = true;
					}
					break;
				case R.id.unlock:
					if (selectedIds.size() == 0) {
						Toast.makeText(mContext, mContext.getString(R.string.str_no_item), Toast.LENGTH_SHORT).show();
					}
					else {
						doUnlock(selectedIds);
						result = true;
					}
					break;
				default:
					break;
			}
			return result;
		}

		// Called when the user exits the action mode
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// mActionMode still holds this mode after it ends, and onActivityResult may call
			// finish on it again.
			if (type == GridSnapshotAdapter.class) {
				((GridSnapshotAdapter) mAdapter).stopActionMode();
			}
			else {
				((ListSnapshotAdapter) mAdapter).stopActionMode();
			}
		}
	};
	/**
	 * Set in onAttach and used for dialogs, toasts and inflation, so the fragment must be attached
	 * before refreshList or the action mode run.
	 */
	private Activity mContext;
	private SnapshotFragment<T>.SelectModeAdapter mSelectModeAdapter;
	private boolean allowLock;
	private boolean allowDelete;
	/**
	 * Allows a single automatic retry after a ProtocolException; both listeners reset it once a
	 * load ends in data or a shown error.
	 */
	private boolean mProtocolRetried;

	/**
	 * The class is stored as a Serializable argument so it is restored when the system recreates
	 * the fragment.
	 */
	public static SnapshotFragment newInstance(Class type) {
		SnapshotFragment fragment = new SnapshotFragment();
		Bundle args = new Bundle();
		args.putSerializable(KEY_TYPE, type);
		fragment.setArguments(args);
		return fragment;
	}

	public Class<T> getType(){
		return type;
	}

	/**
	 * Reflection needs a public no-argument constructor on the adapter class; any failure
	 * propagates to the caller.
	 */
	public T newInstance() throws Exception {
		return type.newInstance();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments type stays null, so type.newInstance() throws inside the load
		// callback, which catches it and returns without an adapter.
		if (getArguments() != null) {
			type = (Class<T>) getArguments().getSerializable(KEY_TYPE);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_snapshot, menu);
		super.onCreateOptionsMenu(menu, inflater);

		// When neither lock nor delete is allowed the edit item is hidden, since the action mode
		// would offer no actions.
		allowLock = LoginModel.getInstance().getAllowSnapshotLock();
		allowDelete = LoginModel.getInstance().getAllowSnapshotDelete();
		if (!allowLock && !allowDelete) {
			menu.findItem(R.id.edit).setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case R.id.refresh:
				refreshList();
				result = true;
				break;
			case R.id.edit:
				// Edit does nothing while the empty tip is showing or before any adapter has been
				// loaded.
				if (mEmptyText.getVisibility() == View.VISIBLE || mAdapter == null) {
					result = true;
					break;
				}
				// The host must be a ToolbarActivity; the returned mode is kept so the delete,
				// lock and unlock methods can finish it.
				mActionMode = ((ToolbarActivity) getActivity()).startSupportActionMode(mCallback);
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-draw StickyHeaders
		if (headersDecor != null) {
			// Sticky headers are cached by the decoration, so they are invalidated to be redrawn
			// for the new configuration.
			headersDecor.invalidateHeaders();
		}
	}

	private void confirmDelete(final Vector<String> ids) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// A second emptiness check guards the positive button, although
						// onActionItemClicked only opens the dialog for a non-empty selection.
						if (ids.size() > 0) {
							doDelete(ids);
						}
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.delete_select)
				.setPositiveButton(R.string.str_yes, dialogClickListener)
				.setNegativeButton(R.string.str_no, dialogClickListener)
				.show();
	}


	/**
	 * The action mode is finished right after the task starts, not when it completes; completion
	 * triggers refreshList to reload the list.
	 */
	private void doDelete(Vector<String> ids) {
		SrvSnapshotDeleteTask task = new SrvSnapshotDeleteTask();
		task.setIds(ids);
		task.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
			@Override
			public void onComplete(Void vo) {
				refreshList();
			}
		});
		task.execute();
		mActionMode.finish();
	}

	/**
	 * Same flow as doDelete with the lock task: start it, leave the action mode, refresh on
	 * completion.
	 */
	private void doLock(Vector<String> ids) {
		SrvSnapshotLockTask task = new SrvSnapshotLockTask();
		task.setIds(ids);
		task.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
			@Override
			public void onComplete(Void vo) {
				refreshList();
			}
		});
		task.execute();
		mActionMode.finish();
	}

	/**
	 * Same flow as doLock, using the unlock task.
	 */
	private void doUnlock(Vector<String> ids) {
		SrvSnapshotUnLockTask task = new SrvSnapshotUnLockTask();
		task.setIds(ids);
		task.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
			@Override
			public void onComplete(Void vo) {
				refreshList();
			}
		});
		task.execute();
		mActionMode.finish();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_item, container, false);

		mRecyclerView = view.findViewById(R.id.my_recycler_view);
		mEmptyText = view.findViewById(R.id.empty_tip);

		// improve performance if you know that changes in content do not change the layout size of the RecyclerView
		mRecyclerView.setHasFixedSize(true);

		// use a linear layout manager
		mLayoutManager = new LinearLayoutManager(getActivity());
		// No adapter is set here; one is created only when a load returns data.
		mRecyclerView.setLayoutManager(mLayoutManager);

		// no adapter until the list has been loaded
		mRecyclerView.setAdapter(null);

		// Every new view starts a load, so mContext must already be set by onAttach.
		refreshList();
		return view;
	}

	// For the ListTask of SnapshotAdapter
	private SrvSnapshotListTask mListTask;

	public void refreshList() {
		// The listeners below read the field mListTask, not a local, so an unfinished earlier task
		// is aborted before the field is replaced.
		if (mListTask != null && !mListTask.isComplete()) {
			mListTask.abort();
		}
		mListTask = new SrvSnapshotListTask();
		// use ProgressDialog to let user know the refreshing operation is running
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(getString(R.string.loading));
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				mListTask.abort();
			}
		});

		mListTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
			@Override
			public void onComplete(Void vo) {
				// list all Snapshot
				mProtocolRetried = false;
				mSnapshotVo = mListTask.getVo();
				mProgressDialog.dismiss();
				// A null result, an empty list, or a null object along the data chain, caught as
				// NullPointerException, all show the empty tip instead of the list.
				try {
					if (mSnapshotVo == null || mSnapshotVo.data.data.size() == 0) {
						mRecyclerView.setVisibility(View.GONE);
						mEmptyText.setVisibility(View.VISIBLE);
						return;
					}
				} catch (NullPointerException e) {
					mRecyclerView.setVisibility(View.GONE);
					mEmptyText.setVisibility(View.VISIBLE);
					return;
				}

				mRecyclerView.setVisibility(View.VISIBLE);
				mEmptyText.setVisibility(View.GONE);

				// If instantiation fails the list is already visible, and the adapter set earlier,
				// if any, stays in place.
				try {
					mAdapter = newInstance();
				} catch (Exception e) {
					return;
				}
				mRecyclerView.setAdapter((RecyclerView.Adapter) mAdapter);

				// Old decorations are removed before new ones are built; the divider is added
				// before the headers so the headers are drawn after it.
				if(headersDecor != null){
					mRecyclerView.removeItemDecoration(headersDecor);
				}
				if(dividerDecor != null){
					mRecyclerView.removeItemDecoration(dividerDecor);
				}
				headersDecor= new StickyRecyclerHeadersDecoration((StickyRecyclerHeadersAdapter) mAdapter);
				mRecyclerView.invalidateItemDecorations();
				dividerDecor = new DividerDecoration(mContext);
				mRecyclerView.addItemDecoration(dividerDecor);
				mRecyclerView.addItemDecoration(headersDecor);

				// Data and the fragment reference are handed over only after the adapter is
				// attached to the RecyclerView.
				if (type == GridSnapshotAdapter.class) {
					((GridSnapshotAdapter) mAdapter).setData(mSnapshotVo);
					((GridSnapshotAdapter) mAdapter).setFragment(SnapshotFragment.this);
				} else {
					((ListSnapshotAdapter) mAdapter).setData(mSnapshotVo);
					((ListSnapshotAdapter) mAdapter).setFragment(SnapshotFragment.this);
				}
			}
		});

		mListTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
			@Override
			public void onException(Exception e) {
				// Only a first ProtocolException starts a new load, once. The dialog is dismissed
				// first because refreshList creates and shows a new one.
				if (e instanceof ProtocolException && !mProtocolRetried) {
					mProtocolRetried = true;
					mProgressDialog.dismiss();
					refreshList();
				} else {
					mProtocolRetried = false;
					mProgressDialog.dismiss();
					// ErrorCodeException carries its own message info; any other exception is
					// mapped through ConnectionException.getErrInfo, and either way the toast
					// shows its string resource.
					Common.ErrInfo info = e instanceof ErrorCodeException
							? ((ErrorCodeException) e).getErrInfo() : ConnectionException.getErrInfo(e);
					Toast.makeText(mContext, info.getStringResId(), Toast.LENGTH_SHORT).show();
				}
			}
		});

		// The dialog is shown before execute, so a task that finishes quickly still has a dialog
		// to dismiss.
		mProgressDialog.show();
		mListTask.execute();
	}

	@Override
	public void onAttach(Activity oActivity) {
		super.onAttach(oActivity);
		// Keeps the activity as the context for the rest of the fragment.
		mContext = oActivity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * Spinner adapter for the action mode: the closed view ignores position and shows the current
	 * selection count, while the drop-down keeps ArrayAdapter's select-all and deselect-all rows.
	 */
	public class SelectModeAdapter extends ArrayAdapter<String> {
		private int selectCount = 0;

		public SelectModeAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = null;
			// A recycled view is reused and only its text is replaced.
			if (convertView == null) {
				tv = (TextView) mContext.getLayoutInflater().inflate(R.layout.action_mode_spinner_item, null);
			} else {
				tv = (TextView) convertView;
			}

			if (type == GridSnapshotAdapter.class) {
				selectCount = ((GridSnapshotAdapter) mAdapter).getSelectedCount();
			} else {
				selectCount = ((ListSnapshotAdapter) mAdapter).getSelectedCount();
			}
			// With 0 selected the label reads the no-item string; with 3 selected the count format
			// string is filled with 3 in the default locale.
			switch (selectCount) {
				case 0:
					tv.setText(R.string.str_no_item);
					break;
				default:
					String title = String.format(Locale.getDefault(), mContext.getString(R.string.str_num_of_selected_item), selectCount);
					tv.setText(title);
					break;
			}

			return tv;
		}

	}

	/**
	 * Redraws the spinner's count label; mSelectModeAdapter exists only after an action mode has
	 * been created.
	 */
	public void updateCount() {
		mSelectModeAdapter.notifyDataSetChanged();
	}

	/**
	 * Marks every snapshot of the last load in the adapter, then refreshes the list once at the
	 * end; it requires a completed load, since it reads mSnapshotVo.
	 */
	public void selectAll() {
		for (int i = 0; i < mSnapshotVo.data.data.size(); i++) {
			SrvSingleSnapshotVo singleVo = mSnapshotVo.data.data.get(i);
			if (type == GridSnapshotAdapter.class) {
				((GridSnapshotAdapter) mAdapter).updateSelectedMap(singleVo, true);
			} else {
				((ListSnapshotAdapter) mAdapter).updateSelectedMap(singleVo, true);
			}
		}

		if (type == GridSnapshotAdapter.class) {
			((GridSnapshotAdapter) mAdapter).notifyDataSetChanged();
		} else {
			((ListSnapshotAdapter) mAdapter).notifyDataSetChanged();
		}
	}

	/**
	 * Mirror of selectAll that clears each snapshot's mark instead.
	 */
	public void selectNone() {
		for (int i = 0; i < mSnapshotVo.data.data.size(); i++) {
			SrvSingleSnapshotVo singleVo = mSnapshotVo.data.data.get(i);
			if (type == GridSnapshotAdapter.class) {
				((GridSnapshotAdapter) mAdapter).updateSelectedMap(singleVo, false);
			} else {
				((ListSnapshotAdapter) mAdapter).updateSelectedMap(singleVo, false);
			}
		}

		if (type == GridSnapshotAdapter.class) {
			((GridSnapshotAdapter) mAdapter).notifyDataSetChanged();
		} else {
			((ListSnapshotAdapter) mAdapter).notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request codes 110 or 111 returning result 4371 reload the list and end an action
		// mode if one was ever started.
		if ((requestCode == 110 || requestCode == 111) && resultCode == 4371) {
			refreshList();
			if (mActionMode != null) {
				mActionMode.finish();
			}
		}
	}
}

/*
 * Shows the cloud-license list as a swipeable RecyclerView with sticky section headers, built once
 * in whichever constructor runs. On a CMS paired slave no list is created, so mDataListView and
 * mAdapter stay null and only the empty-state text naming the host is shown. While attached to a
 * window the view listens to the OnlineLicenseDataManager singleton. A refresh marks the page BUSY
 * and asks the manager to reload. The manager then calls onDataChanged, which reloads the adapter
 * and returns the page to NORMAL, or onRefreshComplete, which raises an error dialog when the load
 * failed.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.zalvono.dscam.R;
import com.zalvono.dscam.adapters.OnlineLicenseListAdapter;
import com.zalvono.dscam.models.CmsListModel;
import com.zalvono.dscam.models.OnlineLicenseDataManager;
import com.zalvono.dscam.ui.BaseListView;
import com.zalvono.dscam.ui.StickyHeaderDecorator;
import com.zalvono.dscam.vos.svswebapi.license.LicenseLoadVo;
import com.zalvono.svslib.core.util.SVSStringUtilsKt;
import com.zalvono.sylib.advrecyclerview.swipeable.SynoRecyclerViewSwipeManager;

public class OnlineLicenseListView extends BaseListView {
	private SwipeListView mDataListView;
	private OnlineLicenseListAdapter mAdapter;
	/**
	 * Created once and cached so that attach and detach hand the manager the same instance; a
	 * fresh listener on detach would not match the registered one and would not be removed.
	 */
	private OnlineLicenseDataManager.LicenseDataInterface mCallbackListener;

	public OnlineLicenseListView(Context context) {
		super(context);
		initListView();
	}

	public OnlineLicenseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initListView();
	}

	public OnlineLicenseListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initListView();
	}

	private void initListView() {
		// CMS paired slaves do not get licenses from the cloud
		if (CmsListModel.getInstance().isCmsPairedSlave()) {
			return;
		}
		mDataListView = new SwipeListView(getContext());
		SynoRecyclerViewSwipeManager swipeManager = new SynoRecyclerViewSwipeManager();

		mAdapter = new OnlineLicenseListAdapter(swipeManager, mDataListView);
		swipeManager.setOnItemSwipeEventListener(getSwipeListener());
		mAdapter.registerAdapterDataObserver(getDataObserver());

		// Around an item delete the page shows BUSY and then NORMAL again; both lambdas return
		// null because the adapter expects a value back.
		mAdapter.setPreDeleteFn(() -> {
			updatePageView(PAGE_STATE.BUSY);
			return null;
		});
		mAdapter.setPostDeleteFn(() -> {
			updatePageView(PAGE_STATE.NORMAL);
			return null;
		});

		// The list gets the swipe manager's wrapper rather than mAdapter itself, so swipe handling
		// sits between the RecyclerView and the real adapter.
		mDataListView.setAdapter(swipeManager.createWrappedAdapter(mAdapter));

		mDataListView.addItemDecoration(new StickyHeaderDecorator(mDataListView, mAdapter.getHeaderInterface()));
		mDataListView.setItemAnimator(new SwipeDismissItemAnimator());

		swipeManager.attachRecyclerView(mDataListView);
	}

	@Override
	protected int getEmptyStyleImgId() {
		return R.drawable.icon_license;
	}

	@Override
	protected CharSequence getEmptyStyleText() {
		// On a paired slave the tip is formatted with the CMS host name; otherwise the plain
		// no-license text is used.
		return CmsListModel.getInstance().isCmsPairedSlave()
				? SVSStringUtilsKt.synoStr(R.string.license_cms_tip, getContext(), CmsListModel.getInstance().getCmsPairedHostName())
				: SVSStringUtilsKt.str(R.string.str_no_license, getContext());
	}

	@Override
	protected void onRefresh() {
		refresh();
	}

	public void refresh() {
		updatePageView(PAGE_STATE.BUSY);
		OnlineLicenseDataManager.getInstance().refreshList();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		OnlineLicenseDataManager.getInstance().addDataListener(getLicenseDataCallback());
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		OnlineLicenseDataManager.getInstance().removeDataListener(getLicenseDataCallback());
	}

	@Override
	protected View getListView() {
		return mDataListView;
	}

	@Override
	public boolean isEmpty() {
		// True whenever no list was built, as on a paired slave, so the base class can show its
		// empty style. The count is read from the wrapped adapter actually set on the list.
		return mDataListView == null || mDataListView.getAdapter() == null || mDataListView.getAdapter().getItemCount() == 0;
	}

	/**
	 * Both null checks cover the early return in initListView.
	 */
	private void reloadList() {
		if (mAdapter != null) {
			mAdapter.loadListModel();
		}
		if (mDataListView != null) {
			mDataListView.setVisibility(View.VISIBLE);
		}
	}

	private OnlineLicenseDataManager.LicenseDataInterface getLicenseDataCallback() {
		if (mCallbackListener == null) {
			mCallbackListener = new OnlineLicenseDataManager.LicenseDataInterface() {
				@Override
				public void onRefreshComplete(LicenseLoadVo data) {
					// A null result counts as a failure, just like a result whose isSuccess() is
					// false.
					boolean isRefreshSuccess = (data != null && data.isSuccess());
					if (!isRefreshSuccess) {
						new AlertDialog.Builder(getContext())
								.setTitle(R.string.str_push_service)
								.setMessage(R.string.error_connection_failed)
								.setPositiveButton(android.R.string.ok, null).show();
					}
				}

				@Override
				public void onDataChanged() {
					// Reload first, so the page is marked NORMAL only once the adapter holds the
					// new data.
					reloadList();
					updatePageView(PAGE_STATE.NORMAL);
				}
			};
		}
		return mCallbackListener;
	}

	/**
	 * Returns a new observer on each call. Any full data-set change, including one made by a swipe
	 * delete, puts the page back to NORMAL.
	 */
	private RecyclerView.AdapterDataObserver getDataObserver() {
		return new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				updatePageView(PAGE_STATE.NORMAL);
			}
		};
	}
}

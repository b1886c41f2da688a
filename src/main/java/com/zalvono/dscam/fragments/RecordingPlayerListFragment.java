/*
 * Backs the floating player's list with recording entries. The adapter gets a callback that hands
 * a tapped recording to the floating player. A listener registered with RecController refreshes
 * the list when recording data reloads or changes. The add and remove hooks reuse one cached
 * listener object, so removal matches what was added.
 */
package com.zalvono.dscam.fragments;

import com.zalvono.dscam.adapters.RecPlayerListAdapter;
import com.zalvono.dscam.adapters.SwipeListAdapter;
import com.zalvono.dscam.models.SwipeModel;
import com.zalvono.dscam.recording.RecController;
import com.zalvono.dscam.recording.RecModel;
import com.zalvono.sylib.advrecyclerview.swipeable.SynoRecyclerViewSwipeManager;

import java.util.ArrayList;

public class RecordingPlayerListFragment extends FloatingPlayerListFragment
{
	private RecController.RecDataListener recDataListener;

	@Override
	protected SwipeListAdapter getAdapter(SynoRecyclerViewSwipeManager synoRecyclerViewSwipeManager)
	{
		return new RecPlayerListAdapter(synoRecyclerViewSwipeManager, mDataListView, createRecCallBackListener());
	}

	@Override
	public void setListData(ArrayList<SwipeModel> listData)
	{
		// The list is stored even before the adapter exists, and is pushed to the adapter only
		// once one is present.
		mDataList = listData;
		if(mAdapter != null)
		{
			((RecPlayerListAdapter) mAdapter).setListData(listData);
		}
	}

	@Override
	protected void addDataListener()
	{
		RecController.getInstance().addRecDataListener(getRecDataListener());
	}

	@Override
	protected void removeDataListener()
	{
		RecController.getInstance().removeRecDataListener(getRecDataListener());
	}

	private SwipeListAdapter.CallbackListener createRecCallBackListener()
	{
		return (holder, viewType) ->
		{
			// The cast relies on every row model in this list being a RecModel.
			RecModel recModel = (RecModel) holder.getSwipeModel();
			FloatingPlayerFragment.getInstance(getFragmentManager()).getPlayer().playRecModel(recModel.toPlayerModel());
		};
	}

	private RecController.RecDataListener getRecDataListener()
	{
		// Created once and cached so addDataListener and removeDataListener pass the same
		// instance; a fresh object on each call would leave the registered one attached.
		if (recDataListener == null)
		{
			recDataListener = new RecController.RecDataListener()
			{
				@Override
				public void onReloadCompleted()
				{
					updateUI();
				}

				@Override
				public void onDataStateChanged()
				{
					// A state change refreshes row contents before the surrounding UI, while a
					// plain reload only updates the UI.
					mAdapter.notifyDataSetChanged();
					updateUI();
				}
			};
		}
		return recDataListener;
	}
}

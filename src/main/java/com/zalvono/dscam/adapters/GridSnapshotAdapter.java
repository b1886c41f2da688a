/*
 * Shows snapshots as a grid with sticky date headers and two snapshots per row. setData groups the
 * snapshot list into a SnapshotDateMap; row p binds that map's items 2p and 2p+1, and the row's
 * header id and title come from its left item. Tapping a cell normally opens
 * SnapshotViewerActivity at that snapshot's index, handing over the full list through the Dropbox
 * singleton. In action mode, a tap instead toggles the cell in a selection map and calls
 * updateCount on the owning SnapshotFragment. setFragment must be called before any tap, and
 * getItemCount is 0 until setData has run.
 */
package com.zalvono.dscam.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalvono.dscam.R;
import com.zalvono.dscam.activities.SnapshotViewerActivity;
import com.zalvono.dscam.fragments.SnapshotFragment;
import com.zalvono.dscam.misc.Dropbox;
import com.zalvono.dscam.models.SnapshotDateMap;
import com.zalvono.dscam.net.svswebapi.ApiSrvSnapshot;
import com.zalvono.dscam.utils.NetworkUtils;
import com.zalvono.dscam.vos.svswebapi.snapshot.SrvSingleSnapshotVo;
import com.zalvono.dscam.vos.svswebapi.snapshot.SrvSnapshotVo;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

@SuppressWarnings("ALL")
public class GridSnapshotAdapter extends RecyclerArrayAdapter<String, GridSnapshotAdapter.ViewHolder>
		implements StickyRecyclerHeadersAdapter<GridSnapshotAdapter.HeaderViewHolder> {

	/**
	 * The viewer is started from the fragment, so its result comes back to the fragment's
	 * onActivityResult with this code.
	 */
	public final static int ACTIVITY_REQUEST_CODE_GRID_SNAPSHOT_ADAPTER = 111;

	private SrvSnapshotVo      mSnapshotVo;
	private SnapshotDateMap    mSnapshotDateMap;
	private Context            mContext;
	private Fragment           mFragment;
	private boolean            mInActionMode = false;
	/**
	 * This map exists only between startActionMode and stopActionMode and is null at all other
	 * times. A key maps to TRUE when selected and to FALSE after being deselected.
	 */
	private HashMap<SrvSingleSnapshotVo, Boolean> mSelectedSnapshotHashMap;

	public void setFragment (Fragment f) {
		mFragment = f;
	}

	public void setData(SrvSnapshotVo data) {
		mSnapshotVo = data;
		mSnapshotDateMap = SnapshotDateMap.initializeFromVo(mSnapshotVo);
		notifyDataSetChanged();
	}

	/**
	 * Requires action mode, because outside it the map is null.
	 */
	public void updateSelectedMap(SrvSingleSnapshotVo snapshotVo, Boolean blSelected) {
		mSelectedSnapshotHashMap.put(snapshotVo, blSelected);
	}

	public Vector<String> getSelectedIds () {
		Vector<String> idStrVec = new Vector<>();

		try {
			for ( SrvSingleSnapshotVo key : mSelectedSnapshotHashMap.keySet() ) {
				if ( mSelectedSnapshotHashMap.get(key) == Boolean.TRUE ) {
					// Converts underscores in the record id to colons, for example "a_b" becomes
					// "a:b". Outside action mode the null map throws here, the exception is
					// caught, and an empty vector is returned.
					idStrVec.add(key.recordId.replace('_', ':') );
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return idStrVec;
	}

	public int getSelectedCount() {
		int c = 0;
		try
		{
			for (SrvSingleSnapshotVo key : mSelectedSnapshotHashMap.keySet())
			{
				if (mSelectedSnapshotHashMap.get(key) == Boolean.TRUE)
					c++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			// Returning from finally gives back the count reached so far even if the loop throws;
			// outside action mode that count is 0.
			return c;
		}
	}

	/**
	 * Each action mode starts with an empty selection, and the rebind swaps every cell's click
	 * listener over to toggling.
	 */
	public void startActionMode () {
		if (!mInActionMode) {
			mInActionMode = true;
			mSelectedSnapshotHashMap = new HashMap<>();
			notifyDataSetChanged();
		}
	}

	public void stopActionMode() {
		if (mInActionMode) {
			mInActionMode = false;
			mSelectedSnapshotHashMap = null;
			notifyDataSetChanged();
		}
	}

	@Override
	public ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
		// Glide and the viewer intent both use this captured context, and RecyclerView always
		// creates a holder before binding one.
		mContext = parent.getContext();
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.snapshot_griditem, parent, false);
		return new ViewHolder(view);
	}

	private void bindLeftViewHolder (final ViewHolder holder, final SrvSingleSnapshotVo snapshotVo) {
		bindViewHolder(holder, snapshotVo, true, true);
	}

	/**
	 * When the right item falls on a different date from the left one, its cell is set to GONE and
	 * its thumbnail is not loaded.
	 */
	private void bindRightViewHolder (final ViewHolder holder, final SrvSingleSnapshotVo snapshotVo, boolean blShowRightLayout) {

		if ( blShowRightLayout ) {
			holder.frameLayout[1].setVisibility(View.VISIBLE);
		} else {
			holder.frameLayout[1].setVisibility(View.GONE);
		}
		bindViewHolder(holder, snapshotVo, false, blShowRightLayout);
	}

	private void bindViewHolder (final ViewHolder holder, final SrvSingleSnapshotVo snapshotVo, boolean blLeft, boolean blShowThumbnail) {
		final int i = blLeft ? 0 : 1;

		// createdTm is in seconds; multiplying by 1000L in long arithmetic avoids int overflow.
		// The fields are unpadded, so 9 h 5 min 7 s shows as 9:5:7.
		String strTime = DateFormat.format( "k:m:s", new Date(snapshotVo.createdTm * 1000L) ).toString();

		if ( blShowThumbnail ) {
			String strSnapshotUrl = ApiSrvSnapshot.makeSnapshotThumbnailUrl(snapshotVo.id);
			Glide.with(mContext)
					.load(NetworkUtils.getGlideUrlWithHeader(strSnapshotUrl)).centerCrop().into(holder.thumbnailImageView[i]);
		}

		holder.titleTextView[i].setText(strTime + " " + snapshotVo.camName);

		View.OnClickListener clickListener;
		int selectVisibility = View.INVISIBLE;

		if (mInActionMode) {
			clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A snapshot with no entry in the map counts as unselected.
					if (mSelectedSnapshotHashMap.get(snapshotVo) == null || Boolean.FALSE == mSelectedSnapshotHashMap.get(snapshotVo) ) {
						mSelectedSnapshotHashMap.put(snapshotVo, Boolean.TRUE);
						holder.markImageView[i].setVisibility(View.VISIBLE);
					} else {
						mSelectedSnapshotHashMap.put(snapshotVo, Boolean.FALSE);
						holder.markImageView[i].setVisibility(View.INVISIBLE);
					}

					((SnapshotFragment)mFragment).updateCount();
				}
			};

			// The click handler above updates the mark icon directly on a tap, while this check
			// restores it whenever the cell is rebound.
			if (mSelectedSnapshotHashMap.get(snapshotVo) != null && Boolean.TRUE == mSelectedSnapshotHashMap.get(snapshotVo) ) {
				selectVisibility = View.VISIBLE;
			}
		} else {
			clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startSnapshotViewerActivity(snapshotVo.id);
				}
			};
		}

		// The mark and lock icons are set on every bind because holders are recycled and may still
		// show state from another snapshot.
		holder.markImageView[i].setVisibility(selectVisibility);
		holder.frameLayout[i].setOnClickListener(clickListener);

		if ( snapshotVo.locked ) {
			holder.lockIconView[i].setVisibility(View.VISIBLE);
		} else {
			holder.lockIconView[i].setVisibility(View.GONE);
		}
	}

	@Override
	public void onBindViewHolder (final ViewHolder holder, final int position) {
		final SrvSingleSnapshotVo snapshotVoLeft = mSnapshotDateMap.getItem(position * 2, 2);
		bindLeftViewHolder(holder, snapshotVoLeft);

		try {
			// A null right item (the last row of an odd-sized group) is made INVISIBLE, which
			// still reserves its space. An index past the end is caught and the right cell is left
			// as it was.
			final SrvSingleSnapshotVo snapshotVo = mSnapshotDateMap.getItem(position * 2 + 1, 2);
			if (null == snapshotVo) {
				holder.frameLayout[1].setVisibility(View.INVISIBLE);
			} else {
				String strDate1 = DateFormat.format("yy-MM-dd", new Date(snapshotVoLeft.createdTm * 1000L)).toString();
				String strDate2 = DateFormat.format("yy-MM-dd", new Date(snapshotVo.createdTm * 1000L)).toString();
				// The days are compared as "yy-MM-dd" strings, so for example a 23:59 snapshot and
				// a 00:01 snapshot from the next day do not share a row.
				boolean blShowLayout = strDate2.equals(strDate1);
				bindRightViewHolder(holder, snapshotVo, blShowLayout);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	@Override
	public long getHeaderId (int i) {
		// Rows with no left item fall back to header id 0, because the NullPointerException is
		// swallowed.
		long id = 0;

		try {
			SrvSingleSnapshotVo snapshotVo = mSnapshotDateMap.getItem(i * 2, 2);
			id = snapshotVo.grid_id;
		} catch (NullPointerException e) {
		}
		return id;
	}

	@Override
	public HeaderViewHolder onCreateHeaderViewHolder (ViewGroup viewGroup) {
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.snapshot_header, viewGroup, false);
		return new HeaderViewHolder(view);
	}

	@Override
	public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int i) {

		SrvSingleSnapshotVo snapshotVo = mSnapshotDateMap.getItem(i * 2, 2);
		viewHolder.title.setText(snapshotVo.date);
	}

	@Override
	public int getItemCount() {
		// Stays at 0 until setData has supplied data and built the date map.
		return mSnapshotVo != null ? mSnapshotDateMap.getCount(2) : 0;
	}

	private void startSnapshotViewerActivity(int id) {
		Intent intent = new Intent(mContext, SnapshotViewerActivity.class);
		Bundle bundle = new Bundle();
		int offset = 0;

		Dropbox dropbox = Dropbox.getInstance();

		// This is a linear scan over the raw list, where the last matching index wins and offset
		// stays 0 if the id is not found.
		for (int i = 0; i < mSnapshotVo.data.data.size(); i++) {
			if (mSnapshotVo.data.data.get(i).id == id) {
				offset = i;
			}
		}

		bundle.putInt("offset", offset);
		intent.putExtras(bundle);

		/* The snapshot list is handed to the viewer through the dropbox, not the intent extras */
		dropbox.put("SrvSnapshotVo", mSnapshotVo);

		mFragment.startActivityForResult(intent, ACTIVITY_REQUEST_CODE_GRID_SNAPSHOT_ADAPTER);
	}

	/**
	 * Index 0 holds the left cell's views and index 1 the right cell's, matching the i chosen in
	 * bindViewHolder.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public FrameLayout[] frameLayout = new FrameLayout[2];
		public TextView[] titleTextView = new TextView[2];
		public ImageView[] markImageView = new ImageView[2];
		public View[] infoLayoutView = new View[2];
		public ImageView[] lockIconView = new ImageView[2];
		public ImageView[] thumbnailImageView = new ImageView[2];

		public ViewHolder(View convertView) {
			super(convertView);

			frameLayout[0] = convertView.findViewById(R.id.left);
			titleTextView[0] = convertView.findViewById(R.id.thumbnail_title);
			markImageView[0] = convertView.findViewById(R.id.select_icon);
			lockIconView[0] = convertView.findViewById(R.id.lock_icon);
			infoLayoutView[0] = convertView.findViewById(R.id.info_layout);
			thumbnailImageView[0] = convertView.findViewById(R.id.thumbnail_image_view);

			frameLayout[1] = convertView.findViewById(R.id.right);
			titleTextView[1] = convertView.findViewById(R.id.thumbnail_title_right);
			markImageView[1] = convertView.findViewById(R.id.select_icon_r);
			lockIconView[1] = convertView.findViewById(R.id.lock_icon_r);
			infoLayoutView[1] = convertView.findViewById(R.id.info_layout_r);
			thumbnailImageView[1] = convertView.findViewById(R.id.albumlist_item_icon_r);
		}
	}

	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		public TextView title;

		public HeaderViewHolder (View convertView) {
			super(convertView);
			title = convertView.findViewById(R.id.snap_grid_title);
		}
	}
}

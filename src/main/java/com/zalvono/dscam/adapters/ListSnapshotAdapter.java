/*
 * Shows a snapshot list in a RecyclerView, grouped under sticky date headers, with an optional
 * multi-select action mode. setData builds a SnapshotDateMap from the server result, and every
 * item and header lookup goes through that map with position and argument 1. startActionMode
 * creates the selection map and stopActionMode drops it, so the selection methods only work
 * between those two calls. Tapping a row opens SnapshotViewerActivity through the fragment from
 * setFragment, and tapping the select icon toggles the selection and asks the SnapshotFragment to
 * refresh its count.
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
import com.zalvono.lib.util.FileUtils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

public class ListSnapshotAdapter extends RecyclerArrayAdapter<String, ListSnapshotAdapter.ViewHolder>
        implements StickyRecyclerHeadersAdapter<ListSnapshotAdapter.HeaderViewHolder> {
    //ActionMode related
    public static final int ACTIVITY_REQUEST_CODE_LIST_SNAPSHOT_ADAPTER = 110;
    private Context mContext;
    private Fragment mFragment;
    /**
     * The raw result from setData, handed whole to the viewer activity; while it is null the list
     * reports no items.
     */
    private SrvSnapshotVo mSnapshotVo;
    private SnapshotDateMap mSnapshotDateMap;
    private boolean mInActionMode = false;
    /**
     * Maps each snapshot object to its checked state; it exists only in action mode and is null
     * otherwise.
     */
    private HashMap<SrvSingleSnapshotVo, Boolean> mSelectedSnapshotHashMap;


    //Public Methods for Action bar

    /**
     * This method must be called when creating this Adapter to make SnapshotViewerActivity
     * startable properly.
     */
    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }

    public void setData(SrvSnapshotVo data) {
        mSnapshotVo = data;
        // The map is rebuilt on every call, so the caller must still call notifyDataSetChanged for
        // the list to show the new data.
        mSnapshotDateMap = SnapshotDateMap.initializeFromVo(mSnapshotVo);
    }

    /**
     * Precondition: action mode is on, because outside it the map is null and put throws.
     */
    public void updateSelectedMap(SrvSingleSnapshotVo snapshotVo, Boolean blSelected) {
        mSelectedSnapshotHashMap.put(snapshotVo, blSelected);
    }

    /**
     * Only the snapshots whose selection state in mSelectedSnapshotHashMap is checked make
     * it to the output Vector.
     *
     * @return A Vector contains "id"s of Snapshots which are checked by the user.
     */
    public Vector<String> getSelectedIds() {
        // Outside action mode the map is null, the loop throws, the catch swallows it, and the
        // result is an empty Vector.
        Vector<String> idStrVec = new Vector<String>();
        try {
            for (SrvSingleSnapshotVo key : mSelectedSnapshotHashMap.keySet()) {
                // The values are compared by reference with the Boolean.TRUE constant, and that
                // constant is exactly what the click listener and autoboxing store.
                if (Boolean.TRUE == mSelectedSnapshotHashMap.get(key)) {
                    // the id is the recordId with '_' replaced by ':'
                    idStrVec.add(key.recordId.replace('_', ':'));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return idStrVec;
    }

    /**
     * Counts the same entries that getSelectedIds collects, and gives 0 outside action mode for
     * the same reason.
     */
    public int getSelectedCount() {
        int count = 0;
        try {
            for (SrvSingleSnapshotVo key : mSelectedSnapshotHashMap.keySet()) {
                if (Boolean.TRUE == mSelectedSnapshotHashMap.get(key)) {
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    public void startActionMode() {
        if (!mInActionMode) {
            mInActionMode = true;
            // Each start gets a fresh map, so no selection carries over from an earlier action
            // mode.
            mSelectedSnapshotHashMap = new HashMap<>();
            //Redraw layout to fit ActionMode
            notifyDataSetChanged();
        }
    }

    public void stopActionMode() {
        if (mInActionMode) {
            mInActionMode = false;
            // Setting the map to null is what makes the rebind below hide the select icons again.
            mSelectedSnapshotHashMap = null;
            //Redraw layout
            notifyDataSetChanged();
        }
    }
    //(/)ActionMode related

    @Override
    public ListSnapshotAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                             int viewType) {
        // This Context is stored for later use by Glide and by startSnapshotViewerActivity, so
        // both depend on a holder having been created first.
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.snapshot_listitem, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final SrvSingleSnapshotVo snapshotVo = mSnapshotDateMap.getItem(position, 1);

        final String strSnapshotUrl = ApiSrvSnapshot.makeSnapshotThumbnailUrl(snapshotVo.id);
        final String strCamName = snapshotVo.camName;
        // createdTm is in seconds and the 1000L multiplier makes it milliseconds in long
        // arithmetic; for example 60 becomes 60000 ms.
        final String strTime = DateFormat.format("kk:mm:ss", new Date(
                snapshotVo.createdTm * 1000L)).toString();

        // The defaults are a null listener and a hidden icon, so a recycled holder bound outside
        // action mode loses its old checkbox and toggle.
        View.OnClickListener clickListener = null;
        int selectIconVisibility = View.GONE;

        holder.titleTextView.setText(strTime + " " + strCamName);
        // Locale.ENGLISH keeps the digits ASCII, for example "1920 x 1080" followed by the size
        // text.
        holder.descTextView.setText(String.format(Locale.ENGLISH, "%d x %d  %s", snapshotVo.width, snapshotVo.height
                , FileUtils.byteCountToDisplaySize(snapshotVo.byteSize, 3)));

        // A row tap always opens the viewer, even in action mode, because only the select icon
        // toggles the selection.
        holder.layoutRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSnapshotViewerActivity(position);
            }
        });

        if (snapshotVo.locked) {
            holder.lockImageView.setVisibility(View.VISIBLE);
        } else {
            holder.lockImageView.setVisibility(View.GONE);
        }

        //Layout related for ActionMode
        if (mInActionMode) {
            // A missing entry and FALSE both mean unchecked, so snapshots the user never touched
            // show bt_uncheck.
            if ((mSelectedSnapshotHashMap.get(snapshotVo) == null)
                    || (mSelectedSnapshotHashMap.get(snapshotVo) == Boolean.FALSE)) {
                holder.selectedIconImageView.setImageResource(R.drawable.bt_uncheck);
            } else {
                holder.selectedIconImageView.setImageResource(R.drawable.bt_check);
            }
            selectIconVisibility = View.VISIBLE;
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((mSelectedSnapshotHashMap.get(snapshotVo) == null)
                            || (mSelectedSnapshotHashMap.get(snapshotVo) == Boolean.FALSE)) {
                        mSelectedSnapshotHashMap.put(snapshotVo, Boolean.TRUE);
                        holder.selectedIconImageView.setImageResource(R.drawable.bt_check);
                    } else {
                        mSelectedSnapshotHashMap.put(snapshotVo, Boolean.FALSE);
                        holder.selectedIconImageView.setImageResource(R.drawable.bt_uncheck);
                    }
                    ((SnapshotFragment)mFragment).updateCount();
                }
            };
        }
        holder.selectedIconImageView.setVisibility(selectIconVisibility);
        holder.selectedIconImageView.setOnClickListener(clickListener);

        Glide.with(mContext)
                .load(NetworkUtils.getGlideUrlWithHeader(strSnapshotUrl))
                .centerCrop()
                .into(holder.thumbnailImageView);
    }

    @Override
    public long getHeaderId(int position) {
        // Items that share a grid_id share one sticky header, and -1 is returned when the map has
        // no item at this position.
        final SrvSingleSnapshotVo singleSnapshotVo = mSnapshotDateMap.getItem(position, 1);
        if (singleSnapshotVo == null) {
            return -1;
        } else {
            return singleSnapshotVo.grid_id;
        }

    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        final View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.snapshot_header, viewGroup, false);
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int position) {
        final SrvSingleSnapshotVo singleSnapshotVo = mSnapshotDateMap.getItem(position, 1);
        // The header shows the date of the item at the header's position.
        viewHolder.title.setText(singleSnapshotVo.date);
    }

    @Override
    public int getItemCount() {
        // mSnapshotDateMap is set only by setData, so checking mSnapshotVo also guards the map.
        return (mSnapshotVo == null) ? 0 : mSnapshotDateMap.getCount(1);
    }

    /**
     * offset is the adapter position of the tapped row.
     */
    private void startSnapshotViewerActivity(int offset) {
        Intent intent = new Intent(mContext, SnapshotViewerActivity.class);
        Bundle bundle = new Bundle();
        Dropbox dropbox = Dropbox.getInstance();
        bundle.putInt("offset", offset);
        intent.putExtras(bundle);
        // The whole result goes through the Dropbox singleton under the key "SrvSnapshotVo" rather
        // than inside the Intent, and only the offset travels in the bundle.
        dropbox.put("SrvSnapshotVo", mSnapshotVo);
        // The result comes back to the fragment with request code 110, so setFragment must have
        // been called before any row is tapped.
        mFragment.startActivityForResult(intent
                , ACTIVITY_REQUEST_CODE_LIST_SNAPSHOT_ADAPTER);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTextView;
        public TextView descTextView;
        public ImageView selectedIconImageView;
        public ImageView thumbnailImageView;
        public ImageView lockImageView;
        public View layoutRootView;


        public ViewHolder(View convertView) {
            super(convertView);
            titleTextView = convertView.findViewById(R.id.thumbnail_title);
            descTextView = convertView.findViewById(R.id.thumbnail_description);
            selectedIconImageView = convertView.findViewById(R.id.select_icon);
            thumbnailImageView = convertView.findViewById(R.id.thumbnail_image_view);
            lockImageView = convertView.findViewById(R.id.snap_locked);
            layoutRootView = convertView.findViewById(R.id.item_layout);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public HeaderViewHolder(View convertView) {
            super(convertView);
            title = convertView.findViewById(R.id.snap_grid_title);
        }
    }
}

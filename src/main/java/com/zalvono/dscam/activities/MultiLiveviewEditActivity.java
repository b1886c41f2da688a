/*
 * Lets the user reorder and select cameras for multi live view. Every change is made on the shared
 * MultiLiveviewModel list itself. CameraListAdapter has no storage of its own: its count and items
 * come from that list, so notifyDataSetChanged is enough to redraw after a drag, a tap or a
 * select-all. The spinner's closed view shows the current selected count and its drop-down offers
 * select all and deselect all. Snapshots are copied from CameraDataManager's list when already
 * loaded there, otherwise fetched with Glide and matched back to a camera by URL. finish only
 * closes, with RESULT_OK, once at least one camera is selected.
 */
package com.zalvono.dscam.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mobeta.android.dslv.DragSortListView;
import com.zalvono.dscam.R;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.MultiLiveviewModel;
import com.zalvono.dscam.net.svswebapi.ApiSrvCamera;
import com.zalvono.dscam.utils.NetworkUtils;
import com.zalvono.dscam.views.ReSelectableSpinner;
import com.zalvono.svslib.core.define.CamDefine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MultiLiveviewEditActivity extends AppCompatActivity {

    private static final String KEY_LIVEVIEW_LIST = "keyLiveviewList";
    private CameraListAdapter mLiveviewAdapter;
    private MultiLiveviewModel multiModel;
    private SelectModeAdapter mSelectModeAdapter;
    /**
     * Snapshot URL to camera id, filled before each Glide load so the load target can find which
     * camera its bitmap belongs to. Loading the same camera again overwrites the entry with the
     * same id.
     */
    private Map<String, Integer> mItemUrlPosMap;
    private DragSortListView mLiveviewListView;
    private ReSelectableSpinner mSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_liveview_edit);

        TextView tvTitle = findViewById(R.id.fake_actionbar_title);
        tvTitle.setText(R.string.str_edit);

        mSpinner = findViewById(R.id.spinner2);
        // Entry order matters: position 0 is select all and position 1 is deselect all, matching
        // the constants in the listener below.
        mSelectModeAdapter = new SelectModeAdapter(this,
                R.layout.action_mode_spinner_item,
                new String[] {
                        getString(R.string.str_select_all),
                        getString(R.string.str_deselect_all)
                });
        mSelectModeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(mSelectModeAdapter);

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public static final int SELECT_ALL = 0;
            public static final int DESELECT_ALL = 1;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int i;
                switch (position) {
                    case SELECT_ALL:
                        for (i = 0; i < mLiveviewAdapter.getCount(); i++)
                            mLiveviewAdapter.getItem(i).setSelected(true);
                        mLiveviewAdapter.notifyDataSetChanged();
                        // The spinner adapter is refreshed as well because its closed view
                        // recounts the selected cameras when redrawn.
                        mSelectModeAdapter.notifyDataSetChanged();
                        break;
                    case DESELECT_ALL:
                        for (i = 0; i < mLiveviewAdapter.getCount(); i++)
                            mLiveviewAdapter.getItem(i).setSelected(false);
                        mLiveviewAdapter.notifyDataSetChanged();
                        mSelectModeAdapter.notifyDataSetChanged();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        multiModel = MultiLiveviewModel.getInstance();
        mItemUrlPosMap = new HashMap<String, Integer>();
        mLiveviewAdapter = new CameraListAdapter();

        mLiveviewListView = findViewById(R.id.liveview_list);
        mLiveviewListView.setAdapter(mLiveviewAdapter);
        mLiveviewListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id) {
                CamModel cm = mLiveviewAdapter.getItem(position);
                // Toggles the flag on the shared model, so the selected count and the result seen
                // by the caller change at once.
                boolean isChecked = cm.isSelected() ? false : true;
                cm.setSelected(isChecked);

                // Only the spinner is refreshed; the tapped row's check image is updated directly
                // below rather than redrawing the whole list.
                mSelectModeAdapter.notifyDataSetChanged();

                ImageView iv = v.findViewById(R.id.img_select);
                iv.setImageResource(isChecked
                        ? R.drawable.bt_check
                        : R.drawable.bt_uncheck);
            }
        });
        mLiveviewListView.setDropListener(new DragSortListView.DropListener(){
            @Override
            public void drop(int from, int to) {
                // Dropping a row where it started changes nothing. Otherwise the item is removed
                // and then inserted at to, so to is read as an index in the shortened list. For
                // example, from 0 to 2 on A, B, C, D gives B, C, A, D.
                if(from != to){
                    ArrayList<CamModel> list = multiModel.getLiveviewCameraList();
                    CamModel fromItem = list.get(from);
                    list.remove(from);
                    list.add(to, fromItem);


                    // The adapter reads the shared list directly, so this refresh is all the
                    // redraw needs.
                    mLiveviewAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void onSaveInstanceState(Bundle outState){
        outState.putSerializable(KEY_LIVEVIEW_LIST, multiModel.getLiveviewCameraList());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // With nothing to edit, the screen is closed; finish below calls getSelectedCount, which
        // calls super.finish directly when the list is empty.
        if(multiModel.getLiveviewCameraList().size() <= 0){
            finish();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;

        switch (item.getItemId())
        {
        case android.R.id.home:
            onBackPressed();
            break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }

        return result;
    }

    /**
     * Counts selected cameras in the shared list. On an empty list it also closes the activity
     * through super.finish before returning 0.
     */
    public int getSelectedCount() {
        ArrayList<CamModel> list = multiModel.getLiveviewCameraList();
        if(multiModel.getLiveviewCameraList().size() <= 0){
            super.finish();
        }

        int selectedCount = 0;
        for (CamModel cm : list) {
            if (cm.isSelected())
                selectedCount++;
        }
        return selectedCount;
    }

    @Override
    public void finish() {
        // Back and the home button both reach finish through onBackPressed, so with no camera
        // selected the screen stays open. The dialog's OK button only dismisses the dialog.
        if (getSelectedCount() == 0) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.str_multiple_liveview)
                    .setMessage(R.string.str_no_available_camera)
                    .setPositiveButton(R.string.str_ok, null)
                    .show();
        } else {
            Intent intent = new Intent();
            // The intent carries no data; the caller only checks the result code.
            setResult(RESULT_OK, intent);
            super.finish();
        }
    }

    /**
     * Replaces the closed spinner's text with a selected-count summary. The drop-down rows come
     * from the inherited adapter and the dropdown resource set in onCreate.
     */
    public class SelectModeAdapter extends ArrayAdapter<String> {

        private int selectCount = 0;

        public SelectModeAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv;
            if (convertView == null) {
                tv = (TextView)getLayoutInflater().inflate(R.layout.action_mode_spinner_item, null);
            } else {
                tv = (TextView)convertView;
            }

            selectCount = getSelectedCount();
            // Zero selected shows the no-item string; any other count is formatted into the
            // selected-items string in the default locale.
            switch (selectCount) {
                case 0:
                    tv.setText(R.string.str_no_item);
                    break;
                default:
                    String title = String.format(Locale.getDefault(),
                            getString(R.string.str_num_of_selected_item),
                            selectCount);
                    tv.setText(title);
                    break;
            }
            return tv;
        }

    }

    /**
     * Its count and items come from multiModel's list on every call, so a reorder or selection
     * change in that list shows up after notifyDataSetChanged.
     */
    private class CameraListAdapter extends ArrayAdapter<CamModel>{

        public CameraListAdapter() {
            super(MultiLiveviewEditActivity.this, R.layout.item_liveview_camera);
        }

        @Override
        public int getCount(){
            return multiModel.getLiveviewCameraList().size();
        }

        @Override
        public CamModel getItem(int position){
            CamModel model = null;
            try{
                model = multiModel.getLiveviewCameraList().get(position);
            }catch(IndexOutOfBoundsException e){
                // when there is no camera in liveview list.
                // Do nothing
            }
            return model;
        }

        @Override
        public long getItemId(int position){
            // Ids are list positions, so they change whenever a drag reorders the list.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CamModel itemModel = getItem(position);

            View view = LayoutInflater.from(MultiLiveviewEditActivity.this).
                    inflate(R.layout.item_liveview_camera, parent, false);

            ViewHolder holder = new ViewHolder();

            holder.imgSnapshot = view.findViewById(R.id.img_snapshot);
            holder.imgRec = view.findViewById(R.id.img_rec);
            holder.textName = view.findViewById(R.id.text_name);
            holder.textHost = view.findViewById(R.id.text_host);
            holder.imgSelect = view.findViewById(R.id.img_select);

            // UNSUPPORT_MPEG4 only greys the name and then falls through into the NORMAL branch,
            // so both statuses get the same snapshot handling.
            switch (itemModel.getStatus()) {
                case UNSUPPORT_MPEG4:
                    holder.textName.setTextColor(Color.GRAY);
                case NORMAL:
                    // synchronize snapshot from camera list model
                    List<CamModel>cameraList = CameraDataManager.getInstance().getCameraList();
                    // Cameras are matched by id, and a snapshot is only copied when the main
                    // camera list has already loaded it.
                    for (CamModel cm : cameraList) {
                        if (cm.getId() == itemModel.getId()
                                && cm.isSnapshotLoaded()) {
                            itemModel.setSnapshot(cm.getSnapshot());
                            break;
                        }
                    }
                    // If the camera is still not marked loaded, a Glide request starts. This draw
                    // shows whatever bitmap the model holds now, or the placeholder.
                    if (!itemModel.isSnapshotLoaded()) {
                        loadImage(itemModel.getId());
                    }
                    if (itemModel.getSnapshot() != null) {
                        holder.imgSnapshot.setImageBitmap(itemModel.getSnapshot());
                        // Marking the camera loaded once a bitmap is present stops later redraws
                        // from requesting it again.
                        itemModel.setSnapshotLoaded(true);
                    } else {
                        holder.imgSnapshot.setImageResource(R.drawable.thumbnail_normal);
                    }
                    break;
                case DISABLED:
                case DELETED:
                    holder.imgSnapshot.setImageResource(R.drawable.thumbnail_disable);
                    break;
                default:
                    // Every status not handled above shows the disconnected thumbnail.
                    holder.imgSnapshot.setImageResource(R.drawable.thumbnail_discon);
                    break;
            }

            // The recording mark is shown only for NORMAL cameras, so a recording camera with
            // UNSUPPORT_MPEG4 status shows no mark.
            if (itemModel.isRecording() &&
                    (CamDefine.LegacyCamStatus.NORMAL == itemModel.getStatus())) {
                holder.imgRec.setVisibility(View.VISIBLE);
            } else {
                holder.imgRec.setVisibility(View.GONE);
            }

            holder.textName.setText(itemModel.getName());
            holder.textHost.setText(itemModel.getHost());

            // Checked for null so the row still binds if the layout has no select image.
            if (holder.imgSelect != null) {
                holder.imgSelect.setImageResource(itemModel.isSelected() ?
                        R.drawable.bt_check :
                        R.drawable.bt_uncheck
                );
            }
            return view;
        }

        /**
         * Both the disk and memory caches are turned off, so each call fetches a new snapshot from
         * the camera's URL, sent with the headers NetworkUtils adds.
         */
        private void loadImage(int cameraId){
            String strSnapshotUrl = ApiSrvCamera.makeCamSnapshotUrl(cameraId);
            // The URL-to-id entry is stored before the load starts so the target can always
            // resolve its camera when the bitmap arrives.
            mItemUrlPosMap.put(strSnapshotUrl, cameraId);
            Glide.with(MultiLiveviewEditActivity.this)
            .asBitmap()
            .load(NetworkUtils.getGlideUrlWithHeader(strSnapshotUrl))
            .centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)
            .into(new SnapshotGlideTarget(strSnapshotUrl));
        }

        private class ViewHolder{
            public ImageView imgSnapshot;
            public ImageView imgRec;
            public TextView textName;
            public TextView textHost;
            public ImageView imgSelect;
        }

        private class SnapshotGlideTarget extends SimpleTarget<Bitmap> {

            private String mSnapshotUrl;

            public SnapshotGlideTarget(String strSnapshotUrl) {
                mSnapshotUrl = strSnapshotUrl;
            }

            @Override
            public void onResourceReady(
                    Bitmap bitmap,
                    Transition<? super Bitmap> glideAnimation) {
                if (bitmap != null){
                    // The camera is found again by id in the current list rather than by row
                    // position, so a reorder during loading still updates the right camera.
                    int cameraId = mItemUrlPosMap.get(mSnapshotUrl);

                    for(CamModel cameraModel : multiModel.getLiveviewCameraList()){
                        if(cameraModel.getId() == cameraId){
                            cameraModel.setSnapshot(bitmap);
                            cameraModel.setSnapshotLoaded(true);
                            // After this refresh, getView sees the snapshot and the loaded flag
                            // and does not request the image again.
                            notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // The placeholder stays. The snapshot is not marked loaded, so getView asks for it
                // again on the next redraw rather than at once.
            }
        }
    }
}

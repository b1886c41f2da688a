/*
 * Feeds the floating player's OSD list of cameras, recordings or notifications. Rows are the data
 * items with an empty spacer row at each end, so an item's adapter position is its data index plus
 * one. setMode picks how rows are bound, setListData supplies the items and setSelectModel marks
 * the item being played. Clicking a row plays it through the FloatingPlayer, records it as
 * selected, scrolls to it and highlights it. selectView un-highlights the previously highlighted
 * view before it highlights a new one.
 */
package com.zalvono.dscam.adapters;

import android.graphics.BitmapFactory;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zalvono.dscam.R;
import com.zalvono.dscam.fragments.FloatingPlayerListFragment;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.models.CameraDataManager;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.NotificationModel;
import com.zalvono.dscam.net.svswebapi.ApiSrvCamera;
import com.zalvono.dscam.net.svswebapi.ApiSrvSnapshot;
import com.zalvono.dscam.utils.NetworkUtils;
import com.zalvono.dscam.utils.SynoPlayerUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.FloatingPlayer;
import com.zalvono.svslib.core.model.RecModel;
import com.zalvono.svslib.core.model.Swipeable;

import java.util.ArrayList;

public class FloatingPlayerOSDListAdapter extends RecyclerView.Adapter<FloatingPlayerOSDListAdapter.OSDViewHolder> {
    private static final String TAG = "FloatingPlayerOSDListAdapter";
    private RecyclerView mOSDList;
    private ArrayList<Swipeable> mDataList;
    /**
     * Matched against list items by reference (==), not by equals.
     */
    private Swipeable mSelectModel;
    private View mSelectView;
    /**
     * Stays -1 until setMode is called; that value matches no mode, so rows then get no content
     * bound.
     */
    private int mMode = -1;
    private FloatingPlayer mFloatingPlayer;

    public FloatingPlayerOSDListAdapter(FloatingPlayer floatingPlayer) {
        mFloatingPlayer = floatingPlayer;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // scrollToModel uses this reference, so it works only after the adapter is attached to a
        // RecyclerView.
        mOSDList = recyclerView;
    }

    @Override public void onBindViewHolder(OSDViewHolder holder, int position) {
        holder.bindItem(position);
    }

    @Override public OSDViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View vi = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_osd_list, viewGroup, false);
        return new OSDViewHolder(vi);
    }

    @Override public int getItemCount() {
        // A list of 3 items gives 5 rows: a spacer at 0, the items at 1 to 3 and a spacer at 4.
        // With no list set there are no rows at all, spacers included.
        return mDataList == null ? 0 : mDataList.size() + 2; //+2 for header & footer
    }

    public void setListData(ArrayList<Swipeable> cameraList) {
        // The list is kept by reference and no change is signalled here, so it shows only after a
        // later notifyDataSetChanged.
        mDataList = cameraList;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public void setSelectModel(Swipeable selectModel) {
        this.mSelectModel = selectModel;
    }

    public void scrollToModel() {
        if ((mSelectModel == null) || (mDataList == null)) {
            return;
        }
        for (int i = 0; i < mDataList.size(); i++) {
            // Stops at the first item that is the selected object itself; with no match nothing
            // scrolls.
            if (mDataList.get(i) == mSelectModel) {
                // Uses half the space left beside the OSD list width. For a 1920x1080 root and a
                // 400 px list width, the offset is (1920 - 400) / 2 = 760 px. Taking the larger
                // side gives the same offset in either orientation.
                int offset = (Math.max(mOSDList.getRootView().getWidth(),
                        mOSDList.getRootView().getHeight()) - SynoUtils.getDimension(R.dimen.floating_player_osd_list_width)) / 2;
                ((LinearLayoutManager)mOSDList.getLayoutManager()).scrollToPositionWithOffset(i + 1, offset); // +1 for header view
                return;
            }
        }
    }

    public void selectView(View view) {
        //Update UI show select and deSelect the last select view
        if (mSelectView != null) {
            // Un-highlights the previous view first, so only the new one keeps the selected
            // padding and border colour.
            deSelectView(mSelectView);
        }
        mSelectView = view;
        int selectedPadding = SynoUtils.getDimension(R.dimen.floating_player_osd_list_padding_selected);
        view.setPadding(selectedPadding, selectedPadding, selectedPadding, selectedPadding);
        view.setBackgroundColor(SynoUtils.getColor(R.color.floating_player_osd_list_border_selected));
    }

    private void deSelectView(View view) {
        int defPadding = SynoUtils.getDimension(R.dimen.floating_player_osd_list_padding);
        view.setPadding(defPadding, defPadding, defPadding, defPadding);
        view.setBackgroundColor(SynoUtils.getColor(R.color.floating_player_osd_list_border));
    }

    public class OSDViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.osd_list_contain_wrapper) ConstraintLayout containWrapper; //header & footer should hide this
        @BindView(R.id.osd_list_snapshot) ImageView snapshot;
        @BindView(R.id.osd_error_message) ImageView errorMessage;
        @BindView(R.id.osd_list_tittle) TextView title;
        @BindView(R.id.osd_list_time) TextView time;
        @BindView(R.id.osd_list_time_wrapper) FrameLayout timeWrapper;

        private OSDViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        private void bindItem(int position) {
            // Positions 0 and size + 1 are the spacer rows; hiding their content leaves them
            // blank.
            if ((position == 0) || (position == mDataList.size() + 1)) {
                containWrapper.setVisibility(View.GONE);
                return;
            }
            containWrapper.setVisibility(View.VISIBLE);
            // mode: 1 live camera, 2 recording, 3 notification
            switch (mMode) {
                case FloatingPlayerListFragment.MODE_CAMERA:
                    bindCameraItem((CamModel)mDataList.get(position - 1));
                    break;
                case FloatingPlayerListFragment.MODE_RECORDING:
                    bindRecItem((RecModel)mDataList.get(position - 1));
                    break;
                case FloatingPlayerListFragment.MODE_NOTIFICATION:
                    bindNotificationItem((NotificationModel)mDataList.get(position - 1));
                    break;
            }
            // Every bind resets the highlight, because a recycled holder may still carry the
            // styling of the row it showed before.
            setSelect(mDataList.get(position - 1) == mSelectModel);
        }

        private void bindCameraItem(final CamModel model) {
            //set error message
            SynoPlayerUtils.PlayerStatus playerStatus =
                    SynoPlayerUtils.getPlayerStatus(model);
            errorMessage.setImageResource(playerStatus.getImgResId());
            //set snapshot
            if (SynoPlayerUtils.isPlayerAbnormal(playerStatus)) {
                snapshot.setImageResource(android.R.color.transparent);
                showErrorMessage(true);
            } else {
                Glide.with(App.getContext())
                        .load(NetworkUtils.getGlideUrlWithHeader(
                                ApiSrvCamera.makeCamSnapshotUrl(model.getId())))
                        .placeholder(android.R.color.transparent)
                        .into(snapshot);
                showErrorMessage(false);
            }
            title.setText(model.getName());
            timeWrapper.setVisibility(View.GONE);
            // Clicks act only while the OSD list is at the top. The row then plays, becomes the
            // selected model, is scrolled into place, the OSD hides and the row is highlighted.
            // Recording and notification rows follow the same steps.
            itemView.setOnClickListener(view -> {
                if (mFloatingPlayer.isOSDListAtTop()) {
                    mFloatingPlayer.playCamModel(model);
                    setSelectModel(model);
                    scrollToModel(); //Scroll to selected model
                    mFloatingPlayer.showHideOSD(false);
                    setSelect(true);
                }
            });
        }

        private void bindRecItem(final RecModel model) {
            //set snapshot
            // The current recording model holds its snapshot already decoded.
            if (model.getSnapshot() == null) {
                snapshot.setImageResource(android.R.color.transparent);
                showErrorMessage(true);
            } else {
                snapshot.setImageBitmap(model.getSnapshot());
                showErrorMessage(false);
            }
            CamModel cameraModel = CameraDataManager.getInstance()
                    .getCameraById(model.getCameraId());
            // The title is set only when CameraDataManager knows the recording's camera; it then
            // shows the start date and time above the camera name.
            if (cameraModel != null) {
                title.setText(SynoUtils.getDateTextWithTime(model.getStartDate()) + "\n" + cameraModel.getName());
            }
            timeWrapper.setVisibility(View.VISIBLE);
            time.setText(SynoUtils.convertSecToDurationStr(model.getDurationSec()));
            itemView.setOnClickListener(view -> {
                if (mFloatingPlayer.isOSDListAtTop()) {
                    mFloatingPlayer.playRecModel(model);
                    setSelectModel(model);
                    scrollToModel(); //Scroll to selected model
                    mFloatingPlayer.showHideOSD(false);
                    setSelect(true);
                }
            });
        }

        private void bindNotificationItem(final NotificationModel model) {
            //set snapshot
            if (model.getSnapshotId() > 0) {
                // Only a positive snapshot id is fetched; zero or a negative id leaves the image
                // blank and shows the error icon.
                Glide.with(App.getContext())
                        .load(NetworkUtils.getGlideUrlWithHeader(
                                ApiSrvSnapshot.makePushServShotUrl(model.getSnapshotId())))
                        .placeholder(android.R.color.transparent)
                        .into(snapshot);
                showErrorMessage(false);
            } else {
                snapshot.setImageResource(android.R.color.transparent);
                showErrorMessage(true);
            }
            title.setText(model.getMessageText());
            timeWrapper.setVisibility(View.VISIBLE);
            time.setText(SynoUtils.getDateText(model.getEventTime()));
            itemView.setOnClickListener(view -> {
                if (mFloatingPlayer.isOSDListAtTop()) {
                    mFloatingPlayer.playNotificationModel(model);
                    setSelectModel(model);
                    scrollToModel(); //Scroll to selected model
                    mFloatingPlayer.showHideOSD(false);
                    setSelect(true);
                }
            });
        }

        private void setSelect(boolean select) {
            if (select) {
                // Goes through selectView, so the view highlighted before is cleared.
                selectView(containWrapper);
            } else {
                deSelectView(containWrapper);
            }
        }

        private void showErrorMessage(boolean showMessage) {
            errorMessage.setVisibility(showMessage ? View.VISIBLE : View.GONE);
        }
    }

}

/*
 * Binds camera rows in a swipeable list and decides which swipe option buttons each camera row
 * offers. onBindViewHolder sends header entries to bindHeader and camera entries to bindCamItem,
 * which fills a CameraListViewHolder from its CamModel. The holder's prepareOptionRightKeys picks
 * option keys from the camera's kind and status, and addOptionRightKey drops any key the login
 * permissions forbid. bindOptionButton then styles each remaining button from its
 * SwipeOptionButton entry and wires its click to an info, enable, disable, delete or screen-launch
 * action, after which all open swipes are closed.
 */
package com.zalvono.dscam.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.zalvono.dscam.R;
import com.zalvono.dscam.cameraedit.CamActivateActivity;
import com.zalvono.dscam.cameraedit.CamAuthActivity;
import com.zalvono.dscam.cameraedit.CamEditConnectionActivity;
import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.SwipeListView;
import com.zalvono.svslib.core.define.CamDefine;
import com.zalvono.svslib.core.model.LoginModel;
import com.zalvono.svslib.core.util.SVSStringUtilsKt;

public class CameraListAdapter extends CameraBaseAdapter {

    public CameraListAdapter(RecyclerViewSwipeManager manager, SwipeListView listView, CallbackListener altListener) {
        super(manager, listView, altListener);
    }

    @Override
    public SwipeableViewHolder createSwipeableViewHolder(SwipeListAdapter adapter, View itemView) {
        return new CameraListViewHolder(this, itemView, R.layout.item_camera_list);
    }

    @Override
    public SwipeableViewHolder createHeaderViewHolder(ViewGroup parent, int layoutType) {
        final Context context = parent.getContext();
        // The cast requires the root view of swipe_list_header to be a FrameLayout; attachToRoot
        // is false so the list adds the view itself.
        FrameLayout headerLayout = (FrameLayout)LayoutInflater.from(context).inflate(R.layout.swipe_list_header, parent, false);
        return new SwipeListAdapter.SwipeHeaderViewHolder(this, headerLayout);
    }

    @Override
    public SwipeableViewHolder createHeaderWithView(View view) {
        return new SwipeListAdapter.SwipeHeaderViewHolder(this, view);
    }

    @Override
    public void onBindViewHolder(final SwipeableViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);

        // Entries in mListModel are assumed to be CamModel; a header entry is still a CamModel
        // with isHeader() true.
        final CamModel model = (CamModel) mListModel.get(position);

        // Non-header rows must have been created by createSwipeableViewHolder, or the cast to
        // CameraListViewHolder fails.
        if (model.isHeader()) bindHeader(holder, model);
        else bindCamItem((CameraListViewHolder) holder, model);
    }

    /**
     * Fills every visible field from the model on each bind, because recycled holders keep
     * whatever the previous camera showed.
     */
    protected void bindCamItem(CameraListViewHolder holder, CamModel camModel) {
        holder.setCameraName(camModel.getName());
        holder.setCameraHost(camModel);
        holder.updateThumbnail(camModel);
        holder.updateCameraRecStatus(camModel.isRecording());
        holder.updateRecEvent(camModel);
        holder.updateCamStatus(camModel);
        // Closing the swipe last means a reused holder never appears with another camera's options
        // slid open.
        holder.closeSwipe();
    }

    @Override
    public void bindOptionButton(final SwipeableViewHolder holder, final SwipeOptionView optionView, Enum key) {
        super.bindOptionButton(holder, optionView, key);
        final SwipeOptionButton button = (SwipeOptionButton) key;

        // Buttons are wired only when the holder has right-side options, which
        // prepareOptionRightKeys filled from the camera's status and the login permissions.
        if (holder != null && holder.getOptionRightViewList().size() > 0) {
            bindOptionButtonUIBehavior(optionView, button, view -> {
                // The model is read at click time, not at bind time, so the action always targets
                // the camera the holder shows when tapped.
                final CamModel model = (CamModel) holder.getSwipeable();

                switch (button) {
                    case INFO:
                        showCamInfo(model);
                        break;
                    case ENABLE:
                        setCameraEnabled(model, true);
                        break;
                    case DISABLE:
                    // Both disable keys do the same thing; they differ only in the colour given in
                    // SwipeOptionButton.
                    case THIRD_PARTY_DISABLE:
                        setCameraEnabled(model, false);
                        break;
                    case EDIT_CONN:
                        goTo(holder.getContext(), model.getCamIdOnHost(), CamEditConnectionActivity.class);
                        break;
                    case AUTHENTICATE:
                        goTo(holder.getContext(), model.getCamIdOnHost(), CamAuthActivity.class);
                        break;
                    case ACTIVATE:
                        goTo(holder.getContext(), model.getCamIdOnHost(), CamActivateActivity.class);
                        break;
                    // EDIT is handed to the holder, which takes the CamModel itself rather than a
                    // camera id.
                    case EDIT:
                        ((CameraViewHolder)holder).onMoreClick(model);
                        break;
                    case DELETE:
                        deleteCamera(model);
                        break;
                }
                // Runs after every branch, so any tapped option also collapses all swiped rows.
                closeAllSwipe();
            });
        }
    }

    /**
     * Does nothing when there is no option view; otherwise sets the label, truncates it with an
     * ellipsis after three lines, colours the background and installs the click action.
     */
    private void bindOptionButtonUIBehavior(SwipeOptionView view, SwipeOptionButton button, View.OnClickListener listener) {
        if (view == null) return;

        final Context context = view.getContext();
        view.setText(SVSStringUtilsKt.str(button.getStringRes(), context));
        view.setTextEllipStyle(TextUtils.TruncateAt.END, 3);
        view.setBackgroundColor(SynoUtils.getColor(button.getColor()));
        view.setOnClickListener(listener);
    }

    /**
     * The target screen receives the camera's per-host id under the "camId" extra, not the model's
     * own id.
     */
    private void goTo(Context context, int camId, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("camId", camId);
        SynoUtils.startActivityWithFlag(getTagName(), context, intent);
    }

    /**
     * Each option pairs a background colour resource with a label resource; DISABLE and
     * THIRD_PARTY_DISABLE share a label and differ only in colour.
     */
    public enum SwipeOptionButton {
        INFO(com.zalvono.svslib.ui.R.color.C8, R.string.information),
        EDIT_CONN(com.zalvono.svslib.ui.R.color.C23, R.string.edit_connection),
        EDIT(com.zalvono.svslib.ui.R.color.C22, R.string.str_edit),
        ACTIVATE(com.zalvono.svslib.ui.R.color.C22, R.string.activate_all_cameras),
        AUTHENTICATE(com.zalvono.svslib.ui.R.color.C22, R.string.authenticate),
        ENABLE(com.zalvono.svslib.ui.R.color.C22, R.string.str_enable),
        DISABLE(com.zalvono.svslib.ui.R.color.C22, R.string.str_disable),
        THIRD_PARTY_DISABLE(com.zalvono.svslib.ui.R.color.C24, R.string.str_disable),
        DELETE(com.zalvono.svslib.ui.R.color.C24, com.zalvono.string.R.string.delete);

        private final int colorRes;
        private final int stringRes;

        SwipeOptionButton(int color, int strRes) {
            this.colorRes = color;
            this.stringRes = strRes;
        }

        public int getColor() {
            return colorRes;
        }

        public int getStringRes() {
            return stringRes;
        }
    }

    public class CameraListViewHolder extends CameraViewHolder {
        protected TextView mOwnerDsName;

        public CameraListViewHolder(SwipeListAdapter adapter, View itemView, int layoutId) {
            super(adapter, itemView, layoutId);
        }

        @Override
        protected void initView(View itemView) {
            super.initView(itemView);
        }

        /** The older player list's form: the name of the server that owns the camera. */
        void setOwnerDsName(String name) {
            ((TextView) itemView.findViewById(R.id.owner_ds_name)).setText(name);
        }

        /**
         * Every non-header row gets INFO. A camera where isSynoCam() is true and whose status is
         * INACTIVATED gets ACTIVATE, plus DELETE unless it is already deleting. Other such cameras
         * get options by legacy status, plus DELETE when the status isn't NORMAL and no delete is
         * under way. For example, a disconnected camera that is not deleting gets INFO, EDIT_CONN,
         * DISABLE and DELETE. Any other camera gets only ENABLE or THIRD_PARTY_DISABLE, and only
         * when it is editable.
         */
        @Override
        protected void prepareOptionRightKeys() {
            super.prepareOptionRightKeys();
            if (isHeader()) return;

            CamModel model = (CamModel) getSwipeable();
            addOptionRightKey(SwipeOptionButton.INFO);

            if (model.isSynoCam()) {
                if (model.getCamStatus() == CamDefine.CamStatus.INACTIVATED) {
                    addOptionRightKey(SwipeOptionButton.ACTIVATE);
                    if(!model.isDeleting()) {
                        addOptionRightKey(SwipeOptionButton.DELETE);
                    }
                } else {
                    switch (model.getStatus()) {
                        case NORMAL:
                            addOptionRightKey(SwipeOptionButton.EDIT);
                            break;
                        case DISABLED:
                            addOptionRightKey(SwipeOptionButton.ENABLE);
                            break;
                        case DISCONNECTED:
                            addOptionRightKey(SwipeOptionButton.EDIT_CONN);
                            addOptionRightKey(SwipeOptionButton.DISABLE);
                            break;
                        case UNAUTHORIZED:
                            addOptionRightKey(SwipeOptionButton.AUTHENTICATE);
                            break;
                    }

                    // A NORMAL camera never offers DELETE here; statuses other than the four cased
                    // above get only INFO and possibly DELETE.
                    if(model.getStatus() != CamDefine.LegacyCamStatus.NORMAL && !model.isDeleting()) {
                        addOptionRightKey(SwipeOptionButton.DELETE);
                    }
                }
            } else if (SynoUtils.isCameraEditable(model)) {
                if (model.getStatus() == CamDefine.LegacyCamStatus.DISABLED) {
                    addOptionRightKey(SwipeOptionButton.ENABLE);
                } else {
                    addOptionRightKey(SwipeOptionButton.THIRD_PARTY_DISABLE);
                }
            }
        }

        @Override
        protected void addOptionRightKey(Enum key) {
            switch ((SwipeOptionButton) key) {
                case DELETE:
                    if(LoginModel.INSTANCE.getAllowCameraAddDelete()) {
                        super.addOptionRightKey(key);
                    }
                    break;
                case INFO:
                    super.addOptionRightKey(key);
                    break;
                case EDIT_CONN:
                case ACTIVATE:
                case AUTHENTICATE:
                case EDIT:
                case ENABLE:
                case DISABLE:
                case THIRD_PARTY_DISABLE:
                    if(LoginModel.INSTANCE.getAllowCameraEdit()) {
                        super.addOptionRightKey(key);
                    }
                    break;
            }
        }

        @Override
        int getCameraIconResId(CamDefine.LegacyCamStatus status) {
            switch (status) {
                case NORMAL:
                case UNSUPPORT_MPEG4:
                    return R.drawable.icon_camera_empty;
                case DISCONNECTED:
                    return R.drawable.icon_camera_disconnect;
                case DISABLED:
                    return R.drawable.icon_camera_disable;
                default:
                    return R.drawable.icon_camera_error;
            }
        }

        @Override
        int getCameraIconResId(CamModel itemModel) {
            switch (itemModel.getCamStatus()) {
                case HOST_FAILED:
                case UNAUTHORIZED:
                case RTSP_ERROR:
                case GET_NO_VIDEO:
                    return R.drawable.icon_camera_disconnect;
                default :
                    return getCameraIconResId(itemModel.getStatus());
            }
        }
    }
}

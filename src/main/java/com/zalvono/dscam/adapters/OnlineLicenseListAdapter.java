/*
 * Shows online licenses in a swipeable list, grouped by owner server id. loadListModel rebuilds
 * the rows from OnlineLicenseDataManager and adds a header row per server only when CmsListModel
 * reports a CMS host. onBindViewHolder sends header rows to bindHeader and license rows to
 * setLicenseInfo, which sets the key text, the expiry or status text and a quota icon. The DELETE
 * swipe option runs testActivation, asks for confirmation, then runs SrvLicenseDeleteTask. The
 * caller-supplied pre and post callables wrap that task, and starting a new delete aborts an
 * unfinished earlier one.
 */
package com.zalvono.dscam.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.zalvono.dscam.R;
import com.zalvono.dscam.models.CmsListModel;
import com.zalvono.dscam.models.CmsModel;
import com.zalvono.dscam.models.OnlineLicenseDataManager;
import com.zalvono.dscam.models.OnlineLicenseListModel;
import com.zalvono.dscam.models.OnlineLicenseModel;
import com.zalvono.dscam.net.SVSApiErrorInfo;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.tasks.license.SrvLicenseDeleteTask;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.SwipeListView;
import com.zalvono.dscam.vos.svswebapi.license.LicenseVo;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSDateUtils;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;
import com.zalvono.svslib.core.util.SVSStringUtils;
import com.zalvono.svslib.core.util.SVSStringUtilsKt;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class OnlineLicenseListAdapter extends SwipeListAdapter implements TagName {

    /**
     * Tags for the swipe option buttons; bindOptionButton compares the tag it gets against DELETE.
     */
    public enum SwipeOptionButton {
        DELETE
    }

    /**
     * Run before each delete task starts and after it succeeds or fails; any exception they throw,
     * including one from an unset callable, is logged rather than propagated.
     */
    private Callable<Void> mPreDelete;
    private Callable<Void> mPostDelete;
    /**
     * The last delete task started, kept so a new delete can abort it if it has not completed.
     */
    private SrvLicenseDeleteTask mDeleteTask;

    public OnlineLicenseListAdapter(RecyclerViewSwipeManager mRecyclerViewSwipeManager, SwipeListView listView) {
        super(mRecyclerViewSwipeManager, listView, null);
    }

    @Override
    public SwipeableViewHolder createSwipeableViewHolder(SwipeListAdapter adapter, View view) {
        return new LicenseViewHolder(this, view);
    }

    @Override
    public SwipeableViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        FrameLayout v = (FrameLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.swipe_list_header, parent, false);
        return new LicenseHeaderViewHolder(this, v);
    }

    @Override
    public void onBindViewHolder(SwipeableViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // Header rows are OnlineLicenseModel instances built with null data, so only bindHeader
        // may receive them; setLicenseInfo reads getData().
        OnlineLicenseModel onlineLicenseModel = (OnlineLicenseModel) mListModel.get(position);
        if (holder.isHeader()) {
            bindHeader(holder, onlineLicenseModel);
        } else {
            bindLicenseItem((LicenseViewHolder) holder, onlineLicenseModel);
        }
    }

    @Override
    public void initialListModel() {
        loadListModel();
    }

    /**
     * Replaces mListModel on every call. Example on a CMS host with owner ids [0, 3] holding 2 and
     * 1 licenses: header "local host", 2 licenses, header with server 3's name, 1 license, giving
     * 5 rows.
     */
    public void loadListModel() {
        List<Integer> dsIdList = OnlineLicenseDataManager.getInstance().getOwnerDsIdList();
        mListModel = new OnlineLicenseListModel();

        Iterator<Integer> iter = dsIdList.iterator();
        while (iter.hasNext()) {
            Integer dsId = iter.next();
            OnlineLicenseModel headerModel = new OnlineLicenseModel(null, true);
            OnlineLicenseListModel licenseList = OnlineLicenseDataManager.getInstance().getListOfOwnerDsId(dsId);
            if (CmsListModel.getInstance().isCmsHost()) {
                String serverName;
                // Ids above zero are looked up in the CMS map, and a missing entry falls back to
                // the str_disable label; zero or below is labelled as the local host.
                if (dsId > 0) {
                    serverName = null != CmsListModel.getInstance().getCmsMap().get(dsId) ?
                            CmsListModel.getInstance().getCmsMap().get(dsId).getName() :
                            SVSStringUtils.getString(R.string.str_disable);
                } else {
                    serverName = SVSStringUtils.getString(R.string.str_local_host);
                }
                headerModel.setHeaderName(serverName);
                mListModel.add(headerModel);
            }
            mListModel.addAll(licenseList);
        }
        this.mHeaderCount = dsIdList.size();
        // The whole list object was replaced, so the full data set is refreshed rather than single
        // items.
        notifyDataSetChanged();
    }

    public void setPreDeleteFn(Callable<Void> fn) {
        mPreDelete = fn;
    }

    public void setPostDeleteFn(Callable<Void> fn) {
        mPostDelete = fn;
    }

    private void bindLicenseItem(LicenseViewHolder holder, OnlineLicenseModel onlineLicenseModel) {
        setLicenseInfo(holder, onlineLicenseModel);
    }

    private void setLicenseInfo(LicenseViewHolder holder, OnlineLicenseModel onlineLicenseModel) {
        LicenseVo licenseVo = onlineLicenseModel.getData();
        holder.setLicenseKey(onlineLicenseModel.getKeyString());
        holder.setLicenseDate(licenseVo, CmsListModel.getInstance().getCmsMap().get(licenseVo.getOwnerDsId()));
        // Expired licenses pass 0 so they always get the expired icon, whatever their quota.
        updateLicenseQuotaIcon(holder, licenseVo.getIsExpired() ? 0 : licenseVo.getQuota());
    }

    /**
     * Only 0, 1, 4 and 8 have their own icons; any other value, such as 2, 16 or a negative
     * number, lands in default.
     */
    private void updateLicenseQuotaIcon(final LicenseViewHolder holder, int quota) {
        switch (quota) {
            case 0:
                holder.setIcon(R.drawable.icon_license_expired);
                break;
            case 1:
                holder.setIcon(R.drawable.icon_license_1);
                break;
            case 4:
                holder.setIcon(R.drawable.icon_license_4);
                break;
            case 8:
                holder.setIcon(R.drawable.icon_license_8);
                break;
            default:
                holder.setIcon(R.drawable.icon_license_1); // use one channel license quota icon to replace multi channel
        }
    }

    @Override
    public void bindOptionButton(SwipeableViewHolder holder, SwipeOptionView optionView, Enum tag) {
        super.bindOptionButton(holder, optionView, tag);
        // Only DELETE gets the delete binding; other tags keep whatever the superclass set.
        if (tag == SwipeOptionButton.DELETE) {
            bindRemoveSwipeableItem(optionView);
        }
    }

    private void bindRemoveSwipeableItem(SwipeOptionView optionView) {
        final SwipeOptionView view = optionView;
        if (null == view) {
            return;
        }
        view.setBackgroundColor(SynoUtils.getColor(R.color.swipe_list_option_red));
        view.setText(SVSStringUtilsKt.str(R.string.str_delete, view.getContext()));
        view.setOnClickListener(v -> {
            // Open swipe panels are closed before the activation check and the dialog appear.
            closeAllSwipe();
            OnlineLicenseDataManager.getInstance().testActivation(
                    R.string.delete_licenses_failed, () -> {
                        // The license id and quota are read inside the callback from the holder's
                        // current adapter position, so they reflect the row when the callback
                        // runs, not when the button was bound.
                        final SwipeableViewHolder holder = view.getHolder();
                        int licenseKeyId = ((OnlineLicenseModel) mListModel.get(holder.getAdapterPosition())).getData().getId();
                        int quota = ((OnlineLicenseModel) mListModel.get(holder.getAdapterPosition())).getData().getQuota();
                        // If isQuotaEnough reports false for this license's quota, the dialog
                        // shows the insufficient-quota warning instead of the plain confirmation.
                        int resId = OnlineLicenseDataManager.getInstance().isQuotaEnough(quota) ?
                                R.string.confirm_delete_license :
                                R.string.license_delete_warn_insufficient;
                        // Only the positive button starts the delete; "No" just closes the dialog.
                        SynoUtils.getPlaintAlertDialogBuilder(holder.getContext(), resId,
                                (dialog, which) -> doDeleteKey(licenseKeyId, holder))
                                .setNegativeButton(R.string.str_no, null)
                                .show();
                        return null;
                    });
        });
    }

    private void doDeleteKey(int licenseKeyId, final SwipeableViewHolder holder) {
        onPreDelete();
        // onPreDelete has already run at this point; any unfinished earlier task is aborted before
        // the field is overwritten, so that task is no longer referenced here.
        if (mDeleteTask != null && !mDeleteTask.isComplete()) {
            mDeleteTask.abort();
        }

        mDeleteTask = new SrvLicenseDeleteTask(licenseKeyId);
        // On success the license leaves the data manager first, then its row is removed from the
        // list, then the post callback runs.
        mDeleteTask.setOnCompleteListener(licenseDeleteVo -> {
            OnlineLicenseDataManager.getInstance().deleteLicenseById(licenseKeyId);
            removeSwipeItem(holder);
            onPostDelete();
        });
        // Only server-connection failures show a dialog naming the owning server; every failure
        // still ends in onPostDelete, so the post callback runs on both outcomes.
        mDeleteTask.setOnExceptionListener(e -> {
            if (e instanceof WebApiException) {
                WebApiException apiException = (WebApiException) e;
                if (apiException.getErrorInfo() == SVSApiErrorInfo.WEBAPI_ERROR_RELATED_SERVER_CONN_FAILED) {
                    // The owning server id is read from the row at the holder's current position
                    // and resolved through the CMS map, with str_disable as the name when no entry
                    // exists.
                    int serverId = ((OnlineLicenseModel) mListModel.get(holder.getAdapterPosition())).getData().getOwnerDsId();
                    CmsModel cmsModel = CmsListModel.getInstance().getCmsMap().get(serverId);
                    String displayName = null != cmsModel ? cmsModel.getName() :
                            SVSStringUtils.getString(R.string.str_disable);
                    SynoUtils.getPlaintAlertDialogBuilder(SynoUtils.getMainActivity(),
                            SVSStringUtilsKt.synoStr(R.string.server_conn_failed_info, holder.getContext(),
                                    new CharSequence[]{displayName}), null).show();
                }
            }
            onPostDelete();
        });
        mDeleteTask.execute();
    }

    /**
     * Catching here means a failing callback never stops the delete itself from running.
     */
    private void onPreDelete() {
        try {
            mPreDelete.call();
        } catch (Exception e) {
            LogUtility.e(getTagName(), "PreDelete action Exception", e);
        }
    }

    private void onPostDelete() {
        try {
            mPostDelete.call();
        } catch (Exception e) {
            LogUtility.e(getTagName(), "PostDelete action Exception", e);
        }
    }

    @Override
    public SwipeableViewHolder createHeaderWithView(View view) {
        return new LicenseHeaderViewHolder(this, view);
    }

    /**
     * Inflates item_online_license_list into the swipeable container and caches its icon, key and
     * expiry views for binding.
     */
    public class LicenseViewHolder extends SwipeableViewHolder {
        private final ImageView mIconImageView;
        private final TextView mKeyTextView;
        private final TextView mExpiredDateTextView;

        public LicenseViewHolder(SwipeListAdapter adapter, View itemView) {
            super(adapter, itemView);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View lastView = inflater.inflate(R.layout.item_online_license_list, (ViewGroup) getSwipeableContainerView(), false);
            ((ViewGroup) getSwipeableContainerView()).addView(lastView);

            mIconImageView = lastView.findViewById(R.id.license_quota_icon);
            mKeyTextView = lastView.findViewById(R.id.license_key);
            mExpiredDateTextView = lastView.findViewById(R.id.license_expired_date);
        }

        @Override
        protected void prepareOptionRightKeys() {
            super.prepareOptionRightKeys();
            // DELETE is offered only on non-header rows, and only when the package version
            // supports license test activation.
            if (!isHeader() && SVSPkgVersionUtils.INSTANCE.isSupportLicenseTestActivation()) {
                addOptionRightKey(SwipeOptionButton.DELETE);
            }
        }

        private void setIcon(int resourceId) {
            mIconImageView.setImageResource(resourceId);
        }

        private void setLicenseKey(String licenseKey) {
            mKeyTextView.setText(licenseKey);
        }

        /**
         * A missing CMS model counts as NORMAL. Text turns red when quota is 0 or less or the
         * server is not NORMAL. Otherwise it is gray and shows the expiry date, or "infinite" when
         * the date's time is 0. Example: quota 4, time 0, no CMS model gives gray "infinite".
         */
        private void setLicenseDate(LicenseVo licenseVo, CmsModel cmsModel) {
            CmsModel.SlaveStatus status = cmsModel != null ?
                    cmsModel.getSlaveStatus() : CmsModel.SlaveStatus.NORMAL;
            boolean shouldShowDisconnected = status != CmsModel.SlaveStatus.NORMAL;
            if (licenseVo.getQuota() <= 0 || shouldShowDisconnected) {
                mExpiredDateTextView.setTextColor(Color.RED);
            } else {
                mExpiredDateTextView.setTextColor(Color.GRAY);
                Date expDate = licenseVo.getExpiredDate();
                if (expDate.getTime() == 0) {
                    mExpiredDateTextView.setText(SVSStringUtilsKt.str(R.string.infinite, mExpiredDateTextView.getContext()));
                } else {
                    String date = SVSDateUtils.INSTANCE.dateToDateFmtString(expDate, "yyyy/MM/dd");
                    mExpiredDateTextView.setText(date);
                }
                return;
            }
            // A non-normal server status takes precedence over expired or migrated text:
            // DISCONNECT shows "disconnected", and any other non-normal state shows "unknown".
            if (shouldShowDisconnected) {
                if (status == CmsModel.SlaveStatus.DISCONNECT) {
                    mExpiredDateTextView.setText(SVSStringUtilsKt.str(R.string.status_disconnected, mExpiredDateTextView.getContext()));
                } else {
                    mExpiredDateTextView.setText(SVSStringUtilsKt.str(R.string.status_unknown, mExpiredDateTextView.getContext()));
                }
                return;
            }

            // Reached only with quota 0 or less on a normal server. Expired licenses show their
            // date, migrated ones show the migrated label, and the rest show "invalid".
            if (licenseVo.getIsExpired()) {
                final Date expDate = licenseVo.getExpiredDate();
                String date = SVSDateUtils.INSTANCE.dateToDateFmtString(expDate, "yyyy/MM/dd");
                mExpiredDateTextView.setText(date);
            } else
                if (licenseVo.getIsMigrated()) {
                mExpiredDateTextView.setText(SVSStringUtilsKt.str(R.string.license_migrated, mExpiredDateTextView.getContext()));
            } else {
                mExpiredDateTextView.setText(SVSStringUtilsKt.str(R.string.invalid, mExpiredDateTextView.getContext()));
            }
        }
    }

    /**
     * Only overrides isHeader, which makes prepareOptionRightKeys skip DELETE and makes
     * onBindViewHolder route the row to bindHeader.
     */
    private class LicenseHeaderViewHolder extends SwipeableViewHolder {
        public LicenseHeaderViewHolder(SwipeListAdapter adapter, View itemView) {
            super(adapter, itemView);
        }

        @Override
        public boolean isHeader() {
            return true;
        }
    }

}

/*
 * Keeps one shared cache of online license data: the license list and the total and used key
 * counts. refreshList starts a license load task and a CMS list load task together. The license
 * result replaces the cached list through setLicenseLoadVo, and registered listeners are told once
 * both tasks report complete. Key lookups, duplicate checks and owner grouping all read the cached
 * list, so they reflect the last refresh that returned data. testActivation runs a separate task
 * behind a loading mask and shows a dialog when the server connection fails.
 */
package com.zalvono.dscam.models;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.zalvono.dscam.R;
import com.zalvono.dscam.download.OperatingLoadingMask;
import com.zalvono.dscam.recording.BusProvider;
import com.zalvono.dscam.tasks.cms.SrvCmsSlavedsListLoadTask;
import com.zalvono.dscam.tasks.license.SrvLicenseLoadTask;
import com.zalvono.dscam.tasks.license.SrvLicenseTestActivateTask;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.vos.svswebapi.license.LicenseLoadVo;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class OnlineLicenseDataManager extends BasicModel {

    /**
     * Created lazily by getInstance and shared by all callers.
     */
    private static OnlineLicenseDataManager instance;
    /**
     * Each task is kept so that a new request of the same kind can abort one that has not
     * finished.
     */
    private SrvLicenseLoadTask mSrvLicenseLoadTask;
    private SrvLicenseTestActivateTask mTestActTask;
    private SrvCmsSlavedsListLoadTask mSrvCmsSlavedsListLoadTask;

    /**
     * Last license response that carried data, handed to listeners in onRefreshComplete; null
     * until such a refresh arrives.
     */
    private LicenseLoadVo mLicenseVo;
    private OperatingLoadingMask mLoadingMask = null;
    /**
     * Quota counters copied from the last response and read by isQuotaEnough.
     */
    private int mKeyTotal;
    private int mKeyUsed;
    /**
     * Starts empty, so lookups before any refresh find nothing; for example, getKeyId returns -1.
     */
    private OnlineLicenseListModel mLicenseList = new OnlineLicenseListModel();
    /**
     * Listeners are notified in the order they were added; a listener added twice is called twice.
     */
    private final List<LicenseDataInterface> mListenerList = new ArrayList<>();

    private OnlineLicenseDataManager() {
        // Disable
    }

    public static OnlineLicenseDataManager getInstance() {
        // The unlocked check skips synchronization once the instance exists; the second check
        // under the class lock stops two threads that both saw null from each creating an
        // instance.
        if (instance == null) {
            synchronized (OnlineLicenseDataManager.class) {
                if (instance == null) {
                    instance = new OnlineLicenseDataManager();
                }
            }
        }

        return instance;
    }

    /**
     * Add a data listener.
     *
     * @param listener the listener
     */
    public void addDataListener(@NonNull LicenseDataInterface listener) {
        mListenerList.add(listener);
    }

    /**
     * Remove a data listener.
     *
     * @param listener the listener
     */
    public void removeDataListener(@NonNull LicenseDataInterface listener) {
        mListenerList.remove(listener);
    }

    /**
     * Set LicenseLoadVo
     *
     * @param data
     */
    public void setLicenseLoadVo(@NonNull LicenseLoadVo data) {
        // Replaces both counts and the whole list from the response, then posts LICENSES on the
        // bus so subscribers can reload; getData() must be non-null, which refreshList checks
        // first.
        mKeyTotal = data.getData().getKey_total();
        mKeyUsed = data.getData().getKey_used();
        mLicenseList = new OnlineLicenseListModel(data.getData().getLicense());
        BusProvider.getInstance().post(EventType.LICENSES);
    }

    public int getKeyId(@NonNull String key) {
        // Strips every run of non-word characters so a key typed with separators matches the
        // stored form, e.g. "ABCDE-FGHIJ" becomes "ABCDEFGHIJ".
        key = key.replaceAll("\\W+","");
        for (OnlineLicenseModel curLicense :mLicenseList) {
            if (key.equals(curLicense.getData().getKey())) {
                return curLicense.getData().getId();
            }
        }
        // No cached license has this key.
        return -1;
    }

    /**
     * Refresh the license list and send notification to all listeners.
     */
    public void refreshList() {

        // Unfinished tasks from an earlier refresh are aborted before new ones are created.
        if (mSrvLicenseLoadTask != null && !mSrvLicenseLoadTask.isComplete()) {
            mSrvLicenseLoadTask.abort();
        }
        if (mSrvCmsSlavedsListLoadTask != null && !mSrvCmsSlavedsListLoadTask.isComplete()) {
            mSrvCmsSlavedsListLoadTask.abort();
        }

        mSrvLicenseLoadTask = new SrvLicenseLoadTask();
        mSrvLicenseLoadTask.setOnCompleteListener(
                data -> {
                    // A null response or missing data leaves the cached list as it was and skips
                    // this task's completion check.
                    if (data != null && data.getData() != null) {
                        setLicenseLoadVo(data);
                        // Stored after setLicenseLoadVo, so the bus event is posted before
                        // mLicenseVo holds the new response.
                        mLicenseVo = data;
                        onAllRequestComplete();
                    }
                });
        mSrvCmsSlavedsListLoadTask = new SrvCmsSlavedsListLoadTask();
        // The CMS result is not stored here; its completion only feeds the joint check in
        // onAllRequestComplete.
        mSrvCmsSlavedsListLoadTask.setOnCompleteListener(
                data -> onAllRequestComplete());

        // Both tasks start together, and either may finish first.
        mSrvLicenseLoadTask.execute();
        mSrvCmsSlavedsListLoadTask.execute();
    }

    @NonNull
    public List<Integer> getOwnerDsIdList() {
        // Distinct owner ids in first-seen order; contains makes this quadratic in the list size.
        final List<Integer> ownerIdList = new ArrayList<>();
        for (OnlineLicenseModel license : mLicenseList) {
            final Integer curId = license.getData().getOwnerDsId();
            if (!ownerIdList.contains(curId)) {
                ownerIdList.add(curId);
            }
        }

        return ownerIdList;
    }

    @NonNull
    public OnlineLicenseListModel getListOfOwnerDsId(@NonNull Integer ownerId) {
        // A new list of the matching licenses; the cache itself is not changed.
        final OnlineLicenseListModel resultList = new OnlineLicenseListModel();
        for (OnlineLicenseModel license : mLicenseList) {
            if (license.getData().getOwnerDsId() == ownerId) {
                resultList.add(license);
            }
        }

        return resultList;
    }

    public boolean isQuotaEnough(int to_do_num) {
        // True when used plus to_do_num stays within total. E.g. with total 10 and used 7, a
        // request of 3 gives 7 >= 7, true; a request of 4 gives 6 >= 7, false.
        return mKeyTotal - to_do_num >= mKeyUsed;
    }

    public boolean isKeyDuplicated(@NonNull String key) {
        // Same normalization as getKeyId, so formatted and plain keys compare equal.
        key = key.replaceAll("\\W+", "");
        for (OnlineLicenseModel license : mLicenseList) {
            if (license.getData().getKey().equals(key)) {
                return true;
            }
        }
        return false;
    }

    public void deleteLicenseById(int id) {
        for (OnlineLicenseModel model : mLicenseList) {
            // Removes only the first license with this id and breaks at once, so the loop does not
            // go on over the list it just changed; key counts and listeners are not updated here.
            if (model.getData().getId() == id) {
                mLicenseList.remove(model);
                break;
            }
        }
    }

    public void testActivation(@StringRes int title, @NonNull final Callable<Void> callback) {

        // An unfinished test activation is aborted before a new one starts.
        if (mTestActTask != null && !mTestActTask.isComplete()) {
            mTestActTask.abort();
        }

        setOperatingLoadingMaskVisble(true);

        mTestActTask = new SrvLicenseTestActivateTask();

        mTestActTask.setOnCompleteListener(
                data -> {
                    // The mask is hidden on both the completion path and the exception path.
                    setOperatingLoadingMaskVisble(false);
                    try {
                        callback.call();
                    } catch (Exception e) {
                        LogUtility.e(getTagName(), "Test activation callback execution Exception", e);
                    }
                });

        mTestActTask.setOnExceptionListener(
                (ex) -> {
                    setOperatingLoadingMaskVisble(false);
                    // A connection failure shows an alert on the main activity with the caller's
                    // title.
                    SynoUtils.getPlaintAlertDialogBuilder(SynoUtils.getMainActivity(),
                            title,
                            R.string.license_activation_server_conn_failed).show();
                }
        );

        mTestActTask.execute();
    }

    private void setOperatingLoadingMaskVisble(boolean visble) {

        // An existing mask is dismissed only when its context resolves to an Activity that
        // isActivityLegal accepts; otherwise the field keeps the old mask.
        if (mLoadingMask != null &&
                SVSUtils.INSTANCE.getActivity(mLoadingMask.getContext()) instanceof Activity &&
                SVSUtils.INSTANCE.isActivityLegal(SVSUtils.INSTANCE.getActivity(mLoadingMask.getContext()))) {
            mLoadingMask.dismiss();
            mLoadingMask = null;
        }

        if (visble) {
            // Builds a fresh mask on the main activity and shows it through delayShow.
            mLoadingMask = OperatingLoadingMask.createLoadingMask(SynoUtils.getMainActivity());
            mLoadingMask.delayShow();
        }
    }

    private void onAllRequestComplete() {
        // Both task listeners call this, and it notifies only when both tasks report complete.
        if (mSrvLicenseLoadTask != null && mSrvLicenseLoadTask.isComplete() &&
                mSrvCmsSlavedsListLoadTask != null && mSrvCmsSlavedsListLoadTask.isComplete()) {
            for (LicenseDataInterface listener : mListenerList) {
                // Each listener receives onRefreshComplete with the stored response, then
                // onDataChanged.
                listener.onRefreshComplete(mLicenseVo);
                listener.onDataChanged();
            }
        }
    }

    /**
     * Both methods have empty defaults, so a listener overrides only what it needs.
     */
    public interface LicenseDataInterface {
        /**
         *  Refresh complete callback.
         * @param completeState the complete state
         */
        default void onRefreshComplete(LicenseLoadVo completeState) {}

        /**
         * When the license list changed, all listener will be called.
         */
        default void onDataChanged() {}
    }

    /**
     * Values posted on the event bus; setLicenseLoadVo posts LICENSES.
     */
    public enum EventType {
        LICENSES,
        IS_QUERYING
    }
}

/*
 * Keeps a queue of offline license operations, stored as a JSON array under "offlineLicenseList"
 * in the "settings" shared preferences and mirrored in memory as an OfflineLicenseListModel. add
 * appends an IMPORTING entry to the stored array and reloads everything from it. remove and
 * setState change the in-memory list, notify listeners, then rewrite the whole array through
 * commit. importOfflineLicense works through the queue one entry at a time, activating or
 * deactivating keys through server tasks, marking each success IMPORTED and moving on to the next.
 * Listeners added with addDataListener hear every reload and change.
 */
package com.zalvono.dscam.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvono.dscam.R;
import com.zalvono.dscam.offlinelicense.OfflineLicenseData;
import com.zalvono.dscam.tasks.license.SrvLicenseActivateTask;
import com.zalvono.dscam.tasks.license.SrvLicenseDeleteTask;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.vos.svswebapi.license.LicenseLoadVo;
import com.zalvono.svslib.core.model.LoginModel;
import com.zalvono.svslib.core.model.SVSManager;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineLicenseDataManager extends BasicModel {
    /**
     * Passed as the server id to the activate task and to getListOfOwnerDsId when collecting key
     * ids to delete.
     */
    private static final int CMS_LOCAL_HOST = 0;

    private static OfflineLicenseDataManager instance;

    private final List<LicenseDataInterface> mListenerList = new ArrayList<>();
    private OfflineLicenseListModel mLicenseList;
    private final SharedPreferences mSharedPref;
    /**
     * Kept so doDeactivateKey can unregister the refresh listener that loadLicenseAndDeactivate
     * registered.
     */
    private OnlineLicenseDataManager.LicenseDataInterface mListener;
    /**
     * Kept so a delete that is still running can be aborted before a new one replaces it.
     */
    private SrvLicenseDeleteTask mDeleteTask;


    public interface LicenseDataInterface{
        default void onDataChanged(){}
    }
    public interface ImportLicenseCompleteListener {
        void onImportComplete();
    }

    public static OfflineLicenseDataManager getInstance() {
        if (instance == null) {
            synchronized (OfflineLicenseDataManager.class) {
                if (instance == null) {
                    instance = new OfflineLicenseDataManager();
                }
            }
        }
        return instance;
    }

    private OfflineLicenseDataManager(){
        // The list is loaded from preferences during construction, so it is populated before
        // getInstance returns.
        mSharedPref = SVSManager.INSTANCE.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
        refreshList();
    }

    public void addDataListener(LicenseDataInterface listener){
        mListenerList.add(listener);
    }

    public void removeDataListener(LicenseDataInterface listener){
        mListenerList.remove(listener);
    }

    public void setOfflineLicenseData(List<OfflineLicenseData> offlineLicenseDataList){
        mLicenseList = new OfflineLicenseListModel(offlineLicenseDataList);
    }

    public void importOfflineLicense(){
        importOfflineLicense(null);
    }

    public void importOfflineLicense(ImportLicenseCompleteListener listener){
        importOfflineLicense(listener, false);
    }

    /**
     * Takes the first pending entry for the current server. When the server is neither a paired
     * slave nor a failover standby and supports the license web API, ADD entries are activated and
     * others are deactivated. Otherwise the entry is marked INCOMPATIBLE and the search repeats
     * with showError true. Example: one incompatible entry is marked, the next pass finds nothing,
     * and the failure dialog appears. Successful steps pass showError on unchanged, so the public
     * overloads show no dialog unless an entry was incompatible.
     */
    private void importOfflineLicense(ImportLicenseCompleteListener listener, boolean showError){
        OfflineLicenseModel firstNeedImportModel = getFirstNeedImportModel();
        if (firstNeedImportModel == null) {
            if (showError && SynoUtils.getMainActivity() != null) {
                SynoUtils.getPlaintAlertDialogBuilder(SynoUtils.getMainActivity(), R.string.license_imported_failed_desc).show();
            }
            // The listener is told only when the queue is empty here, or from a task's exception
            // handler.
            if (listener != null)
                listener.onImportComplete();
            return;
        }

        OfflineLicenseData data = firstNeedImportModel.getData();
        if (!CmsListModel.getInstance().isCmsPairedSlave() &&
                !CmsListModel.getInstance().isCmsFailoverStandby() &&
                SVSPkgVersionUtils.INSTANCE.isSupportLicenseWebapi())
        {
            if (OfflineLicenseData.OPERATION.ADD == data.getOperation()) {
                doActivateKey(firstNeedImportModel, listener, showError);
            }
            else {
                loadLicenseAndDeactivate(firstNeedImportModel, listener, showError);
            }
        }
        else{
            setState(firstNeedImportModel, OfflineLicenseData.STATE.INCOMPATIBLE);
            importOfflineLicense(listener, true);
        }
    }

    public void refreshList(){
        // The "[]" default gives an empty list when nothing has been stored yet.
        updateDataAndNotify(mSharedPref.getString("offlineLicenseList", "[]"));
    }

    public void add(List<String> keyList, String ip, String username, String pwd, String model, String serial, OfflineLicenseData.OPERATION operation) {
        add(keyList, ip, username, pwd, model, serial, operation, -1, null);
    }

    /**
     * Builds the new entry in IMPORTING state with quota 1 and both dates set to now, appends it
     * to the stored array rather than the in-memory list, writes, and then reloads. The reload
     * rebuilds every model, so each one gets a new id. The short overload passes seed -1 and null
     * encData.
     */
    public void add(List<String> keyList, String ip, String username, String pwd, String model, String serial, OfflineLicenseData.OPERATION operation, int seed, String encData){
        try {
            JSONArray array = new JSONArray(mSharedPref.getString("offlineLicenseList", "[]"));

            OfflineLicenseData data = new OfflineLicenseData();
            data.setState(OfflineLicenseData.STATE.IMPORTING);
            data.setOperation(operation);
            data.setCreateDate(new Date());
            data.setActionDate(new Date());
            data.setIP(ip);
            data.setAccount(username);
            data.setPassword(pwd);
            data.setModel(model);
            data.setSerialNo(serial);
            data.setKey(keyList.toArray(new String[0]));
            data.setQuota(1);
            data.setSeed(seed);
            data.setEncData(encData);

            String jsonData = new Gson().toJson(data);
            array.put(new JSONObject(jsonData));
            jsonData = array.toString();

            // commit() writes synchronously, so the reload that follows and any later read of the
            // preference see the new entry.
            mSharedPref.edit().putString("offlineLicenseList", jsonData).commit();
            updateDataAndNotify(jsonData);
        } catch (JSONException e) {
            // On a JSON failure nothing is written and the in-memory list stays as it was.
            LogUtility.e(this.getTagName(),"Add offlineLicenseList to preference Exception", e);
            e.printStackTrace();
        }
    }

    public void remove(OfflineLicenseModel licenseModel){
        // Listeners are notified before the write, so they see the removal even if persisting it
        // fails inside commit.
        mLicenseList.remove(licenseModel);
        notifyDataChanged();
        commit();
    }

    public void removeAll(List<OfflineLicenseModel> licenseModelList){
        for(OfflineLicenseModel model : licenseModelList){
            mLicenseList.remove(model);
        }
        notifyDataChanged();
        commit();
    }

    public void removeFinishedItemsByCreateDate(Date date) {
        List<OfflineLicenseModel> finishedItemList = new ArrayList<>();
        // Only entries created on the given date and already CANCELED or IMPORTED are dropped;
        // pending or incompatible ones stay queued.
        for (OfflineLicenseModel model : getListOfDate(date)) {
            if (OfflineLicenseData.STATE.CANCELED == model.getData().getState() ||
                    OfflineLicenseData.STATE.IMPORTED == model.getData().getState())
                finishedItemList.add(model);
        }

        if (!finishedItemList.isEmpty())
            removeAll(finishedItemList);
    }

    public void setState(OfflineLicenseModel model, OfflineLicenseData.STATE state){
        // Looks the model up in the current list and updates the stored instance, not the
        // argument. A model that is not found changes nothing and triggers no notify or write.
        int idx = mLicenseList.indexOf(model);
        if(idx >= 0){
            model = mLicenseList.get(idx);
            model.getData().setState(state);
            model.getData().setActionDate(new Date());

            notifyDataChanged();
            commit();
        }
    }

    /**
     * The bulk form notifies and writes once, even when none of the models are in the list.
     */
    public void setState(List<OfflineLicenseModel> modelList, OfflineLicenseData.STATE state){
        for(OfflineLicenseModel model : modelList){
            int idx = mLicenseList.indexOf(model);
            if(idx >= 0){
                model = mLicenseList.get(idx);
                model.getData().setState(state);
                model.getData().setActionDate(new Date());
            }
        }
        notifyDataChanged();
        commit();
    }

    /**
     * Returns each value from SynoUtils.fetchDate once, in the order it is first seen, so it can
     * group entries for getListOfDate.
     */
    public List<Date> getDateList(){
        List<Date> dateList = new ArrayList<>();
        for(OfflineLicenseModel model : mLicenseList){
            Date date = SynoUtils.fetchDate(model.getData().getCreateDate());
            if(!dateList.contains(date)){
                dateList.add(date);
            }
        }

        return dateList;
    }

    /**
     * date must not be null. Entries are compared by the same fetchDate value that getDateList
     * produces, so each listed date finds its entries.
     */
    public OfflineLicenseListModel getListOfDate(Date date){
        OfflineLicenseListModel listModel = new OfflineLicenseListModel();
        Date queryDate;
        for(OfflineLicenseModel model : mLicenseList){
            queryDate = SynoUtils.fetchDate(model.getData().getCreateDate());
            if(date.equals(queryDate)){
                listModel.add(model);
            }
        }

        return listModel;
    }

    public boolean isNeedImport(){
        return getFirstNeedImportModel() != null;
    }

    private void updateDataAndNotify(String jsonStr){
        Gson gson = new Gson();
        Type type = new TypeToken<List<OfflineLicenseData>>() {}.getType();
        // Gson returns null for empty input, so an empty list is used instead; the in-memory list
        // is then replaced as a whole.
        List<OfflineLicenseData> list = gson.fromJson(jsonStr, type);
        if(list == null){
            list = new ArrayList<>();
        }

        setOfflineLicenseData(list);

        notifyDataChanged();
    }

    private void notifyDataChanged(){
        Iterator<LicenseDataInterface> iter = mListenerList.iterator();
        while(iter.hasNext()){
            LicenseDataInterface listener = iter.next();
            listener.onDataChanged();
        }
    }

    /**
     * Rebuilds the whole stored array from the in-memory list. On a JSON failure the stored value
     * is left as before while memory already holds the change.
     */
    private void commit(){
        Gson gson = new Gson();
        JSONArray array = new JSONArray();
        try {
            for (OfflineLicenseModel model : mLicenseList) {
                String data = gson.toJson(model.getData());
                array.put(new JSONObject(data));
            }

            mSharedPref.edit().putString("offlineLicenseList", array.toString()).commit();
        } catch (JSONException e) {
            LogUtility.e(this.getTagName(), "Commit offlineLicenseList to preference Exception", e);
            e.printStackTrace();
        }
    }

    /**
     * Both conditions must hold: an IMPORTING entry whose serial differs from the logged-in
     * server's serial is skipped and stays queued for that server.
     */
    private OfflineLicenseModel getFirstNeedImportModel(){
        for (OfflineLicenseModel model : mLicenseList) {
            OfflineLicenseData licenseData = model.getData();
            if (licenseData.getState() == OfflineLicenseData.STATE.IMPORTING &&
                    LoginModel.INSTANCE.getSerial().equals(licenseData.getSerialNo()))
                return model;
        }
        return null;
    }

    private void doActivateKey(OfflineLicenseModel model, ImportLicenseCompleteListener listener, boolean showError) {
        // Example: keys ab and cd become "ab,cd" here and "[AB,CD]" in the request.
        String input = StringUtils.join(model.getData().getKey(), ",");

        SrvLicenseActivateTask srvLicenseActivateTask = new SrvLicenseActivateTask(
                CMS_LOCAL_HOST,
                ("["+input+"]").toUpperCase(),
                model.getData().getSeed(),
                model.getData().getEncData());

        srvLicenseActivateTask.setOnCompleteListener(vo -> {
            // On a reported error or a non-empty activation error list, the entry stays IMPORTING
            // and the chain stops without moving to the next entry.
            if (vo.getError() != null || !TextUtils.isEmpty(vo.getData().getActivationErrorList()))
                return;

            setState(model, OfflineLicenseData.STATE.IMPORTED);
            importOfflineLicense(listener, showError);
        });
        // An exception ends the chain and reports completion, leaving the entry IMPORTING so a
        // later import retries it.
        srvLicenseActivateTask.setOnExceptionListener(e -> { if (listener != null) listener.onImportComplete(); });
        srvLicenseActivateTask.execute();
    }

    /**
     * Deleting needs server-side key ids, so the online license list is refreshed first and the
     * delete runs from the refresh callback.
     */
    private void loadLicenseAndDeactivate(OfflineLicenseModel model, ImportLicenseCompleteListener listener, boolean showError) {
        OnlineLicenseDataManager onlineLicenseDataManager = OnlineLicenseDataManager.getInstance();
        mListener = new OnlineLicenseDataManager.LicenseDataInterface() {
            @Override
            public void onRefreshComplete(LicenseLoadVo licenseVo) {
                doDeactivateKey(model, listener, showError);
            }
        };

        onlineLicenseDataManager.addDataListener(mListener);
        onlineLicenseDataManager.refreshList();
    }

    private void doDeactivateKey(OfflineLicenseModel model, ImportLicenseCompleteListener listener, boolean showError) {
        if (mDeleteTask != null && !mDeleteTask.isComplete()) {
            mDeleteTask.abort();
        }
        OnlineLicenseDataManager onlineLicenseDataManager = OnlineLicenseDataManager.getInstance();
        // Unregistered first, so later refreshes of the online list do not start another delete
        // for this entry.
        onlineLicenseDataManager.removeDataListener(mListener);

        List<Integer> resultidList = new ArrayList<>();
        OnlineLicenseListModel listOfOwnerDsId = onlineLicenseDataManager.getListOfOwnerDsId(CMS_LOCAL_HOST);
        for (String key : model.getData().getKey()) {
            for (OnlineLicenseModel licenseModel : listOfOwnerDsId) {
                // Each stored key, with double quotes removed, is compared with the keys owned by
                // the local host, and each match adds the id from getKeyId. A key matching several
                // online entries adds several ids.
                if (licenseModel.getData().getKey().equals(key.replace("\"",""))) {
                    int resultid = onlineLicenseDataManager.getKeyId(key);
                    resultidList.add(resultid);
                }
            }
        }

        // Example: ids [3, 7] are sent as "3,7"; when nothing matched, an empty string is sent.
        mDeleteTask = new SrvLicenseDeleteTask(StringUtils.join(resultidList, ","));
        mDeleteTask.setOnCompleteListener(vo -> {
            // A null, unsuccessful or error result leaves the entry IMPORTING and stops the chain.
            if (vo == null || !vo.isSuccess() || vo.getError() != null)
                return;

            setState(model, OfflineLicenseData.STATE.IMPORTED);
            importOfflineLicense(listener, showError);
        });
        mDeleteTask.setOnExceptionListener(e -> { if (listener != null) listener.onImportComplete(); });
        mDeleteTask.execute();
    }
}

/*
 * Runs one account-history operation off the main thread through BasicTask: it reads the saved
 * logins as ProfileModel entries, saves one HistoryRecord, or clears them all. Call setMethod
 * before execute, because doAction switches on it. Only READ returns a value, a List<ProfileModel>
 * cast to Result.
 */
package com.zalvono.dscam.tasks;

import android.content.Context;

import com.zalvono.dscam.activities.ProfileListActivity;
import com.zalvono.dscam.models.ProfileModel;
import com.zalvono.sylibx.switchaccount.core.history.model.HistoryRecord;
import com.zalvono.sylibx.switchaccount.core.history.manager.ShareHistoryManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProfileHistoryTask<Params, Result> extends BasicTask<Params, Void, Result> {
    private final ShareHistoryManager mShareHistoryManager;
    /**
     * The operation chosen by setMethod; it must be set before the task runs.
     */
    private Method method;

    public enum Method {
        READ, WRITE, DELETE_ALL
    }

    public ProfileHistoryTask(Context context) {
        mShareHistoryManager = ShareHistoryManager.getInstance(context, "com.zalvono.dscam");
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Result doAction(Params... params) throws IOException {
        switch (method) {
            case READ:
                return read();
            case WRITE:
                // WRITE expects a HistoryRecord as the first parameter; any other value is ignored
                // and nothing is saved.
                if (params[0] instanceof HistoryRecord) {
                    HistoryRecord historyRecord = (HistoryRecord) params[0];
                    write(historyRecord);
                }
                break;
            case DELETE_ALL:
                deleteAll();
                break;
        }

        // WRITE and DELETE_ALL finish with a null result.
        return null;
    }

    private Result read() {
        List<HistoryRecord> allModels = mShareHistoryManager.getAllHistory();
        List<ProfileModel> profileModelList = new ArrayList<>();

        // Each history record becomes a PROFILE_HISTORY profile carrying its display address,
        // account, password and HTTPS flag. An empty history gives an empty list.
        for (HistoryRecord model : allModels) {
            ProfileModel profileModel = new ProfileModel();
            profileModel.setType(ProfileListActivity.ProfileType.PROFILE_HISTORY);
            profileModel.setAddress(model.getDisplayAddress());
            profileModel.setAccount(model.getAccount());
            profileModel.setPasswd(model.getPassword());
            profileModel.setHttps(model.isHttps());
            profileModelList.add(profileModel);
        }

        return (Result) profileModelList;
    }

    private void write(HistoryRecord model) {
        // force set a password
        boolean isEnabled = true;
        // A record with no password is saved with an empty one and with isEnabled false; every
        // other record is saved enabled.
        if (model.getPassword() == null) {
            isEnabled = false;
            model.setPassword("");
        }
        mShareHistoryManager.saveLoginInfo(model, isEnabled);
    }

    private void deleteAll() {
        mShareHistoryManager.deleteAllHistory();
    }
}

/*
 * Builds an encrypted "Delete" payload that holds the license list and a timestamp.
 */
package com.zalvono.dscam.tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deactivate license offline
 */
public class SrvLicenseOfflineDeactivateTask extends SrvLicenseOfflineBaseTask {

    public SrvLicenseOfflineDeactivateTask(String strModel, String strSerial, String strActivateCodeList, int nTimestamp) {
        super(strModel, strSerial);

        JSONObject json = new JSONObject();
        try {
            json.put("method", "Delete");
            // If the list is not a JSON array, the exception also skips the timestamp, which is
            // put afterwards.
            json.put("licenseList", new JSONArray(strActivateCodeList));
            json.put("timestamp", nTimestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mStrCipher = encrypt(json.toString());
    }
}

/*
 * Builds the encrypted payload for an offline license "Delete" request. Each key in listLicenseKey
 * becomes an entry carrying the model, the upper-cased serial and the key. The list is sent with
 * the given timestamp through the base class encryption.
 */
package com.zalvono.dscam.tasks.license;

import com.google.gson.Gson;
import com.zalvono.svslib.core.util.LogUtility;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SrvLicenseOfflineDeactivateTask extends SrvLicenseOfflineBaseTask {

    public SrvLicenseOfflineDeactivateTask(String strModel, String strSerial, List<String> listLicenseKey, int timestamp) {
        super(strModel, strSerial);

        JSONObject jsonCipher = new JSONObject();
        JSONObject jsonLicense = null;
        JSONArray jsonLicenseList = new JSONArray();
        for (String key : listLicenseKey) {
            jsonLicense = new JSONObject();
            try {
                jsonLicense.put("dsModel", strModel);
                jsonLicense.put("dsSerial", strSerial.toUpperCase());
                // Keys are upper-cased and every space is removed, so "ab cd" becomes "ABCD".
                jsonLicense.put("key", key.toUpperCase().replaceAll(" ", ""));
                // An entry is added only after all three puts succeed, so a failing entry is
                // logged and left out. An empty input list yields an empty licenseList.
                jsonLicenseList.put(jsonLicense);
            } catch (JSONException e) {
                LogUtility.e(getTagName(), "Put param pairs into JSON Exception, success part: " + new Gson().toJson(jsonLicense), e);
            }
        }

        try {
            jsonCipher.put("method", "Delete");
            jsonCipher.put("licenseList", jsonLicenseList);
            jsonCipher.put("timestamp", timestamp);
            jsonCipher.put("blOffline", true);
        } catch (JSONException e) {
            LogUtility.e(getTagName(), "Put param pairs into JSON Exception, success part: " + new Gson().toJson(jsonCipher), e);
        }

        mStrCipher = encrypt(jsonCipher.toString());
    }
}

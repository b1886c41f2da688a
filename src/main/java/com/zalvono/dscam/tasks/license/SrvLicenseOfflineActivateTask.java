/*
 * Builds the encrypted payload for an offline license "Add" request. The constructor assembles a
 * JSON object with the model, the upper-cased serial, a fixed dsMac value, the upper-cased license
 * list and two flags, then encrypts it with the base class scheme into mStrCipher.
 */
package com.zalvono.dscam.tasks.license;

import com.google.gson.Gson;
import com.zalvono.svslib.core.util.LogUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SrvLicenseOfflineActivateTask extends SrvLicenseOfflineBaseTask {
    private static final String SZ_DUMMY_MAC = "XXXXXXXXXXXX";

    public SrvLicenseOfflineActivateTask(String strModel, String strSerial, String strLicenseList) {
        super(strModel, strSerial);

        JSONObject jsonCipher = new JSONObject();
        try {
            jsonCipher.put("method", "Add");
            jsonCipher.put("dsModel", strModel);
            jsonCipher.put("dsSerial", strSerial.toUpperCase());
            jsonCipher.put("dsMac", SZ_DUMMY_MAC);
            // strLicenseList must be JSON array text, and it is upper-cased as a whole before
            // parsing, so every string value in it becomes upper case, not only the keys.
            jsonCipher.put("licenseList", new JSONArray(strLicenseList.toUpperCase()));
            jsonCipher.put("version", 2);
            jsonCipher.put("blOffline", true);
        } catch (JSONException e) {
            // A failing put skips the remaining puts, but the partial object is still encrypted
            // and stored as the cipher text.
            LogUtility.e(getTagName(), "Put param pairs into JSON Exception, success part: " + new Gson().toJson(jsonCipher), e);
            e.printStackTrace();
        }

        mStrCipher = encrypt(jsonCipher.toString());
    }
}

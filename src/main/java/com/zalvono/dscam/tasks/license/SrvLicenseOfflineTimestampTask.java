/*
 * Requests the offline license timestamp; the encrypted payload holds only the method name, and
 * the base class sends it with the model, serial and seed.
 */
package com.zalvono.dscam.tasks.license;

import com.zalvono.svslib.core.util.LogUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class SrvLicenseOfflineTimestampTask extends SrvLicenseOfflineBaseTask {
    public SrvLicenseOfflineTimestampTask(String strModel, String strSerial) {
        super(strModel, strSerial);

        JSONObject jsonCipher = new JSONObject();
        try {
            jsonCipher.put("method", "GetTimestamp");
        } catch (JSONException e) {
            LogUtility.e(getTagName(), "Put method: GetTimestamp to json failed Exception", e);
            e.printStackTrace();
        }

        mStrCipher = encrypt(jsonCipher.toString());
    }
}

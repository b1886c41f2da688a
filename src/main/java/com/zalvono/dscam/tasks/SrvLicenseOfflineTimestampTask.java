/*
 * Sends an encrypted payload whose only field is method "GetTimestamp", keyed from the base class
 * seed and serial.
 */
package com.zalvono.dscam.tasks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ask timestamp from synology offline license API
 */
public class SrvLicenseOfflineTimestampTask extends SrvLicenseOfflineBaseTask {

    public SrvLicenseOfflineTimestampTask(String strModel, String strSerial) {
        super(strModel, strSerial);

        JSONObject json = new JSONObject();
        try {
            json.put("method", "GetTimestamp");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mStrCipher = encrypt(json.toString());
    }
}

/*
 * Builds an "Add" payload carrying the model, the serial, a fixed MAC string and the license list,
 * and encrypts it with the base class key derivation.
 */
package com.zalvono.dscam.tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activate license offline
 */
public class SrvLicenseOfflineActivateTask extends SrvLicenseOfflineBaseTask {

    private static final String SZ_DUMMY_MAC = "XXXXXXXXXXXX";

    public SrvLicenseOfflineActivateTask(String strModel, String strSerial, String strActivateCodeList) {
        super(strModel, strSerial);

        JSONObject json = new JSONObject();
        try {
            json.put("method", "Add");
            json.put("dsModel", strModel);
            json.put("dsSerial", strSerial);
            json.put("dsMac", SZ_DUMMY_MAC);
            // The list string must parse as a JSON array; otherwise the exception is printed and
            // licenseList is left out of the payload.
            json.put("licenseList", new JSONArray(strActivateCodeList));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This must come after super(), because encrypt uses the seed and serial that the base
        // constructor sets.
        mStrCipher = encrypt(json.toString());
    }
}

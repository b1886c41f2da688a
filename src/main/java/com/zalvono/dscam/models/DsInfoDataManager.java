/*
 * Keeps a list of address, serial and model records in the settings preferences under the key
 * "ds_info", reading it from JSON once when the single instance is built. After every add or
 * remove, the whole list is written back. Lookups scan the in-memory list for an exact address
 * match. add replaces the first record with the same address instead of appending, so records
 * added through it stay one per address.
 */
package com.zalvono.dscam.models;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.svslib.core.util.LogUtility;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DsInfoDataManager extends BasicModel {

    /**
     * Marked volatile so that a thread seeing a non-null instance outside the lock in getInstance
     * also sees its constructed fields.
     */
    private static volatile DsInfoDataManager instance = null;
    private List<DsInfoData> mDsInfoList;
    private final SharedPreferences mSharedPref;

    public static DsInfoDataManager getInstance() {
        if (instance == null) {
            synchronized (DsInfoDataManager.class) {
                if(instance == null) {
                    instance = new DsInfoDataManager();
                }
            }
        }
        return instance;
    }

    private DsInfoDataManager() {
        mSharedPref = PrefUtils.getSettingPreference();
        initList();
    }

    private void initList() {
        // A missing key falls back to "[]", so a first run gives an empty list; the null check
        // below covers Gson returning null instead of a list.
        final String dsInfosJson = mSharedPref.getString("ds_info", "[]");
        Type listType = new TypeToken<List<DsInfoData>>(){}.getType();
        List<DsInfoData> list = new Gson().fromJson(dsInfosJson, listType);
        mDsInfoList = (list == null) ? new ArrayList<>() : list;
    }

    private void commit() {
        Gson gson = new Gson();
        JSONArray array = new JSONArray();
        try {
            for(DsInfoData data : mDsInfoList){
                // Each record goes through Gson and is then parsed into a JSONObject, so the
                // stored array holds objects rather than quoted strings; a JSONException stops the
                // write and leaves the previous stored value in place.
                array.put(new JSONObject( gson.toJson(data)));
            }
            // commit() writes synchronously, so the value is on disk when add or remove returns.
            mSharedPref.edit().putString("ds_info", array.toString()).commit();
        } catch (JSONException e) {
            LogUtility.e(getTagName(), "Commit ds_info: " + array.toString() + " Exception", e);
            e.printStackTrace();
        }
    }

    public void add(String strAddress, String strSerial, String strModel) {
        DsInfoData data = getByAddress(strAddress);
        DsInfoData newData = new DsInfoData(strAddress, strSerial, strModel);
        if(data != null) {
            // replace the existing entry for this address
            int index = mDsInfoList.indexOf(data);
            mDsInfoList.set(index, newData);
        }else {
            mDsInfoList.add(newData);
        }

        commit();
    }
    public void remove(String strAddress) {
        DsInfoData data = getByAddress(strAddress);
        if(data != null) {
            mDsInfoList.remove(data);
        }

        // The list is rewritten even when no record matched and nothing changed.
        commit();
    }

    public DsInfoData getByAddress(String strAddress) {
        for (DsInfoData data : mDsInfoList) {
            if (data.getAddress().equals(strAddress)) {
                return data;
            }
        }
        return null;
    }

    /**
     * Plain mutable holder; calling its setters changes the cached record, but nothing is stored
     * until the next add or remove calls commit.
     */
    public class DsInfoData {
        public DsInfoData(String address, String serial, String model) {
            mAddress = address;
            mSerial = serial;
            mModel = model;
        }

        public String getAddress() {
            return mAddress;
        }

        public String getSerial() {
            return mSerial;
        }

        public String getModel() {
            return mModel;
        }

        public void setAddress(String strAddress) {
            mAddress = strAddress;
        }

        public void setSerial(String strSerial) {
            mSerial = strSerial;
        }

        public void setModel(String strModel) {
            mModel = strModel;
        }

        private String mAddress;
        private String mSerial;
        private String mModel;
    }
}

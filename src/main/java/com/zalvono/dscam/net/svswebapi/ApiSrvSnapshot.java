/*
 * Describes the Surveillance Station snapshot Web API and offers helpers that build, without
 * sending, URIs for snapshot images and a JSON array of snapshot ids. call routes the Download
 * method through ApiRequest's call(false) overload and all other methods through the plain call().
 */
package com.zalvono.dscam.net.svswebapi;

import android.graphics.Bitmap;

import com.zalvono.dscam.net.ApiRequest;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSNetworkUtilsKt;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiSrvSnapshot<Result> extends ApiRequest<Result>{
    public static final String SZ_API = "SYNO.SurveillanceStation.SnapShot";
    public static final int API_VERSION_DEFAULT = 1;
    public static final String SZ_METHOD_TAKE = "TakeSnapshot";
    public static final String SZ_METHOD_SAVE = "Save";
    public static final String SZ_METHOD_UNLOCK = "Unlock";
    public static final String SZ_METHOD_LOCK = "Lock";
    public static final String SZ_METHOD_LIST = "List";
    public static final String SZ_METHOD_LOAD = "LoadSnapshot";
    public static final String SZ_METHOD_DELETE = "Delete";
    public static final String SZ_METHOD_DOWNLOAD = "Download";
    public static final String SZ_METHOD_PUSH_SERV = "GetPushServSnapshot";

    public ApiSrvSnapshot(Type resultType) {
        super(resultType);
    }

    @Override
    public String getApiName() {
        return SZ_API;
    }

    @Override
    public Result call() throws Exception{
        // Only Download takes the call(false) path; the method name is compared exactly, case
        // included.
        if(mStrMethod.equals(SZ_METHOD_DOWNLOAD)){
            return super.call(false);
        }else{
            return super.call();
        }
    }

    public static String makeSnapshotThumbnailUrl(final int snapshotId) {
        return makeSnapshotUrl(snapshotId, false);
    }

    public static String makeSnapshotUrl(final int snapshotId) {
        return makeSnapshotUrl(snapshotId, true);
    }

    /**
     * Both public URL helpers end up here. imgSize is 2 for the full image and 1 for the
     * thumbnail, so makeSnapshotThumbnailUrl(12) asks LoadSnapshot for id 12 at size 1.
     */
    private static String makeSnapshotUrl(final int snapshotId, final boolean blLarge) {
        final ApiSrvSnapshot<Bitmap> snapshotUrl = new ApiSrvSnapshot<>(Bitmap.class);
        snapshotUrl.setApiMethod(SZ_METHOD_LOAD)
                .setApiVersion(API_VERSION_DEFAULT)
                .putParam(SVSNetworkUtilsKt.SVSApiParam("imgSize", blLarge? 2 : 1))
                .putParam(SVSNetworkUtilsKt.SVSApiParam("id", snapshotId));
        return snapshotUrl.makeRequestURI();
    }

    /**
     * Builds a GetPushServSnapshot URI with supportNotiEncrypt set to true alongside the snapshot
     * id.
     */
    public static String makePushServShotUrl(final int snapshotId) {
        final ApiSrvSnapshot<Bitmap> snapshotUrl = new ApiSrvSnapshot<>(Bitmap.class);
        snapshotUrl.setApiMethod(SZ_METHOD_PUSH_SERV)
                .setApiVersion(API_VERSION_DEFAULT)
                .putParam(SVSNetworkUtilsKt.SVSApiParam("snapshotId", snapshotId))
                .putParam(SVSNetworkUtilsKt.SVSApiParam("supportNotiEncrypt", true));

        return snapshotUrl.makeRequestURI();
    }

    /**
     * Each id becomes an object with dsId 0 and an id of "0:" plus the number, so [5, 7] gives
     * [{"dsId":0,"id":"0:5"},{"dsId":0,"id":"0:7"}], and an empty list gives "[]". A null element
     * throws inside the try after dsId is set, so it is logged and {"dsId":0} is still added.
     */
    public static String getIdJsonStr(final List<Integer> snapshotIds) {
        JSONArray jsonArray = new JSONArray();

        for (Integer id : snapshotIds) {
            JSONObject object = new JSONObject();
            try {
                object.put("dsId", 0);
                object.put("id", "0:" + id.toString());
            } catch (Exception e) {
                LogUtility.e("ApiSrvSnapshot", "Put DsId / id into JSON Exception", e);
            }

            jsonArray.put(object);
        }

        return jsonArray.toString();
    }
}

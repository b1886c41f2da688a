/*
 * Describes requests to the Surveillance Station camera Web API: the API name and the version
 * numbers and method names that callers pass to ApiRequest's setters. Calls go through the
 * inherited ApiRequest machinery with the result type given to the constructor. makeCamSnapshotUrl
 * only builds a URI for a camera snapshot, typed as Bitmap, and sends nothing.
 */
package com.zalvono.dscam.net.svswebapi;

import android.graphics.Bitmap;

import com.zalvono.dscam.net.ApiRequest;
import com.zalvono.svslib.core.util.SVSNetworkUtilsKt;

import java.lang.reflect.Type;

public class ApiSrvCamera<Result> extends ApiRequest<Result> {

    public static final String SZ_API = "SYNO.SurveillanceStation.Camera";
    public static final int API_VERSION_DEFAULT = 3;
    public static final int API_VERSION_FIRST = 1;
    public static final int API_VERSION_FOURTH = 4;
    public static final int API_VERSION_FIFITH = 5;
    public static final int API_VERSION_SIXTH = 6;
    public static final int API_VERSION_SEVENTH = 7;
    public static final int API_VERSION_EIGHTH = 8;
    public static final int API_VERSION_NINTH = 9;

    public static final String SZ_METHOD_LIST = "List";
    public static final String SZ_METHOD_LIST_GROUP = "Listgroup";
    public static final String SZ_METHOD_GET_INFO = "GetInfo";
    public static final String SZ_METHOD_GET_CAP_BY_ID = "GetCapabilityByCamId";
    public static final String SZ_METHOD_GET_STM_KEY = "GetStmKey";
    public static final String SZ_METHOD_ENABLE = "Enable";
    public static final String SZ_METHOD_DISABLE = "Disable";
    public static final String SZ_METHOD_DELETE = "Delete";
    public static final String SZ_METHOD_SAVE = "Save";
    public static final String SZ_METHOD_SAVE_OPT = "SaveOptimizeParam";
    public static final String SZ_METHOD_FORCE_RESTART = "ForceRestartCam";
    public static final String SZ_METHOD_GET_CAP = "Getcapability";
    public static final String SZ_METHOD_GET_SNAPSHOT = "GetSnapshot";

    public ApiSrvCamera(Type resultType) {
        super(resultType);
    }

    @Override
    public String getApiName() {
        return ApiSrvCamera.SZ_API;
    }

    /**
     * Uses GetSnapshot at version 3 (API_VERSION_DEFAULT) with a cameraId parameter. The request
     * object is discarded once its URI is made, so the caller fetches the image itself.
     */
    public static String makeCamSnapshotUrl(final int camId) {

        final ApiSrvCamera<Bitmap> snapshotUrl = new ApiSrvCamera<>(Bitmap.class);
        snapshotUrl.setApiMethod(SZ_METHOD_GET_SNAPSHOT)
                .setApiVersion(API_VERSION_DEFAULT).putParam(
                SVSNetworkUtilsKt.SVSApiParam("cameraId", camId));

        return snapshotUrl.makeRequestURI();
    }
}

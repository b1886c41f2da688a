/*
 * Request type for event and recording operations whose API name and list method are chosen at run
 * time from PackageVersionUtils.isSlaveRecLogSyncRemoved(). getApiName delegates to
 * GetSupportedApiName, so the name follows that check on each call rather than being fixed at
 * construction. call() passes false to ApiRequest.call for download and export-done requests and
 * uses the default call for every other method.
 */
package com.zalvono.dscam.net.svswebapi;

import com.zalvono.dscam.net.ApiRequest;
import com.zalvono.dscam.utils.PackageVersionUtils;

import java.lang.reflect.Type;

/**
 * Synology SurveillanceStation (DS Cam) API: SYNO.SurveillanceStation.Event
 */
public class ApiSrvEvent<Result> extends ApiRequest<Result> {
    /**
     * This class picks none of these versions; callers choose which one to send.
     */
    public static final int API_VERSION_THIRD = 3;
    public static final int API_VERSION_FOURTH = 4;
    public static final int API_VERSION_FIFTH = 5;
    public static final int API_VERSION_SIXTH = 6;

    /**
     * Both API names share the method strings below; GetSupportedApiName picks between them.
     */
    public static final String SZ_API_EVENT = "SYNO.SurveillanceStation.Event";
    public static final String SZ_API_RECORDING = "SYNO.SurveillanceStation.Recording";

    public static final String SZ_METHOD_LIST = "List";
    public static final String SZ_METHOD_GET_THUMBNAIL = "GetThumbnail";
    public static final String SZ_METHOD_LOCK = "Lock";
    public static final String SZ_METHOD_UNLOCK = "UnLock";
    public static final String SZ_METHOD_DELETE_MULTI = "DeleteMulti";
    public static final String SZ_METHOD_DOWNLOAD = "Download";
    public static final String SZ_METHOD_FLUSH_HEADER = "EventFlushHeader";


    public static final String SZ_METHOD_RANGE_EXPORT = "RangeExport";
    public static final String SZ_METHOD_GET_RANGE_EXPORT_PROGRESS = "GetRangeExportProgress";
    public static final String SZ_METHOD_ON_RANGE_EXPORT_DONE = "OnRangeExportDone";

    public static final String SZ_METHOD_QUERY = "Query"; //for old version

    public ApiSrvEvent(Type typeOfResponse) {
        super(typeOfResponse);
    }

    @Override
    public String getApiName() {
        return GetSupportedApiName();
    }

    /**
     * Uses the Recording API once slave recording log sync has been removed,
     * otherwise the Event API.
     */
    public static String GetSupportedApiName() {
        if (PackageVersionUtils.isSlaveRecLogSyncRemoved()) {
            return SZ_API_RECORDING;
        } else {
            return SZ_API_EVENT;
        }
    }

    /**
     * Pairs with GetSupportedApiName: when the check is true, the Recording API is used with List,
     * otherwise the Event API with Query, so both should come from the same check.
     */
    public static String GetSupportedListMethod() {
        if (PackageVersionUtils.isSlaveRecLogSyncRemoved()) {
            return SZ_METHOD_LIST;
        } else {
            return SZ_METHOD_QUERY;
        }
    }

    /**
     * mStrMethod must be set before call(); if it is null, equals throws NullPointerException.
     */
    @Override
    public Result call() throws Exception {
        //downloading and getting notified of export done do not need auto version fix
        if (mStrMethod.equals(ApiSrvEvent.SZ_METHOD_DOWNLOAD) || mStrMethod.equals(ApiSrvEvent.SZ_METHOD_ON_RANGE_EXPORT_DONE)) {
            return super.call(false);
        }
        // Every other method, including the range export start and progress calls, goes through
        // the default call.
        return super.call();
    }
}

/*
 * Loads one camera's details and pan/tilt/zoom capabilities from the Surveillance Station Camera
 * API, and writes them into the camera model passed in and into the CameraInfoModel instance.
 * setCameraModel must come first: it resets the info model, seeds it from the camera model, and
 * supplies the id that every request needs. doNetworkAction fetches camera info, then chooses the
 * capability request by the API's highest known version, with five or above using the newer
 * response type. onPostSuccess parses the stored responses using the same version test, so each
 * parser reads the response that was actually requested. Any exception in the fetch step is
 * caught, so the parsers fall back to not-supported PTZ defaults.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.misc.Common.CameraRecStatus;
import com.zalvono.dscam.models.CameraInfoModel;
import com.zalvono.dscam.models.CameraInfoModel.PtzCapability;
import com.zalvono.dscam.models.CameraModel;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.svswebapi.ApiSrvCamera;
import com.zalvono.dscam.vos.ApiVo;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.dscam.vos.svswebapi.camera.SrvCameraAddlVo;
import com.zalvono.dscam.vos.svswebapi.camera.SrvCameraCapabilityV5Vo;
import com.zalvono.dscam.vos.svswebapi.camera.SrvCameraCapabilityVo;
import com.zalvono.dscam.vos.svswebapi.camera.SrvCameraInfoVo;
import com.zalvono.dscam.vos.svswebapi.camera.SrvCameraListVo;
import com.zalvono.dscam.vos.svswebapi.camera.SrvCameraVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.List;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvCameraCapabilityTask extends NetworkTask<Void, Void, Void> {
    private static final String TAG = "SrvCameraCapabilityTask";

    public static final String SZK_VENDOR = "vendor";
    public static final String SZK_MODEL = "model";
    public static final String SZK_CAMERA_ID = "cameraId";
    public static final String SZK_CAMERA_IDS = "cameraIds";

    /**
     * Info model filled by all three parsers; it is obtained once in the constructor and reset on
     * every setCameraModel call.
     */
    private CameraInfoModel mCameraInfoModel;
    /**
     * At most one of these two is requested per run, chosen by API version; both are set back to
     * null if the fetch step throws, and the parsers treat null as no PTZ support.
     */
    private SrvCameraCapabilityV5Vo mCapacityV5Vo = null;
    private SrvCameraCapabilityVo mCapacityVo = null;

    private SrvCameraInfoVo mCameraInfoVo;
    /**
     * Stored by parseApiCameraInfo so the capability parsers can copy the video codec afterwards;
     * onPostSuccess keeps that order.
     */
    private SrvCameraAddlVo mAddlVo;
    private CameraModel mCameraModel;

    /**
     * Counts extra capability requests across recursive calls of fetchApiCapability. Nothing
     * resets it, so one task instance retries at most three times in total.
     */
    private int mRetries;

    public SrvCameraCapabilityTask() {
        super();
        mRetries = 0;
        mCameraInfoModel = CameraInfoModel.getInstance();
    }

    /**
     * Must be called before the task runs, because doNetworkAction reads the camera id from
     * mCameraModel. The video format copied here is replaced later if the info response carries
     * video data.
     */
    public SrvCameraCapabilityTask setCameraModel(CameraModel model) {
        mCameraModel = model;

        mCameraInfoModel.reset();

        mCameraInfoModel.setName(mCameraModel.getName());
        mCameraInfoModel.setIp(mCameraModel.getHost());
        mCameraInfoModel.setOwnerDsId(mCameraModel.getOwnerDsId());
        mCameraInfoModel.setCamStatus(mCameraModel.getCamStatus());
        mCameraInfoModel.setStatusflags(mCameraModel.getStatusflags());
        mCameraInfoModel.setBrand(mCameraModel.getVendor());
        mCameraInfoModel.setModel(mCameraModel.getModel());

        CameraModel.VideoInfo videoInfo = mCameraModel.getVideoInfo();
        if (videoInfo != null)
            mCameraInfoModel.setVideoFormat(videoInfo.getVideoCodec());

        return this;
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        // Brand and model come from the values seeded by setCameraModel; only the version 3
        // capability request sends them.
        String brand = mCameraInfoModel.getBrand();
        String model = mCameraInfoModel.getModel();
        try {
            // The info request runs first. If it throws, no capability request is made and both
            // capability results stay null.
            mCameraInfoVo = fetchApiCameraInfo(mCameraModel.getId());

            int API_cameraVersion = WebAPI.getInstance().getKnownAPI("SYNO.SurveillanceStation.Camera").getMaxVersion();
            // Example: a highest known version of 7 takes the V5 request, and 4 takes the older
            // one.
            if (5 <= API_cameraVersion) {
                mCapacityV5Vo = fetchApiCapabilityV5(mCameraModel.getId());
            } else {
                mCapacityVo = fetchApiCapability(brand, model, mCameraModel.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            mCapacityV5Vo = null;
            mCapacityVo = null;
        }
        return null;
    }

    @Override
    protected void onPostSuccess(Void result) {
        super.onPostSuccess(result);
        // Must run before the capability parse because it sets mAddlVo, which both capability
        // parsers read for the video format.
        parseApiCameraInfo();

        // Uses the same threshold as doNetworkAction, so the parser matches the response type that
        // was stored.
        if (WebAPI.getInstance().getKnownAPI("SYNO.SurveillanceStation.Camera").getMaxVersion() >= 5) {
            parseApiCameraCapabilityV5();
        } else {
            parseApiCameraCapability();
        }
    }

    /**
     * Builds the pre-version-5 capability request. A highest version of 4 asks by camera id with
     * version 4; anything lower asks by vendor and model with version 3.
     */
    private SrvCameraCapabilityVo fetchApiCapability(final String vendor, final String model, final int cameraId) throws Exception {
        WebAPI api = WebAPI.getInstance();
        ApiSrvCamera<SrvCameraCapabilityVo> apiCamera = new ApiSrvCamera<>(SrvCameraCapabilityVo.class);
        List<BasicKeyValuePair> params = new ArrayList<>();
        SrvCameraCapabilityVo vo = null;

        apiCamera.setApiName("SYNO.SurveillanceStation.Camera");
        ApiVo apiVo = api.getKnownAPI("SYNO.SurveillanceStation.Camera");

        // Returns null without a call when version 5 or above is known, since that case belongs to
        // fetchApiCapabilityV5.
        if (5 <= apiVo.getMaxVersion())
            return vo;

        if (apiVo.getMaxVersion() == 4) {
            params.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(cameraId)));
            apiCamera.setApiMethod("GetCapabilityByCamId").setApiVersion(4).putParams(params);
        } else {
            params.add(new BasicKeyValuePair(SZK_VENDOR, vendor));
            params.add(new BasicKeyValuePair(SZK_MODEL, model));
            apiCamera.setApiMethod("Getcapability").setApiVersion(3).putParams(params);
        }

        vo = apiCamera.call();
        // retry up to three times when no data came back
        if ((vo == null || vo.getData() == null) && mRetries < 3) {
            mRetries++;
            // Each retry recurses with the same arguments. The shared counter stops it after
            // three, and the last result is returned even if it is still empty.
            vo = fetchApiCapability(vendor, model, cameraId);
        }

        // An error object in the response becomes a WebApiException, which doNetworkAction
        // catches.
        if (vo != null) {
            ErrorCodeVo error = vo.getError();
            if (error != null) {
                throw WebApiException.get(ApiSrvCamera.class, SVSApiErrorInfo.getErrorInfo(error.getCode()));
            }
        }

        return vo;
    }

    /**
     * Always asks by camera id. The version sent is capped at 7: a highest known version of 9
     * sends 7, and 5 sends 5. Unlike the older request, this one has no retry.
     */
    private SrvCameraCapabilityV5Vo fetchApiCapabilityV5(final int cameraId) throws Exception {
        WebAPI api = WebAPI.getInstance();
        ApiSrvCamera<SrvCameraCapabilityV5Vo> apiCamera = new ApiSrvCamera<>(SrvCameraCapabilityV5Vo.class);
        List<BasicKeyValuePair> params = new ArrayList<>();
        SrvCameraCapabilityV5Vo vo = null;

        ApiVo apiVo = api.getKnownAPI("SYNO.SurveillanceStation.Camera");
        params.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(cameraId)));
        apiCamera.setApiName("SYNO.SurveillanceStation.Camera")
                .setApiMethod("GetCapabilityByCamId")
                .setApiVersion(Math.min(7, apiVo.getMaxVersion()))
                .putParams(params);

        vo = apiCamera.call();

        if (vo != null) {
            ErrorCodeVo error = vo.getError();
            if (error != null) {
                throw WebApiException.get(ApiSrvCamera.class, SVSApiErrorInfo.getErrorInfo(error.getCode()));
            }
        }

        return vo;
    }

    /**
     * Maps the highest known version down to 8, 6 or 3: for example 9 becomes 8, 7 becomes 6, and
     * 5 becomes 3. Only version 8 gets the extra flag parameters.
     */
    private SrvCameraInfoVo fetchApiCameraInfo(final int cameraId) throws Exception {
        ApiSrvCamera<SrvCameraInfoVo> apiCamera = new ApiSrvCamera<>(SrvCameraInfoVo.class);
        List<BasicKeyValuePair> params = new ArrayList<>();
        SrvCameraInfoVo vo = null;

        ApiVo apiVo = WebAPI.getInstance().getKnownAPI("SYNO.SurveillanceStation.Camera");
        int API_cameraVersion = apiVo.getMaxVersion();
        if (8 <= API_cameraVersion)
            API_cameraVersion = 8;
        else if (6 <= API_cameraVersion)
            API_cameraVersion = 6;
        else
            API_cameraVersion = 3;

        params.add(new BasicKeyValuePair(SZK_CAMERA_IDS, Integer.toString(cameraId)));
        params.add(new BasicKeyValuePair("additional", "device,video"));

        if (8 <= API_cameraVersion) {
            params.add(new BasicKeyValuePair("basic", "true"));
            params.add(new BasicKeyValuePair("streamInfo", "true"));
            params.add(new BasicKeyValuePair("optimize", "true"));
            params.add(new BasicKeyValuePair("ptz", "true"));
            params.add(new BasicKeyValuePair("eventDetection", "true"));
            params.add(new BasicKeyValuePair("deviceOutCap", "true"));
            params.add(new BasicKeyValuePair("fisheye", "true"));
            params.add(new BasicKeyValuePair("camAppInfo", "true"));
            params.add(new BasicKeyValuePair("blGetMulticastInfo", "true"));
            params.add(new BasicKeyValuePair("intercom", "true"));
        }

        apiCamera.setApiName("SYNO.SurveillanceStation.Camera")
                .setApiMethod("GetInfo")
                .setApiVersion(API_cameraVersion)
                .putParams(params);

        vo = apiCamera.call();

        if (vo != null) {
            ErrorCodeVo error = vo.getError();
            if (error != null) {
                throw WebApiException.get(ApiSrvCamera.class, SVSApiErrorInfo.getErrorInfo(error.getCode()));
            }
        }

        return vo;
    }

    /**
     * Reads only the first camera in the response. It returns early, leaving mCameraModel and
     * mAddlVo untouched, if any level of the response is missing or the camera array is empty.
     */
    private void parseApiCameraInfo() {
        if (mCameraInfoVo == null)
            return;

        // data
        SrvCameraListVo.SrvCamerasVo cameras_data = mCameraInfoVo.getData();
        if (cameras_data == null)
            return;

        // cameras
        SrvCameraVo[] vos = cameras_data.getCameras();
        if (vos == null)
            return;

        if (vos.length < 1)
            return;

        // camera data
        mCameraModel.setData(vos[0]);

        // additional
        SrvCameraAddlVo addl_vo = vos[0].getAdditional();
        mAddlVo = addl_vo;
        if (addl_vo != null) {
            // video
            SrvCameraAddlVo.VideoVo video_vo = addl_vo.getVideo();
            if (video_vo != null) {
                // A new VideoInfo replaces the model's previous one instead of updating it field
                // by field.
                CameraModel.VideoInfo videoInfo = new CameraModel.VideoInfo();

                videoInfo.setVideoCodec(video_vo.getVideoCodec());
                videoInfo.setAudioCodec(video_vo.getAudioCodec());
                videoInfo.setHasAudio(video_vo.getHasAudio());
                videoInfo.setMute(video_vo.getMute());

                mCameraModel.setVideoInfo(videoInfo);
            }
        }

        // The flag is true only when the record status equals EXTERNAL_REC, and false for every
        // other status.
        mCameraModel.setStartExternalRec(CameraRecStatus.EXTERNAL_REC == vos[0].getRecStatus() ? true : false);
    }

    /**
     * Derives PTZ settings from boolean flags. The string lists the supported axes in P, T, Z
     * order, so pan and zoom alone give "PZ". If the response has no data, the PTZ fields keep
     * whatever values they already had.
     */
    private void parseApiCameraCapability() {
        if (mCapacityVo != null) {
            SrvCameraCapabilityVo.PtzVo ptz_vo = mCapacityVo.getData();

            if (ptz_vo != null) {
                String ptzStr = "";

                if (ptz_vo.isPtzPan())
                    ptzStr += "P";

                if (ptz_vo.isPtzTilt())
                    ptzStr += "T";

                if (ptz_vo.isPtzZoom())
                    ptzStr += "Z";

                mCameraInfoModel.setPtzString(ptzStr);

                PtzCapability cap;
                // Direction is unsupported only when both pan and tilt are missing. For example,
                // tilt alone with the continuous flag false gives STEP.
                if (!ptz_vo.isPtzPan() && !ptz_vo.isPtzTilt())
                    cap = PtzCapability.DONT_SUPPORT;
                else if (ptz_vo.isPtzContinuous())
                    cap = PtzCapability.CONTINUOUS;
                else
                    cap = PtzCapability.STEP;

                mCameraInfoModel.setPtzDir(cap);

                // Home is only ever STEP or DONT_SUPPORT in this version.
                if (ptz_vo.isPtzHome()) {
                    mCameraInfoModel.setPtzHome(PtzCapability.STEP);
                } else {
                    mCameraInfoModel.setPtzHome(PtzCapability.DONT_SUPPORT);
                }

                // The same continuous flag that sets the direction mode also sets the zoom mode.
                if (ptz_vo.isPtzZoom()) {
                    cap = ptz_vo.isPtzContinuous() ? PtzCapability.CONTINUOUS
                                                   : PtzCapability.STEP;
                } else {
                    cap = PtzCapability.DONT_SUPPORT;
                }
                mCameraInfoModel.setPtzZoom(cap);

                mCameraInfoModel.setPresetNumber(ptz_vo.getPtzPresetNumber());
            }
        } else {
            // With no response at all, every PTZ field is forced to unsupported and the preset
            // count to zero.
            mCameraInfoModel.setPtzString("");
            mCameraInfoModel.setPtzDir(PtzCapability.DONT_SUPPORT);
            mCameraInfoModel.setPtzHome(PtzCapability.DONT_SUPPORT);
            mCameraInfoModel.setPtzZoom(PtzCapability.DONT_SUPPORT);
            mCameraInfoModel.setPresetNumber(0);
        }

        // additional
        if (mAddlVo != null) {
            // video
            SrvCameraAddlVo.VideoVo video_vo = mAddlVo.getVideo();
            if (video_vo != null) {
                mCameraInfoModel.setVideoFormat(video_vo.getVideoCodec());
            }
        }
    }

    /**
     * Axis capabilities arrive as ids and are mapped with PtzCapability.fromId; the boolean home
     * flag is turned into 1 or 0 before mapping. As in the older parser, a response without data
     * leaves the fields unchanged.
     */
    private void parseApiCameraCapabilityV5() {
        if (mCapacityV5Vo != null) {
            SrvCameraCapabilityV5Vo.PtzV5Vo ptz_vo = mCapacityV5Vo.getData();

            if (ptz_vo != null) {
                PtzCapability pan = PtzCapability.fromId(ptz_vo.getPtzPan());
                PtzCapability tilt = PtzCapability.fromId(ptz_vo.getPtzTilt());
                PtzCapability zoom = PtzCapability.fromId(ptz_vo.getPtzZoom());
                PtzCapability home = PtzCapability.fromId(ptz_vo.getPtzHome() ? 1 : 0);

                String ptzStr = "";

                if (pan != PtzCapability.DONT_SUPPORT)
                    ptzStr += "P";

                if (tilt != PtzCapability.DONT_SUPPORT)
                    ptzStr += "T";

                if (zoom != PtzCapability.DONT_SUPPORT)
                    ptzStr += "Z";

                mCameraInfoModel.setPtzString(ptzStr);

                PtzCapability dirCap;
                // Continuous on either axis wins over step: pan STEP with tilt CONTINUOUS gives
                // CONTINUOUS. Direction is unsupported only when neither axis is step or
                // continuous.
                if (pan == PtzCapability.CONTINUOUS ||
                        tilt == PtzCapability.CONTINUOUS)
                    dirCap = PtzCapability.CONTINUOUS;
                else if (pan == PtzCapability.STEP ||
                        tilt == PtzCapability.STEP)
                    dirCap = PtzCapability.STEP;
                else
                    dirCap = PtzCapability.DONT_SUPPORT;

                mCameraInfoModel.setPtzDir(dirCap);
                mCameraInfoModel.setPtzHome(home);
                mCameraInfoModel.setPtzZoom(zoom);
                mCameraInfoModel.setPresetNumber(ptz_vo.getPtzPresetNumber());
                mCameraInfoModel.setPtzAutoFocus(ptz_vo.isPtzAutoFocus());
                mCameraInfoModel.setPtzObjectTracking(ptz_vo.isPtzHasObjTracking());
                mCameraInfoModel.setPtzAutoPanType(ptz_vo.getPtzAutoPanType());
                mCameraInfoModel.setAudioOut(ptz_vo.getAudioOut());
            }
        } else {
            mCameraInfoModel.setPtzString("");
            mCameraInfoModel.setPtzDir(PtzCapability.DONT_SUPPORT);
            mCameraInfoModel.setPtzHome(PtzCapability.DONT_SUPPORT);
            mCameraInfoModel.setPtzZoom(PtzCapability.DONT_SUPPORT);
            mCameraInfoModel.setPresetNumber(0);

            // Also clears the fields that only this version fills, so they do not keep values from
            // an earlier camera.
            mCameraInfoModel.setPtzAutoFocus(false);
            mCameraInfoModel.setPtzObjectTracking(false);
            mCameraInfoModel.setPtzAutoPanType(0);
            mCameraInfoModel.setAudioOut(false);
        }

        // additional
        if (mAddlVo != null) {
            // video
            SrvCameraAddlVo.VideoVo video_vo = mAddlVo.getVideo();
            if (video_vo != null) {
                mCameraInfoModel.setVideoFormat(video_vo.getVideoCodec());
            }
        }
    }
}

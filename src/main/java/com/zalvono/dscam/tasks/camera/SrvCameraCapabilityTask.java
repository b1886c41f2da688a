/*
 * Loads details and pan/tilt/zoom capabilities for one camera into the shared CameraInfoModel
 * singleton. setCamModel must come first: it resets the singleton, seeds it from the camera, and
 * provides the id and the brand/model that the requests use. doNetworkAction fetches the camera
 * info, then fetches capabilities with the by-id V5 call or the older call, chosen by the highest
 * Camera API version the server reports. onPostSuccess re-reads that version to pick the matching
 * parser. Results pass from the worker to the callback only through instance fields. A failed
 * fetch leaves the capability fields null, which makes the parsers write no-PTZ defaults instead
 * of failing the task.
 */
package com.zalvono.dscam.tasks.camera;

import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.CameraInfoModel;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.WebApiErrorInfo;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvCamera;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.ApiVo;
import com.zalvono.dscam.vos.svswebapi.camera.SrvCameraCapabilityV5Vo;
import com.zalvono.dscam.vos.svswebapi.camera.SrvCameraCapabilityVo;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.vos.BasicVo;
import com.zalvono.svslib.core.vos.cam.SVSCamListLogVo;
import com.zalvono.svslib.core.vos.cam.SVSCamListVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.List;

public class SrvCameraCapabilityTask extends NetworkTask<Void, Void, Void> {
    // The task reports its outcome through its own state; a Void result is null.
    { setAcceptNullResult(true); }
    /**
     * Public so other code can use the same key name; this class uses it for both capability
     * requests.
     */
    public static final String SZK_CAMERA_ID = "cameraId";

    private static final String SZK_CAMERA_IDS = "cameraIds";
    private static final String SZK_VENDOR = "vendor";
    private static final String SZK_MODEL = "model";

    /**
     * Only one of these two is filled per run, depending on the server's API version; the other
     * stays null.
     */
    private SrvCameraCapabilityVo mCapacityVo = null;
    private SrvCameraCapabilityV5Vo mCapacityV5Vo = null;
    /**
     * Null when the info request throws; parseApiCameraInfo then leaves mCamModel and the
     * door-lock value untouched.
     */
    private SVSCamListVo mCameraInfoVo;

    private CamModel mCamModel;
    /**
     * A process-wide singleton, so every run of this task overwrites the same model that other
     * code reads.
     */
    private final CameraInfoModel mCameraInfoModel = CameraInfoModel.getInstance();

    /**
     * Counts retries for the older capability call across the whole task instance and is never
     * reset, so one instance gets three retries in total, not three per call.
     */
    private int mRetries = 0;

    /**
     * Must run before the task executes, because doNetworkAction reads mCamModel and the brand and
     * model stored here.
     */
    public SrvCameraCapabilityTask setCamModel(CamModel camModel) {
        mCamModel = camModel;
        mCameraInfoModel.reset();
        mCameraInfoModel.setName(mCamModel.getName());
        mCameraInfoModel.setIp(mCamModel.getHost());
        mCameraInfoModel.setOwnerDsId(mCamModel.getOwnerDsId());
        mCameraInfoModel.setCamStatus(mCamModel.getStatus().ordinal());
        mCameraInfoModel.setStatusflags(mCamModel.getStatusFlags());
        mCameraInfoModel.setBrand(mCamModel.getVendor());
        mCameraInfoModel.setModel(mCamModel.getDeviceModel());
        String videoCodec = mCamModel.getVideoCodec();
        // An empty codec leaves whatever value reset() put in place.
        if (!videoCodec.isEmpty()) {
            mCameraInfoModel.setVideoFormat(videoCodec);
        }
        return this;
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        // Read from the singleton, where setCamModel put the camera's vendor and device model;
        // only the version 3 capability call uses them.
        String brand = mCameraInfoModel.getBrand();
        String model = mCameraInfoModel.getModel();
        // Any exception clears both capability results, so the task still succeeds and the parsers
        // fall back to the no-PTZ defaults. If the info fetch already succeeded, its result is
        // kept.
        try {
            mCameraInfoVo = fetchApiCameraInfo(mCamModel.getId());
            ApiVo srvCameraApi = WebAPI.getInstance().getKnownAPI("SYNO.SurveillanceStation.Camera");
            if (5 <= srvCameraApi.getMaxVersion()) {
                mCapacityV5Vo = fetchApiCapabilityV5(mCamModel.getId());
            } else {
                mCapacityVo = fetchApiCapability(brand, model, mCamModel.getId());
            }
        } catch (Exception e) {
            LogUtility.e(getTagName(), "Fetch api camera info Exception", e);
            e.printStackTrace();
            mCapacityV5Vo = null;
            mCapacityVo = null;
        }
        return null;
    }

    @Override
    protected void onPostSuccess(Void result) {
        super.onPostSuccess(result);
        parseApiCameraInfo();

        // The same version test as the fetch, so the parser reads the field the fetch filled; this
        // one also treats a missing API entry as the older path.
        ApiVo srvCameraApi = WebAPI.getInstance().getKnownAPI("SYNO.SurveillanceStation.Camera");
        if (srvCameraApi != null && srvCameraApi.getMaxVersion() >= 5) {
            parseApiCameraCapabilityV5();
        } else {
            parseApiCameraCapability();
        }
    }

    @Override
    protected Class<? extends BasicVo> getLogFormClassType() {
        return SVSCamListLogVo.class;
    }

    /**
     * Picks the request by version: 5 or above returns null without a call, 4 asks by camera id at
     * version 4, and anything lower asks by vendor and model at version 3.
     */
    private SrvCameraCapabilityVo fetchApiCapability(String brand, String model, int camId) throws Exception {
        WebAPI webAPI = WebAPI.getInstance();
        ApiSrvCamera<SrvCameraCapabilityVo> apiCapSrvCamera = new ApiSrvCamera<>(SrvCameraCapabilityVo.class);
        List<BasicKeyValuePair> params = new ArrayList<>();
        SrvCameraCapabilityVo capacityVo;

        ApiVo srvCameraApi = webAPI.getKnownAPI("SYNO.SurveillanceStation.Camera");
        if (srvCameraApi.getMaxVersion() >= 5) {
            return null;
        } else if (srvCameraApi.getMaxVersion() == 4) {
            params.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(camId)));
            apiCapSrvCamera.setApiMethod("GetCapabilityByCamId")
                    .setApiVersion(srvCameraApi.getMaxVersion())
                    .putParams(params);
        } else {
            params.add(new BasicKeyValuePair(SZK_VENDOR, brand));
            params.add(new BasicKeyValuePair(SZK_MODEL, model));
            apiCapSrvCamera.setApiMethod("Getcapability")
                    .setApiVersion(3)
                    .putParams(params);
        }

        capacityVo = apiCapSrvCamera.call();

        // A missing reply or reply data triggers a full recursive retry while the shared counter
        // is below 3; the recursive result replaces this reply.
        if ((capacityVo == null || capacityVo.getData() == null) && 3 > mRetries) {
            mRetries += 1;
            capacityVo = fetchApiCapability(brand, model, camId);
        }

        // Checked after any retries, so only the final reply's error is turned into an exception.
        if (capacityVo != null && capacityVo.getError() != null) {
            WebApiErrorInfo message = apiCapSrvCamera.getErrorInfo(capacityVo.getError().getCode());
            throw WebApiException.get(ApiSrvCamera.class, message);
        }

        return capacityVo;
    }

    /**
     * Has no retry, unlike the older call; a null reply is returned as is and gives the default
     * values.
     */
    private SrvCameraCapabilityV5Vo fetchApiCapabilityV5(int camId) throws Exception {
        WebAPI webAPI = WebAPI.getInstance();
        ApiSrvCamera<SrvCameraCapabilityV5Vo> apiCapSrvCamera = new ApiSrvCamera<>(SrvCameraCapabilityV5Vo.class);
        List<BasicKeyValuePair> params = new ArrayList<>();
        SrvCameraCapabilityV5Vo capacityV5Vo;

        ApiVo srvCameraApi = webAPI.getKnownAPI("SYNO.SurveillanceStation.Camera");
        params.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(camId)));
        // The version is capped at 7, e.g. a server maximum of 9 sends 7 and a maximum of 5 sends
        // 5.
        apiCapSrvCamera
                .setApiMethod("GetCapabilityByCamId")
                .setApiVersion(Math.min(7, srvCameraApi.getMaxVersion()))
                .putParams(params);

        capacityV5Vo = apiCapSrvCamera.call();
        if (capacityV5Vo != null && capacityV5Vo.getError() != null) {
            WebApiErrorInfo message = apiCapSrvCamera.getErrorInfo(capacityV5Vo.getError().getCode());
            throw WebApiException.get(ApiSrvCamera.class, message);
        }

        return capacityV5Vo;
    }

    /**
     * Uses the highest supported step of 8, 6 or 3, e.g. a server maximum of 7 sends version 6 and
     * a maximum of 5 sends version 3.
     */
    private SVSCamListVo fetchApiCameraInfo(int camId) throws Exception {
        ApiSrvCamera<SVSCamListVo> apiSrvCamera = new ApiSrvCamera<>(SVSCamListVo.class);
        List<BasicKeyValuePair> params = new ArrayList<>();
        WebAPI webAPI = WebAPI.getInstance();
        ApiVo srvCameraApi = webAPI.getKnownAPI("SYNO.SurveillanceStation.Camera");
        int version;
        if (8 <= srvCameraApi.getMaxVersion()) {
            version = 8;
        } else if (6 <= srvCameraApi.getMaxVersion()) {
            version = 6;
        } else {
            version = 3;
        }
        params.add(new BasicKeyValuePair(SZK_CAMERA_IDS, Integer.toString(camId)));
        params.add(new BasicKeyValuePair("additional", "device,video,schedule"));

        // The extra detail flags are added only at version 8; lower versions get just the camera
        // id and the additional list.
        if (8 <= version) {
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
        apiSrvCamera.setApiMethod("GetInfo")
                .setApiVersion(version)
                .putParams(params);

        SVSCamListVo camListVo = apiSrvCamera.call();

        if (camListVo != null && camListVo.getError() != null) {
            WebApiErrorInfo message = apiSrvCamera.getErrorInfo(camListVo.getError().getCode());
            throw WebApiException.get(ApiSrvCamera.class, message);
        }
        return camListVo;
    }

    /**
     * Any missing level or an empty camera array returns without change. Otherwise mCamModel is
     * replaced by the first camera in the reply, which the V5 parser then uses for the paired
     * speaker check.
     */
    private void parseApiCameraInfo() {
        if (mCameraInfoVo == null) return;
        SVSCamListVo.SVSCamsVo camsVo = mCameraInfoVo.getData();
        if (camsVo == null) return;
        SVSCamListVo.SVSCamsVo.SVSCamVo[] camVos = camsVo.getCameras();
        if (camVos == null) return;
        if (camVos.length < 1) return;
        mCamModel = new CamModel(camVos[0]);
        mCameraInfoModel.setDoorLock(mCamModel.getDoorLock());
    }

    /**
     * Works from plain boolean flags. The letters list the supported axes, e.g. pan and zoom give
     * "PZ". One continuous flag decides both the direction mode and the zoom mode.
     */
    private void parseApiCameraCapability() {
        String ptzStr = "";
        SrvCameraCapabilityVo.PtzVo ptzVo;
        if (mCapacityVo != null) {
            ptzVo = mCapacityVo.getData();
            if (ptzVo != null) {
                if (ptzVo.isPtzPan())
                    ptzStr += "P";
                if (ptzVo.isPtzTilt())
                    ptzStr += "T";
                if (ptzVo.isPtzZoom())
                    ptzStr += "Z";

                mCameraInfoModel.setPtzString(ptzStr);

                // Direction counts as supported when either pan or tilt is.
                if (ptzVo.isPtzPan() || ptzVo.isPtzTilt()) {
                    if (ptzVo.isPtzContinuous()) {
                        mCameraInfoModel.setPtzDir(CameraInfoModel.PtzCapability.CONTINUOUS);
                    } else {
                        mCameraInfoModel.setPtzDir(CameraInfoModel.PtzCapability.STEP);
                    }
                } else {
                    mCameraInfoModel.setPtzDir(CameraInfoModel.PtzCapability.DONT_SUPPORT);
                }
                if (ptzVo.isPtzHome()) {
                    mCameraInfoModel.setPtzHome(CameraInfoModel.PtzCapability.STEP);
                } else {
                    mCameraInfoModel.setPtzHome(CameraInfoModel.PtzCapability.DONT_SUPPORT);
                }
                if (ptzVo.isPtzZoom()) {
                    if (ptzVo.isPtzContinuous()) {
                        mCameraInfoModel.setPtzZoom(CameraInfoModel.PtzCapability.CONTINUOUS);
                    } else {
                        mCameraInfoModel.setPtzZoom(CameraInfoModel.PtzCapability.STEP);
                    }
                } else {
                    mCameraInfoModel.setPtzZoom(CameraInfoModel.PtzCapability.DONT_SUPPORT);
                }
                mCameraInfoModel.setPresetNumber(ptzVo.getPtzPresetNumber());
            }
        } else {
            mCameraInfoModel.setPtzString(ptzStr);
            mCameraInfoModel.setPtzDir(CameraInfoModel.PtzCapability.DONT_SUPPORT);
            mCameraInfoModel.setPtzHome(CameraInfoModel.PtzCapability.DONT_SUPPORT);
            mCameraInfoModel.setPtzZoom(CameraInfoModel.PtzCapability.DONT_SUPPORT);
            mCameraInfoModel.setPresetNumber(0);
        }
    }

    /**
     * The V5 reply gives a capability id for each axis, mapped by fromId; the boolean home flag is
     * passed as id 1 or 0.
     */
    private void parseApiCameraCapabilityV5() {
        String ptzStr = "";
        CameraInfoModel.PtzCapability zoomType, panType, tiltType, homeType;
        SrvCameraCapabilityV5Vo.PtzV5Vo ptzVo;
        if (mCapacityV5Vo != null) {
            ptzVo = mCapacityV5Vo.getData();
            if (ptzVo != null) {
                panType = CameraInfoModel.PtzCapability.fromId(ptzVo.getPtzPan());
                tiltType = CameraInfoModel.PtzCapability.fromId(ptzVo.getPtzTilt());
                zoomType = CameraInfoModel.PtzCapability.fromId(ptzVo.getPtzZoom());
                homeType = CameraInfoModel.PtzCapability.fromId(ptzVo.getPtzHome() ? 1 : 0);

                if (panType != CameraInfoModel.PtzCapability.DONT_SUPPORT) {
                    ptzStr += "P";
                }
                if (tiltType != CameraInfoModel.PtzCapability.DONT_SUPPORT) {
                    ptzStr += "T";
                }
                if (zoomType != CameraInfoModel.PtzCapability.DONT_SUPPORT) {
                    ptzStr += "Z";
                }
                mCameraInfoModel.setPtzString(ptzStr);
                // Continuous beats step across the two axes, e.g. pan STEP with tilt CONTINUOUS
                // gives CONTINUOUS, and step is used only when neither axis is continuous.
                if (panType == CameraInfoModel.PtzCapability.CONTINUOUS ||
                        tiltType == CameraInfoModel.PtzCapability.CONTINUOUS) {
                    mCameraInfoModel.setPtzDir(CameraInfoModel.PtzCapability.CONTINUOUS);
                } else if (panType == CameraInfoModel.PtzCapability.STEP ||
                        tiltType == CameraInfoModel.PtzCapability.STEP) {
                    mCameraInfoModel.setPtzDir(CameraInfoModel.PtzCapability.STEP);
                } else {
                    mCameraInfoModel.setPtzDir(CameraInfoModel.PtzCapability.DONT_SUPPORT);
                }
                mCameraInfoModel.setPtzHome(homeType);
                mCameraInfoModel.setPtzZoom(zoomType);
                mCameraInfoModel.setPresetNumber(ptzVo.getPtzPresetNumber());

                mCameraInfoModel.setPtzAutoFocus(ptzVo.isPtzAutoFocus());
                mCameraInfoModel.setPtzObjectTracking(ptzVo.isPtzHasObjTracking());
                mCameraInfoModel.setPtzAutoPanType(ptzVo.getPtzAutoPanType());
                // Audio out counts as present when the camera reports it or when a paired speaker
                // id is not 0.
                boolean isAudioOut = ptzVo.getAudioOut() || mCamModel.getPairedSpeakerId() != 0;
                mCameraInfoModel.setAudioOut(isAudioOut);
            }
        } else {
            mCameraInfoModel.setPtzString(ptzStr);
            mCameraInfoModel.setPtzDir(CameraInfoModel.PtzCapability.DONT_SUPPORT);
            mCameraInfoModel.setPtzHome(CameraInfoModel.PtzCapability.DONT_SUPPORT);
            mCameraInfoModel.setPtzZoom(CameraInfoModel.PtzCapability.DONT_SUPPORT);
            mCameraInfoModel.setPresetNumber(0);

            mCameraInfoModel.setPtzAutoFocus(false);
            mCameraInfoModel.setPtzObjectTracking(false);
            mCameraInfoModel.setPtzAutoPanType(0);
            mCameraInfoModel.setAudioOut(false);
        }
    }
}

/*
 * Runs one of four Surveillance Station DigitalOutput API methods on a camera, chosen by the name
 * passed to setMethod: Enum lists its digital outputs, SaveMulti sets one output's trigger state,
 * CtrlWiper switches the wiper and CtrlLED sets the LED. Callers chain the setters for the values
 * their method needs and then run the task. doNetworkAction dispatches on the name, and
 * onPostSuccess copies the result into the shared DigitalOutputListModel only for Enum. Every
 * request turns an error code in the response into a WebApiException.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.models.DigitalOutputListModel;
import com.zalvono.dscam.net.svswebapi.ApiSrvDigitalOutput;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.dscam.vos.svswebapi.misc.SrvDigitalOutputVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvDigitalOutputTask extends NetworkTask<Void, Void, Void> {
    /*
        1. Enum
        2. SaveMulti
        3. CtrlWiper
        4. CtrlLED
     */
    public static final String SZK_DO_DATA = "DOData";
    public static final String SZK_CAMERA_ID = "camId";
    public static final String SZK_LED_CONTROL_VALUE = "ctrlVal";
    /**
     * Values meant for setLedCtrlVal; the chosen int is sent as ctrlVal, so LED_CONTROL_ON goes
     * out as "1".
     */
    public static final int LED_CONTROL_OFF = 0;
    public static final int LED_CONTROL_ON = 1;
    public static final String SZK_WIPER_ACTIVATED = "blActivate";

    public static final String SZ_API = "SYNO.SurveillanceStation.DigitalOutput";
    public static final int API_VERSION = 1;

    //for SZ_API
    private SrvDigitalOutputVo mDOVo;
    private String mStrMethod;
    /**
     * Defaults to 0 and is passed to the API object for Enum, CtrlWiper and CtrlLED, but not for
     * SaveMulti.
     */
    private int mDsId = 0;
    //for SZK_CAMERA_ID
    private int mCameraId;
    //for SZK_DO_DATA
    private boolean mTriggerState;
    /**
     * Index of the output, sent as idx inside DOData together with mTriggerState.
     */
    private int mDOId;
    //for SZK_LED_CONTROL_VALUE
    private int mCtrlVal;
    //for SZK_WIPER_ACTIVATED
    private boolean mWiperActivated;

    private DigitalOutputListModel mDOListModel = DigitalOutputListModel.getInstance();


    public SrvDigitalOutputTask setMethod(String strMethodName) {
        mStrMethod = strMethodName;
        return this;
    }

    public SrvDigitalOutputTask setTriggerState(boolean state) {
        mTriggerState = state;
        return this;
    }

    public SrvDigitalOutputTask setCameraId(int cameraId) {
        mCameraId = cameraId;
        return this;
    }

    public SrvDigitalOutputTask setDOId(int DOId) {
        mDOId = DOId;
        return this;
    }

    public SrvDigitalOutputTask setDsId(int DsId) {
        mDsId = DsId;
        return this;
    }

    public SrvDigitalOutputTask setWiperActivated(boolean wiperActivated) {
        mWiperActivated = wiperActivated;
        return this;
    }

    public SrvDigitalOutputTask setLedCtrlVal(int ledCtrlVal) {
        mCtrlVal = ledCtrlVal;
        return this;
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        // setMethod must be called first, because switching on a null String throws
        // NullPointerException. A name other than the four cases matches nothing, so no request is
        // made and the task returns null.
        switch (mStrMethod) {
            case "Enum":
                mDOVo = fetchDOList();
                break;
            case "SaveMulti":
                doTriggerDO();
                break;
            case "CtrlWiper":
                doTriggerWiper();
                break;
            case "CtrlLED":
                doTriggerLed();
                break;
        }
        return null;
    }

    @Override
    protected void onPostSuccess(Void result) {
        super.onPostSuccess(result);
        // Only Enum fills mDOVo, so the other methods have nothing to parse.
        switch (mStrMethod) {
            case "Enum":
                parseDOList();
                break;
        }
    }

    private SrvDigitalOutputVo fetchDOList() throws Exception {
        ApiSrvDigitalOutput<SrvDigitalOutputVo> apiDOList =
                new ApiSrvDigitalOutput<>(SrvDigitalOutputVo.class);

        List<BasicKeyValuePair> listParams = new ArrayList<>();
        listParams.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraId)));

        apiDOList.setApiName(SZ_API)
                .setApiMethod("Enum")
                .setApiVersion(API_VERSION)
                .setDsId(mDsId)
                .putParams(listParams);

        // A null response is returned as is, and parseDOList then returns without touching the
        // model.
        SrvDigitalOutputVo vo = apiDOList.call();
        if (vo != null) {
            ErrorCodeVo vError = vo.getError();
            if (vError != null) {
                // error occurred
                throw WebApiException.get(ApiSrvDigitalOutput.class, SVSApiErrorInfo.getErrorInfo(vError.getCode()));
            }
        }
        return vo;
    }

    private void parseDOList() {
        if (mDOVo == null) {
            return;
        }

        // Each missing level (response, data or DOs array) returns early and keeps the model's
        // previous list. An empty array instead sets an empty list.
        SrvDigitalOutputVo.DOsVo DOsVo = mDOVo.getData();
        if (DOsVo == null) {
            return;
        }

        List<DigitalOutputListModel.DigitalOutputModel> DigitalOutputList = new ArrayList<>();
        SrvDigitalOutputVo.DOVo[] DOs = DOsVo.getDOs();
        if (DOs == null) {
            return;
        }

        for (SrvDigitalOutputVo.DOVo DO : DOs) {
            DigitalOutputListModel.DigitalOutputModel DOModel = new DigitalOutputListModel.DigitalOutputModel();
            DOModel.setId(DO.getId());
            DOModel.setName(DO.getName());
            DOModel.setTriggerState(DO.getTriggerState());
            DigitalOutputList.add(DOModel);
        }

        // Hands the singleton the new list, which keeps the order of the server's DOs array.
        mDOListModel.setDOList(DigitalOutputList);
    }

    /**
     * Returns the response, but doNetworkAction discards it, so success shows only as the absence
     * of an exception; the LED and wiper methods behave the same way.
     */
    private BasicVo doTriggerDO() throws Exception {
        ApiSrvDigitalOutput<BasicVo> apiDO =
                new ApiSrvDigitalOutput<>(BasicVo.class);

        List<BasicKeyValuePair> listParams = new ArrayList<>();
        // DOData is a JSON array holding a single object: with mDOId 2 and mTriggerState true it
        // is sent as [{"idx":2,"trigger_state":true}].
        JSONObject DoDataObj = new JSONObject();
        DoDataObj.put("idx", mDOId);
        DoDataObj.put("trigger_state", mTriggerState);
        JSONArray DoDataArray = new JSONArray();
        DoDataArray.put(DoDataObj);
        listParams.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraId)));
        listParams.add(new BasicKeyValuePair(SZK_DO_DATA, DoDataArray.toString()));

        apiDO.setApiName(SZ_API)
                .setApiMethod(mStrMethod)
                .setApiVersion(API_VERSION)
                .putParams(listParams);

        BasicVo vo = apiDO.call();
        if (vo != null) {
            ErrorCodeVo vError = vo.getError();
            if (vError != null) {
                // error occurred
                throw WebApiException.get(ApiSrvDigitalOutput.class, SVSApiErrorInfo.getErrorInfo(vError.getCode()));
            }
        }
        return vo;
    }

    private BasicVo doTriggerLed() throws Exception {
        ApiSrvDigitalOutput<BasicVo> apiLed = new ApiSrvDigitalOutput<>(BasicVo.class);
        List<BasicKeyValuePair> listParams = new ArrayList<>();
        listParams.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraId)));
        // mCtrlVal is sent unchecked, so the caller must pick LED_CONTROL_OFF or LED_CONTROL_ON.
        listParams.add(new BasicKeyValuePair(SZK_LED_CONTROL_VALUE, Integer.toString(mCtrlVal)));

        apiLed.setApiName(SZ_API)
                .setApiMethod(mStrMethod)
                .setApiVersion(API_VERSION)
                .setDsId(mDsId)
                .putParams(listParams);

        BasicVo vo = apiLed.call();
        if (vo != null) {
            ErrorCodeVo vError = vo.getError();
            if (vError != null) {
                // error occurred
                throw WebApiException.get(ApiSrvDigitalOutput.class, SVSApiErrorInfo.getErrorInfo(vError.getCode()));
            }
        }
        return vo;
    }

    private BasicVo doTriggerWiper() throws Exception {
        ApiSrvDigitalOutput<BasicVo> apiWiper = new ApiSrvDigitalOutput<>(BasicVo.class);
        List<BasicKeyValuePair> listParams = new ArrayList<>();
        listParams.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraId)));
        // The flag goes out as the text "true" or "false".
        listParams.add(new BasicKeyValuePair(SZK_WIPER_ACTIVATED,
                Boolean.toString(mWiperActivated)));

        apiWiper.setApiName(SZ_API)
                .setApiMethod(mStrMethod)
                .setApiVersion(API_VERSION)
                .setDsId(mDsId)
                .putParams(listParams);

        BasicVo vo = apiWiper.call();
        if (vo != null) {
            ErrorCodeVo vError = vo.getError();
            if (vError != null) {
                // error occurred
                throw WebApiException.get(ApiSrvDigitalOutput.class, SVSApiErrorInfo.getErrorInfo(vError.getCode()));
            }
        }
        return vo;
    }
}

/*
 * Runs one of four digital-output actions, chosen by the string passed to setMethod. "Enum" lists
 * a camera's outputs, "SaveMulti" sets one output's trigger state, "CtrlLED" sends an LED control
 * value and "CtrlWiper" switches the wiper. The setters chain and must be called before the task
 * runs, because doNetworkAction switches on the method string and a null string throws
 * NullPointerException. For "Enum" the reply is kept in mDOVo and parsed in onPostSuccess into the
 * shared DigitalOutputListModel. The other actions only raise a WebApiException on an error reply.
 */
package com.zalvono.dscam.tasks.camera;

import com.zalvono.dscam.models.DigitalOutputListModel;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvDigitalOutput;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.vos.BasicVo;
import com.zalvono.dscam.vos.svswebapi.misc.SrvDigitalOutputVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SrvDigitalOutputTask extends NetworkTask<Void, Void, Void> {
    // The task reports its outcome through its own state; a Void result is null.
    { setAcceptNullResult(true); }
    /**
     * All four calls use this API version.
     */
    public static final int API_VERSION = 1;
    public static final String SZK_CAMERA_ID = "camId";
    private static final String SZK_DO_DATA = "DOData";
    /**
     * Values a caller can pass to setLedCtrlVal; they are sent as the "ctrlVal" parameter.
     */
    public static final int LED_CONTROL_OFF = 0;
    public static final int LED_CONTROL_ON = 1;

    /**
     * Defaults to 0. It is applied by the Enum, CtrlLED and CtrlWiper calls but not by SaveMulti.
     */
    private int mDsId = 0;
    private int mCameraId;
    private int mDOId;
    private boolean mTriggerState;
    /**
     * Serves as the switch key and, for SaveMulti, CtrlLED and CtrlWiper, as the API method name
     * actually sent.
     */
    private String mStrMethod;

    private boolean mWiperActivated;
    private static final String SZK_WIPER_ACTIVATED = "blActivate";

    private int mCtrlVal;
    private static final String SZK_LED_CONTROL_VALUE = "ctrlVal";

    /**
     * Written by doNetworkAction for "Enum" and read by parseDOList from onPostSuccess.
     */
    private SrvDigitalOutputVo mDOVo;


    public SrvDigitalOutputTask setMethod(String method) {
        mStrMethod = method;
        return this;
    }

    public SrvDigitalOutputTask setTriggerState(boolean blTriggerState) {
        mTriggerState = blTriggerState;
        return this;
    }



    public SrvDigitalOutputTask setCameraId(int cameraId) {
        this.mCameraId = cameraId;
        return this;
    }

    public SrvDigitalOutputTask setDOId(int doId) {
        this.mDOId = doId;
        return this;
    }

    public SrvDigitalOutputTask setDsId(int dsId) {
        this.mDsId = dsId;
        return this;
    }

    public SrvDigitalOutputTask setWiperActivated(boolean blWiperActivated) {
        mWiperActivated = blWiperActivated;
        return this;
    }

    public SrvDigitalOutputTask setLedCtrlVal(int ledCtrlVal) {
        mCtrlVal = ledCtrlVal;
        return this;
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        // A string that matches no case sends no request, and the task still ends with a null
        // result.
        switch (mStrMethod) {
            case "Enum":
                mDOVo = fetchDOList();
                break;
            case "SaveMulti":
                doTriggerDO();
                break;
            case "CtrlLED":
                doTriggerLed();
                break;
            case "CtrlWiper":
                doTriggerWiper();
                break;
        }
        return null;
    }

    @Override
    protected void onPostSuccess(Void result) {
        super.onPostSuccess(result);
        // Only the enumerate action has work to do after success.
        switch (mStrMethod) {
            case "Enum":
                parseDOList();
                break;
        }

    }

    private SrvDigitalOutputVo fetchDOList() throws Exception {
        final ApiSrvDigitalOutput<SrvDigitalOutputVo> apiSrvDigitalOutput = new ApiSrvDigitalOutput<>(SrvDigitalOutputVo.class);
        final List<BasicKeyValuePair> lst = new ArrayList<>();
        // The enumerate call sends only the camera id.
        lst.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraId)));

        apiSrvDigitalOutput.setApiMethod("Enum")
                .setApiVersion(API_VERSION)
                .setDsId(mDsId)
                .putParams(lst);

        final SrvDigitalOutputVo digitalOutputVo = apiSrvDigitalOutput.call();

        if (digitalOutputVo != null) {
            if (digitalOutputVo.getError() != null) {
                throw WebApiException.get(ApiSrvDigitalOutput.class,
                        apiSrvDigitalOutput.getErrorInfo(digitalOutputVo.getError().getCode()));
            }
        }
        return digitalOutputVo;
    }

    /**
     * If the reply, its data or its output array is missing, the shared list is left as it was.
     */
    private void parseDOList() {
        if (mDOVo == null) {
            return;
        }
        SrvDigitalOutputVo.DOsVo dOs = mDOVo.getData();
        if (dOs == null) {
            return;
        }

        List<DigitalOutputListModel.DigitalOutputModel> doList = new ArrayList<>();
        SrvDigitalOutputVo.DOVo[] doArray = dOs.getDOs();
        if (doArray == null) {
            return;
        }
        // Outputs are copied in the server's order, keeping id, name and trigger state. An empty
        // array stores an empty list.
        for (SrvDigitalOutputVo.DOVo doVo : doArray) {
            DigitalOutputListModel.DigitalOutputModel dOModel = new DigitalOutputListModel.DigitalOutputModel();
            dOModel.setId(doVo.getId());
            dOModel.setName(doVo.getName());
            dOModel.setTriggerState(doVo.getTriggerState());
            doList.add(dOModel);

        }

        // Replaces the whole list in the shared singleton.
        DigitalOutputListModel.getInstance().setDOList(doList);

    }

    private void doTriggerDO() throws Exception {
        final ApiSrvDigitalOutput<BasicVo> apiSrvDigitalOutput = new ApiSrvDigitalOutput<>(BasicVo.class);
        final List<BasicKeyValuePair> lst = new ArrayList<>();

        // The output goes into a one-element JSON array, so output 2 set to true gives
        // [{"idx":2,"trigger_state":true}].
        JSONObject objDvalue = new JSONObject();
        objDvalue.put("idx", mDOId);
        objDvalue.put("trigger_state", mTriggerState);

        JSONArray arrDvalue = new JSONArray();
        arrDvalue.put(objDvalue);

        lst.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraId)));
        lst.add(new BasicKeyValuePair(SZK_DO_DATA, arrDvalue.toString()));

        // Unlike the other three calls, mDsId is not passed here.
        apiSrvDigitalOutput.setApiMethod(mStrMethod)
                .setApiVersion(API_VERSION)
                .putParams(lst);

        final BasicVo digitalOutputVo = apiSrvDigitalOutput.call();

        if (digitalOutputVo != null) {
            if (digitalOutputVo.getError() != null) {
                throw WebApiException.get(ApiSrvDigitalOutput.class,
                        apiSrvDigitalOutput.getErrorInfo(digitalOutputVo.getError().getCode()));
            }

        }
    }

    private void doTriggerLed() throws Exception {
        final ApiSrvDigitalOutput<BasicVo> apiSrvDigitalOutput = new ApiSrvDigitalOutput<>(BasicVo.class);
        final List<BasicKeyValuePair> lst = new ArrayList<>();

        lst.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraId)));
        // Sent as a decimal string, so LED_CONTROL_ON becomes "1".
        lst.add(new BasicKeyValuePair(SZK_LED_CONTROL_VALUE, Integer.toString(mCtrlVal)));

        apiSrvDigitalOutput.setApiMethod(mStrMethod)
                .setApiVersion(API_VERSION)
                .setDsId(mDsId)
                .putParams(lst);

        final BasicVo digitalOutputVo = apiSrvDigitalOutput.call();

        if (digitalOutputVo != null) {
            if (digitalOutputVo.getError() != null) {
                throw WebApiException.get(ApiSrvDigitalOutput.class,
                        apiSrvDigitalOutput.getErrorInfo(digitalOutputVo.getError().getCode()));
            }

        }
    }

    private void doTriggerWiper() throws Exception {
        final ApiSrvDigitalOutput<BasicVo> apiSrvDigitalOutput = new ApiSrvDigitalOutput<>(BasicVo.class);
        final List<BasicKeyValuePair> lst = new ArrayList<>();

        lst.add(new BasicKeyValuePair(SZK_CAMERA_ID, Integer.toString(mCameraId)));
        // Boolean.toString sends "true" or "false".
        lst.add(new BasicKeyValuePair(SZK_WIPER_ACTIVATED, Boolean.toString(mWiperActivated)));

        apiSrvDigitalOutput.setApiMethod(mStrMethod)
                .setApiVersion(API_VERSION)
                .setDsId(mDsId)
                .putParams(lst);

        final BasicVo digitalOutputVo = apiSrvDigitalOutput.call();

        if (digitalOutputVo != null) {
            if (digitalOutputVo.getError() != null) {
                throw WebApiException.get(ApiSrvDigitalOutput.class,
                        apiSrvDigitalOutput.getErrorInfo(digitalOutputVo.getError().getCode()));
            }
        }
    }


}

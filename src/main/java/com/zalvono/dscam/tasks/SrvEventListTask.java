/*
 * Fetches one page of recorded events from the server and stores it in the shared EventListModel.
 * The caller sets the filters (cameras, recording modes, time range, sort order, offset) before
 * the run. doNetworkAction builds and sends the request in fetchApiEventList and keeps the reply
 * in mEventQueryVo. onPostSuccess then turns that reply into EventModel objects through
 * parseApiEventList. The parameter format depends on two switches: whether the list method is
 * "List", and whether PackageVersionUtils reports new web API support.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.models.EventFilterModel;
import com.zalvono.dscam.models.EventListModel;
import com.zalvono.dscam.models.EventModel;
import com.zalvono.dscam.models.RecModeFilterModel;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.svswebapi.ApiSrvEvent;
import com.zalvono.dscam.utils.PackageVersionUtils;
import com.zalvono.dscam.vos.ApiVo;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.dscam.vos.svswebapi.event.SrvEventQueryVo;
import com.zalvono.dscam.vos.svswebapi.event.SrvEventVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.SVSApiErrorInfo;

public class SrvEventListTask extends NetworkTask<Void, Void, Void> {
    // The task reports its outcome through its own state; a Void result is null.
    { setAcceptNullResult(true); }

    /**
     * Parameter keys sent to the event list API.
     */
    public static final String SZK_SORT_ORDER       = "orderMethod";
    public static final String SZK_FROM_TIME        = "fromTime";
    public static final String SZK_TO_TIME          = "toTime";
    public static final String SZK_MODE             = "mode";
    public static final String SZK_REASON           = "reason";
    public static final String SZK_LIMIT            = "limit";
    public static final String SZK_OFFSET           = "offset";
    public static final String SZK_CAMERA_IDS       = "cameraIds";
    public static final String SZK_ONLINE_DS_ONLY   = "blonline_ds_only";
    public static final String SZK_EVT_SRC_TYPE     = "evtSrcType";
    public static final String SZK_EVT_SRC_ID       = "evtSrcId";

    /**
     * Values for evtSrcType. fetchApiEventList picks EVT_SRC_SLAVEDS when a selected camera has a
     * nonzero owner server id.
     */
    public static final int EVT_SRC_LOCAL = 1;
    public static final int EVT_SRC_SLAVEDS = 2;

    /**
     * Recording codes that GetModeStr puts in place of filter mode ids when the reason mapping
     * applies. No filter id maps to 6 or 7.
     */
    public static final int TYPE_CONTINUOUS_RECORDING           = 1;
    public static final int TYPE_MOTION_RECORDING               = 2;
    public static final int TYPE_EXTERNAL_RECORDING             = 3;
    public static final int TYPE_CUSTOM_RECORDING               = 4;
    public static final int TYPE_MANUAL_RECORDING               = 5;
    public static final int TYPE_EXT_RECORDING                  = 6;
    public static final int TYPE_ANALYTICS_RECORDING            = 7;
    public static final int TYPE_EDGE_STORAGE_RECORDING         = 8;
    public static final int TYPE_ACTION_RULE_RECORDING          = 9;
    public static final int TYPE_ADV_CONTINUOUS_RECORDING       = 10;

    /**
     * Page window: the offset can be set, and the limit is fixed at 100 events per request.
     */
    private int mOffset = 0;
    private int mLimit = 100;

    private List<CamModel> mCameraIdList;
    private EventFilterModel.SortOrder mSortOrder;
    private List<Integer> mRecModeList;
    private Date mStartTime;
    private Date mStopTime;

    /**
     * Written in doNetworkAction and read in onPostSuccess, so parsing relies on that order of
     * calls.
     */
    private SrvEventQueryVo mEventQueryVo;
    /**
     * Shared by every recursive fetch and only ever incremented, so one instance makes at most
     * three resends in total.
     */
    private int mRetries = 0;
    /**
     * Singleton that receives the parsed page. It is taken once, when the task is constructed.
     */
    private EventListModel mEvtListModel = EventListModel.getInstance();

    public SrvEventListTask setOffset(int offset) {
        mOffset = offset;
        return this;
    }

    public SrvEventListTask setCameraIdList(List<CamModel> selectedList) {
        mCameraIdList = selectedList;
        return this;
    }

    public void setSortOrder(EventFilterModel.SortOrder s) {
        mSortOrder = s;
    }

    /**
     * Keeps only the ids of checked filters. If none are checked, the empty list means
     * fetchApiEventList sends no mode or reason parameter.
     */
    public SrvEventListTask setRecMode(List<RecModeFilterModel> recModeList) {
        List<Integer> list = new ArrayList<>();
        for (RecModeFilterModel rmfm : recModeList) {
            if (rmfm.isChecked()) {
                list.add(rmfm.getRecModeId());
            }
        }
        mRecModeList = list;
        return this;
    }

    public SrvEventListTask setStartTime(Date startTime) {
        mStartTime = startTime;
        return this;
    }

    public SrvEventListTask setStopTime(Date stopTime) {
        mStopTime = stopTime;
        return this;
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        mEventQueryVo = fetchApiEventList();
        return null;
    }

    @Override
    protected void onPostSuccess(Void result) {
        super.onPostSuccess(result);
        parseApiEventList();
    }

    /**
     * Builds the comma-separated mode list. For example, checked ids [0, 3, 8] become "1,5,9" when
     * the reason mapping applies, and stay "0,3,8" otherwise. If no modes were set, it returns an
     * empty string.
     */
    private String GetModeStr() {
        if(mRecModeList == null) {
            return "";
        }
        StringBuffer StrBuffer = new StringBuffer();
        int ModeId = 0;
        boolean blNeedToMapReason = false;

        // The same "List" check decides in fetchApiEventList whether the reason key is sent
        // instead of mode, so the mapped codes always go out under reason.
        if(ApiSrvEvent.GetSupportedListMethod() == "List") {
            blNeedToMapReason = true;
        }

        for(Integer i : mRecModeList) {
            if(StrBuffer.length() != 0) {
                StrBuffer.append(",");
            }

            ModeId = i;

            // Ids that have no case, such as 4 or 5, pass through unchanged.
            if(true == blNeedToMapReason) {
                switch (i) {
                    case 0:
                        ModeId = SrvEventListTask.TYPE_CONTINUOUS_RECORDING;
                        break;
                    case 1:
                        ModeId = SrvEventListTask.TYPE_MOTION_RECORDING;
                        break;
                    case 2:
                        ModeId = SrvEventListTask.TYPE_EXTERNAL_RECORDING;
                        break;
                    case 3:
                        ModeId = SrvEventListTask.TYPE_MANUAL_RECORDING;
                        break;
                    case 6:
                        ModeId = SrvEventListTask.TYPE_EDGE_STORAGE_RECORDING;
                        break;
                    case 7:
                        ModeId = SrvEventListTask.TYPE_CUSTOM_RECORDING;
                        break;
                    case 8:
                        ModeId = SrvEventListTask.TYPE_ACTION_RULE_RECORDING;
                        break;
                    case 9:
                        ModeId = SrvEventListTask.TYPE_ADV_CONTINUOUS_RECORDING;
                        break;
                    default:
                        break;
                }
            }
            StrBuffer.append(ModeId);
        }

        return StrBuffer.toString();
    }

    /**
     * Puts together all filter parameters, calls the list method, resends while the reply is
     * empty, and turns a server error into a WebApiException.
     */
    private SrvEventQueryVo fetchApiEventList() throws Exception {

        List<BasicKeyValuePair> params = new ArrayList<BasicKeyValuePair>();

        // Camera ids are joined with commas. The source type and id come from the last camera in
        // the list with a nonzero owner id, e.g. owners 0, 5, 0 give type 2 and id 5. With no such
        // camera, EVT_SRC_LOCAL and 0 are sent.
        if (mCameraIdList != null) {
            int EventSrcType = EVT_SRC_LOCAL;
            int EventSrcId = 0;
            StringBuffer sb = new StringBuffer();
            for (CamModel cfm : mCameraIdList) {
                if (sb.length() > 0) {
                    sb.append(",");
                }

                if(cfm.getOwnerDsId() != 0) {
                    EventSrcId = cfm.getOwnerDsId();
                    EventSrcType = EVT_SRC_SLAVEDS;
                }

                sb.append(cfm.getId());
            }
            // With new web API support the id list is wrapped in double quotes, e.g. 3,7 becomes
            // "3,7", and the two source fields are added. Otherwise only the bare list is sent.
            if(PackageVersionUtils.supportNewWebAPI()) {
                params.add(new BasicKeyValuePair(SZK_CAMERA_IDS, "\"" + sb.toString() + "\""));
                params.add(new BasicKeyValuePair(SZK_EVT_SRC_TYPE, Integer.toString(EventSrcType)));
                params.add(new BasicKeyValuePair(SZK_EVT_SRC_ID, Integer.toString(EventSrcId)));
            } else {
                params.add(new BasicKeyValuePair(SZK_CAMERA_IDS, sb.toString()));
            }
        }
        // The key and quoting follow three cases: a quoted reason for the "List" method, a quoted
        // mode with new web API support, and a bare mode otherwise. An unset or empty list adds
        // nothing.
        if (mRecModeList != null && mRecModeList.size() != 0) {
            if(ApiSrvEvent.GetSupportedListMethod() == "List") {
                params.add(new BasicKeyValuePair(SZK_REASON, "\"" + GetModeStr() + "\""));
            }else if(PackageVersionUtils.supportNewWebAPI()) {
                params.add(new BasicKeyValuePair(SZK_MODE, "\"" + GetModeStr() + "\""));
            } else {
                params.add(new BasicKeyValuePair(SZK_MODE, GetModeStr()));
            }
        }
        // Times are sent as whole Unix seconds, truncated from milliseconds, e.g. 1500000000999 ms
        // becomes 1500000000.
        if (mStartTime != null) {
            params.add(new BasicKeyValuePair(SZK_FROM_TIME, Long.toString(mStartTime.getTime()/1000)));
        }
        if (mStopTime != null) {
            params.add(new BasicKeyValuePair(SZK_TO_TIME, Long.toString(mStopTime.getTime()/1000)));
        }
        // DESC maps to "1"; any other order, including an unset null order, maps to "2".
        params.add(new BasicKeyValuePair(SZK_SORT_ORDER, mSortOrder == EventFilterModel.SortOrder.DESC ? "1" : "2"));
        params.add(new BasicKeyValuePair(SZK_ONLINE_DS_ONLY, "true"));

        ApiSrvEvent<SrvEventQueryVo> request = new ApiSrvEvent<SrvEventQueryVo>(SrvEventQueryVo.class);

        // The version is capped at 4: a server maximum of 6 gives 4, and a maximum of 3 gives 3.
        // getKnownAPI must return a record here because its result is dereferenced directly.
        ApiVo apiVo = WebAPI.getInstance().getKnownAPI(ApiSrvEvent.GetSupportedApiName());
        int version = apiVo.getMaxVersion() >= 4 ? 4 :  apiVo.getMaxVersion();

        // Offset and limit are added to every request, whatever filters were set.
        params.add(new BasicKeyValuePair(SZK_OFFSET, Integer.toString(mOffset)));
        params.add(new BasicKeyValuePair(SZK_LIMIT, Integer.toString(mLimit)));

        request.setApiName(ApiSrvEvent.GetSupportedApiName())
                .setApiMethod(ApiSrvEvent.GetSupportedListMethod())
                .setApiVersion(version)
                .putParams(params);

        SrvEventQueryVo vo = request.call();

        // retry max 3 times if data is null
        if((vo == null || vo.getData() == null) && mRetries < 3) {
            mRetries++;
            vo = fetchApiEventList();
        }

        // A reply that carries an error object becomes a WebApiException with the mapped error
        // info. A reply that is still null after the retries is returned as null.
        if (vo != null) {
            ErrorCodeVo errorCodeVo = vo.getError();
            if (errorCodeVo != null) {
                throw WebApiException.get(ApiSrvEvent.class, SVSApiErrorInfo.getErrorInfo(errorCodeVo.getCode()));
            }
        }
        return vo;
    }

    /**
     * Copies each returned event into a new EventModel and gives the list to EventListModel
     * together with the offset the server reported. The total is updated whenever data exists,
     * even when events is null, and in that case the sub list is left as it was. A null reply
     * changes nothing.
     */
    private void parseApiEventList() {

        if (mEventQueryVo != null) {
            SrvEventQueryVo.SurvEventsVo eventListVo = mEventQueryVo.getData();
            if (eventListVo != null) {
                mEvtListModel.setTotal(eventListVo.getTotal());
                List<EventModel> list = new ArrayList<>();
                SrvEventVo[] eventVos = eventListVo.getEvents();
                if (eventVos != null) {
                    for (SrvEventVo vo : eventVos) {
                        EventModel em = new EventModel();
                        em.setCameraId(vo.getCameraId());
                        em.setEventSize(vo.getEventSize());
                        em.setFrameCount(vo.getFrameCount());
                        em.setId(vo.getId());
                        em.setIdOnRecServer(vo.getIdOnRecServer());
                        em.setMountId(vo.getMountId());
                        em.setDsId(vo.getDsId());
                        em.setMode(vo.getMode());

                        em.setStartTime(vo.getStartTime());
                        em.setStatus(vo.getStatus());
                        em.setStopTime(vo.getStopTime());
                        em.setVideoCodec(vo.getVideoCodec());
                        list.add(em);
                    }
                    mEvtListModel.setSubEventList(list, eventListVo.getOffset());
                }
            }
        }
    }
}

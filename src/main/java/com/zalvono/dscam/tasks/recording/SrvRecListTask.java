/*
 * Fetches one page of recordings from the event API through a filter built with setters, and can
 * load the result into the shared RecPageDataManager. fetchApiEventList turns the set fields into
 * request parameters, choosing parameter names and quoting by the server's supported list method
 * and PackageVersionUtils.supportNewWebAPI(). It caps the API version at 5 and retries a reply
 * that has no data. When mAppendToRecList is true, onPostSuccess passes the reply to
 * parseApiEventList, which replaces or extends the shared list depending on the page offset. Set
 * the setters before the task runs, because doNetworkAction reads the fields then.
 */
package com.zalvono.dscam.tasks.recording;

import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvEvent;
import com.zalvono.dscam.recording.RecPageDataManager;
import com.zalvono.dscam.recording.RecPageFilterModel;
import com.zalvono.dscam.recording.RecPageModeFilterModel;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.dscam.utils.PackageVersionUtils;
import com.zalvono.dscam.vos.ApiVo;
import com.zalvono.svslib.core.vos.BasicVo;
import com.zalvono.svslib.core.vos.rec.SVSRecListLogVo;
import com.zalvono.svslib.core.vos.rec.SVSRecListVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SrvRecListTask extends NetworkTask<Void, Void, SVSRecListVo> {

    private static final String SZK_CAMERA_IDS = "cameraIds";
    private static final String SZK_EVT_SRC_TYPE = "evtSrcType";
    private static final String SZK_EVT_SRC_ID = "evtSrcId";
    private static final String SZK_MODE = "mode";
    private static final String SZK_FROM_TIME = "fromTime";
    private static final String SZK_TO_TIME = "toTime";
    private static final String SZK_LIMIT = "limit";
    private static final String SZK_DATE_RANGE_FROM = "dayRangeFrom";
    private static final String SZK_DATE_RANGE_TO = "dayRangeTo";
    private static final String SZK_FREQUENCY = "frequency";
    private static final String SZK_TIMEZONE_OFFSET = "timezoneOffset";
    private static final String SZK_LOCKED = "locked";
    private static final String SZK_ONLINE_DS_ONLY = "blonline_ds_only";
    private static final String SZK_SNAPSHOT = "blIncludeSnapshot";
    private static final String SZK_TIME_OVERLAP = "getTimeOverlapped";
    private static final String SZK_ORDER_METHOD = "orderMethod";
    private static final String SZK_OFFSET = "offset";
    private static final String SZK_RECORDING = "recording";
    private static final String SZK_REASON = "reason";

    private static final int TYPE_CONTINUOUS_RECORDING = 1;
    private static final int TYPE_MOTION_RECORDING = 2;
    private static final int TYPE_EXTERNAL_RECORDING = 3;
    private static final int TYPE_CUSTOM_RECORDING = 4;
    private static final int TYPE_MANUAL_RECORDING = 5;
    private static final int TYPE_EXT_RECORDING = 6;
    private static final int TYPE_ANALYTICS_RECORDING = 7;
    private static final int TYPE_EDGE_STORAGE_RECORDING = 8;
    private static final int TYPE_ACTION_RULE_RECORDING = 9;
    private static final int TYPE_ADV_CONTINUOUS_RECORDING = 10;

    /**
     * Values for mRecording, which is sent as the recording parameter. The default EFR_ALL sends
     * 0.
     */
    private static final int EFR_ALL = 0;
    private static final int EFR_REC_ONLY = 1;
    private static final int EFR_NO_REC = 2;

    /**
     * Paging window: by default the first 100 rows, starting at row 0.
     */
    private int mOffset = 0;
    private int mLimit = 100;
    private List<CamModel> mCameraIdList;
    private List<Integer> mRecModeList;
    private Date mStartTime;
    private Date mStopTime;
    private Date mStartHour;
    private Date mStopHour;
    private ArrayList<Integer> mWeekdayChecked;
    private Integer mTimezoneOffset;
    private SQL_ORDER_METHOD mOrderMethod = SQL_ORDER_METHOD.SQL_ORDER_DESC;
    /**
     * Sent as the locked parameter. The default is the ordinal of LS_ANY.
     */
    private int mLocked = RecPageFilterModel.LockStatus.LS_ANY.ordinal();
    /**
     * Shared by every recursive retry and never reset, so one task instance makes at most 3
     * retries over its whole life.
     */
    private int mRetries = 0;
    /**
     * When false, the reply is only returned and RecPageDataManager is left unchanged.
     */
    private boolean mAppendToRecList = true;
    private int mRecording = EFR_ALL;
    private EVT_TYPE mEvtSrcType = EVT_TYPE.LOCAL;
    private int mEvtSrcId = -1;

    /**
     * The ordinal is sent as orderMethod, so the default SQL_ORDER_DESC sends 1. Reordering the
     * constants changes what the server receives.
     */
    public enum SQL_ORDER_METHOD {
        SQL_NO_ORDER, SQL_ORDER_DESC, SQL_ORDER_ASC, SQL_ORDER_ASC_BY_START_TIME
    }

    // ordinal is sent as evtSrcType
    public enum EVT_TYPE {
        NONE,
        LOCAL,      //local
        REC_SERVER, //recording server
        MOUNT,      //recording mount
    }

    public SrvRecListTask setEvtSrcType(EVT_TYPE type) {
        mEvtSrcType = type;
        return this;
    }

    public SrvRecListTask setEvtSrcId(int evtSrcId) {
        mEvtSrcId = evtSrcId;
        return this;
    }

    public SrvRecListTask setOffset(int offset) {
        mOffset = offset;
        return this;
    }

    public SrvRecListTask setCameraIdList(List<CamModel> cameraIdList) {
        mCameraIdList = cameraIdList;
        return this;
    }

    /**
     * Keeps the ids of checked entries only, in input order. modeList must not be null. If nothing
     * is checked, the list is empty and no mode or reason parameter is sent.
     */
    public void setRecMode(List<RecPageModeFilterModel> modeList) {
        List<Integer> recModeList = new ArrayList<>();
        for (RecPageModeFilterModel model : modeList) {
            if (!model.isChecked()) {
                continue;
            }
            recModeList.add(model.getRecModeId());
        }
        mRecModeList = recModeList;
    }

    public SrvRecListTask setStartTime(Date startTime) {
        this.mStartTime = startTime;
        return this;
    }

    public void setStopTime(Date stopTime) {
        this.mStopTime = stopTime;
    }

    public void setStartHour(Date startHour) {
        this.mStartHour = startHour;
    }

    public void setStopHour(Date stopHour) {
        this.mStopHour = stopHour;
    }

    public void setWeekdayChecked(ArrayList<Integer> weekdayChecked) {
        this.mWeekdayChecked = weekdayChecked;
    }

    public void setTimezoneOffset(Integer timezoneOffset) {
        this.mTimezoneOffset = timezoneOffset;
    }

    public void setLocked(int locked) {
        this.mLocked = locked;
    }

    public SrvRecListTask setRecording(int isRecording) {
        mRecording = isRecording;
        return this;
    }

    public int getLimit() {
        return mLimit;
    }

    public SrvRecListTask setLimit(int limit) {
        mLimit = limit;
        return this;
    }

    public SrvRecListTask setOrderMethod(SQL_ORDER_METHOD method) {
        mOrderMethod = method;
        return this;
    }

    public SrvRecListTask setAppendToRecList(boolean appendToRecList) {
        mAppendToRecList = appendToRecList;
        return this;
    }

    @Override
    protected SVSRecListVo doNetworkAction() throws Exception {
        return fetchApiEventList();
    }

    @Override
    protected void onPostSuccess(SVSRecListVo vo) {
        // The base class handles the reply first; the shared list is updated afterwards.
        super.onPostSuccess(vo);
        if (mAppendToRecList) {
            parseApiEventList(vo);
        }
    }

    @Override
    protected Class<? extends BasicVo> getLogFormClassType() {
        return SVSRecListLogVo.class;
    }

    /**
     * Joins the selected mode ids with commas. When the server's list method is "List", ids are
     * remapped as 0→1, 1→2, 2→3, 3→5, 6→8, 7→4, 8→9 and 9→10, and any other id passes through
     * unchanged. For example, [0,3,7] gives "1,5,4"; with another list method it gives "0,3,7". A
     * null list gives "".
     */
    private String GetModeStr() {
        StringBuilder outStr = new StringBuilder();
        if (mRecModeList == null) return outStr.toString();

        boolean newRecMode = "List".equals(ApiSrvEvent.GetSupportedListMethod());

        for (Integer mode : mRecModeList) {
            if (outStr.length() != 0) {
                outStr.append(",");
            }
            if (newRecMode) {
                switch (mode) {
                    case 0:
                        mode = 1;
                        break;
                    case 1:
                        mode = 2;
                        break;
                    case 2:
                        mode = 3;
                        break;
                    case 3:
                        mode = 5;
                        break;
                    case 6:
                        mode = 8;
                        break;
                    case 7:
                        mode = 4;
                        break;
                    case 8:
                        mode = 9;
                        break;
                    case 9:
                        mode = 10;
                        break;
                }
            }
            outStr.append(mode);
        }
        return outStr.toString();
    }

    private SVSRecListVo fetchApiEventList() throws Exception {
        final Date today = new Date();
        // A non-null empty camera list returns null without a request. A null list is treated as
        // empty below and still reaches the server.
        if (mCameraIdList != null && mCameraIdList.size() == 0) {
            return null;
        }

        // A start time in the future returns null without a request.
        if (mStartTime != null && mStartTime.getTime() > today.getTime()) {
            return null;
        }

        List<CamModel> cameraIdList = mCameraIdList != null ? mCameraIdList : new ArrayList<CamModel>();

        List<BasicKeyValuePair> paramList = new ArrayList<>();
        if (cameraIdList != null) {
            StringBuilder cameraIDStr = new StringBuilder();
            for (CamModel cameraModel : cameraIdList) {
                if (cameraIDStr.length() > 0) {
                    cameraIDStr.append(",");
                }
                cameraIDStr.append(cameraModel.getId());
            }
            // On the new API the id string is wrapped in quotes and sent only when non-empty, so
            // cameras 3 and 7 send "\"3,7\"". evtSrcType and evtSrcId are always added. On the old
            // API the bare string is sent, even when it is empty.
            if (PackageVersionUtils.supportNewWebAPI()) {
                if (cameraIDStr.length() > 0) {
                    paramList.add(new BasicKeyValuePair(SZK_CAMERA_IDS, "\"" + cameraIDStr.toString() + "\""));
                }
                paramList.add(new BasicKeyValuePair(SZK_EVT_SRC_TYPE, Integer.toString(mEvtSrcType.ordinal())));
                paramList.add(new BasicKeyValuePair(SZK_EVT_SRC_ID, Integer.toString(mEvtSrcId)));
            } else {
                paramList.add(new BasicKeyValuePair(SZK_CAMERA_IDS, cameraIDStr.toString()));
            }
        }

        if (mRecModeList != null && mRecModeList.size() != 0) {
            // The parameter name and quoting follow the server: reason when it supports the List
            // method, otherwise a quoted or bare mode for new or old API.
            if ("List".equals(ApiSrvEvent.GetSupportedListMethod())) {
                paramList.add(new BasicKeyValuePair(SZK_REASON, "\"" + GetModeStr() + "\""));
            } else if (PackageVersionUtils.supportNewWebAPI()) {
                paramList.add(new BasicKeyValuePair(SZK_MODE, "\"" + GetModeStr() + "\""));
            } else {
                paramList.add(new BasicKeyValuePair(SZK_MODE, GetModeStr()));
            }
        }

        // Every Date filter is sent in whole epoch seconds. Integer division drops the
        // milliseconds.
        if (mStartTime != null) {
            paramList.add(new BasicKeyValuePair(SZK_FROM_TIME, Long.toString((mStartTime.getTime()) / 1000)));
        }

        if (mStopTime != null) {
            paramList.add(new BasicKeyValuePair(SZK_TO_TIME, Long.toString((mStopTime.getTime()) / 1000)));
        }

        if (mStartHour != null) {
            paramList.add(new BasicKeyValuePair(SZK_DATE_RANGE_FROM, Long.toString((mStartHour.getTime()) / 1000)));
        }

        if (mStopHour != null) {
            paramList.add(new BasicKeyValuePair(SZK_DATE_RANGE_TO, Long.toString((mStopHour.getTime()) / 1000)));
        }

        if (mWeekdayChecked != null) {
            StringBuilder sb = new StringBuilder();
            // Each day is followed by a comma that is trimmed afterwards, so [1,3,5] sends "1,3,5"
            // and an empty list sends "".
            for (Integer index : mWeekdayChecked) {
                sb.append(index);
                sb.append(',');
            }
            // drop the trailing separator
            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
            }
            paramList.add(new BasicKeyValuePair(SZK_FREQUENCY, sb.toString()));
        }

        if (mTimezoneOffset != null) {
            // Converts milliseconds to whole minutes with truncating division: 28,800,000 gives
            // 480 and -19,800,000 gives -330.
            paramList.add(new BasicKeyValuePair(SZK_TIMEZONE_OFFSET, Integer.toString(mTimezoneOffset / 1000 / 60)));
        }

        paramList.add(new BasicKeyValuePair(SZK_LOCKED, Integer.toString(mLocked)));

        // These three flags are sent with the same values on every request.
        paramList.add(new BasicKeyValuePair(SZK_ONLINE_DS_ONLY, "true"));
        paramList.add(new BasicKeyValuePair(SZK_SNAPSHOT, "true"));
        paramList.add(new BasicKeyValuePair(SZK_TIME_OVERLAP, "false"));
        paramList.add(new BasicKeyValuePair(SZK_RECORDING, String.valueOf(mRecording)));

        ApiSrvEvent<SVSRecListVo> apiList = new ApiSrvEvent<>(SVSRecListVo.class);
        final int maxVersion = 5;
        // apiInfo is dereferenced without a check, so the event API must already be known to
        // WebAPI.
        ApiVo apiInfo = WebAPI.getInstance().getKnownAPI(ApiSrvEvent.GetSupportedApiName());

        // Uses the lower of the server's maximum version and 5: a server maximum of 3 sends 3, and
        // 7 sends 5.
        int version = apiInfo.getMaxVersion() < maxVersion ? apiInfo.getMaxVersion() : maxVersion;

        paramList.add(new BasicKeyValuePair(SZK_OFFSET, Integer.toString(mOffset)));
        paramList.add(new BasicKeyValuePair(SZK_LIMIT, Integer.toString(mLimit)));
        paramList.add(new BasicKeyValuePair(SZK_ORDER_METHOD, Integer.toString(mOrderMethod.ordinal())));

        apiList.setApiMethod(ApiSrvEvent.GetSupportedListMethod());
        apiList.setApiVersion(version)
                .putParams(paramList);
        SVSRecListVo vo = apiList.call();
        // A missing reply, or one without data, rebuilds the whole request and calls again, up to
        // 3 more times in total through mRetries. When the retries are used up, that last reply is
        // returned as is, even if it is null.
        if (vo == null || vo.getData() == null) {
            if (mRetries < 3) {
                mRetries++;
                vo = fetchApiEventList();
            }
        }
        // An error is only checked on the reply that survives the retries.
        if (vo != null && vo.getError() != null) {
            throw WebApiException.get(
                    ApiSrvEvent.class,
                    apiList.getErrorInfo(vo.getError().getCode()));
        }
        return vo;
    }

    private void parseApiEventList(SVSRecListVo vo) {
        RecPageDataManager recDataMgr = RecPageDataManager.getInstance();
        // A null reply, such as from an early return, empties the shared list and sets the total
        // to 0.
        if (vo == null) {
            recDataMgr.resetRecList();
            recDataMgr.setTotal(0);
            return;
        }
        SVSRecListVo.SVSRecsVo recs = vo.getData();

        // An unsuccessful reply, or a successful one whose data or events are null, leaves the
        // shared list unchanged.
        if (vo.getSuccess() && (recs != null)) {
            SVSRecListVo.SVSRecsVo.SVSRecVo[] events = recs.getEvents();

            if (events == null) return;
            // The first page (offset 0) replaces the list and later pages are appended to it. The
            // total is always taken from the latest page.
            if (recs.getOffset() == 0) {
                recDataMgr.resetRecList();
            }
            recDataMgr.appendRecList(events);
            recDataMgr.setTotal(recs.getTotal());
        }
    }

}

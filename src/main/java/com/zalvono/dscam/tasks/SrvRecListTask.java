/*
 * Fetches one page of recording events from the event API using filters set through the setters,
 * then loads that page into the shared RecDataManager and hands it to the listener.
 * doNetworkAction runs fetchApiEventList and stores the reply in mEventQueryVo. onPostSuccess
 * reads that same field in parseApiEventList, so the network step must finish before parsing. A
 * reply that is null or has no data is fetched again, at most three more times per task instance.
 * An error code in the final reply is thrown as a WebApiException.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.svswebapi.ApiSrvEvent;
import com.zalvono.dscam.recording.RecDataManager;
import com.zalvono.dscam.recording.RecFilterModel;
import com.zalvono.dscam.recording.RecModeFilterModel;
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

public class SrvRecListTask extends NetworkTask<Void, Void, Void>{
        
    public static final int EVT_SRC_LOCAL   = 1;
    public static final int EVT_SRC_SLAVEDS = 2;
    
    public static final int TYPE_CONTINUOUS_RECORDING = 1;
    public static final int TYPE_MOTION_RECORDING     = 2;
    public static final int TYPE_EXTERNAL_RECORDING   = 3;
    public static final int TYPE_CUSTOM_RECORDING     = 4;
    public static final int TYPE_MANUAL_RECORDING     = 5;
    public static final int TYPE_EXT_RECORDING        = 6;
    public static final int TYPE_ANALYTICS_RECORDING  = 7;
    public static final int TYPE_EDGE_STORAGE_RECORDING  = 8;
    public static final int TYPE_ACTION_RULE_RECORDING   = 9;
    public static final int TYPE_ADV_CONTINUOUS_RECORDING   = 10;
    
    public static final String SZK_CAMERA_IDS       = "cameraIds";
    public static final String SZK_MODE             = "mode";
    public static final String SZK_FROM_TIME        = "fromTime";
    public static final String SZK_TO_TIME          = "toTime";
    public static final String SZK_TIME_OVERLAP     = "getTimeOverlapped";
    public static final String SZK_REASON           = "reason";
    public static final String SZK_LOCKED           = "locked";
    public static final String SZK_SNAPSHOT         = "blIncludeSnapshot";
    public static final String SZK_OFFSET           = "offset";
    public static final String SZK_LIMIT            = "limit";
    public static final String SZK_EVT_SRC_TYPE     = "evtSrcType";
    public static final String SZK_EVT_SRC_ID       = "evtSrcId";
    public static final String SZK_ONLINE_DS_ONLY   = "blonline_ds_only";
    public final static String SZK_RECORDING        = "recording";
    
    private SrvEventQueryVo mEventQueryVo;
   
    private List<CamModel> mCameraIdList;
    private List<Integer> mRecModeList;
    private Date mStartTime;
    private Date mStopTime;
    /**
     * Sent as the "locked" parameter on every request; it defaults to the ordinal of LS_ANY.
     */
    private int mLocked = RecFilterModel.LockStatus.LS_ANY.ordinal();
    private int mOffset = 0;
    /**
     * Page size sent as "limit"; mOffset is the index of the first event requested, so the next
     * page uses mOffset plus this value.
     */
    private int mLimit  = 100;
    
    
    public static final int EFR_ALL 	  = 0;
	public static final int EFR_REC_ONLY  = 1;
	public static final int EFR_NO_REC    = 2;
 
    /**
     * Counts the recursive re-fetches and is never reset, so the retry cap of three holds across
     * the whole life of the task.
     */
    private int mRetries=0;

    private boolean mTimeOverlap = false;
    
    private int mRecording          = 0;
    
    private CallBackListener mCallBackListener;

    public SrvRecListTask(CallBackListener listener){
        mCallBackListener = listener;
    }
    
    public SrvRecListTask setOffset(int offset)
    {
    	mOffset = offset;
    	return this;
    }
    
    public SrvRecListTask setCameraIdList(List<CamModel> cameraIdList)
    {
		mCameraIdList = cameraIdList;
    	return this;
    }
    
    /**
     * Only checked entries are kept. If none are checked, the list is empty and fetchApiEventList
     * sends no mode or reason parameter, which means no mode filter.
     */
    public SrvRecListTask setRecMode(List<RecModeFilterModel> recTypeList)
    {
    	List<Integer> idList = new ArrayList<Integer>();
		for (RecModeFilterModel recType : recTypeList) {
			if(recType.isChecked())
				idList.add(recType.getRecModeId());
		}
		mRecModeList = idList;
    	return this;
    }
    
    public SrvRecListTask setStartTime(Date startTime)
    {
    	mStartTime = startTime;
    	return this;
    }
    
    public SrvRecListTask setStopTime(Date stopTime)
    {
    	mStopTime = stopTime;
    	return this;
    }    
    
    /**
     * Unlike the other setters this returns void, so it cannot be chained.
     */
    public void setLocked(int locked){
        mLocked = locked;
    }
    
    public SrvRecListTask setTimeOverLap(boolean time_overlap)
    {
    	mTimeOverlap=time_overlap;
    	return this;
    }
    
    public SrvRecListTask setRecording(int rec_status)
    {
        mRecording=rec_status;
        return this;
    }

    @Override
    protected Void doNetworkAction() throws Exception {
        doFetchWebApiEventListJob();
        return null;
    }
    
    @Override
    protected void onPostSuccess(Void result) {
        super.onPostSuccess(result);
        // Parsing runs only on success, after doNetworkAction has filled mEventQueryVo.
        parseApiEventList();
    }
    
	public void doFetchWebApiEventListJob() throws Exception {
        mEventQueryVo = fetchApiEventList();
	}

	/**
	 * Joins the mode ids with commas and returns "" for a null list. Under the "List" method,
	 * filter ids are remapped, so [0, 1, 9] becomes "1,2,10". Ids without a case, such as 4 or 5,
	 * pass through unchanged.
	 */
	private  String GetModeStr()
	{
		if(mRecModeList==null)
			return "";
		
		StringBuffer modelstr=new StringBuffer();
		// with the "List" method, filter mode ids are mapped to event reason ids
		boolean cameraPack = "List" == ApiSrvEvent.GetSupportedListMethod();
 		for ( int id : mRecModeList ) {
 			if(modelstr.length()!= 0){
 				modelstr.append(",");
 			}
 			int mappingId = id;
 			
 			if(cameraPack){
	 			switch( id ) {
	 			case 0:
	 				mappingId = TYPE_CONTINUOUS_RECORDING;
	 				break;
				case 1:
					mappingId = TYPE_MOTION_RECORDING;
	 				break;
	 			case 2:
	 				mappingId = TYPE_EXTERNAL_RECORDING;
	 				break;
	 			case 3:
	 				mappingId = TYPE_MANUAL_RECORDING;
	 				break;
	 			case 6:
	 				mappingId = TYPE_EDGE_STORAGE_RECORDING;
	 				break;
	 			case 7:
	 				mappingId = TYPE_CUSTOM_RECORDING;
	 				break;
 				case 8:
 				    mappingId = TYPE_ACTION_RULE_RECORDING;
 				    break;
                case 9:
                    mappingId = TYPE_ADV_CONTINUOUS_RECORDING;
                    break;
	 			default:
	 				break;
	 			}
 			}
 			modelstr.append(mappingId);
 		}
        
        return modelstr.toString();
         
	}
	
    private SrvEventQueryVo fetchApiEventList() throws Exception {
        
        List<BasicKeyValuePair> params = new ArrayList<BasicKeyValuePair>();
    	if(mCameraIdList!=null){
            StringBuffer cameraidlist=new StringBuffer();
            // Starts as a local source with id 0. Any camera with a nonzero owner DS switches it
            // to that slave DS, and the last such camera wins. For owners 0, 5, 0 the request
            // sends type 2 and id 5.
            int evttype = EVT_SRC_LOCAL;
            int evtId = 0;
            for ( CamModel camera : mCameraIdList ) {
                if(cameraidlist.length() > 0)
                    cameraidlist.append(",");
                if( 0 != camera.getOwnerDsId())
                {
                    evttype = EVT_SRC_SLAVEDS;
                    evtId = camera.getOwnerDsId();
                }
                cameraidlist.append(camera.getId());
            }
            // Newer servers get the id list wrapped in quotes plus the source type and id. Older
            // servers get only the bare list.
            if(PackageVersionUtils.supportNewWebAPI()){
                params.add(new BasicKeyValuePair(SZK_CAMERA_IDS, "\"" + cameraidlist.toString() + "\""));
                params.add(new BasicKeyValuePair(SZK_EVT_SRC_TYPE, Integer.toString(evttype)));
                params.add(new BasicKeyValuePair(SZK_EVT_SRC_ID, Integer.toString(evtId)));
            }
            else{
                params.add(new BasicKeyValuePair(SZK_CAMERA_IDS, cameraidlist.toString()));
            }
        }
    	
    	// The parameter name depends on the server. The "List" method takes the ids as a quoted
    	// "reason", a newer web API takes a quoted "mode", and otherwise a bare "mode" is sent.
    	if((mRecModeList!=null) && (mRecModeList.size()!=0)){
    		if("List" == ApiSrvEvent.GetSupportedListMethod()){
    			params.add(new BasicKeyValuePair(SZK_REASON, "\"" + GetModeStr() + "\""));
    		}
    		else if(PackageVersionUtils.supportNewWebAPI()){
    			params.add(new BasicKeyValuePair(SZK_MODE, "\"" + GetModeStr() + "\""));
    		}
    		else{
    			params.add(new BasicKeyValuePair(SZK_MODE, GetModeStr()));
    		}
    	}
    	
    	if(mStartTime!=null){
    		// Dates are sent in whole seconds, truncated. For example, 12345678 ms is sent as
    		// "12345".
    		params.add(new BasicKeyValuePair(SZK_FROM_TIME, Long.toString(mStartTime.getTime()/1000)));
    	}
    	if(mStopTime!=null){
    		params.add(new BasicKeyValuePair(SZK_TO_TIME, Long.toString(mStopTime.getTime()/1000)));
    	}
        	
    	// The locked filter, online-only flag, snapshot flag, overlap flag and recording status
    	// are always sent, even at their defaults.
    	params.add(new BasicKeyValuePair(SZK_LOCKED, Integer.toString(mLocked)));
    	
		params.add(new BasicKeyValuePair(SZK_ONLINE_DS_ONLY, "true"));
		params.add(new BasicKeyValuePair(SZK_SNAPSHOT, "true"));
		
    	params.add(new BasicKeyValuePair(SZK_TIME_OVERLAP, mTimeOverlap?"true":"false"));
        params.add(new BasicKeyValuePair(SZK_RECORDING, String.valueOf(mRecording)));
        
        ApiSrvEvent<SrvEventQueryVo> api = new ApiSrvEvent<SrvEventQueryVo>(SrvEventQueryVo.class);
    	ApiVo apiInfo = WebAPI.getInstance().getKnownAPI(ApiSrvEvent.GetSupportedApiName());
    	// Caps the request version at 4. A server max of 6 sends 4, and a max of 3 sends 3.
    	int apiver = apiInfo.getMaxVersion() < 4 ? apiInfo.getMaxVersion() : 4;
    	params.add(new BasicKeyValuePair(SZK_OFFSET, Integer.toString(mOffset)));
    	params.add(new BasicKeyValuePair(SZK_LIMIT, Integer.toString(mLimit)));
    	api
    		.setApiName(ApiSrvEvent.GetSupportedApiName())
    		.setApiMethod(ApiSrvEvent.GetSupportedListMethod())
    		.setApiVersion(apiver)
    		.putParams(params);
        
    	// A retry rebuilds every parameter from the current fields and replaces vo with its
    	// result. If all retries still return null, null is returned and parseApiEventList does
    	// nothing.
    	SrvEventQueryVo vo = api.call();
        if((vo==null||vo.getData()==null) && (mRetries < 3)){
        	mRetries++;
        	vo = fetchApiEventList();
        } 
        if (vo != null) {
            ErrorCodeVo err = vo.getError();
            if (err != null) {
                throw WebApiException.get(ApiSrvEvent.class, SVSApiErrorInfo.getErrorInfo(err.getCode()));
            }
        }
    	return vo;
    }

    public interface CallBackListener{
        void onCallBack(SrvEventVo[] eventVoArray);
    }
    
    public void parseApiEventList() {
        // Each missing level returns quietly, so neither the data manager nor the listener is
        // touched for an empty reply.
        if (mEventQueryVo == null) return;

        SrvEventQueryVo.SurvEventsVo events = mEventQueryVo.getData();
        if (events == null) return;
        
        SrvEventVo[] eventsVos = events.getEvents();
        if (eventsVos == null) return;
        
        RecDataManager dataManager = RecDataManager.getInstance();
        
        // Always clear the current log when pulling out the first page (i.e. Offset = 0)
        if (events.getOffset() == 0) {
            dataManager.resetRecList();
        }

        // Append / update the data
        dataManager.appendRecList(eventsVos);
        // The total comes from the server and replaces any earlier value rather than adding to it.
        dataManager.setTotal(events.getTotal());
        
        // call back the CallBackListener
        if(mCallBackListener!=null)
            mCallBackListener.onCallBack(eventsVos);
        
    }
}

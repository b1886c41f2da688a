/*
 * Asks the Surveillance Station event API (method EventFlushHeader, version 5) for one event
 * identified by recording id and mount id, and passes the returned event data to a registered
 * listener. OnWorking makes the call and stores the response in eventVo, and OnComplete reads that
 * field, so it must run after OnWorking. Any exception from the call is printed and leaves a null
 * response, so the listener never hears of failures.
 */
package com.zalvono.dscam.tasks;

import com.zalvono.dscam.misc.ThreadWork;
import com.zalvono.dscam.net.svswebapi.ApiSrvEvent;
import com.zalvono.dscam.vos.svswebapi.event.SrvEventVo;
import com.zalvono.dscam.vos.svswebapi.event.SrvSingleEventQueryVo;
import com.zalvono.sylib.syhttp.tuple.BasicKeyValuePair;

import java.util.ArrayList;
import java.util.List;

public class SrvEventFlushWork extends ThreadWork {
    private SrvSingleEventQueryVo eventVo = null;
    private int mRecId = 0;
    private int mMountId = 0;

    private CallBackListener mListener = null;

    public interface CallBackListener {
        void onCallBack(SrvEventVo eventVo);
    }

    public SrvEventFlushWork setRecId(int recId){
        this.mRecId = recId;
        return this;
    }

    public SrvEventFlushWork setMountId(int mountId){
        this.mMountId = mountId;
        return this;
    }

    public SrvEventFlushWork setCallBack(CallBackListener listener){
        this.mListener = listener;
        return this;
    }

    @Override
    public void OnWorking() {
        List<BasicKeyValuePair> listParams = new ArrayList<BasicKeyValuePair>();
        ApiSrvEvent<SrvSingleEventQueryVo> apiEvent = new ApiSrvEvent<SrvSingleEventQueryVo>(SrvSingleEventQueryVo.class);

        listParams.add(new BasicKeyValuePair("isRetrieved", "true"));
        listParams.add(new BasicKeyValuePair("eventId", String.valueOf(mRecId)));
        listParams.add(new BasicKeyValuePair("mountId", String.valueOf(mMountId)));

        apiEvent.setApiName(ApiSrvEvent.GetSupportedApiName())
        .setApiMethod("EventFlushHeader")
        .setApiVersion(5)
        .putParams(listParams);

        try{
            eventVo = apiEvent.call();
        }catch(Exception e){
            eventVo = null;
            e.printStackTrace();
        }
    }

    @Override
    public void OnComplete() {
        // The listener fires only when a response with data arrived and a listener was set;
        // otherwise OnComplete does nothing.
        if(eventVo != null && eventVo.getData() != null){
            if(mListener != null){
                mListener.onCallBack(eventVo.getData());
            }
        }
    }
}

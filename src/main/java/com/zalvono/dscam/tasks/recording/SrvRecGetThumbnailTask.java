/*
 * Sends one GetThumbnail request for a list of timeline entries and returns the parsed reply, or
 * null when the list is null or empty or the event API is unknown. requestGetThumbnail takes the
 * server id from the first entry's recording and sends the JSON array that getEventInfo builds by
 * looking up each entry's recording in RecDataManager. An error in the reply becomes a
 * WebApiException.
 */
package com.zalvono.dscam.tasks.recording;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.net.svswebapi.ApiSrvEvent;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.svslib.core.manager.RecDataManager;
import com.zalvono.svslib.core.model.RecModel;
import com.zalvono.svslib.core.model.TimelineModel;
import com.zalvono.svslib.core.vos.rec.SVSRecThumbnailListVo;

import java.util.List;

public class SrvRecGetThumbnailTask extends NetworkTask<Void, Void, SVSRecThumbnailListVo> {

    private final List<TimelineModel> mTimelineModelList;

    public SrvRecGetThumbnailTask(List<TimelineModel> timelineModelList) {
        mTimelineModelList = timelineModelList;
    }

    @Override
    protected SVSRecThumbnailListVo doNetworkAction() throws Exception {
        if (mTimelineModelList == null || mTimelineModelList.size() == 0
                || WebAPI.getInstance().getKnownAPI(ApiSrvEvent.GetSupportedApiName()) == null) {
            return null;
        }
        return requestGetThumbnail();
    }

    private SVSRecThumbnailListVo requestGetThumbnail() throws Exception {
        ApiSrvEvent<SVSRecThumbnailListVo> getThumbnail = new ApiSrvEvent<>(SVSRecThumbnailListVo.class);
        // Only the first entry's recording sets the dsId for the whole request. If that recording
        // is missing, nothing is sent, even when later entries have recordings.
        RecModel recModel = RecDataManager.INSTANCE.getRecModel(mTimelineModelList.get(0).getRecId());
        if (recModel == null) {
            return null;
        }
        getThumbnail.setApiMethod("GetThumbnail")
                .setApiVersion(5)
                .setDsId(recModel.getDsId())
                .putParam("eventInfo", getEventInfo().toString());
        SVSRecThumbnailListVo vo = getThumbnail.call();

        if (vo != null && vo.getError() != null) {
            throw WebApiException.get(
                    ApiSrvEvent.class,
                    getThumbnail.getErrorInfo(vo.getError().getCode()));
        }
        return vo;
    }

    private JsonArray getEventInfo() {
        JsonArray eventInfo = new JsonArray();
        for (TimelineModel model : mTimelineModelList) {
            RecModel recModel = RecDataManager.INSTANCE.getRecModel(model.getRecId());
            // Entries with no known recording are left out, so the array can be shorter than the
            // list.
            if (recModel == null) {
                continue;
            }
            JsonObject target = new JsonObject();
            // A dsId of 0 sends the camera's own id; any other dsId sends the camera's id on the
            // recording server.
            target.addProperty("cameraId", recModel.getDsId() == 0 ? recModel.getCameraId() : recModel.getCamIdOnRecServer());
            target.addProperty("archId", recModel.getArchId());
            target.addProperty("mountId", recModel.getMountId());
            target.addProperty("startTime", recModel.getStartTime());
            // targetTime is the entry's start in whole seconds: 1,700,000,123,456 ms becomes
            // 1,700,000,123.
            target.addProperty("targetTime", model.getStartDate().getTime() / 1000);
            eventInfo.add(target);
        }
        return eventInfo;
    }
}

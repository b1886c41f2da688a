/*
 * Picks the recording with the earliest start time among the first entries of each server's
 * recording list, queried from a given date, for cameras that may belong to the local server or to
 * several recording servers. Cameras are grouped by owner server, one SrvRecListTask is started
 * per group, and a CountDownLatch blocks doNetworkAction until every group has reported. Each
 * group adds its candidates to a shared list, which is sorted by start time so the earliest is
 * returned, or null when none were found.
 */
package com.zalvono.dscam.tasks.recording;

import com.zalvono.dscam.models.CamModel;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.svslib.core.model.LoginModel;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;
import com.zalvono.svslib.core.vos.rec.SVSRecListVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class SVSGetFirstRecordingTask extends NetworkTask<Void, Void, SVSRecListVo.SVSRecsVo.SVSRecVo> {

    private final Date date;
    private final List<CamModel> cameras;

    public SVSGetFirstRecordingTask(Date date, List<CamModel> cameras) {
        this.date = date;
        this.cameras = cameras;
    }

    @Override
    protected SVSRecListVo.SVSRecsVo.SVSRecVo doNetworkAction() throws Exception {
        // No cameras, or a login without playback permission, gives null without any request.
        if (cameras == null || cameras.isEmpty() || !LoginModel.INSTANCE.getAllowPlayback()) {
            return null;
        }

        ArrayList<RecServer> recServerList = new ArrayList<>();
        // RecServer equality uses only the id, so contains and indexOf find the existing group;
        // e.g. cameras owned by 0, 5 and 0 yield two groups, id 0 with two cameras and id 5 with
        // one.
        for (CamModel cam : cameras) {
            RecServer recServer = new RecServer(cam.getOwnerDsId());
            if (!recServerList.contains(recServer)) {
                recServer.addCamera(cam);
                recServerList.add(recServer);
            } else {
                recServerList.get(recServerList.indexOf(recServer)).addCamera(cam);
            }
        }

        final ArrayList<SVSRecListVo.SVSRecsVo.SVSRecVo> result = new ArrayList<>();
        // The count equals the number of groups, so each group's path has to count down once, from
        // its completion, exception or finish listener, or await never returns.
        CountDownLatch latch = new CountDownLatch(recServerList.size());
        for (RecServer recServer : recServerList) {
            SrvRecListTask task = new SrvRecListTask();
            task.setAppendToRecList(false)
                    .setEvtSrcId(recServer.id)
                    .setEvtSrcType(recServer.id == 0 ? SrvRecListTask.EVT_TYPE.LOCAL : SrvRecListTask.EVT_TYPE.REC_SERVER)
                    .setCameraIdList(recServer.getCameras())
                    .setStartTime(date)
                    .setOffset(0)
                    .setLimit(1)
                    .setOnExceptionListener(e -> {
                        LogUtility.e(getTagName(), "Fail to load nearest recording file", e);
                        latch.countDown();
                    });
            // Where the server supports ordering, one request sorted ascending by start time with
            // limit 1 returns the group's earliest recording directly.
            if (SVSPkgVersionUtils.INSTANCE.isSupportEventListOrderMethod()) {
                task.setOrderMethod(SrvRecListTask.SQL_ORDER_METHOD.SQL_ORDER_ASC_BY_START_TIME)
                        .setOnCompleteListener(nearestRecordingVo -> {
                            if (nearestRecordingVo != null && nearestRecordingVo.getData() != null && nearestRecordingVo.getData().getEvents() != null) {
                                result.addAll(Arrays.asList(nearestRecordingVo.getData().getEvents()));
                            }
                            latch.countDown();
                        });
            } else {
                // Otherwise this first request, limit 1, is used for its total count, and a second
                // request fetches the single entry at offset total - 1; e.g. a total of 8 reads
                // offset 7.
                task.setOnCompleteListener(vo -> {
                    if (vo == null || vo.getData() == null) {
                        latch.countDown();
                        return;
                    }
                    int total = vo.getData().getTotal();
                    // An empty list or missing data counts the group down with nothing added.
                    if (total <= 0) {
                        latch.countDown();
                        return;
                    }
                    new SrvRecListTask().setAppendToRecList(false)
                            .setEvtSrcId(recServer.id)
                            .setEvtSrcType(recServer.id == 0 ? SrvRecListTask.EVT_TYPE.LOCAL : SrvRecListTask.EVT_TYPE.REC_SERVER)
                            .setCameraIdList(recServer.getCameras())
                            .setStartTime(date)
                            .setOffset(total - 1)
                            .setLimit(1)
                            .setOnCompleteListener(oldestRecordingVo -> {
                                if (oldestRecordingVo != null && oldestRecordingVo.getData() != null && oldestRecordingVo.getData().getEvents() != null) {
                                    result.addAll(Arrays.asList(oldestRecordingVo.getData().getEvents()));
                                }
                            })
                            .setOnExceptionListener(e -> LogUtility.e(getTagName(), "Fail to load (n - 1)th recording file", e))
                            .setOnFinishListener(oldestRecordingVo -> latch.countDown())
                            .execute();
                });
            }
            task.execute();
        }
        latch.await();

        if (result.isEmpty()) {
            return null;
        }

        // Sorting ascending by start time puts the earliest candidate first; Long.signum turns the
        // long difference into the -1, 0 or 1 the comparator returns.
        Collections.sort(result, (o1, o2) -> Long.signum(o1.getStartTime() - o2.getStartTime()));
        return result.get(0);
    }

    /**
     * Cameras grouped under one owner DS id; equality and hashCode use only that id.
     */
    private class RecServer {

        private final int id;
        private final ArrayList<CamModel> cameras;

        RecServer(int id) {
            this.cameras = new ArrayList<>();
            this.id = id;
        }

        void addCamera(CamModel cam) {
            cameras.add(cam);
        }

        public ArrayList<CamModel> getCameras() {
            return cameras;
        }

        @Override
        public boolean equals(Object o) {
            if ((o instanceof RecServer)) {
                return o == this || (id == ((RecServer) o).id);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return id;
        }

        @Override
        public String toString() {
            return "id: " + id + ", cameras(" + cameras.size() + ")";
        }
    }
}

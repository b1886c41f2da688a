/*
 * Wraps a server event record as a swipeable recording row and converts it to the player library's
 * recording model. Real rows take their numeric id from the event's id string, while loading
 * placeholders carry no data and get a fresh negative id. The getters read straight through to the
 * wrapped event, so they belong to data-backed rows. toPlayerModels turns a mixed list of rows
 * into the player's list, dropping headers.
 */
package com.zalvono.dscam.recording;

import com.zalvono.dscam.models.SwipeModel;
import com.zalvono.dscam.vos.svswebapi.event.SrvEventVo;
import com.zalvono.svslib.core.define.CamDefine;
import com.zalvono.svslib.core.model.Swipeable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class RecModel extends SwipeModel<SrvEventVo> {

    public enum RecStatus {
        RECORDED,
        RECORDING,
        LOCKED
    }

    /**
     * Shared by all placeholder rows; each loading constructor decrements it first, giving -1,
     * then -2, and so on, so no two placeholders share an id.
     */
    private static int sectionId = 0;

    public RecModel(SrvEventVo data) {
        super(data, parseId(data), false);
    }

    public RecModel(boolean isLoading) {
        super(null, --sectionId, isLoading);
    }

    public int getCameraId() {
        return getData().getCameraId();
    }

    public int getCameraIdOnRecServer() {
        return getData().getCameraIdOnRecServer();
    }

    public double getRecSize() {
        return getData().getEventSize();
    }

    public long getFrameCount() {
        return getData().getFrameCount();
    }

    /**
     * An id such as "3:42" is returned whole, keeping its prefix; a plain id such as "42" comes
     * back as the parsed number, so "042" becomes "42".
     */
    public String getRecId() {
        if (getData().getId().contains(":")) {
            return getData().getId();
        } else {
            return String.valueOf(getId());
        }
    }

    public int getIdOnRecServer() {
        return getData().getIdOnRecServer();
    }

    public int getMountId() {
        return getData().getMountId();
    }

    public int getArchId() {
        return getData().getArchId();
    }

    public int getDsId() {
        return getData().getDsId();
    }

    public int getMode() {
        return getData().getMode();
    }

    public long getStartTime() {
        return getData().getStartTime();
    }

    public int getStatus() {
        return getData().getStatus();
    }

    public long getStopTime() {
        return getData().getStopTime();
    }

    public String getSnapshotBase64() {
        return getData().getSnapshotBase64();
    }

    public Date getRecTime() {
        // Start time is kept in seconds; multiplying by 1000 gives the milliseconds that Date
        // expects, so 60 becomes 60000.
        return new Date(getStartTime() * 1000);
    }

    public String getFileName() {
        return getData().getFileName();
    }

    public int getDuration() {
        // Both times are in seconds, so a recording from 100 to 160 lasts 60; the difference is
        // cast to int.
        return (int) (getStopTime() - getStartTime());
    }

    public String getVideoCodec() {
        return getData().getVideoCodec();
    }

    /**
     * Null or empty ids give 0. A plain id is parsed whole, so "12" gives 12. An id with one colon
     * gives its second part, so "3:42" gives 42. Any other colon count, such as "1:2:3", leaves 0.
     * A non-numeric part makes Integer.parseInt throw NumberFormatException.
     */
    private static int parseId(SrvEventVo recData) {
        int id = 0;
        if (recData == null || recData.getId() == null || recData.getId().isEmpty()) {
            return id;
        }

        if (!recData.getId().contains(":")) {
            id = Integer.parseInt(recData.getId());
        } else {
            String[] data = recData.getId().split(":");
            if (data != null && data.length == 2) {
                id = Integer.parseInt(data[1]);
            }
        }
        return id;
    }

    /**
     * The same recording as the floating player's model, for the older recording list to play it
     * in the build's player.
     */
    public com.zalvono.svslib.core.model.RecModel toPlayerModel() {
        com.zalvono.svslib.core.model.RecModel model = new com.zalvono.svslib.core.model.RecModel();
        model.setId(getId());
        model.setIdOnRecServer(getIdOnRecServer());
        model.setCameraId(getCameraId());
        model.setCamIdOnRecServer(getCameraIdOnRecServer());
        model.setDsId(getDsId());
        model.setMountId(getMountId());
        model.setArchId(getArchId());
        // Null file names and codecs become empty strings, and the video type is then looked up
        // from the defaulted codec.
        model.setFileName(Objects.toString(getFileName(), ""));
        model.setStartTime(getStartTime());
        model.setStopTime(getStopTime());
        model.setFrameCount(getFrameCount());
        model.setVideoCodec(Objects.toString(getVideoCodec(), ""));
        model.setVideoType(CamDefine.VideoType.Companion.get(model.getVideoCodec()));
        model.setMode(getMode());
        model.setStatus(getStatus());
        return model;
    }

    /**
     * Player models of the recordings among rows, in order; header rows are left out.
     */
    public static ArrayList<com.zalvono.svslib.core.model.RecModel> toPlayerModels(List<? extends Swipeable> rows) {
        ArrayList<com.zalvono.svslib.core.model.RecModel> list = new ArrayList<>();
        for (Swipeable row : rows) {
            // Rows of other Swipeable types are skipped as well as headers.
            if (row instanceof RecModel && !row.isHeader()) {
                list.add(((RecModel) row).toPlayerModel());
            }
        }
        return list;
    }
}

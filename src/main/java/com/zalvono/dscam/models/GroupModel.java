package com.zalvono.dscam.models;

/**
 * A camera group of the server (SYNO.SurveillanceStation.Camera Listgroup): its id, name,
 * description and the ids of its cameras on the host.
 */
public class GroupModel {
    private int id;
    private String name = "";
    private String description = "";
    private int[] cameraIds = new int[0];

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int[] getCameraIds() {
        return cameraIds;
    }

    public void setCameraIds(int[] cameraIds) {
        this.cameraIds = cameraIds;
    }
}

/*
 * Holds home mode settings and status in public fields, covering geofence values, the Wi-Fi SSID,
 * bound mobile devices and per-feature switches, and can be copied through clone().
 */
package com.zalvono.dscam.vos.svswebapi.homemode;

public class HomeModeVo implements Cloneable {
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so a clone shares the geo_mobiles array and its
        // elements with the original.
        return super.clone();
    }

    public boolean on;
    public int reason;
    public float geo_lat;
    public float geo_lng;
    public int geo_radius;
    public int geo_delay_time;
    /**
     * On a new instance this is non-null, unlike the other String fields.
     */
    public String wifi_ssid = "";
    public BindingDeviceVo[] geo_mobiles;
    public String cameras;
    public String stream_profile;
    public long mode_schedule_next_time;
    public boolean streaming_on;
    public boolean actrule_on;
    public boolean notify_on;
    public boolean rec_schedule_on;
    public boolean dual_rec_off;

    public class BindingDeviceVo {
        public String device_id;
        public String user_name;
        public String name;
        public String ds_cam_version;
        public boolean at_home;
    }
}

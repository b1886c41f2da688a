/*
 * Describes one camera: its identifiers, host and name, status codes, capability flags, the
 * additional-details block and stream settings. getRecStatus and getStatus turn raw ints into
 * Common enums. privilege falls back to 255 when unset, and getMobileProfileType derives a profile
 * from a comma-separated setting list. The constructor sets only id and ownerDsId, so the other
 * fields keep Java defaults unless they are filled from outside or by the three setters.
 */
package com.zalvono.dscam.vos.svswebapi.camera;

import com.zalvono.dscam.misc.Common;
import com.zalvono.dscam.synoplayer.SynoPlayerLiveviewConfig;

public class SrvCameraVo {

  /**
   * Index of the mobile entry within the comma-separated profileSettingList.
   */
  private static final int SZV_PROFILE_SETTING_MOBILE = 1;

  private int id;
  private int ownerDsId;
  private int recStatus;
  private int status_flags;
  private int camStatus;
  private int status;
  private String host;
  private String name;
  private int DONum;
  private int door_lock;
  private boolean ledCap;
  private boolean wiperCap;
  /**
   * Boxed, so an unset value can be told apart from 0; see getPrivilege.
   */
  private Integer privilege;

  private SrvCameraAddlVo additional;
  private int camIdOnRecServer;
  private int camMobileLiveMode;
  private boolean enableMulticastMobile;
  private boolean forceEnableMulticast;
  private String camPath;
  private String resolution;
  private int doorbellNum;
  private String profileSettingList;

  public SrvCameraVo(int id, int ownerDsId) {
    this.id = id;
    this.ownerDsId = ownerDsId;
  }

  public String getHost() {
    return host;
  }

  public int getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public int getOwnerDsId() {
    return ownerDsId;
  }

  public Common.CameraRecStatus getRecStatus() {
      // Converts on every call, so a value stored by setRecStatus shows on the next read.
      return Common.CameraRecStatus.fromValue(recStatus);
  }

  public void setRecStatus(int recStatus) {
      this.recStatus = recStatus;
  }

  public int getStatusflags(){
    return status_flags;
  }

  public int getCamStatus(){
    return camStatus;
  }

  public Common.CameraStatus getStatus() {
    return Common.CameraStatus.fromType(status);
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public SrvCameraAddlVo getAdditional() {
    return additional;
  }

  public int getPrivilege() {
    if (privilege == null) {
      // 0xFF is 255, returned only when no privilege value was set.
      return 0xFF;
    } else {
      return privilege;
    }
  }

  public int getCamIdOnRecServer() {
    return camIdOnRecServer;
  }

  public int getCamMobileLiveMode() {
    return camMobileLiveMode;
  }

  public boolean getEnableMulticastMobile()  { return enableMulticastMobile; }

  public boolean getForceEnableMulticast()  { return forceEnableMulticast; }

  public String getCamPath() {return camPath; }

  public String getResolution() {
    return resolution;
  }

  public void setResolution(String resolution) { this.resolution = resolution; }

  public int getDoorbellNum(){return doorbellNum;}

  public int getDONum(){ return DONum;}

  public boolean getLedCap() {return ledCap;}

  public boolean getWiperCap() {return wiperCap;}

  public int getDoorLock(){return door_lock;}

  public SynoPlayerLiveviewConfig.CAM_PROFILE_TYPE getMobileProfileType() {

    if (profileSettingList != null) {
      // For "0,2" the split gives ["0","2"], index 1 yields 2, and the result is the enum constant
      // with ordinal 2.
      String[] token = profileSettingList.split(",");
      // A list with a single entry, a non-numeric entry or a number outside the enum's ordinals
      // throws here instead of falling back.
      int profile = Integer.parseInt(token[SZV_PROFILE_SETTING_MOBILE]);
      return SynoPlayerLiveviewConfig.CAM_PROFILE_TYPE.values()[profile];
    }
    // Only a null list gets this high-profile default.
    return SynoPlayerLiveviewConfig.CAM_PROFILE_TYPE.CAM_PROFILE_TYPE_HIGH;
  }

}

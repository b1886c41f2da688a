/*
 * Holds the settings for one live-view playback: camera id, arch id, stream profile and camera
 * path, set in a constructor and read through getters only.
 */
package com.zalvono.dscam.synoplayer;

public class SynoPlayerLiveviewConfig {
    private int mCamIdOnRec;
    private int mArchId;
    private CAM_PROFILE_TYPE mStmType;
    private String mStrCamPath;

    /**
     * Stream profiles, each with an int that getValue returns, from 0 for HIGH to 2 for LOW.
     */
    public enum CAM_PROFILE_TYPE {
        CAM_PROFILE_TYPE_HIGH(0),
        CAM_PROFILE_TYPE_MEDIAN(1),
        CAM_PROFILE_TYPE_LOW(2);

        private int val;

        CAM_PROFILE_TYPE(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }
    }

    public SynoPlayerLiveviewConfig(int recId, int archId, CAM_PROFILE_TYPE stmType, String strCamPath) {
        mCamIdOnRec = recId;
        mArchId = archId;
        mStmType = stmType;
        mStrCamPath = strCamPath;
    }

    /**
     * Defaults to ids of 0 and the MEDIAN profile, and leaves the camera path null.
     */
    public SynoPlayerLiveviewConfig() {
        mCamIdOnRec = 0;
        mArchId = 0;
        mStmType = CAM_PROFILE_TYPE.CAM_PROFILE_TYPE_MEDIAN;
    }

    public int getCamIdOnRec() {
        return mCamIdOnRec;
    }

    public int getArchId() {
        return mArchId;
    }

    public CAM_PROFILE_TYPE getVideoProfile() {
        return mStmType;
    }

    /**
     * A null path, as left by the no-argument constructor, comes back as an empty string.
     */
    public String getCamPath() {
        if(mStrCamPath == null)
            return "";
        return mStrCamPath;
    }
}

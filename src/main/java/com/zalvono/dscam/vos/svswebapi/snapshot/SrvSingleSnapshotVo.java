/*
 * Serializable record for a single snapshot with public, mutable fields such as the image
 * dimensions, file metadata, lock and delete flags, timestamps and image data kept as a String.
 */
package com.zalvono.dscam.vos.svswebapi.snapshot;

import com.zalvono.dscam.vos.BasicVo;

import java.io.Serializable;

public class SrvSingleSnapshotVo extends BasicVo implements Serializable {

    /**
     * Must stay unchanged, or Java deserialization rejects instances serialized before the change.
     */
    private static final long serialVersionUID = 6198107221058221081L;

    public int id;

    public int grid_id;

    public String fileName;

    public int byteSize;

    public long lastModifiedTm;

    public String camName;

    public int width;

    public int height;

    /**
     * Stored as a String, not as bytes, so the image encoding is whatever the producer put there.
     */
    public String imageData;

    public boolean locked;

    public boolean markAsDel;
    
    public int modifiedCnt;
    
    public String date;
    
    public String recordId;
    
    public long update_time;
    
    public long createdTm;
    
}

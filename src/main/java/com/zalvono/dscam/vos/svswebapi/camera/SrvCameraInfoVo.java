/*
 * Adds nothing to SrvCameraListVo, so it carries the same camera array, offset and total.
 */
package com.zalvono.dscam.vos.svswebapi.camera;

public class SrvCameraInfoVo extends SrvCameraListVo {
}

/*
 * Reuses the video stream query shape unchanged, so audio answers expose getData().getFormat()
 * too.
 */
package com.zalvono.dscam.vos.svswebapi.stream;

public class SrvAudioStreamQueryVo extends SrvVideoStreamQueryVo {
}

/*
 * Binds the seven debug text views of a PlayerDebugInfoView to its fields by looking them up by
 * resource ID in a source view, and clears them again on unbind. All lookups happen in the
 * constructor. unbind may then be called only once, and afterwards the target's fields are null.
 */
package com.zalvono.dscam.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.R;

public class PlayerDebugInfoView_ViewBinding implements Unbinder {
    private PlayerDebugInfoView target;

    /**
     * Uses the target itself as the search root, so every text view must be a descendant of the
     * PlayerDebugInfoView.
     */
    public PlayerDebugInfoView_ViewBinding(PlayerDebugInfoView target) {
        this(target, target);
    }

    public PlayerDebugInfoView_ViewBinding(PlayerDebugInfoView target, View source) {
        this.target = target;

        // Each lookup throws if the ID is missing or the view is not a TextView, and the quoted
        // field name goes into that error message.
        target.mDisplayFpsText = Utils.findRequiredViewAsType(source, R.id.debug_display_fps_text, "field 'mDisplayFpsText'", TextView.class);
        target.mDemuxFpsText = Utils.findRequiredViewAsType(source, R.id.debug_demux_fps_text, "field 'mDemuxFpsText'", TextView.class);
        target.mBitRateText = Utils.findRequiredViewAsType(source, R.id.debug_bit_rate_text, "field 'mBitRateText'", TextView.class);
        target.mVideoResoText = Utils.findRequiredViewAsType(source, R.id.debug_video_reso_text, "field 'mVideoResoText'", TextView.class);
        target.mDisplayResoText = Utils.findRequiredViewAsType(source, R.id.debug_display_reso_text, "field 'mDisplayResoText'", TextView.class);
        target.mCodecText = Utils.findRequiredViewAsType(source, R.id.debug_codec_text, "field 'mCodecText'", TextView.class);
        target.mStreamingType = Utils.findRequiredViewAsType(source, R.id.debug_streaming_type, "field 'mStreamingType'", TextView.class);
    }

    @Override
    public void unbind() {
        PlayerDebugInfoView target = this.target;
        // A second call finds target already null and throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDisplayFpsText = null;
        target.mDemuxFpsText = null;
        target.mBitRateText = null;
        target.mVideoResoText = null;
        target.mDisplayResoText = null;
        target.mCodecText = null;
        target.mStreamingType = null;
    }
}

/*
 * A debug overlay that shows a SynoPlayer's playback figures: frame rates, bit rate, resolutions,
 * codec and streaming type. startUpdateVideoInfo registers a time-changed callback on the player.
 * Each callback posts to the view's thread, which refreshes and shows the view while the player
 * plays and the advanced-info preference is on, and hides it otherwise. One callback per player is
 * cached, so stopUpdateVideoInfo removes the same instance that was added. The overload for the
 * other player type only hides the view.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Size;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvono.dscam.R;
import com.zalvono.dscam.debug.DebugUtility;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.svs.synoplayer.SynoPlayer;
import com.zalvono.svs.synoplayer.SynoPlayerConfig;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.util.SVSPkgVersionUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class PlayerDebugInfoView extends LinearLayout implements TagName {
    TextView mDisplayFpsText;
    TextView mDemuxFpsText;
    TextView mBitRateText;
    TextView mVideoResoText;
    TextView mDisplayResoText;
    TextView mCodecText;
    TextView mStreamingType;

    private Handler mHandler;

    /**
     * The cached callback and the player it was built for are set together and cleared together.
     */
    private Function1<Long, Unit> mTimeChangedListener = null;
    private SynoPlayer mSynoPlayer = null;

    public PlayerDebugInfoView(Context context) {
        super(context);
    }

    public PlayerDebugInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerDebugInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        initView(this);
    }

    private void initView(View view) {
        mDisplayFpsText = view.findViewById(R.id.display_fps_textview);
        mDemuxFpsText = view.findViewById(R.id.demux_fps_textview);
        mBitRateText = view.findViewById(R.id.bit_rate_text_view);
        mVideoResoText = view.findViewById(R.id.video_reso_textview);
        mDisplayResoText = view.findViewById(R.id.display_reso_textview);
        mCodecText = view.findViewById(R.id.codec_textview);
        mStreamingType = view.findViewById(R.id.streaming_type);
    }

    /**
     * Collect all available video info.
     * @param synoPlayer current player
     */
    private void updateVideoInfo(SynoPlayer synoPlayer) {
        // A null player is logged and the texts keep their previous values.
        if (synoPlayer == null) {
            LogUtility.e(getTagName(), "Update video info, player is null.");
            return;
        }

        Size reso = synoPlayer.getResolution();
        // A missing resolution is shown as 0x0.
        reso = (reso != null) ? reso : new Size(0,0);
        mDisplayFpsText.setText(String.format("FPS: %d", synoPlayer.getDisplayFps()));
        // Any reading above 240 is shown as 1. For example, 300 displays "Demux FPS: 1" and 30
        // displays "Demux FPS: 30".
        mDemuxFpsText.setText(String.format("Demux FPS: %d", synoPlayer.getDemuxFps() > 240 ? 1:synoPlayer.getDemuxFps()));
        mBitRateText.setText(String.format("Bit Rate: %d Kbps", synoPlayer.getBitRate()));
        mVideoResoText.setText(String.format("Video Reso: %dx%d", reso.getWidth(), reso.getHeight()));
        mDisplayResoText.setText(String.format("Display Reso: %dx%d", synoPlayer.getWidth(), synoPlayer.getHeight()));
        mCodecText.setText(String.format("Codec: %s (%s)", synoPlayer.getCodecName(), synoPlayer.isVideoHWDecode() ? "HW" : "SW"));

        String streamingType = SVSPkgVersionUtils.INSTANCE.isAllowWebSocketStreaming() ? "WebSocket" : "Webapi";
        SynoPlayerConfig config = synoPlayer.getConfig();
        // "(Multicast)" is appended only when a config exists and its URL contains
        // "mobile.multicast". For example, WebSocket allowed with such a URL gives
        // "WebSocket(Multicast)".
        streamingType = config != null && config.getUrl().contains("mobile.multicast") ? streamingType + "(Multicast)" : streamingType;
        mStreamingType.setText(String.format("Streaming type: %s", streamingType));
    }

    public Function1<Long, Unit> getTimeChangedListener(SynoPlayer synoPlayer) {
        // Returns the cached callback for the same player. A new one is built only when none
        // exists or a different player is passed.
        if (mTimeChangedListener == null || mSynoPlayer != synoPlayer) {
            mSynoPlayer = synoPlayer;
            mTimeChangedListener = time -> {
                // post moves the UI work onto the view's thread, and the check reads the player's
                // state when the posted block runs.
                post(() -> {
                    if (synoPlayer.isPlaying() && PrefUtils.isShowCameraAdvanceInfo()) {
                        // Demux FPS, display resolution, codec and streaming type need the extra
                        // debug flag. Display FPS, bit rate and video resolution show whenever the
                        // view is visible.
                        boolean enableDebugInfo = DebugUtility.isShowVideoDebugInfo();
                        mDemuxFpsText.setVisibility(enableDebugInfo ? View.VISIBLE : View.GONE);
                        mDisplayResoText.setVisibility(enableDebugInfo ? View.VISIBLE : View.GONE);
                        mCodecText.setVisibility(enableDebugInfo ? View.VISIBLE : View.GONE);
                        mStreamingType.setVisibility(enableDebugInfo ? View.VISIBLE : View.GONE);
                        updateVideoInfo(synoPlayer);
                        setVisibility(VISIBLE);
                    } else {
                        setVisibility(GONE);
                    }
                });
                // Function1<Long, Unit> requires a Unit return.
                return Unit.INSTANCE;
            };
        }
        return mTimeChangedListener;
    }

    public void startUpdateVideoInfo(SynoPlayer player) {
        // A paused player hides the view at once. Otherwise it stays as it is until the first
        // callback decides.
        if (!player.isPlaying()) {
            setVisibility(GONE);
        }
        player.addTimeChangedListener(getTimeChangedListener(player));
    }

    /**
     * The older player draws its own debug info (SynoPlayer.setDebugInfoEnabled), so this view
     * stays hidden for it.
     */
    public void startUpdateVideoInfo(com.zalvono.dscam.SynoPlayerLib.SynoPlayer player) {
        setVisibility(GONE);
    }

    public void stopUpdateVideoInfo() {
        if (mSynoPlayer == null) {
            return;
        }
        setVisibility(GONE);
        // The player still matches, so this returns the cached instance that was added. Clearing
        // both fields afterwards makes the next start build a fresh callback.
        mSynoPlayer.removeTimeChangedListener(getTimeChangedListener(mSynoPlayer));
        mTimeChangedListener = null;
        mSynoPlayer = null;
    }
}

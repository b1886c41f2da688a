/*
 * Plays an MJPEG stream for a recorded event onto a SurfaceView, scaling each decoded frame and
 * optionally overlaying a frames-per-second counter. Public control methods set shared fields and
 * post messages to a private HandlerThread, where PlaybackHandler runs the sequence prepare
 * stream, start playback, then a repeating content update that reads one frame, draws it and
 * reschedules itself about every 100 ms. Playback events are posted back to the main thread for
 * the registered Callback. setEventModel and attachView must be called before play, seek or
 * resume, because playback is only requested when both the event model and the view are set.
 */
package com.zalvono.dscam.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalvono.dscam.misc.MjpegInputStream;
import com.zalvono.dscam.models.EventModel;
import com.zalvono.dscam.utils.RecordingUtils;
import com.zalvono.sylib.util.IOUtils;

import java.io.EOFException;

public class MjpegPlayer implements SurfaceHolder.Callback {
    /**
     * Receives playback state changes, always on the main thread because dispatchEvent posts them
     * through the main-looper handler.
     */
    public interface Callback {
        public enum Event {
            Playing,
            Stopped,
            EndReached,
            ErrorEncountered
        };

        public void onMjpegPlayerEvent(Event event);
    }

    public enum DISPLAY_MODE {
        STANDARD,
        BEST_FIT,
        FULLSCREEN
    }

    // Message ID
    private final static int MSG_PREPARE_STREAM = 1;
    /**
     * sendMessage removes any pending message with the same ID before queuing, so at most one of
     * each kind waits in the queue.
     */
    private final static int MSG_START_PLAYBACK = 2;
    private final static int MSG_UPDATE_CONTENT = 3;
    private final static int MSG_STOP_PLAYBACK = 4;

    private final static String TAG = MjpegPlayer.class.getSimpleName();
    /**
     * Target interval between frame updates; updateContent subtracts the time spent reading and
     * drawing, so a frame that takes 30 ms schedules the next update after 70 ms.
     */
    private final static long sFrameDelayTime = 100L; // MS

    private Callback mCallback;
    private Looper mLooper;
    private Handler mPlaybackHandler;

    private MjpegInputStream mInputStream;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private boolean mBlSurfaceReady = false;
    private Bitmap mBufferedImage = null;
    private int mViewWidth;
    private int mViewHeight;
    /**
     * A value of -1 means no seek is pending; any other value is returned by getTime until the
     * next content update clears it.
     */
    private long mSeekTime; // millisecond;
    private boolean mBlShowFps = false;
    private DISPLAY_MODE mDisplayMode = DISPLAY_MODE.BEST_FIT;
    private FpsRecorder mFpsRecorder = null;

    private boolean mBlReadyToPlay;
    private String mStrUrl;
    private EventModel mEventModel;
    private boolean mBlPaused = false;
    /**
     * True only when the event model reports a positive frame count; frame counting and
     * end-of-stream detection by count both depend on it.
     */
    private boolean mBlCountFrame = false;
    private long mStartFrame = 0L;
    private long mCurrFrame = 0L;
    private long mTotalFrameCnt = 0L;

    private final Handler mMainLooperHandler = new Handler(Looper.getMainLooper());
    private boolean mBlLooperReady = false;

    /**
     * The playback thread starts here and runs until destroy quits its looper; messages posted
     * after that are not handled.
     */
    public MjpegPlayer() {
        startLooper();
    }

    public void destroy() {
        stopLooper();

        // Free some memory
        System.gc();
    }

    public void setEventModel(EventModel model) {
        mEventModel = model;
    }

    /**
     * Width and height may still be zero before layout; surfaceChanged later replaces them with
     * the real surface size. Passing null needs an earlier non-null attach, since it unregisters
     * from the stored holder.
     */
    public void attachView(SurfaceView surface) {
        mSurfaceView = surface;
        if (mSurfaceView != null) {
            mSurfaceHolder = mSurfaceView.getHolder();
            mSurfaceHolder.addCallback(this);
            setSurfaceReady(mSurfaceHolder.getSurface().isValid());

            mSurfaceView.setFocusable(true);
            mViewWidth = mSurfaceView.getWidth();
            mViewHeight = mSurfaceView.getHeight();
        } else {
            mSurfaceHolder.removeCallback(this);
            mSurfaceHolder = null;
            mViewWidth = 0;
            mViewHeight = 0;
        }
    }

    public boolean isViewAttached() {
        return mSurfaceView != null;
    }

    public void detachView() {
        attachView(null);
    }

    public void addCallback(Callback cb) {
        mCallback = cb;
    }

    public void removeCallback() {
        mCallback = null;
    }

    public void showFps(boolean blShow) {
        mBlShowFps = blShow;
    }

    public void setDisplayMode(DISPLAY_MODE mode) {
        mDisplayMode = mode;
    }

    public void play(long startTime) {
        mSeekTime = -1;
        mBlPaused = false;
        mBlReadyToPlay = false;

        seek(startTime);
    }

    public void stop() {
        sendMessage(MSG_STOP_PLAYBACK, 0L);
    }

    public void pause() {
        mBlPaused = true;
    }

    /**
     * Issues a new stream request starting at the last counted frame rather than reading further
     * from the previous stream.
     */
    public void resume() {
        mBlPaused = false;
        startPlayback(mCurrFrame);
    }

    /**
     *
     * @return Millisecond
     */
    public long getTime() {
        // While a seek is pending this returns the requested time; otherwise the length is scaled
        // by the fraction of frames played, for example 300 of 600 frames in a 60000 ms event
        // gives 30000 ms.
        if (mSeekTime != -1L)
            return mSeekTime;

        double rate = (double)mCurrFrame / mEventModel.getFrameCount();
        return (long)(getLength() * rate);
    }

    public long getLength() {
        // The model's start and stop times are multiplied by 1000, so they are in seconds; start
        // 100 and stop 160 give 60000 ms.
        return (mEventModel.getStopTime() - mEventModel.getStartTime()) * 1000L;
    }

    public boolean isPlaying() {
        return !mBlPaused && mBlReadyToPlay && mCurrFrame < mEventModel.getFrameCount();
    }

    /**
     * @param millisec Seek time(ms)
     */
    public void seek(long millisec) {
        mSeekTime = millisec;
        // The time maps to a frame proportionally: 15000 ms of 60000 ms with 600 frames requests
        // frame 150.
        double rate = (double)millisec / getLength();
        long seektoFrame = (long)(mEventModel.getFrameCount() * rate);
        // A seek to the very end would request frame 600 of 600, which updateContent treats as
        // ended at once, so the request starts five frames earlier, at 595.
        if (Math.abs(rate - 1.0) < 0.00000001) {
            seektoFrame -= 5L;
        }

        startPlayback(seektoFrame);
    }

    public String streamUrl() {
        return mStrUrl != null ? mStrUrl : "";
    }

    private void startLooper() {
        if (mBlLooperReady)
            return;

        HandlerThread handlerThread = new HandlerThread("MJpegPlayerThread", 5);
        handlerThread.start();
        mLooper = handlerThread.getLooper();
        mPlaybackHandler = new PlaybackHandler(mLooper);
        mBlLooperReady = true;
    }

    private void stopLooper() {
        if (!mBlLooperReady)
            return;

        // Quitting the looper lets the thread leave its loop; the interrupt is sent as well to any
        // blocking read on that thread.
        mLooper.quit();
        if (!mLooper.getThread().isInterrupted()) {
            mLooper.getThread().interrupt();
        }

        mBlLooperReady = false;
    }

    /**
     *
     * @param startFrame From which frame to read MJPEG stream
     */
    private void startPlayback(long startFrame) {
        // Does nothing unless both an event model and a view are set. The counters are reset to
        // the requested frame because the stream URL starts there.
        if (mEventModel != null && mSurfaceView != null) {
            mStrUrl = RecordingUtils.makeStreamingApiRequest(mEventModel.getId(), mEventModel.getIdOnRecServer(),
                    mEventModel.getMountId(), startFrame, mEventModel.getDsId(), true);
            mCurrFrame = startFrame;
            mStartFrame = startFrame;
            mTotalFrameCnt = mEventModel.getFrameCount();
            mBlCountFrame = 0L < mTotalFrameCnt;
            sendMessage(MSG_PREPARE_STREAM);

            // Set on the calling thread right after posting, so isPlaying may report true before
            // the stream has opened.
            mBlReadyToPlay = true;
        }
    }

    private void drawBuffer() {
        drawBuffer(false);
    }

    /**
     * lockCanvas can return null while the surface is unavailable; then nothing is drawn, and the
     * finally block posts only a canvas that was actually locked.
     */
    private void drawBuffer(boolean blShowFps) {
        Canvas canvas = null;
        try {
            canvas = mSurfaceHolder.lockCanvas();
            if (canvas != null && mBufferedImage != null) {
                Rect rect = getDrawingRect(mBufferedImage.getWidth(),
                        mBufferedImage.getHeight());

                // Clearing to black first fills the letterbox or pillarbox bands left around the
                // drawing rectangle.
                canvas.drawColor(Color.BLACK);
                if (!mBufferedImage.isRecycled()) {
                    canvas.drawBitmap(mBufferedImage, null, rect, null);
                }

                if (blShowFps) {
                    mFpsRecorder.count();
                    mFpsRecorder.drawFps(canvas, rect);
                }
            }
        } finally {
            if (canvas != null) {
                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * The previous frame's bitmap is recycled before the new one replaces it, so only one decoded
     * frame is held at a time.
     */
    private void freeBufferImage() {
        if (mBufferedImage != null && !mBufferedImage.isRecycled()) {
            mBufferedImage.recycle();
            mBufferedImage = null;
        }
    }

    /**
     * Runs on the playback thread once the stream has opened; a fresh FpsRecorder restarts the
     * counter for this session.
     */
    private void startPlayback() {
        mFpsRecorder = new FpsRecorder();
        sendMessage(MSG_UPDATE_CONTENT);
        dispatchEvent(Callback.Event.Playing);
    }

    private void stopPlayback() {
        mBlReadyToPlay = false;
        closeInputStream();
        dispatchEvent(Callback.Event.Stopped);
    }

    private void endReached() {
        mBlReadyToPlay = false;
        closeInputStream();
        dispatchEvent(Callback.Event.EndReached);
    }

    private void closeInputStream() {
        IOUtils.closeSilently(mInputStream);
        mInputStream = null;
    }

    private void errorEncountered() {
        mBlReadyToPlay = false;
        dispatchEvent(Callback.Event.ErrorEncountered);
    }

    /**
     * A null stream from read means it could not be opened, so an error is reported and no update
     * loop is started.
     */
    private void prepareStream() {
        closeInputStream();
        mInputStream = MjpegInputStream.read(mStrUrl);
        if (mInputStream == null) {
            errorEncountered();
        } else {
            sendMessage(MSG_START_PLAYBACK);
        }
    }

    /**
     * When the surface is not ready, playback is paused or nothing is ready to play, no further
     * update is scheduled; the loop restarts only when surfaceChanged, resume, seek or play posts
     * a new update.
     */
    private void updateContent() {
        if (mBlSurfaceReady && !mBlPaused && mBlReadyToPlay) {

            if (mBlCountFrame && mCurrFrame >= mTotalFrameCnt) {
                endReached();
            } else {
                long startTime = System.currentTimeMillis();
                // The stream is null here after an earlier exception; it is reopened from the same
                // URL and the counter rewinds to mStartFrame, where that URL starts.
                if (mInputStream == null) {
                    mInputStream = MjpegInputStream.read(mStrUrl);

                    if (mBlCountFrame) {
                        mCurrFrame = mStartFrame;
                    }
                } else {
                    try {
                        Bitmap bm = null;

                        Log.d(TAG, "Draw image currFrame=" + mCurrFrame + " totalFrame=" + mTotalFrameCnt);
                        try {
                            bm = mInputStream.readMjpegFrame(mViewWidth, mViewHeight);
                        } catch (OutOfMemoryError e) {
                            System.gc();
                        } catch (EOFException e) {
                            e.printStackTrace();
                            // With at most one frame left the end of data counts as the end: 600
                            // total at frame 598 gives 600 - 599 = 1, so EndReached; at frame 590
                            // it reports Stopped.
                            if (mTotalFrameCnt - (mCurrFrame + 1L) <= 1L) {
                                endReached();
                            } else {
                                stopPlayback();
                            }
                            return;
                        }

                        if (mBlCountFrame) {
                            ++mCurrFrame;
                        }

                        if (bm == null) {
                            stopPlayback();
                        } else {
                            if (bm != null) {
                                freeBufferImage();
                                mBufferedImage = bm;
                            }
                            drawBuffer(mBlShowFps);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            mInputStream.close();
                        } catch (Exception e1) {
                        } finally {
                            mInputStream = null;
                        }
                    }
                }

                // The first update after a seek clears the pending seek time, so getTime switches
                // to the frame-based position.
                mSeekTime = -1L;

                // If the frame took longer than the target interval the delay is zero or negative,
                // and sendMessage then posts the update immediately.
                long sleepTime = sFrameDelayTime - (System.currentTimeMillis() - startTime);
                sendMessage(MSG_UPDATE_CONTENT, sleepTime);
            }
        } else {
            Log.d(TAG, "No content updated. surfaceReady=" + mBlSurfaceReady + " paused=" + mBlPaused + " readyToPlay=" + mBlReadyToPlay);
        }
    }

    /**
     * BEST_FIT example: a 640x480 frame in a 1080x1920 view keeps width 1080 and gets height 810,
     * centred as (0, 555, 1080, 1365). STANDARD centres the unscaled frame, giving negative
     * offsets when it is larger than the view; FULLSCREEN stretches to the whole view.
     */
    private Rect getDrawingRect(int bitmapWidth, int bitmapHeight) {
        int startX, startY, endX, endY;
        switch (mDisplayMode) {
            case STANDARD:
                startX = (mViewWidth - bitmapWidth) / 2;
                startY = (mViewHeight - bitmapHeight) / 2;
                endX = startX + bitmapWidth;
                endY = startY + bitmapHeight;
                break;
            case BEST_FIT:
                float viewAspect = (float) bitmapWidth / bitmapHeight;
                int newWidth = mViewWidth;
                int newHeight = (int)(mViewWidth / viewAspect);
                if (newHeight > mViewHeight) {
                    newHeight = mViewHeight;
                    newWidth = (int)(viewAspect * mViewHeight);
                }
                startX = (mViewWidth - newWidth) / 2;
                startY = (mViewHeight - newHeight) / 2;
                endX = startX + newWidth;
                endY = startY + newHeight;
                break;
            case FULLSCREEN:
                startX = 0;
                startY = 0;
                endX = mViewWidth;
                endY = mViewHeight;
                break;
            default:
                return null;
        }

        return new Rect(startX, startY, endX, endY);
    }

    private void sendMessage(int what) {
        sendMessage(what, 0L);
    }

    private void sendMessage(int what, long delayTime) {
        if (mPlaybackHandler.hasMessages(what)) {
            mPlaybackHandler.removeMessages(what);
        }

        // A delay of zero or less sends the message without waiting.
        if (0L < delayTime) {
            mPlaybackHandler.sendEmptyMessageDelayed(what, delayTime);
        } else {
            mPlaybackHandler.sendEmptyMessage(what);
        }
    }

    /**
     * mCallback is read when the runnable runs on the main thread, so a callback removed before
     * then is not called.
     */
    private void dispatchEvent(final Callback.Event event) {
        mMainLooperHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onMjpegPlayerEvent(event);
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Readiness is only set in surfaceChanged, which also delivers the size needed for
        // scaling.
        setSurfaceReady(false);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int width, int height) {
        setSurfaceReady(true);

        mViewWidth = width;
        mViewHeight = height;

        // Restarts the update loop, which stops rescheduling while the surface is not ready.
        if (mBlReadyToPlay) {
            sendMessage(MSG_UPDATE_CONTENT);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        setSurfaceReady(false);
    }

    private void setSurfaceReady(boolean blReady) {
        mBlSurfaceReady = blReady;
        Log.d(TAG, "Surface ready = " + mBlSurfaceReady);
    }

    private class PlaybackHandler extends Handler {
        public PlaybackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PREPARE_STREAM:
                    prepareStream();
                    break;
                case MSG_START_PLAYBACK:
                    startPlayback();
                    break;
                case MSG_UPDATE_CONTENT:
                    updateContent();
                    break;
                case MSG_STOP_PLAYBACK:
                    stopPlayback();
                default:
                    break;
            }
        }
    }

    /**
     * Counts drawn frames over windows of at least one second and draws the last completed count;
     * the text stays empty until the first window closes.
     */
    private class FpsRecorder {
        private long mCounter = 0L;
        private long mLastRecorderTime = 0L;
        private Paint mPaint = null;
        private String mStrFps = "";

        public FpsRecorder() {
            mPaint = new Paint();
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setTextSize(50);
            mPaint.setTypeface(Typeface.DEFAULT);

            mLastRecorderTime = System.currentTimeMillis();
        }

        public void count() {
            ++mCounter;
            // Once a second or more has passed, the count including this call is published, for
            // example ten draws give "FPS: 10", and a new window begins.
            if (1000L <= System.currentTimeMillis() - mLastRecorderTime ) {
                mStrFps = "FPS: " + String.valueOf(mCounter);
                mCounter = 0;
                mLastRecorderTime = System.currentTimeMillis();
            }
        }

        public void drawFps(Canvas canvas, Rect drawingRect) {
            Rect boundRect = new Rect();
            mPaint.getTextBounds(mStrFps, 0, mStrFps.length(), boundRect);

            // The text is placed at the bottom-right of the drawing rectangle; drawText uses y as
            // the baseline, so subtracting the text height lifts it above the bottom edge.
            int startX = drawingRect.right - boundRect.width() - boundRect.left;
            int startY = drawingRect.bottom - boundRect.height();
            mPaint.setColor(Color.RED);
            canvas.drawText(mStrFps, startX, startY, mPaint);
        }
    }
}

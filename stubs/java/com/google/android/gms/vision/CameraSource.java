// Stand-in for the Play services Vision CameraSource (its AAR is not served): shows the camera
// preview on a surface and hands each NV21 preview frame to the detector.
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressWarnings("deprecation")
public class CameraSource {
    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;

    private Detector<?> mDetector;
    private boolean mAutoFocus;
    private int mFacing = CAMERA_FACING_BACK;
    private int mWidth = 1024;
    private int mHeight = 768;
    private float mFps = 30.0f;
    private Camera mCamera;

    private CameraSource() {}

    /** Opens the camera of the chosen facing and starts the preview on the holder's surface. */
    public CameraSource start(SurfaceHolder holder) throws IOException {
        if (mCamera != null) {
            return this;
        }
        // When no camera has the requested facing, this stub opens camera 0; the Vision library
        // fails to start instead.
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == mFacing) {
                id = i;
                break;
            }
        }
        Camera camera = Camera.open(id);
        if (camera == null) {
            throw new IOException("No camera");
        }
        Camera.Parameters params = camera.getParameters();
        params.setPreviewFormat(ImageFormat.NV21);
        params.setPreviewSize(mWidth, mHeight);
        int fps = (int) (mFps * 1000);
        for (int[] range : params.getSupportedPreviewFpsRange()) {
            if (range[0] <= fps && fps <= range[1]) {
                params.setPreviewFpsRange(range[0], range[1]);
                break;
            }
        }
        if (mAutoFocus && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        try {
            camera.setParameters(params);
        } catch (RuntimeException e) {
            // The camera keeps its own preview size when it refuses the requested one.
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        camera.setPreviewDisplay(holder);
        // Detection runs inside the preview callback for every frame, unlike the Vision library,
        // which detects on its own thread and drops frames while busy.
        camera.setPreviewCallback((data, cam) -> mDetector.receiveFrame(new Frame.Builder()
                .setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21)
                .build()));
        camera.startPreview();
        mCamera = camera;
        return this;
    }

    public void stop() {
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public static class Builder {
        private final CameraSource mSource = new CameraSource();

        /**
         * The context is ignored and a null detector is not refused, unlike the Vision library,
         * which throws.
         */
        public Builder(Context context, Detector<?> detector) {
            mSource.mDetector = detector;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            mSource.mAutoFocus = enabled;
            return this;
        }

        public Builder setFacing(int facing) {
            mSource.mFacing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            mSource.mWidth = width;
            mSource.mHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            mSource.mFps = fps;
            return this;
        }

        public CameraSource build() {
            return mSource;
        }
    }
}

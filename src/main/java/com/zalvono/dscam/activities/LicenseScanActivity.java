/*
 * Scans license keys as barcodes with the back camera and returns the newly found ones to the
 * caller. onCreate reads the keys the caller already has from the intent, binds views, starts the
 * scan bar animation and then builds the camera source or asks for camera permission. Each preview
 * frame goes through RoiDetector, which crops the centre of the frame and passes it to a barcode
 * decoder. The result then reaches BarcodeProcessor, which records each unseen key, vibrates and
 * shows it. Tapping close, or any pause, puts the collected keys into the result and finishes the
 * activity.
 */
package com.zalvono.dscam.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.zalvono.dscam.R;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.util.LogUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class LicenseScanActivity extends ActivityWithLifecycleLog {

  /**
   * Intent extra with the keys the caller already has; they are skipped while scanning and count
   * toward the limit.
   */
  public static final String EXTRA_KEY_LIST = "keyList";
  /**
   * Bound on skipped and scanned keys together; e.g. with 98 keys passed in, only two new ones can
   * be added.
   */
  private static final int MAX_LICENSE_NUMBER = 100;
  private static final String TAG = "License-Scanner";
  /**
   * Request code matched in onRequestPermissionsResult for the camera request.
   */
  private static final int RC_HANDLE_CAMERA_PERM = 2;

  private CameraSource mCameraSource;

  /**
   * Set on the detector thread when the limit dialog is posted and cleared by the dialog's button,
   * so detections while it is showing do not post another one.
   */
  private boolean mBlShowingDialog;
  /**
   * Created in onCreate on the main thread, so its runnables run there; the detector callbacks use
   * it for every view change.
   */
  private Handler mDetResultHandler;
  /**
   * Keys found in this session; as a set it ignores repeat scans of the same barcode.
   */
  private HashSet<String> mLicenseSet;
  /**
   * Known keys with spaces replaced by hyphens; each scanned value is compared against this
   * hyphenated form.
   */
  private ArrayList<String> mSkipList;

  @BindView(R.id.close)
  ConstraintLayout mCloseBtn;

  @BindView(R.id.preview)
  SurfaceView mSurfaceView;

  @BindView(R.id.result)
  TextView mResultText;

  @BindView(R.id.count)
  TextView mCountText;

  @BindView(R.id.scan_bar)
  View mScanBar;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.license_scanner);
    ButterKnife.bind(this);

    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);

    mBlShowingDialog = false;
    mLicenseSet = new HashSet<>();
    mDetResultHandler = new Handler();
    mSkipList = new ArrayList<>();
    List<String> tempList = getIntent().getStringArrayListExtra(EXTRA_KEY_LIST);
    for (String key : tempList) {
      mSkipList.add(key.replace(' ', '-'));
    }

    initView();
    int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
    if (rc == PackageManager.PERMISSION_GRANTED) {
      createCameraSource();
    }
    else {
      requestCameraPermission();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pausing ends the scan the same way as tapping close: the keys found so far are returned with
    // RESULT_OK.
    mCloseBtn.performClick();
  }

  private void initView() {
    setCountText(0);
    initEventListener();
    initScanBarAnimation();
  }

  private void requestCameraPermission() {
    final String[] permissions = new String[]{
        Manifest.permission.CAMERA
    };

    ActivityCompat.requestPermissions(this, permissions,
        RC_HANDLE_CAMERA_PERM);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case RC_HANDLE_CAMERA_PERM: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // The camera source is created only now, since onCreate skipped it without permission. A
          // callback added to a SurfaceHolder does not fire surfaceCreated for a surface that
          // already exists, so the source is also started directly here.
          createCameraSource();
          try {
            mCameraSource.start(mSurfaceView.getHolder());
          } catch (SecurityException | IOException e) {
            LogUtility.e(getTagName(),"Start camera failed Exception", e);
          }
        }
      }
    }
  }

  private void setCountText(int cnt) {
    // The singular string is used for 0 and 1 and the plural from 2 up; both formats receive the
    // count as their argument.
    String countFmt = SynoUtils.getString((1 < cnt) ? R.string.licenses_added : R.string.license_added);
    mCountText.setText(String.format(countFmt, cnt));
  }

  private void createCameraSource() {
    int width = SynoUtils.getDimension(R.dimen.license_scan_width);
    int height = SynoUtils.getDimension(R.dimen.license_scan_height);
    Point screenPoint = new Point();
    getWindowManager().getDefaultDisplay().getSize(screenPoint);

    // Map the on-screen scan area to the 480x640 preview size
    int roiWidth = width * 480 / screenPoint.x;
    int roiHeight = height * 640 / screenPoint.y;
    // E.g. a 600 by 400 pixel scan area on a 1080x1920 screen gives 600*480/1080 = 266 and
    // 400*640/1920 = 133, with integer division.
    RoiDetector roiDetector = new RoiDetector(roiWidth, roiHeight);
    // Setting the processor through RoiDetector also hands it to the inner barcode detector.
    roiDetector.setProcessor(new BarcodeProcessor());

    // The preview is requested at 480x640, the size the ROI above was scaled to.
    mCameraSource = new CameraSource.Builder(getApplicationContext(), roiDetector)
        .setAutoFocusEnabled(true)
        .setFacing(CameraSource.CAMERA_FACING_BACK)
        .setRequestedPreviewSize(480, 640)
        .setRequestedFps(15.0f)
        .build();

    SurfaceHolder.Callback callback = new SurfaceHolder.Callback() {
      @Override
      public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
          // The camera opens only once the preview surface exists, and surfaceDestroyed stops it
          // again.
          mCameraSource.start(mSurfaceView.getHolder());
        } catch (IOException | SecurityException e) {
          LogUtility.e(TAG, "Start camera Exception", e);
        }
      }

      @Override
      public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {}

      @Override
      public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        mCameraSource.stop();
      }
    };

    mSurfaceView.getHolder().addCallback(callback);
  }

  private void initEventListener() {
    mCloseBtn.setOnClickListener((View v) -> {
      Intent data = new Intent();
      // Only keys scanned in this session are returned, under "scanKeyList", in no fixed order
      // since they come from a HashSet.
      data.putStringArrayListExtra("scanKeyList", new ArrayList<>(mLicenseSet));
      setResult(RESULT_OK, data);
      finish();
    });
  }

  private void initScanBarAnimation() {
    int borderWidth = SynoUtils.getDimension(R.dimen.scan_comp_width);
    int scanBarHeight = SynoUtils.getDimension(R.dimen.scan_bar_thickness);
    int height = SynoUtils.getDimension(R.dimen.license_scan_height);
    // The bar travels the scan height minus both borders and its own thickness, e.g. 400 - 2*4 - 6
    // = 386 pixels, so it stays inside the frame.
    int moveY = height - (borderWidth * 2) - scanBarHeight;
    TranslateAnimation mAnimation = new TranslateAnimation(0, 0, 0, moveY);
    mAnimation.setDuration(1000);
    // Repeats without end, reversing direction after each one-second pass.
    mAnimation.setRepeatCount(-1);
    mAnimation.setRepeatMode(Animation.REVERSE);
    mScanBar.startAnimation(mAnimation);
  }

  /**
   * Receives barcode results on the camera source's processing thread, which is why every view
   * update is posted to the main-thread handler.
   */
  private class BarcodeProcessor implements Detector.Processor<Barcode> {

    @Override
    public void receiveDetections(Detector.Detections<Barcode> detections) {
      final SparseArray<Barcode> barcodes = detections.getDetectedItems();

      if(barcodes.size() != 0)
      {
          // When a frame holds several barcodes, only the first one is considered.
          String license = barcodes.valueAt(0).displayValue;
          boolean isDuplicated = mLicenseSet.contains(license);
          boolean inSkipList = mSkipList.contains(license);

          if(!isDuplicated && !inSkipList)
          {
              // The limit is checked only for a key that would be new, so known or repeated keys
              // are ignored silently even at the limit.
              if(MAX_LICENSE_NUMBER <= mLicenseSet.size() + mSkipList.size())
              {
                  if(!mBlShowingDialog){
                      mBlShowingDialog = true;
                      mDetResultHandler.post(() -> SynoUtils.getPlaintAlertDialogBuilder(
                              LicenseScanActivity.this,
                              R.string.license_add_limitation,
                              (dialogInterface, i) -> {
                                  mBlShowingDialog = false;
                              })
                              .show());
                  }
                  // At the limit the key is dropped without vibrating or changing the count.
                  return;
              }
              Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
              v.vibrate(500);

              // Added before posting, so the posted count already includes this key.
              mLicenseSet.add(license);
              mDetResultHandler.post(() ->{
                  setCountText(mLicenseSet.size());
                  mResultText.setText(license);
                  mResultText.setVisibility(View.VISIBLE);
              });

              //announce the detection result for 2s
              mDetResultHandler.postDelayed(() -> mResultText.setVisibility(View.GONE), 2000);
          }
      }
    }

    @Override
    public void release() {}
  }

  /**
   * Only detect the barcode within the ROI zone.
   */
  private class RoiDetector extends Detector<Barcode> {
    /**
     * Decodes barcodes on the cropped bitmap that detect builds.
     */
    private final BarcodeDetector mDetector;
    private final int mRoiWidth;
    private final int mRoiHeight;

    public RoiDetector(int width, int height) {
      Context context = getApplicationContext();
      mRoiWidth = width;
      mRoiHeight = height;
      mDetector = new BarcodeDetector.Builder(context).build();
    }

    @Override
    public SparseArray detect(Frame frame) {
      // Build the ROI rect
      int frameWidth = frame.getMetadata().getWidth();
      int frameHeight = frame.getMetadata().getHeight();
      // E.g. with a 480x640 frame and a 266x133 ROI, the rect runs from (107, 253) to (373, 386),
      // centred in the frame.
      Rect imgRect = new Rect((frameWidth - mRoiWidth)/2,(frameHeight - mRoiHeight)/2,
              (frameWidth + mRoiWidth)/2,(frameHeight + mRoiHeight)/2);

      // Get the byteArray of the image in ROI
      YuvImage yuvImg = new YuvImage(frame.getGrayscaleImageData().array(),
              ImageFormat.NV21, frameWidth, frameHeight, null);
      ByteArrayOutputStream os = new ByteArrayOutputStream();
      // Only the pixels inside imgRect are encoded, at quality 100, so the decoded bitmap holds
      // just the crop.
      yuvImg.compressToJpeg(imgRect, 100, os);
      byte[] jpegByteArray = os.toByteArray();
      Bitmap bitmap = BitmapFactory.decodeByteArray(jpegByteArray, 0, jpegByteArray.length);

      // Build an output frame for the decoder
      Frame outputFrame = new Frame.Builder().setBitmap(bitmap)
              .setRotation(frame.getMetadata().getRotation()).build();

      // Send to the decoder
      return mDetector.detect(outputFrame);
    }

    @Override
    public void setProcessor(Processor<Barcode> processor) {
      super.setProcessor(processor);
      // Registers the processor both on this detector and on the inner one.
      mDetector.setProcessor(processor);
    }

    @Override
    public boolean isOperational() {
      // Operational status and focus are taken from the inner barcode detector.
      return mDetector.isOperational();
    }

    @Override
    public boolean setFocus(int id) {
      return mDetector.setFocus(id);
    }
  }
}

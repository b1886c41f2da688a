/*
 * Transparent SurfaceView that, once its surface is created, darkens everything except a scan box
 * that is centred horizontally and placed 40% of the way down the spare height. The box size comes
 * from the license_scan_height and license_scan_width dimensions. The mask is drawn only in
 * surfaceCreated; surfaceChanged and surfaceDestroyed do nothing, so a size change does not redraw
 * it.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalvono.dscam.R;
import com.zalvono.dscam.utils.SynoUtils;

public class LicenseCaptureView extends SurfaceView {
    public LicenseCaptureView(Context context) {
        super(context);
        initView();
    }

    public LicenseCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LicenseCaptureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        SurfaceHolder holder = this.getHolder();
        // A transparent surface lets the uncovered scan box show whatever lies beneath the view.
        holder.setFormat(PixelFormat.TRANSPARENT);
        holder.addCallback(new SurfaceHolder.Callback() {
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {

            }

            public void surfaceCreated(SurfaceHolder holder) {
                // lockCanvas() can return null when the surface is not ready; in that case nothing
                // is drawn and no unlock is needed.
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    drawMask(canvas);
                    holder.unlockCanvasAndPost(canvas);
                }
            }

            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
    }

    private void drawMask(Canvas canvas) {
        // get view properties
        int hConWidth = getWidth();
        int hConHeight = getHeight();
        // get dimen
        int boxHeight = SynoUtils.getDimension(R.dimen.license_scan_height);
        int boxWidth = SynoUtils.getDimension(R.dimen.license_scan_width);

        int borderPercent = 40;
        // The box top sits at 40% of the spare height. For a height of 1000 and a box height of
        // 400, the spare height is 600, so top is 240 and the box spans 240 to 640.
        int top = (int) Math.round((double) (hConHeight - boxHeight) * ((double) borderPercent / 100));

        // The box is centred horizontally. For a width of 1080 and a box width of 600, left is 240
        // and right is 840.
        int left = (hConWidth - boxWidth) / 2;
        int right = (hConWidth + boxWidth) / 2;

        Paint paint = new Paint(0);
        paint.setColor(0x6F101010); // translucent
        // Four rectangles cover the area outside the box without overlapping. The two side strips
        // run the full height; the top and bottom pieces fill only the box's column.
        canvas.drawRect(new Rect(0, 0, left, hConHeight), paint);
        canvas.drawRect(new Rect(right, 0, hConWidth, hConHeight), paint);
        canvas.drawRect(new Rect(left, 0, right, top), paint);
        canvas.drawRect(new Rect(left, top + boxHeight, right, hConHeight), paint);
    }
}

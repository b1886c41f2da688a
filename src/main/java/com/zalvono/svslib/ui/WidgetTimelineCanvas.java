/*
 * Maps time to x around focusTime at the centre, with scale setting how many milliseconds one
 * pixel spans, and turns touches into changes of that mapping or of the controller's range. Each
 * touch and draw fetches the controller afresh and skips its work while there is none.
 * onTouchEvent picks the drag kind on the first down and feeds the detectors, which call onDragBy
 * to move the focus or a range edge and redraw.
 */
package com.zalvono.svslib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.zalvono.svslib.core.model.TimelineModel;
import com.zalvono.svslib.core.util.SVSUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The drawn part of the timeline: the recordings and events of the controller around a focus
 * time kept at the centre, the time scale, and the selected range. Dragging scrolls the focus
 * time, pinching changes the scale (1 = one day across the width), and dragging a range edge
 * moves that edge.
 */
public class WidgetTimelineCanvas extends View {
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;
    /**
     * Bounds of scale: 1/7 puts seven days across the width, and 24 * 60 puts one minute across
     * it.
     */
    private static final float MIN_SCALE = 1f / 7;
    private static final float MAX_SCALE = 24 * 60;
    /**
     * Tick spacings in ascending order; drawScale takes the first whose labelled ticks sit far
     * enough apart.
     */
    private static final long[] TICK_STEPS = {60_000L, 5 * 60_000L, 10 * 60_000L, 30 * 60_000L, 3_600_000L,
            2 * 3_600_000L, 6 * 3_600_000L, 12 * 3_600_000L, DAY_MS};
    private static final int TICKS_PER_LABEL = 2;

    /**
     * Set on the first down or the first scroll of a gesture and cleared on up or cancel. It
     * routes onDragBy and holds back the range-stop callback in setFocusTime.
     */
    private enum Drag { NONE, SCROLL, RANGE_START, RANGE_STOP }

    private TimelineView timelineView;
    private boolean isDarkTheme;
    private boolean isPortrait = true;
    private long focusTime = System.currentTimeMillis();
    private float scale = 1f;
    private Drag drag = Drag.NONE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public WidgetTimelineCanvas(Context context) {
        this(context, null);
    }

    public WidgetTimelineCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current one, so dragging left moves the
                // focus later in time.
                onDragBy(distanceX, e2.getX());
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setTimelineView(TimelineView timelineView) {
        this.timelineView = timelineView;
    }

    public void setDarkTheme(boolean isDarkTheme) {
        this.isDarkTheme = isDarkTheme;
        invalidate();
    }

    public void setPortrait(boolean isPortrait) {
        this.isPortrait = isPortrait;
        invalidate();
    }

    public long getFocusTime() {
        return focusTime;
    }

    /** Moving the focus past the stop of the selected range tells the controller once per crossing. */
    public void setFocusTime(long time) {
        // Drags change focusTime directly in onDragBy, so only calls from outside, and only
        // outside a drag, can raise the callback.
        long oldTime = focusTime;
        focusTime = time;
        TimelineControllerInterface controller = getController();
        if (controller != null && hasRange(controller) && drag == Drag.NONE
                && oldTime <= controller.getRangeStopTime() && time > controller.getRangeStopTime()) {
            controller.handleFocusTimeRanOverStopRange();
        }
        invalidate();
    }

    public float getCurrentScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        invalidate();
    }

    /**
     * Null while no view is set or its controller property is still uninitialised; every caller
     * then skips the controller's work.
     */
    private TimelineControllerInterface getController() {
        try {
            return timelineView == null ? null : timelineView.getTimelineController();
        } catch (kotlin.UninitializedPropertyAccessException e) {
            return null;
        }
    }

    /**
     * A negative start marks no range; the stop must also lie after the start.
     */
    private static boolean hasRange(TimelineControllerInterface controller) {
        return controller.getRangeStartTime() >= 0 && controller.getRangeStopTime() > controller.getRangeStartTime();
    }

    private double msPerPixel() {
        // With the width still zero this returns 0, which xOf treats as a sentinel instead of
        // dividing by it. With scale 1 and width 1080 it is 86,400,000 / 1080 = 80,000 ms per
        // pixel.
        return getWidth() == 0 ? 0 : DAY_MS / scale / getWidth();
    }

    private float xOf(long time) {
        double msPerPixel = msPerPixel();
        // With scale 1 and width 1080, a time one hour after the focus lands at 540 + 3,600,000 /
        // 80,000 = 585.
        return msPerPixel == 0 ? 0 : (float) (getWidth() / 2f + (time - focusTime) / msPerPixel);
    }

    private long timeOf(float x) {
        return focusTime + (long) ((x - getWidth() / 2f) * msPerPixel());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TimelineControllerInterface controller = getController();
        if (controller == null || !isEnabled()) {
            // Returning false on a down means this view gets no more events of that gesture.
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            drag = Drag.NONE;
            if (hasRange(controller)) {
                float touchWidth = SVSUtils.getDimension(R.dimen.timeline_range_time_indicator_additional_touch_width);
                // The start edge is tested first, so when both edges are within reach of the
                // finger the start edge is taken.
                if (Math.abs(event.getX() - xOf(controller.getRangeStartTime())) <= touchWidth) {
                    drag = Drag.RANGE_START;
                    controller.handleSelectStartRange();
                } else if (Math.abs(event.getX() - xOf(controller.getRangeStopTime())) <= touchWidth) {
                    drag = Drag.RANGE_STOP;
                    controller.handleSelectStopRange();
                }
            }
        }
        // The scale detector sees every event, but the scroll detector is fed only while no pinch
        // runs, so a pinch does not also move the focus.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        // The closing callback matches the opening one: handleScrollEnd after handleScrollStart,
        // and handleSelectRangeEnd after a range-edge select.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (drag == Drag.SCROLL) {
                drag = Drag.NONE;
                controller.handleScrollEnd();
            } else if (drag == Drag.RANGE_START || drag == Drag.RANGE_STOP) {
                drag = Drag.NONE;
                controller.handleSelectRangeEnd();
            }
        }
        return true;
    }

    private void onDragBy(float distanceX, float x) {
        TimelineControllerInterface controller = getController();
        if (controller == null) {
            return;
        }
        if (drag == Drag.RANGE_START) {
            // The start stays at least one second before the stop.
            controller.setRangeStartTime(Math.min(timeOf(x), controller.getRangeStopTime() - 1000));
        } else if (drag == Drag.RANGE_STOP) {
            // The stop stays at least one second after the start and never past now. The cap at
            // now is applied last, so it wins when the two conflict.
            controller.setRangeStopTime(Math.min(Math.max(timeOf(x), controller.getRangeStartTime() + 1000),
                    System.currentTimeMillis()));
        } else {
            if (drag == Drag.NONE) {
                drag = Drag.SCROLL;
                controller.handleScrollStart();
            }
            // The focus never goes past now.
            focusTime = Math.min(focusTime + (long) (distanceX * msPerPixel()), System.currentTimeMillis());
            controller.handleScroll(focusTime);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getWidth() == 0) {
            return;
        }
        TimelineControllerInterface controller = getController();
        int segmentHeight = SVSUtils.getDimension(R.dimen.timeline_segment_height);
        float segmentTop = SVSUtils.getDimension(R.dimen.timeline_shift_y);
        float segmentBottom = Math.min(getHeight(), segmentTop + segmentHeight);
        if (controller != null) {
            paint.setColor(SVSUtils.getColor(isDarkTheme ? R.color.timeline_rec_bg_dark : R.color.timeline_rec));
            // Recordings are drawn at their true width; events get a minimum width so that short
            // ones stay visible.
            drawModels(canvas, controller.getTimelineRec(), segmentTop, segmentBottom, 0);
            paint.setColor(SVSUtils.getColor(R.color.timeline_action));
            drawModels(canvas, controller.getTimelineAction(), segmentTop, segmentBottom,
                    SVSUtils.getDimension(R.dimen.timeline_action_min_width));
        }
        // Order sets the layering: segments, then scale, then the range mask over them, then the
        // focus on top. drawRange also draws its text at the size drawScale left in paint.
        drawScale(canvas, segmentBottom);
        if (controller != null && hasRange(controller)) {
            drawRange(canvas, controller);
        }
        drawFocus(canvas);
    }

    private void drawModels(Canvas canvas, List<? extends TimelineModel> models, float top, float bottom, int minWidth) {
        if (models == null) {
            return;
        }
        // Null lists and null items are skipped, and only rectangles that reach into the view are
        // drawn.
        for (TimelineModel model : models) {
            if (model == null) {
                continue;
            }
            float left = xOf(model.getStartDate().getTime());
            float right = Math.max(xOf(model.getStopDate().getTime()), left + minWidth);
            if (right >= 0 && left <= getWidth()) {
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    private void drawScale(Canvas canvas, float top) {
        int lineWidth = SVSUtils.getDimension(R.dimen.timeline_scale_line_width);
        int labelWidth = SVSUtils.getDimension(R.dimen.timeline_scale_item_height) * 2;
        long step = TICK_STEPS[TICK_STEPS.length - 1];
        for (long candidate : TICK_STEPS) {
            // With 80,000 ms per pixel and labelWidth 200, a 2-hour step gives 90 * 2 = 180 px and
            // is passed over, while 6 hours gives 270 * 2 = 540 px and is taken. If none fits, the
            // one-day step stays.
            if (candidate / msPerPixel() * TICKS_PER_LABEL >= labelWidth) {
                step = candidate;
                break;
            }
        }
        int lineColor = SVSUtils.getColor(isDarkTheme ? R.color.timeline_scale_line_dark : R.color.timeline_scale_line);
        int textColor = SVSUtils.getColor(isDarkTheme ? R.color.timeline_scale_text_dark : R.color.timeline_scale_text);
        paint.setTextSize(SVSUtils.getDimension(isPortrait ? R.dimen.timeline_scale_text_portrait
                : R.dimen.timeline_scale_text_landscape));
        paint.setTextAlign(Paint.Align.CENTER);
        // Aligning in local time puts ticks on local hours and midnights; the zone offset at the
        // focus is used for the whole strip.
        int offset = Calendar.getInstance().getTimeZone().getOffset(focusTime);
        // first is the last local tick at or before the left edge, so the strip starts with a
        // partly cut-off tick instead of a gap.
        long first = Math.floorDiv(timeOf(0) + offset, step) * step - offset;
        SimpleDateFormat format = new SimpleDateFormat(step >= DAY_MS ? "MM/dd" : "HH:mm", Locale.getDefault());
        for (long time = first; xOf(time) <= getWidth(); time += step) {
            // Long ticks are chosen by their count from the epoch in local time, so a labelled
            // tick keeps its label while the strip scrolls.
            boolean isLong = Math.floorDiv(time + offset, step) % TICKS_PER_LABEL == 0;
            float x = xOf(time);
            float lineHeight = SVSUtils.getDimension(isLong ? R.dimen.timeline_scale_line_long_height
                    : R.dimen.timeline_scale_line_short_height);
            paint.setColor(lineColor);
            canvas.drawRect(x - lineWidth / 2f, top, x + lineWidth / 2f, Math.min(getHeight(), top + lineHeight), paint);
            if (isLong) {
                paint.setColor(textColor);
                // The baseline sits one descent above the bottom, so descenders stay inside the
                // view.
                canvas.drawText(format.format(new Date(time)), x, getHeight() - paint.descent(), paint);
            }
        }
    }

    private void drawRange(Canvas canvas, TimelineControllerInterface controller) {
        float start = xOf(controller.getRangeStartTime());
        float stop = xOf(controller.getRangeStopTime());
        paint.setColor(SVSUtils.getColor(R.color.timeline_range_time_mask));
        // setColor also sets alpha, so the half transparency must come after it.
        paint.setAlpha(128);
        canvas.drawRect(0, 0, Math.max(0, start), getHeight(), paint);
        canvas.drawRect(Math.min(getWidth(), stop), 0, getWidth(), getHeight(), paint);
        paint.setAlpha(255);
        paint.setColor(SVSUtils.getColor(R.color.timeline_range_time_edge));
        float edgeWidth = SVSUtils.getDimension(R.dimen.timeline_scale_line_width) * 2;
        float edgeHeight = Math.min(getHeight(), SVSUtils.getDimension(R.dimen.timeline_range_time_edge_height));
        float edgeTop = SVSUtils.getDimension(R.dimen.timeline_range_time_shift_y);
        // Edge bars sit just outside the range, the start bar to its left and the stop bar to its
        // right. Each time label is aligned away from the range, beyond its bar.
        canvas.drawRect(start - edgeWidth, edgeTop, start, edgeTop + edgeHeight, paint);
        canvas.drawRect(stop, edgeTop, stop + edgeWidth, edgeTop + edgeHeight, paint);
        paint.setColor(SVSUtils.getColor(R.color.timeline_range_time_text));
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(format.format(new Date(controller.getRangeStartTime())), start - edgeWidth, -paint.ascent(), paint);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(format.format(new Date(controller.getRangeStopTime())), stop + edgeWidth, -paint.ascent(), paint);
    }

    private void drawFocus(Canvas canvas) {
        float center = getWidth() / 2f;
        float indicatorWidth = SVSUtils.getDimension(R.dimen.timeline_focus_time_indicator_width);
        paint.setColor(SVSUtils.getColor(R.color.timeline_focus_time_text));
        canvas.drawRect(center - indicatorWidth / 2, 0, center + indicatorWidth / 2, getHeight(), paint);
        paint.setTextSize(SVSUtils.getDimension(isPortrait ? R.dimen.timeline_focus_time_text_portrait
                : R.dimen.timeline_focus_time_text_landscape));
        paint.setTextAlign(Paint.Align.LEFT);
        String text = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date(focusTime));
        canvas.drawText(text, center + indicatorWidth, SVSUtils.getDimension(isPortrait
                ? R.dimen.timeline_focus_time_text_portrait_top_padding
                : R.dimen.timeline_focus_time_text_landscape_top_padding) - paint.ascent(), paint);
    }
}

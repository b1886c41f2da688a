/*
 * Binds the timeline layout: a ConstraintLayout holding a WidgetTimelineCanvas and four
 * FrameLayouts for goto, live, playpause and speed. Each FrameLayout is paired by name with an
 * ImageView or, for speed, a TextView. The inflate overloads inflate the layout, optionally add it
 * to a parent and delegate to bind. bind resolves all nine children in field order and passes them
 * to the private constructor. Callers receive one object whose final fields stay bound to those
 * views, and getRoot returns the container to place in a hierarchy.
 */
package com.zalvono.svslib.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.svslib.ui.R;
import com.zalvono.svslib.ui.WidgetTimelineCanvas;

public final class TimelineBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * A custom widget resolved by ID like the framework views; the generic lookup takes its type
     * from this declaration.
     */
    @NonNull
    public final WidgetTimelineCanvas timelineCanvas;

    /**
     * Each FrameLayout is looked up separately from the view paired with it by name, so both must
     * carry their own ID in the layout.
     */
    @NonNull
    public final FrameLayout timelineGoto;

    @NonNull
    public final ImageView timelineGotoImg;

    @NonNull
    public final FrameLayout timelineLive;

    @NonNull
    public final ImageView timelineLiveImg;

    @NonNull
    public final FrameLayout timelinePlaypause;

    @NonNull
    public final ImageView timelinePlaypauseImg;

    @NonNull
    public final FrameLayout timelineSpeed;

    @NonNull
    public final TextView timelineSpeedText;

    private TimelineBinding(@NonNull ConstraintLayout rootView, @NonNull WidgetTimelineCanvas timelineCanvas,
            @NonNull FrameLayout timelineGoto, @NonNull ImageView timelineGotoImg, @NonNull FrameLayout timelineLive,
            @NonNull ImageView timelineLiveImg, @NonNull FrameLayout timelinePlaypause,
            @NonNull ImageView timelinePlaypauseImg, @NonNull FrameLayout timelineSpeed,
            @NonNull TextView timelineSpeedText) {
        this.rootView = rootView;
        this.timelineCanvas = timelineCanvas;
        this.timelineGoto = timelineGoto;
        this.timelineGotoImg = timelineGotoImg;
        this.timelineLive = timelineLive;
        this.timelineLiveImg = timelineLiveImg;
        this.timelinePlaypause = timelinePlaypause;
        this.timelinePlaypauseImg = timelinePlaypauseImg;
        this.timelineSpeed = timelineSpeed;
        this.timelineSpeedText = timelineSpeedText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TimelineBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TimelineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is always false here; attaching happens below only when attachToParent is
        // true, and in that case parent must not be null.
        View root = inflater.inflate(R.layout.timeline, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TimelineBinding bind(@NonNull View rootView) {
        // Holds the ID of the lookup in progress, so a break leaves it at the first missing view
        // and the message names that one. When all nine are present, control reaches the return
        // and this value is never read.
        int id;
        missingId: {
            id = R.id.timeline_canvas;
            // findChildViewById is generic, so its result is checked against the declared type; a
            // view with this ID but of another class fails with ClassCastException instead of
            // taking the null branch.
            WidgetTimelineCanvas timelineCanvas = ViewBindings.findChildViewById(rootView, id);
            if (timelineCanvas == null) {
                break missingId;
            }

            id = R.id.timeline_goto;
            FrameLayout timelineGoto = ViewBindings.findChildViewById(rootView, id);
            if (timelineGoto == null) {
                break missingId;
            }

            id = R.id.timeline_goto_img;
            ImageView timelineGotoImg = ViewBindings.findChildViewById(rootView, id);
            if (timelineGotoImg == null) {
                break missingId;
            }

            id = R.id.timeline_live;
            FrameLayout timelineLive = ViewBindings.findChildViewById(rootView, id);
            if (timelineLive == null) {
                break missingId;
            }

            id = R.id.timeline_live_img;
            ImageView timelineLiveImg = ViewBindings.findChildViewById(rootView, id);
            if (timelineLiveImg == null) {
                break missingId;
            }

            id = R.id.timeline_playpause;
            FrameLayout timelinePlaypause = ViewBindings.findChildViewById(rootView, id);
            if (timelinePlaypause == null) {
                break missingId;
            }

            id = R.id.timeline_playpause_img;
            ImageView timelinePlaypauseImg = ViewBindings.findChildViewById(rootView, id);
            if (timelinePlaypauseImg == null) {
                break missingId;
            }

            id = R.id.timeline_speed;
            FrameLayout timelineSpeed = ViewBindings.findChildViewById(rootView, id);
            if (timelineSpeed == null) {
                break missingId;
            }

            id = R.id.timeline_speed_text;
            TextView timelineSpeedText = ViewBindings.findChildViewById(rootView, id);
            if (timelineSpeedText == null) {
                break missingId;
            }

            // The root cast requires the view given to bind to be a ConstraintLayout.
            return new TimelineBinding((ConstraintLayout) rootView, timelineCanvas, timelineGoto, timelineGotoImg,
                    timelineLive, timelineLiveImg, timelinePlaypause, timelinePlaypauseImg, timelineSpeed,
                    timelineSpeedText);
        }
        // Reached only through a break, so the exception names the first missing required view,
        // for example package:id/timeline_live_img when only that image is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the widget_svs_slider_preference layout, a ConstraintLayout with three guidelines, an
 * SVSRangeSlider and title and summary TextViews. The inflate overloads inflate the layout,
 * optionally attach it to parent, and pass the root to bind. bind checks the six children in
 * declaration order and builds the binding. If any child is missing, it throws a
 * NullPointerException naming the first absent ID. title and summary use framework IDs from
 * android.R, while the guidelines and slider use the library's own R.
 */
package com.zalvono.svslib.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.svslib.ui.R;
import com.zalvono.svslib.ui.component.slider.SVSRangeSlider;

public final class WidgetSvsSliderPreferenceBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The three guidelines are held as plain View, so a caller needs a cast to use any
     * guideline-specific methods.
     */
    @NonNull
    public final View guideline1;

    @NonNull
    public final View guideline2;

    @NonNull
    public final View guideline3;

    @NonNull
    public final SVSRangeSlider slider;

    @NonNull
    public final TextView summary;

    @NonNull
    public final TextView title;

    private WidgetSvsSliderPreferenceBinding(@NonNull ConstraintLayout rootView, @NonNull View guideline1,
            @NonNull View guideline2, @NonNull View guideline3, @NonNull SVSRangeSlider slider,
            @NonNull TextView summary, @NonNull TextView title) {
        this.rootView = rootView;
        this.guideline1 = guideline1;
        this.guideline2 = guideline2;
        this.guideline3 = guideline3;
        this.slider = slider;
        this.summary = summary;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WidgetSvsSliderPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflating with no parent and no attach, so the root's layout_* attributes
        // from the XML are not applied through a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WidgetSvsSliderPreferenceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.widget_svs_slider_preference, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WidgetSvsSliderPreferenceBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Guidelines are checked first, so a layout missing guideline_1 fails with that name
            // even if later views are also absent.
            id = R.id.guideline_1;
            View guideline1 = ViewBindings.findChildViewById(rootView, id);
            if (guideline1 == null) {
                break missingId;
            }

            id = R.id.guideline_2;
            View guideline2 = ViewBindings.findChildViewById(rootView, id);
            if (guideline2 == null) {
                break missingId;
            }

            id = R.id.guideline_3;
            View guideline3 = ViewBindings.findChildViewById(rootView, id);
            if (guideline3 == null) {
                break missingId;
            }

            id = R.id.slider;
            SVSRangeSlider slider = ViewBindings.findChildViewById(rootView, id);
            if (slider == null) {
                break missingId;
            }

            // These two lookups use android.R IDs, so the layout must declare android:id/summary
            // and android:id/title.
            id = android.R.id.summary;
            TextView summary = ViewBindings.findChildViewById(rootView, id);
            if (summary == null) {
                break missingId;
            }

            id = android.R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // A ClassCastException here means bind got a root that is not a ConstraintLayout.
            return new WidgetSvsSliderPreferenceBinding((ConstraintLayout) rootView, guideline1, guideline2, guideline3,
                    slider, summary, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

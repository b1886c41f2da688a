/*
 * Wraps one threshold bar: a FrameLayout root and its ImageView with id indicator. With a single
 * child to find, bind checks it directly, throws a NullPointerException naming the id when it is
 * absent, then casts the root.
 */
package com.zalvono.svslib.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.svslib.ui.R;

/** Binds the widget_svs_threshold_preference_indicator layout: one bar of SVSThresholdPreference. */
public final class WidgetSvsThresholdPreferenceIndicatorBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView indicator;

    private WidgetSvsThresholdPreferenceIndicatorBinding(@NonNull FrameLayout rootView, @NonNull ImageView indicator) {
        this.rootView = rootView;
        this.indicator = indicator;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WidgetSvsThresholdPreferenceIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WidgetSvsThresholdPreferenceIndicatorBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies LayoutParams for the bar's root even when it is not attached here.
        View root = inflater.inflate(R.layout.widget_svs_threshold_preference_indicator, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WidgetSvsThresholdPreferenceIndicatorBinding bind(@NonNull View rootView) {
        // Every bar uses this same id, so the threshold binding calls bind on each bar's own root
        // to tell them apart.
        int id = R.id.indicator;
        ImageView indicator = ViewBindings.findChildViewById(rootView, id);
        if (indicator == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // A root that is not a FrameLayout throws ClassCastException at this cast.
        return new WidgetSvsThresholdPreferenceIndicatorBinding((FrameLayout) rootView, indicator);
    }
}

/*
 * Wraps an inflated threshold-preference layout in typed references: a LinearLayout root, a left
 * and a right ImageView, and twenty-five nested bar bindings. Both inflate overloads produce a
 * view and hand it to bind, which looks up each required child in a fixed order and throws a
 * NullPointerException naming the first id it cannot find. Each bar is bound through
 * WidgetSvsThresholdPreferenceIndicatorBinding.bind, so this class depends on that layout's shape
 * as well. The private constructor copies the bar array element by element into final public
 * fields.
 */
package com.zalvono.svslib.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.svslib.ui.R;

/**
 * Binds the widget_svs_threshold_preference layout: the left and right icons around the 25 included
 * indicator bars (indicator_0 … indicator_24) of SVSThresholdPreference.
 */
public final class WidgetSvsThresholdPreferenceBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * indicator0 to indicator24 line up with the indicatorIds array in bind: field indicatorN
     * holds the bar found under R.id.indicator_N.
     */
    @NonNull
    public final WidgetSvsThresholdPreferenceIndicatorBinding indicator0;

    @NonNull
    public final WidgetSvsThresholdPreferenceIndicatorBinding indicator1;

    @NonNull
    public final WidgetSvsThresholdPreferenceIndicatorBinding indicator2;

    @NonNull
    public final WidgetSvsThresholdPreferenceIndicatorBinding indicator3;

    @NonNull
    public final WidgetSvsThresholdPreferenceIndicatorBinding indicator4;

    @NonNull
    public final WidgetSvsThresholdPreferenceIndicatorBinding indicator5;

    @NonNull
    public final WidgetSvsThresholdPreferenceIndicatorBinding indicator6;

    @NonNull
    public final WidgetSvsThresholdPreferenceIndicatorBinding indicator7;

    @NonNull
    public final WidgetSvsThresholdPreferenceIndicatorBinding indicator8;

    @NonNull
    public final WidgetSvsThresholdPreferenceIndicatorBinding indicator9;

    @NonNull
    public final WidgetSvsThresholdPreferenceIndicatorBinding indicator10;

    @NonNull
    public final WidgetSvsThresholdPreferenceIndicatorBinding indicator11;

    @NonNull
    public final WidgetSvsThresholdPreferenceIndicatorBinding indicator12;

    @NonNull
    public final WidgetSvsThresholdPreferenceIndicatorBinding indicator13;

    @NonNull
    public final WidgetSvsThresholdPreferenceIndicatorBinding indicator14;

    @NonNull
    public final WidgetSvsThresholdPreferenceIndicatorBinding indicator15;

    @NonNull
    public final WidgetSvsThresholdPreferenceIndicatorBinding indicator16;

    @NonNull
    public final WidgetSvsThresholdPreferenceIndicatorBinding indicator17;

    @NonNull
    public final WidgetSvsThresholdPreferenceIndicatorBinding indicator18;

    @NonNull
    public final WidgetSvsThresholdPreferenceIndicatorBinding indicator19;

    @NonNull
    public final WidgetSvsThresholdPreferenceIndicatorBinding indicator20;

    @NonNull
    public final WidgetSvsThresholdPreferenceIndicatorBinding indicator21;

    @NonNull
    public final WidgetSvsThresholdPreferenceIndicatorBinding indicator22;

    @NonNull
    public final WidgetSvsThresholdPreferenceIndicatorBinding indicator23;

    @NonNull
    public final WidgetSvsThresholdPreferenceIndicatorBinding indicator24;

    /**
     * The icons are looked up before any bar, so a layout missing both an icon and a bar reports
     * the icon.
     */
    @NonNull
    public final ImageView leftIcon;

    @NonNull
    public final ImageView rightIcon;

    /**
     * indicators must hold at least 25 entries; element i becomes the field for bar i, and a
     * shorter array throws ArrayIndexOutOfBoundsException.
     */
    private WidgetSvsThresholdPreferenceBinding(@NonNull LinearLayout rootView, @NonNull ImageView leftIcon,
            @NonNull ImageView rightIcon, @NonNull WidgetSvsThresholdPreferenceIndicatorBinding[] indicators) {
        this.rootView = rootView;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.indicator0 = indicators[0];
        this.indicator1 = indicators[1];
        this.indicator2 = indicators[2];
        this.indicator3 = indicators[3];
        this.indicator4 = indicators[4];
        this.indicator5 = indicators[5];
        this.indicator6 = indicators[6];
        this.indicator7 = indicators[7];
        this.indicator8 = indicators[8];
        this.indicator9 = indicators[9];
        this.indicator10 = indicators[10];
        this.indicator11 = indicators[11];
        this.indicator12 = indicators[12];
        this.indicator13 = indicators[13];
        this.indicator14 = indicators[14];
        this.indicator15 = indicators[15];
        this.indicator16 = indicators[16];
        this.indicator17 = indicators[17];
        this.indicator18 = indicators[18];
        this.indicator19 = indicators[19];
        this.indicator20 = indicators[20];
        this.indicator21 = indicators[21];
        this.indicator22 = indicators[22];
        this.indicator23 = indicators[23];
        this.indicator24 = indicators[24];
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WidgetSvsThresholdPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WidgetSvsThresholdPreferenceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against parent without attaching gives the root LayoutParams from it, and
        // addView then appends the root as parent's last child.
        View root = inflater.inflate(R.layout.widget_svs_threshold_preference, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WidgetSvsThresholdPreferenceBinding bind(@NonNull View rootView) {
        // The position of each id here fixes which field its bar lands in; the entries run
        // indicator_0 through indicator_24, 25 in all.
        int[] indicatorIds = {R.id.indicator_0, R.id.indicator_1, R.id.indicator_2, R.id.indicator_3, R.id.indicator_4, R.id.indicator_5, R.id.indicator_6, R.id.indicator_7, R.id.indicator_8, R.id.indicator_9, R.id.indicator_10, R.id.indicator_11, R.id.indicator_12, R.id.indicator_13, R.id.indicator_14, R.id.indicator_15, R.id.indicator_16, R.id.indicator_17, R.id.indicator_18, R.id.indicator_19, R.id.indicator_20, R.id.indicator_21, R.id.indicator_22, R.id.indicator_23, R.id.indicator_24};
        // Declared outside the labelled block so the code after it can still read the id that
        // failed.
        int id;
        missingId: {
            id = R.id.left_icon;
            ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
            if (leftIcon == null) {
                break missingId;
            }

            id = R.id.right_icon;
            ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
            if (rightIcon == null) {
                break missingId;
            }

            // Sized from indicatorIds, 25 here, matching the 25 indexes the constructor reads.
            WidgetSvsThresholdPreferenceIndicatorBinding[] indicators =
                    new WidgetSvsThresholdPreferenceIndicatorBinding[indicatorIds.length];
            for (int i = 0; i < indicatorIds.length; i++) {
                // id tracks the bar being searched, so a missing indicator_7, for example, is what
                // the exception names.
                id = indicatorIds[i];
                // Fetched as a plain View because it is the root of a nested layout, not a single
                // widget; its own binding checks its type.
                View indicator = ViewBindings.findChildViewById(rootView, id);
                if (indicator == null) {
                    break missingId;
                }
                // Each bar's ImageView shares the id R.id.indicator, so it is found from inside
                // its own root; a failure there throws from the nested bind and names
                // R.id.indicator, not indicator_N.
                indicators[i] = WidgetSvsThresholdPreferenceIndicatorBinding.bind(indicator);
            }

            // The root must be a LinearLayout or this cast throws ClassCastException.
            return new WidgetSvsThresholdPreferenceBinding((LinearLayout) rootView, leftIcon, rightIcon, indicators);
        }
        // getResourceName gives a package:id/entry string, such as one ending in id/right_icon
        // when that icon is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

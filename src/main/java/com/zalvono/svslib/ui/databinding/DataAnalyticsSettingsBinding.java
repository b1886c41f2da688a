/*
 * Binds the data_analytics_settings layout to typed fields, so callers reach its description,
 * title, switch and the RelativeLayout holding them without repeated lookups. Either inflate
 * overload inflates the layout, optionally adds it to a parent, and passes the root to bind. bind
 * resolves all four child views by ID and builds the instance through the private constructor.
 * bind can also be called directly on a view inflated elsewhere. The fields are final and set
 * once, so a binding keeps pointing at the views that were present when it was bound.
 */
package com.zalvono.svslib.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.svslib.ui.R;

public final class DataAnalyticsSettingsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView dataAnalyticsDesc;

    @NonNull
    public final RelativeLayout dataAnalyticsLayout;

    @NonNull
    public final Switch dataAnalyticsSwitch;

    @NonNull
    public final TextView dataAnalyticsTitle;

    private DataAnalyticsSettingsBinding(@NonNull LinearLayout rootView, @NonNull TextView dataAnalyticsDesc,
            @NonNull RelativeLayout dataAnalyticsLayout, @NonNull Switch dataAnalyticsSwitch,
            @NonNull TextView dataAnalyticsTitle) {
        this.rootView = rootView;
        this.dataAnalyticsDesc = dataAnalyticsDesc;
        this.dataAnalyticsLayout = dataAnalyticsLayout;
        this.dataAnalyticsSwitch = dataAnalyticsSwitch;
        this.dataAnalyticsTitle = dataAnalyticsTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Shortcut for inflating with no parent and no attach, so the root's layout_* attributes from
     * the XML are not turned into LayoutParams by a parent.
     */
    @NonNull
    public static DataAnalyticsSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DataAnalyticsSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with attachToRoot false lets the inflater build the root's LayoutParams
        // from parent, while the attach step is left to the check below; attachToParent true
        // therefore needs a non-null parent.
        View root = inflater.inflate(R.layout.data_analytics_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DataAnalyticsSettingsBinding bind(@NonNull View rootView) {
        // Each lookup writes its ID here first, so when a lookup fails the break leaves the ID of
        // the first missing view for the message; the checks run in the order desc, layout,
        // switch, title.
        int id;
        missingId: {
            id = R.id.data_analytics_desc;
            TextView dataAnalyticsDesc = ViewBindings.findChildViewById(rootView, id);
            if (dataAnalyticsDesc == null) {
                break missingId;
            }

            id = R.id.data_analytics_layout;
            RelativeLayout dataAnalyticsLayout = ViewBindings.findChildViewById(rootView, id);
            if (dataAnalyticsLayout == null) {
                break missingId;
            }

            id = R.id.data_analytics_switch;
            Switch dataAnalyticsSwitch = ViewBindings.findChildViewById(rootView, id);
            if (dataAnalyticsSwitch == null) {
                break missingId;
            }

            id = R.id.data_analytics_title;
            TextView dataAnalyticsTitle = ViewBindings.findChildViewById(rootView, id);
            if (dataAnalyticsTitle == null) {
                break missingId;
            }

            // The cast fails with ClassCastException if the view passed to bind is not a
            // LinearLayout, even when all four children were found.
            return new DataAnalyticsSettingsBinding((LinearLayout) rootView, dataAnalyticsDesc, dataAnalyticsLayout,
                    dataAnalyticsSwitch, dataAnalyticsTitle);
        }
        // getResourceName returns the full package:type/entry name, for example
        // package:id/data_analytics_switch when only the switch is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

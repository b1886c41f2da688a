/*
 * A preference row that shows a single reusable TextView in place of the standard preference
 * layout. getView still builds the standard view, but only to copy its horizontal padding onto the
 * tip view. setTipText changes the text shown.
 */
package com.zalvono.dscam.preferences;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

public class GeofenceWifiTipPreference extends Preference {
    private TextView mTipView;

    public GeofenceWifiTipPreference(Context context) {
        super(context);
        mTipView = new TextView(context);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // The default view is never returned; it is built only so its left and right padding can
        // be copied.
        View view = super.getView(convertView, parent);
        // create a new layout parameters for positioned PreferenceView
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.WRAP_CONTENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        mTipView.setLayoutParams(params);
        // ensure it is not close together with the nearby preferences
        mTipView.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), 0);
        // The same TextView instance is returned on every call, so convertView is never reused.
        return mTipView;
    }

    public void setTipText(String tip) {
        mTipView.setText(tip);
    }
}

/*
 * Wraps the select_dialog_singlechoice_with_summary layout, whose root is a
 * SelectDialogSingleChoiceWithSummary, and exposes its summary text and text1 view. The inflate
 * overloads inflate the layout, optionally attach it to parent, and hand the root to bind. bind
 * resolves both children using framework IDs from android.R and then constructs the binding, or
 * throws a NullPointerException naming the first missing ID.
 */
package com.zalvono.svslib.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.svslib.ui.R;
import com.zalvono.svslib.ui.component.textview.SelectDialogSingleChoiceWithSummary;

public final class SelectDialogSinglechoiceWithSummaryBinding implements ViewBinding {
    @NonNull
    private final SelectDialogSingleChoiceWithSummary rootView;

    @NonNull
    public final TextView summary;

    /**
     * Kept as a plain View, so callers must cast it to use any widget-specific methods.
     */
    @NonNull
    public final View text1;

    private SelectDialogSinglechoiceWithSummaryBinding(@NonNull SelectDialogSingleChoiceWithSummary rootView,
            @NonNull TextView summary, @NonNull View text1) {
        this.rootView = rootView;
        this.summary = summary;
        this.text1 = text1;
    }

    @Override
    @NonNull
    public SelectDialogSingleChoiceWithSummary getRoot() {
        return rootView;
    }

    @NonNull
    public static SelectDialogSinglechoiceWithSummaryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SelectDialogSinglechoiceWithSummaryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.select_dialog_singlechoice_with_summary, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SelectDialogSinglechoiceWithSummaryBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Both IDs come from android.R rather than the library's R, so the layout must give
            // its children the framework ids summary and text1.
            id = android.R.id.summary;
            TextView summary = ViewBindings.findChildViewById(rootView, id);
            if (summary == null) {
                break missingId;
            }

            id = android.R.id.text1;
            View text1 = ViewBindings.findChildViewById(rootView, id);
            if (text1 == null) {
                break missingId;
            }

            // A root of any other class fails here with ClassCastException, after both children
            // were already found.
            return new SelectDialogSinglechoiceWithSummaryBinding((SelectDialogSingleChoiceWithSummary) rootView,
                    summary, text1);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the widget_svs_input_text layout into an existing parent. inflate adds the layout's views
 * straight into parent and then binds the parent itself, so getRoot returns the caller's
 * ViewGroup, not a new view. bind finds the TextInputEditText and TextInputLayout by ID.
 */
package com.zalvono.svslib.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.zalvono.svslib.ui.R;

public final class WidgetSvsInputTextBinding implements ViewBinding {
    /**
     * Typed as View because the root is whatever container was passed in, not a view created from
     * this layout.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final TextInputEditText editText;

    @NonNull
    public final TextInputLayout inputLayout;

    private WidgetSvsInputTextBinding(@NonNull View rootView, @NonNull TextInputEditText editText,
            @NonNull TextInputLayout inputLayout) {
        this.rootView = rootView;
        this.editText = editText;
        this.inputLayout = inputLayout;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static WidgetSvsInputTextBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Rejects a null parent before inflation, because the layout is added directly into
        // parent.
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The two-argument inflate attaches to parent, so the new views become its children; the
        // returned view is not needed and is ignored.
        inflater.inflate(R.layout.widget_svs_input_text, parent);
        return bind(parent);
    }

    @NonNull
    public static WidgetSvsInputTextBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.edit_text;
            TextInputEditText editText = ViewBindings.findChildViewById(rootView, id);
            if (editText == null) {
                break missingId;
            }

            id = R.id.input_layout;
            TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
            if (inputLayout == null) {
                break missingId;
            }

            // No cast is needed because rootView is stored as given, whatever its class.
            return new WidgetSvsInputTextBinding(rootView, editText, inputLayout);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

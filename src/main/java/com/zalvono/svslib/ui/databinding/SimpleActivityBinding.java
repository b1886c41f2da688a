/*
 * Binds the simple_activity layout: a FrameLayout root holding a container FrameLayout and an
 * included empty-style view. bind finds both by ID and wraps the included view in its own
 * EmptyStyleLayoutBinding. Callers therefore reach the nested views through emptyStyleView rather
 * than as direct fields.
 */
package com.zalvono.svslib.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.svslib.ui.R;

public final class SimpleActivityBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout container;

    /**
     * A nested binding, not a view; its root is the view with ID empty_style_view.
     */
    @NonNull
    public final EmptyStyleLayoutBinding emptyStyleView;

    private SimpleActivityBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
            @NonNull EmptyStyleLayoutBinding emptyStyleView) {
        this.rootView = rootView;
        this.container = container;
        this.emptyStyleView = emptyStyleView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SimpleActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SimpleActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.simple_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SimpleActivityBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.container;
            FrameLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.empty_style_view;
            // Looked up as a plain View because only its presence is checked here; typed access to
            // its contents comes from the nested binding.
            View emptyStyleView = ViewBindings.findChildViewById(rootView, id);
            if (emptyStyleView == null) {
                break missingId;
            }
            // Runs only after the ID check passed, so the nested bind always gets a non-null view.
            // Nothing here catches an exception that the nested bind throws.
            EmptyStyleLayoutBinding binding_emptyStyleView = EmptyStyleLayoutBinding.bind(emptyStyleView);

            return new SimpleActivityBinding((FrameLayout) rootView, container, binding_emptyStyleView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Holds typed references to the views of the activity_base_filter layout so callers skip repeated
 * id lookups. Either inflate overload creates the layout's root and hands it to bind, or a caller
 * binds a root it already inflated. bind looks up the seven children by id, stops at the first one
 * absent with a NullPointerException that names it, and otherwise builds this holder. All fields
 * are final, so a binding keeps pointing at the view tree it was built from.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ActivityBaseFilterBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout filterOptionsContainer;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final TextView textReset;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView toolbarCancel;

  @NonNull
  public final TextView toolbarFinish;

  @NonNull
  public final View toolbarShadow;

  private ActivityBaseFilterBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout filterOptionsContainer, @NonNull FrameLayout fragmentContainer,
      @NonNull TextView textReset, @NonNull Toolbar toolbar, @NonNull TextView toolbarCancel,
      @NonNull TextView toolbarFinish, @NonNull View toolbarShadow) {
    this.rootView = rootView;
    this.filterOptionsContainer = filterOptionsContainer;
    this.fragmentContainer = fragmentContainer;
    this.textReset = textReset;
    this.toolbar = toolbar;
    this.toolbarCancel = toolbarCancel;
    this.toolbarFinish = toolbarFinish;
    this.toolbarShadow = toolbarShadow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBaseFilterBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: with no parent the root gets no layout params from a container, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBaseFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout's own root rather than the
    // parent; a given parent only supplies layout params. Attaching happens separately below, so
    // passing attachToParent as true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_base_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBaseFilterBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Lookups run in field order, so the first absent view decides the message: if both text_reset
    // and toolbar are missing, id still holds R.id.text_reset when the break fires, and toolbar is
    // never checked.
    missingId: {
      id = R.id.filter_options_container;
      LinearLayout filterOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (filterOptionsContainer == null) {
        break missingId;
      }

      id = R.id.fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.text_reset;
      TextView textReset = ViewBindings.findChildViewById(rootView, id);
      if (textReset == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_cancel;
      TextView toolbarCancel = ViewBindings.findChildViewById(rootView, id);
      if (toolbarCancel == null) {
        break missingId;
      }

      id = R.id.toolbar_finish;
      TextView toolbarFinish = ViewBindings.findChildViewById(rootView, id);
      if (toolbarFinish == null) {
        break missingId;
      }

      id = R.id.toolbar_shadow;
      View toolbarShadow = ViewBindings.findChildViewById(rootView, id);
      if (toolbarShadow == null) {
        break missingId;
      }

      // Reached only after all seven lookups succeed; the cast requires the layout root to be a
      // LinearLayout, and any other root type throws ClassCastException here.
      return new ActivityBaseFilterBinding((LinearLayout) rootView, filterOptionsContainer,
          fragmentContainer, textReset, toolbar, toolbarCancel, toolbarFinish, toolbarShadow);
    }
    // Runs only after a break; getResourceName turns the numeric id into its full
    // "package:id/name" form so the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

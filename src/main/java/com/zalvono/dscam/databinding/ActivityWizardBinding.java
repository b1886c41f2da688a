/*
 * Holds typed references to the views of the activity_wizard layout so callers reach them without
 * repeated id lookups. Either inflate overload inflates the layout and hands its root to bind, and
 * bind can also be called directly on a view inflated elsewhere. bind resolves each required child
 * in one pass, including a nested empty-style layout binding, and only then calls the private
 * constructor, so every field of a returned binding is set. A missing view aborts the whole bind
 * with an exception naming its id.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.svslib.ui.component.button.SVSPrimaryButton;
import com.zalvono.svslib.ui.databinding.EmptyStyleLayoutBinding;

public final class ActivityWizardBinding implements ViewBinding {
  /**
   * Kept private and reached only through getRoot, which returns it as ConstraintLayout, the type
   * bind casts the root to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout container;

  /**
   * Not a view but the binding of an included layout, built by EmptyStyleLayoutBinding.bind on the
   * view found under empty_style_view.
   */
  @NonNull
  public final EmptyStyleLayoutBinding emptyStyleView;

  @NonNull
  public final LinearLayout footerContainer;

  @NonNull
  public final TextView footerText;

  @NonNull
  public final SVSPrimaryButton nextButton;

  private ActivityWizardBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout container, @NonNull EmptyStyleLayoutBinding emptyStyleView,
      @NonNull LinearLayout footerContainer, @NonNull TextView footerText,
      @NonNull SVSPrimaryButton nextButton) {
    this.rootView = rootView;
    this.container = container;
    this.emptyStyleView = emptyStyleView;
    this.footerContainer = footerContainer;
    this.footerText = footerText;
    this.nextButton = nextButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWizardBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root view's layout_ attributes from the XML are ignored, and the result
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWizardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the layout's own root, which bind
    // needs, while a given parent still supplies layout params; attaching is done separately
    // below. A true attachToParent requires a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.activity_wizard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWizardBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // Lookups run in a fixed order and id always holds the one being tried, so the message names
    // only the first absent view; with both footer_text and next_button missing, only footer_text
    // is reported.
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.empty_style_view;
      View emptyStyleView = ViewBindings.findChildViewById(rootView, id);
      if (emptyStyleView == null) {
        break missingId;
      }
      EmptyStyleLayoutBinding binding_emptyStyleView = EmptyStyleLayoutBinding.bind(emptyStyleView);

      id = R.id.footer_container;
      LinearLayout footerContainer = ViewBindings.findChildViewById(rootView, id);
      if (footerContainer == null) {
        break missingId;
      }

      id = R.id.footer_text;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.next_button;
      SVSPrimaryButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout, even when
      // every child was found.
      return new ActivityWizardBinding((ConstraintLayout) rootView, container,
          binding_emptyStyleView, footerContainer, footerText, nextButton);
    }
    // Reached only through a break; getResourceName turns the numeric id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

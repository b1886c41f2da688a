/*
 * Binds the image choice layout: a ConstraintLayout root holding a CheckBox, an ImageView and a
 * TextView, all three exposed as fields. inflate builds the view detached, attaches it to a parent
 * only on request, and binds the returned root. bind finds the checkbox, then the image, then the
 * text. On the first missing view it throws, naming that view, so a binding is only ever made with
 * all three present.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ViewImageChoiceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final ImageView imageChoice;

  @NonNull
  public final TextView textChoice;

  private ViewImageChoiceBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox checkbox,
      @NonNull ImageView imageChoice, @NonNull TextView textChoice) {
    this.rootView = rootView;
    this.checkbox = checkbox;
    this.imageChoice = imageChoice;
    this.textChoice = textChoice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewImageChoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewImageChoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout's own root for binding; attachToParent true needs a
    // non-null parent for the addView below.
    View root = inflater.inflate(R.layout.view_image_choice, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewImageChoiceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in the order checkbox, image_choice, text_choice, and id is set before each one.
    // If image_choice is absent, the checkbox lookup has passed, id equals R.id.image_choice, and
    // the exception names that resource.
    missingId: {
      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.image_choice;
      ImageView imageChoice = ViewBindings.findChildViewById(rootView, id);
      if (imageChoice == null) {
        break missingId;
      }

      id = R.id.text_choice;
      TextView textChoice = ViewBindings.findChildViewById(rootView, id);
      if (textChoice == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout after all lookups pass; a root of any other type
      // throws ClassCastException.
      return new ViewImageChoiceBinding((ConstraintLayout) rootView, checkbox, imageChoice,
          textChoice);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

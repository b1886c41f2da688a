/*
 * Binds the text field layout, whose ConstraintLayout root holds a next button, a title and two
 * shadow views above and below. The root doubles as layoutContainer, so getRoot and that field
 * return the same object. inflate builds the view detached, optionally adds it to a parent, and
 * passes the root to bind. bind resolves the button, the shadows and the title in turn, throwing
 * with the name of the first one it cannot find.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class TextFieldBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton btnNext;

  /**
   * Refers to the root ConstraintLayout itself, not to a nested child.
   */
  @NonNull
  public final ConstraintLayout layoutContainer;

  @NonNull
  public final View textBottomShadow;

  @NonNull
  public final View textTopShadow;

  @NonNull
  public final TextView title;

  private TextFieldBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton btnNext,
      @NonNull ConstraintLayout layoutContainer, @NonNull View textBottomShadow,
      @NonNull View textTopShadow, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.layoutContainer = layoutContainer;
    this.textBottomShadow = textBottomShadow;
    this.textTopShadow = textTopShadow;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TextFieldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TextFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return the layout root. parent gives layout params only, and
    // attaching is left to the addView below.
    View root = inflater.inflate(R.layout.text_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TextFieldBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // btn_next is checked first; if it is missing, the exception names it before the root cast
      // is even attempted.
      id = R.id.btn_next;
      ImageButton btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      // Its id sits on the root, which findChildViewById does not search, so the root is reused by
      // a cast. A root that is not a ConstraintLayout throws ClassCastException here, before the
      // shadow lookups.
      ConstraintLayout layoutContainer = (ConstraintLayout) rootView;

      id = R.id.text_bottom_shadow;
      View textBottomShadow = ViewBindings.findChildViewById(rootView, id);
      if (textBottomShadow == null) {
        break missingId;
      }

      id = R.id.text_top_shadow;
      View textTopShadow = ViewBindings.findChildViewById(rootView, id);
      if (textTopShadow == null) {
        break missingId;
      }

      // title is the last check. When it alone is missing, id still holds R.id.title when the
      // block is left, so the message names it.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The same root object fills both rootView and layoutContainer.
      return new TextFieldBinding((ConstraintLayout) rootView, btnNext, layoutContainer,
          textBottomShadow, textTopShadow, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

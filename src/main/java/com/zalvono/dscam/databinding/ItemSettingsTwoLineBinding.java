/*
 * Binds the item_settings_two_line row, a ConstraintLayout with textFirstLine, textSecondLine and
 * a btnNext image. It is used on its own through inflate, and also by ItemSettingDateTimeBinding,
 * which calls bind on each included row. bind finds the three children by id and throws on the
 * first one missing.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ItemSettingsTwoLineBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnNext;

  /**
   * Set to the same object as rootView, so changes through either field affect the one root
   * layout.
   */
  @NonNull
  public final ConstraintLayout layoutContainer;

  @NonNull
  public final TextView textFirstLine;

  @NonNull
  public final TextView textSecondLine;

  private ItemSettingsTwoLineBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnNext,
      @NonNull ConstraintLayout layoutContainer, @NonNull TextView textFirstLine,
      @NonNull TextView textSecondLine) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.layoutContainer = layoutContainer;
    this.textFirstLine = textFirstLine;
    this.textSecondLine = textSecondLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSettingsTwoLineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSettingsTwoLineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; attaching, if asked for, is done below and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_settings_two_line, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSettingsTwoLineBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_next;
      ImageView btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      // The cast happens after btn_next is found. A root of another type that contains btn_next
      // fails here with ClassCastException rather than reaching the text lookups.
      ConstraintLayout layoutContainer = (ConstraintLayout) rootView;

      id = R.id.text_first_line;
      TextView textFirstLine = ViewBindings.findChildViewById(rootView, id);
      if (textFirstLine == null) {
        break missingId;
      }

      id = R.id.text_second_line;
      TextView textSecondLine = ViewBindings.findChildViewById(rootView, id);
      if (textSecondLine == null) {
        break missingId;
      }

      return new ItemSettingsTwoLineBinding((ConstraintLayout) rootView, btnNext, layoutContainer,
          textFirstLine, textSecondLine);
    }
    // id is the one set just before the failed lookup, for example text_second_line when only that
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

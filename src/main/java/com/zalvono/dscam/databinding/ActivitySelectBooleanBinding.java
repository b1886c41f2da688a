/*
 * Holds typed references to the views of activity_select_boolean, whose root is a ScrollView.
 * inflate creates the views, and bind looks up two CheckedTextViews, a ConstraintLayout and a
 * Switch by id before calling the private constructor. Every field is therefore non-null once an
 * instance exists. If any id is absent, bind throws a NullPointerException naming it instead.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ScrollView;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ActivitySelectBooleanBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final CheckedTextView checktextNo;

  @NonNull
  public final CheckedTextView checktextYes;

  @NonNull
  public final ConstraintLayout layoutAny;

  @NonNull
  public final Switch switchAny;

  /**
   * Only bind calls this, after each view has passed its null check.
   */
  private ActivitySelectBooleanBinding(@NonNull ScrollView rootView,
      @NonNull CheckedTextView checktextNo, @NonNull CheckedTextView checktextYes,
      @NonNull ConstraintLayout layoutAny, @NonNull Switch switchAny) {
    this.rootView = rootView;
    this.checktextNo = checktextNo;
    this.checktextYes = checktextYes;
    this.layoutAny = layoutAny;
    this.switchAny = switchAny;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySelectBooleanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySelectBooleanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent only supplies layout params. The manual addView
    // follows when attachToParent is true, and that case needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_select_boolean, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySelectBooleanBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Ids are checked in this order, so checktext_no is the one reported when several are
      // missing at once.
      id = R.id.checktext_no;
      CheckedTextView checktextNo = ViewBindings.findChildViewById(rootView, id);
      if (checktextNo == null) {
        break missingId;
      }

      id = R.id.checktext_yes;
      CheckedTextView checktextYes = ViewBindings.findChildViewById(rootView, id);
      if (checktextYes == null) {
        break missingId;
      }

      id = R.id.layout_any;
      ConstraintLayout layoutAny = ViewBindings.findChildViewById(rootView, id);
      if (layoutAny == null) {
        break missingId;
      }

      id = R.id.switch_any;
      Switch switchAny = ViewBindings.findChildViewById(rootView, id);
      if (switchAny == null) {
        break missingId;
      }

      // rootView must be a ScrollView, or the cast here throws ClassCastException.
      return new ActivitySelectBooleanBinding((ScrollView) rootView, checktextNo, checktextYes,
          layoutAny, switchAny);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

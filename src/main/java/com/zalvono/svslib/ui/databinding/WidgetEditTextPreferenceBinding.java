/*
 * Binds the edit-text preference layout, whose LinearLayout root must hold an SVSInputText with id
 * svs_input_text. inflate creates the view and calls bind; bind can also wrap a row inflated by
 * other code. A missing input view ends in a NullPointerException naming the id.
 */
package com.zalvono.svslib.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalvono.svslib.ui.R;
import com.zalvono.svslib.ui.component.edit.SVSInputText;

/** Binding for layout/widget_edit_text_preference.xml. */
public final class WidgetEditTextPreferenceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SVSInputText svsInputText;

  private WidgetEditTextPreferenceBinding(@NonNull LinearLayout rootView, @NonNull SVSInputText svsInputText) {
    this.rootView = rootView;
    this.svsInputText = svsInputText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetEditTextPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, layout_ attributes on the root have nothing to build LayoutParams from and
    // are dropped by the inflater.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetEditTextPreferenceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_edit_text_preference, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetEditTextPreferenceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.svs_input_text;
      // Searches the root's descendants only, so the root itself never matches; a view of another
      // type under this id throws ClassCastException.
      SVSInputText svsInputText = ViewBindings.findChildViewById(rootView, id);
      if (svsInputText == null) {
        break missingId;
      }

      return new WidgetEditTextPreferenceBinding((LinearLayout) rootView, svsInputText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

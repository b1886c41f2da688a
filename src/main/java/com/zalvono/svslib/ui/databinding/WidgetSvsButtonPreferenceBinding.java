/*
 * Binds the button preference layout: a LinearLayout root holding one SVSButton with id
 * svs_button. inflate and bind share one path, with bind doing the lookup and the checks, so a
 * view built by any means is wrapped the same way.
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
import com.zalvono.svslib.ui.component.button.SVSButton;

/** Binding for layout/widget_svs_button_preference.xml. */
public final class WidgetSvsButtonPreferenceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SVSButton svsButton;

  private WidgetSvsButtonPreferenceBinding(@NonNull LinearLayout rootView, @NonNull SVSButton svsButton) {
    this.rootView = rootView;
    this.svsButton = svsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetSvsButtonPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetSvsButtonPreferenceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_svs_button_preference, parent, false);
    // attachToParent true needs a non-null parent; the root is added only after inflation, so it
    // lands at the end of parent's children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetSvsButtonPreferenceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.svs_button;
      // Any subclass of SVSButton, such as SVSPrimaryButton, satisfies this lookup; another view
      // type under svs_button throws ClassCastException.
      SVSButton svsButton = ViewBindings.findChildViewById(rootView, id);
      if (svsButton == null) {
        break missingId;
      }

      return new WidgetSvsButtonPreferenceBinding((LinearLayout) rootView, svsButton);
    }
    // getResourceName turns the int id into a package:id/svs_button name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

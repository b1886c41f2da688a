/*
 * Binds the dialog_home_mode_radius_list layout, a custom HomeModeRadiusListView root holding a
 * single ListView. The inflate overloads hand the root to bind, which resolves that one child,
 * casts the root, and builds the holder.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.dscam.views.HomeModeRadiusListView;

public final class DialogHomeModeRadiusListBinding implements ViewBinding {
  /**
   * Typed as the custom root view, so getRoot returns it without a cast by the caller.
   */
  @NonNull
  private final HomeModeRadiusListView rootView;

  @NonNull
  public final ListView radiusList;

  private DialogHomeModeRadiusListBinding(@NonNull HomeModeRadiusListView rootView,
      @NonNull ListView radiusList) {
    this.rootView = rootView;
    this.radiusList = radiusList;
  }

  @Override
  @NonNull
  public HomeModeRadiusListView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHomeModeRadiusListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHomeModeRadiusListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the layout root for bind; a true attachToParent requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_home_mode_radius_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHomeModeRadiusListBinding bind(@NonNull View rootView) {
    // With a single lookup, a plain check replaces the labeled block, and id is set once and
    // reused for the message.
    int id = R.id.radius_list;
    ListView radiusList = ViewBindings.findChildViewById(rootView, id);
    if (radiusList == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast throws ClassCastException if the root is not a HomeModeRadiusListView.
    return new DialogHomeModeRadiusListBinding((HomeModeRadiusListView) rootView, radiusList);
  }
}

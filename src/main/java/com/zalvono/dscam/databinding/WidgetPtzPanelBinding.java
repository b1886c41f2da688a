/*
 * Binds the PTZ panel views of widget_ptz_panel to typed fields: the panel container, a base
 * image, four direction images, a home button and two zoom images. As with the player overlay
 * binding, inflate adds the layout's views straight into the caller's parent and binds that
 * parent, so the parent is the root. bind looks up nine IDs in a fixed order and throws a
 * NullPointerException naming the first one it cannot find. Otherwise it returns an instance whose
 * fields never change.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class WidgetPtzPanelBinding implements ViewBinding {
  /**
   * The parent given to inflate or the view given to bind; not necessarily a view created from
   * widget_ptz_panel.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ConstraintLayout floatingPlayerOsdPtzPanel;

  @NonNull
  public final ImageView floatingPlayerOsdPtzPanelBase;

  @NonNull
  public final ImageView floatingPlayerOsdPtzPanelDown;

  /**
   * The only control looked up as an ImageButton; a view with this ID that is not an ImageButton
   * makes bind fail with ClassCastException.
   */
  @NonNull
  public final ImageButton floatingPlayerOsdPtzPanelHome;

  @NonNull
  public final ImageView floatingPlayerOsdPtzPanelLeft;

  @NonNull
  public final ImageView floatingPlayerOsdPtzPanelRight;

  @NonNull
  public final ImageView floatingPlayerOsdPtzPanelUp;

  @NonNull
  public final ImageView floatingPlayerOsdZoomIn;

  @NonNull
  public final ImageView floatingPlayerOsdZoomOut;

  private WidgetPtzPanelBinding(@NonNull View rootView,
      @NonNull ConstraintLayout floatingPlayerOsdPtzPanel,
      @NonNull ImageView floatingPlayerOsdPtzPanelBase,
      @NonNull ImageView floatingPlayerOsdPtzPanelDown,
      @NonNull ImageButton floatingPlayerOsdPtzPanelHome,
      @NonNull ImageView floatingPlayerOsdPtzPanelLeft,
      @NonNull ImageView floatingPlayerOsdPtzPanelRight,
      @NonNull ImageView floatingPlayerOsdPtzPanelUp,
      @NonNull ImageView floatingPlayerOsdZoomIn,
      @NonNull ImageView floatingPlayerOsdZoomOut) {
    this.rootView = rootView;
    this.floatingPlayerOsdPtzPanel = floatingPlayerOsdPtzPanel;
    this.floatingPlayerOsdPtzPanelBase = floatingPlayerOsdPtzPanelBase;
    this.floatingPlayerOsdPtzPanelDown = floatingPlayerOsdPtzPanelDown;
    this.floatingPlayerOsdPtzPanelHome = floatingPlayerOsdPtzPanelHome;
    this.floatingPlayerOsdPtzPanelLeft = floatingPlayerOsdPtzPanelLeft;
    this.floatingPlayerOsdPtzPanelRight = floatingPlayerOsdPtzPanelRight;
    this.floatingPlayerOsdPtzPanelUp = floatingPlayerOsdPtzPanelUp;
    this.floatingPlayerOsdZoomIn = floatingPlayerOsdZoomIn;
    this.floatingPlayerOsdZoomOut = floatingPlayerOsdZoomOut;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetPtzPanelBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.widget_ptz_panel, parent);
    // Has to follow the inflate call so that the panel's IDs are already under parent when bind
    // searches it.
    return bind(parent);
  }

  @NonNull
  public static WidgetPtzPanelBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so the error can name the missing one.
    int id;
    // Each failed lookup breaks out of this labeled block to the shared error path, leaving id set
    // to the ID that was not found.
    missingId: {
      id = R.id.floating_player_osd_ptz_panel;
      // Lookup order decides which ID the error names: if both the panel container and the
      // zoom-out image are missing, the message names floating_player_osd_ptz_panel.
      ConstraintLayout floatingPlayerOsdPtzPanel = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsdPtzPanel == null) {
        break missingId;
      }

      id = R.id.floating_player_osd_ptz_panel_base;
      ImageView floatingPlayerOsdPtzPanelBase = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsdPtzPanelBase == null) {
        break missingId;
      }

      id = R.id.floating_player_osd_ptz_panel_down;
      ImageView floatingPlayerOsdPtzPanelDown = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsdPtzPanelDown == null) {
        break missingId;
      }

      id = R.id.floating_player_osd_ptz_panel_home;
      ImageButton floatingPlayerOsdPtzPanelHome = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsdPtzPanelHome == null) {
        break missingId;
      }

      id = R.id.floating_player_osd_ptz_panel_left;
      ImageView floatingPlayerOsdPtzPanelLeft = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsdPtzPanelLeft == null) {
        break missingId;
      }

      id = R.id.floating_player_osd_ptz_panel_right;
      ImageView floatingPlayerOsdPtzPanelRight = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsdPtzPanelRight == null) {
        break missingId;
      }

      id = R.id.floating_player_osd_ptz_panel_up;
      ImageView floatingPlayerOsdPtzPanelUp = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsdPtzPanelUp == null) {
        break missingId;
      }

      id = R.id.floating_player_osd_zoom_in;
      ImageView floatingPlayerOsdZoomIn = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsdZoomIn == null) {
        break missingId;
      }

      id = R.id.floating_player_osd_zoom_out;
      ImageView floatingPlayerOsdZoomOut = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerOsdZoomOut == null) {
        break missingId;
      }

      // Reached only after all nine lookups returned non-null views.
      return new WidgetPtzPanelBinding(rootView, floatingPlayerOsdPtzPanel,
          floatingPlayerOsdPtzPanelBase, floatingPlayerOsdPtzPanelDown, floatingPlayerOsdPtzPanelHome,
          floatingPlayerOsdPtzPanelLeft, floatingPlayerOsdPtzPanelRight, floatingPlayerOsdPtzPanelUp,
          floatingPlayerOsdZoomIn, floatingPlayerOsdZoomOut);
    }
    // Resolves the failing ID to its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

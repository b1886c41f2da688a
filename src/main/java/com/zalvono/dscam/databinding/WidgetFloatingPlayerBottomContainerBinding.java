/*
 * Gives typed access to the views of the floating player's bottom container layout. inflate builds
 * the layout, optionally attaches it to a parent, and passes its root to bind. bind takes the root
 * itself as the bottomContainer field, finds four more views by id, wraps the livecam promotion
 * view in its own binding, and hands all of them to the private constructor. The first id not
 * found stops bind with a NullPointerException carrying that id's resource name, so later ids are
 * never checked.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.dscam.views.FloatingPlayerMessageView;

public final class WidgetFloatingPlayerBottomContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Same object as rootView: bind casts the root to FrameLayout and stores it in both fields.
   */
  @NonNull
  public final FrameLayout bottomContainer;

  @NonNull
  public final LinearLayout floatingPlayerInfo;

  @NonNull
  public final FrameLayout floatingPlayerListContainer;

  /**
   * A nested binding; its own bind checks the ids inside the promotion layout.
   */
  @NonNull
  public final FloatingPlayerLivecamPromotionBinding floatingPlayerLivecamPromotion;

  @NonNull
  public final FloatingPlayerMessageView floatingPlayerMessage;

  @NonNull
  public final FrameLayout infoPlayerControlPanelContainer;

  private WidgetFloatingPlayerBottomContainerBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout bottomContainer, @NonNull LinearLayout floatingPlayerInfo,
      @NonNull FrameLayout floatingPlayerListContainer,
      @NonNull FloatingPlayerLivecamPromotionBinding floatingPlayerLivecamPromotion,
      @NonNull FloatingPlayerMessageView floatingPlayerMessage,
      @NonNull FrameLayout infoPlayerControlPanelContainer) {
    this.rootView = rootView;
    this.bottomContainer = bottomContainer;
    this.floatingPlayerInfo = floatingPlayerInfo;
    this.floatingPlayerListContainer = floatingPlayerListContainer;
    this.floatingPlayerLivecamPromotion = floatingPlayerLivecamPromotion;
    this.floatingPlayerMessage = floatingPlayerMessage;
    this.infoPlayerControlPanelContainer = infoPlayerControlPanelContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetFloatingPlayerBottomContainerBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetFloatingPlayerBottomContainerBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other full inflate in this package, a true attachToParent with a null parent
    // throws at addView.
    View root = inflater.inflate(R.layout.widget_floating_player_bottom_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetFloatingPlayerBottomContainerBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view can be named in the exception.
    int id;
    missingId: {
      // This cast comes before any lookup, so a root of another class throws ClassCastException
      // before any missing view can be reported.
      FrameLayout bottomContainer = (FrameLayout) rootView;

      id = R.id.floating_player_info;
      // Lookups search the views below the root, so each id only has to exist somewhere in that
      // subtree; how deep it sits is not checked.
      LinearLayout floatingPlayerInfo = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerInfo == null) {
        break missingId;
      }

      id = R.id.floating_player_list_container;
      FrameLayout floatingPlayerListContainer = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerListContainer == null) {
        break missingId;
      }

      id = R.id.floating_player_livecam_promotion;
      View floatingPlayerLivecamPromotion = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerLivecamPromotion == null) {
        break missingId;
      }
      // Wrapped only after its view is found; if the promotion layout lacks one of its own ids,
      // the exception comes from that bind and names that id instead.
      FloatingPlayerLivecamPromotionBinding floatingPlayerLivecamPromotionBinding = FloatingPlayerLivecamPromotionBinding.bind(floatingPlayerLivecamPromotion);

      id = R.id.floating_player_message;
      FloatingPlayerMessageView floatingPlayerMessage = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerMessage == null) {
        break missingId;
      }

      id = R.id.info_player_control_panel_container;
      FrameLayout infoPlayerControlPanelContainer = ViewBindings.findChildViewById(rootView, id);
      if (infoPlayerControlPanelContainer == null) {
        break missingId;
      }

      // rootView is cast a second time here and passed as both the root and bottomContainer.
      return new WidgetFloatingPlayerBottomContainerBinding((FrameLayout) rootView, bottomContainer,
          floatingPlayerInfo, floatingPlayerListContainer, floatingPlayerLivecamPromotionBinding,
          floatingPlayerMessage, infoPlayerControlPanelContainer);
    }
    // Reached only by a break; id then names the lookup that failed, for example
    // R.id.floating_player_message if that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the activity_cam_add_portal layout, exposing two LinearLayout children and their two
 * TextView titles under a LinearLayout root. inflate creates the root and passes it to bind. bind
 * finds the four children by id in a fixed order and throws, naming the first missing id, before
 * any object is built, so a returned binding never holds a null field.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ActivityCamAddPortalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout wiredCard;

  @NonNull
  public final TextView wiredTitle;

  @NonNull
  public final LinearLayout wirelessCard;

  @NonNull
  public final TextView wirelessTitle;

  /**
   * Private, so instances come only from bind, which has already null-checked every argument.
   */
  private ActivityCamAddPortalBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout wiredCard, @NonNull TextView wiredTitle,
      @NonNull LinearLayout wirelessCard, @NonNull TextView wirelessTitle) {
    this.rootView = rootView;
    this.wiredCard = wiredCard;
    this.wiredTitle = wiredTitle;
    this.wirelessCard = wirelessCard;
    this.wirelessTitle = wirelessTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCamAddPortalBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is left unattached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCamAddPortalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false so the returned view is the layout's root rather than the
    // parent; attachToParent then adds it by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_cam_add_portal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCamAddPortalBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Each step reassigns id before its lookup, so when a break leaves this block, id holds
    // exactly the view that was not found.
    missingId: {
      id = R.id.wired_card;
      LinearLayout wiredCard = ViewBindings.findChildViewById(rootView, id);
      if (wiredCard == null) {
        break missingId;
      }

      id = R.id.wired_title;
      TextView wiredTitle = ViewBindings.findChildViewById(rootView, id);
      if (wiredTitle == null) {
        break missingId;
      }

      id = R.id.wireless_card;
      LinearLayout wirelessCard = ViewBindings.findChildViewById(rootView, id);
      if (wirelessCard == null) {
        break missingId;
      }

      id = R.id.wireless_title;
      TextView wirelessTitle = ViewBindings.findChildViewById(rootView, id);
      if (wirelessTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new ActivityCamAddPortalBinding((LinearLayout) rootView, wiredCard, wiredTitle,
          wirelessCard, wirelessTitle);
    }
    // Resolves the id to its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

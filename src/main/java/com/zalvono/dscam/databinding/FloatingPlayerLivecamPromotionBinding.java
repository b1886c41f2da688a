/*
 * Binds the floating_player_livecam_promotion layout to typed fields: two FrameLayouts, an
 * ImageView and the ConstraintLayout root. inflate creates the tree and hands the root to bind.
 * bind resolves the three children by ID, then casts the root. It builds the binding only when
 * every lookup succeeds, and otherwise throws with the first missing view's resource name.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class FloatingPlayerLivecamPromotionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout floatingPlayerLivecamDownload;

  @NonNull
  public final ImageView floatingPlayerLivecamIcon;

  @NonNull
  public final FrameLayout floatingPlayerLivecamMore;

  /**
   * Refers to the root view itself, the same object getRoot returns, not to a separate child.
   */
  @NonNull
  public final ConstraintLayout floatingPlayerLivecamPromotion;

  private FloatingPlayerLivecamPromotionBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout floatingPlayerLivecamDownload,
      @NonNull ImageView floatingPlayerLivecamIcon,
      @NonNull FrameLayout floatingPlayerLivecamMore,
      @NonNull ConstraintLayout floatingPlayerLivecamPromotion) {
    this.rootView = rootView;
    this.floatingPlayerLivecamDownload = floatingPlayerLivecamDownload;
    this.floatingPlayerLivecamIcon = floatingPlayerLivecamIcon;
    this.floatingPlayerLivecamMore = floatingPlayerLivecamMore;
    this.floatingPlayerLivecamPromotion = floatingPlayerLivecamPromotion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FloatingPlayerLivecamPromotionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment. The caller owns placing the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FloatingPlayerLivecamPromotionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to size and type the root's layout params. Attaching happens
    // separately so that bind always gets the inflated root itself.
    View root = inflater.inflate(R.layout.floating_player_livecam_promotion, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FloatingPlayerLivecamPromotionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Checked in the order download, icon, more. If icon and more were both missing, the message
      // would name only icon.
      id = R.id.floating_player_livecam_download;
      FrameLayout floatingPlayerLivecamDownload = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerLivecamDownload == null) {
        break missingId;
      }

      id = R.id.floating_player_livecam_icon;
      ImageView floatingPlayerLivecamIcon = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerLivecamIcon == null) {
        break missingId;
      }

      id = R.id.floating_player_livecam_more;
      FrameLayout floatingPlayerLivecamMore = ViewBindings.findChildViewById(rootView, id);
      if (floatingPlayerLivecamMore == null) {
        break missingId;
      }

      // The root is cast only after all three children are found. So a layout whose root is not a
      // ConstraintLayout fails here with ClassCastException, not with the missing-view exception.
      ConstraintLayout floatingPlayerLivecamPromotion = (ConstraintLayout) rootView;

      return new FloatingPlayerLivecamPromotionBinding((ConstraintLayout) rootView,
          floatingPlayerLivecamDownload, floatingPlayerLivecamIcon, floatingPlayerLivecamMore,
          floatingPlayerLivecamPromotion);
    }
    // Reached only through a break. id still holds the ID whose lookup returned null, and the
    // resource name makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

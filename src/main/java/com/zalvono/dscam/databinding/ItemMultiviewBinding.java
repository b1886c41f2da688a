/*
 * Binds the item_multiview layout, whose root is the app's MultiViewPlayerView, to typed fields
 * for a recording image, a title row, a name text, a player wrapper and a progress bar. Two
 * children are held as nested bindings, PlayerDebugInfoViewBinding and
 * FloatingPlayerErrorMessageBinding, which bind creates as it reaches each one. inflate builds the
 * tree and hands it to bind, which resolves the children in a fixed order and throws with the id's
 * resource name at the first one that is missing.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.dscam.views.MultiViewPlayerView;

public final class ItemMultiviewBinding implements ViewBinding {
  /**
   * Typed as MultiViewPlayerView, so getRoot lets callers use that view's own methods without a
   * cast.
   */
  @NonNull
  private final MultiViewPlayerView rootView;

  @NonNull
  public final ImageView imgRec;

  @NonNull
  public final LinearLayout layoutTitle;

  @NonNull
  public final TextView name;

  /**
   * Nested binding; the debug info view's inner views are reached through this object, not found
   * by this class.
   */
  @NonNull
  public final PlayerDebugInfoViewBinding playerDebugInfoView;

  @NonNull
  public final FrameLayout playerWrapper;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Also a nested binding, created from the status_layout child.
   */
  @NonNull
  public final FloatingPlayerErrorMessageBinding statusLayout;

  private ItemMultiviewBinding(@NonNull MultiViewPlayerView rootView, @NonNull ImageView imgRec,
      @NonNull LinearLayout layoutTitle, @NonNull TextView name,
      @NonNull PlayerDebugInfoViewBinding playerDebugInfoView,
      @NonNull FrameLayout playerWrapper, @NonNull ProgressBar progressBar,
      @NonNull FloatingPlayerErrorMessageBinding statusLayout) {
    this.rootView = rootView;
    this.imgRec = imgRec;
    this.layoutTitle = layoutTitle;
    this.name = name;
    this.playerDebugInfoView = playerDebugInfoView;
    this.playerWrapper = playerWrapper;
    this.progressBar = progressBar;
    this.statusLayout = statusLayout;
  }

  @Override
  @NonNull
  public MultiViewPlayerView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMultiviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Neither attached nor given parent layout params; the caller must add the root to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMultiviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is done below so the inflater returns the
    // MultiViewPlayerView root itself.
    View root = inflater.inflate(R.layout.item_multiview, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMultiviewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out with id holding that lookup; if name is missing, id is R.id.name
    // and the image and title row already found are dropped.
    missingId: {
      id = R.id.img_rec;
      ImageView imgRec = ViewBindings.findChildViewById(rootView, id);
      if (imgRec == null) {
        break missingId;
      }

      id = R.id.layout_title;
      LinearLayout layoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.player_debug_info_view;
      // Found as a plain View because its inner views are bound by the nested binding on the next
      // line.
      View playerDebugInfoView = ViewBindings.findChildViewById(rootView, id);
      if (playerDebugInfoView == null) {
        break missingId;
      }
      // The nested bind runs before player_wrapper is looked up; any exception it throws leaves
      // this method directly instead of through the id reporting below.
      PlayerDebugInfoViewBinding binding_playerDebugInfoView = PlayerDebugInfoViewBinding.bind(playerDebugInfoView);

      id = R.id.player_wrapper;
      FrameLayout playerWrapper = ViewBindings.findChildViewById(rootView, id);
      if (playerWrapper == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.status_layout;
      View statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }
      // Bound last, after every other lookup has succeeded, so a failure inside the status layout
      // surfaces only when the rest of the item is present.
      FloatingPlayerErrorMessageBinding binding_statusLayout = FloatingPlayerErrorMessageBinding.bind(statusLayout);

      // A root that is not a MultiViewPlayerView throws ClassCastException here, after all lookups
      // and nested binds succeed.
      return new ItemMultiviewBinding((MultiViewPlayerView) rootView, imgRec, layoutTitle, name,
          binding_playerDebugInfoView, playerWrapper, progressBar, binding_statusLayout);
    }
    // Converts the failing id to its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

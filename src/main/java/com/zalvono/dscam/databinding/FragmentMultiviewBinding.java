/*
 * Binds the multiview layout: a LinearLayout root holding a pager, a loading indicator and a
 * player control panel. inflate builds the view tree and hands it to bind. bind looks up each
 * required child by ID in a fixed order and wraps the two included sub-layouts in their own
 * binding classes. If a child is missing, it fails with the resource name of the first missing
 * one. The root itself also serves as the container field.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.zalvono.dscam.R;

/**
 * A view binding to allow interaction with views without having to use findViewById.
 */
public final class FragmentMultiviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as the root; bind fills it from the cast root rather than from a
   * lookup.
   */
  @NonNull
  public final LinearLayout container;

  /**
   * Holds the binding built from the multiview_loading_view child, not the child view itself.
   */
  @NonNull
  public final LoadingProgressViewBinding multiviewLoadingView;

  @NonNull
  public final ViewPager pager;

  @NonNull
  public final PlayerControlPanelBinding playerControlPanel;

  private FragmentMultiviewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull LoadingProgressViewBinding multiviewLoadingView,
      @NonNull ViewPager pager, @NonNull PlayerControlPanelBinding playerControlPanel) {
    this.rootView = rootView;
    this.container = container;
    this.multiviewLoadingView = multiviewLoadingView;
    this.pager = pager;
    this.playerControlPanel = playerControlPanel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMultiviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMultiviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_multiview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMultiviewBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be reported by name.
    int id;
    // This is a labeled block: each failed lookup breaks out to the error path below with id still
    // holding the ID that failed. For example, if only pager is absent, id is R.id.pager and the
    // message names it.
    missingId: {
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.multiview_loading_view;
      View multiviewLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (multiviewLoadingView == null) {
        break missingId;
      }
      // The included view is bound as soon as it is found, so any exception from
      // LoadingProgressViewBinding.bind surfaces before the pager and panel lookups run.
      LoadingProgressViewBinding binding_multiviewLoadingView = LoadingProgressViewBinding.bind(multiviewLoadingView);

      id = R.id.pager;
      ViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.player_control_panel;
      View playerControlPanel = ViewBindings.findChildViewById(rootView, id);
      if (playerControlPanel == null) {
        break missingId;
      }
      PlayerControlPanelBinding binding_playerControlPanel = PlayerControlPanelBinding.bind(playerControlPanel);

      return new FragmentMultiviewBinding((LinearLayout) rootView, container,
          binding_multiviewLoadingView, pager, binding_playerControlPanel);
    }
    // This is reached only by a break; getResourceName turns the numeric ID into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the activity_license_activation layout, a ConstraintLayout root with a Button, a
 * FrameLayout, a TextView, an androidx Toolbar, two plain Views and a child at loading_view.
 * inflate builds the tree and calls bind, which finds each child by id in order. The loading_view
 * child is handed to LoadingProgressViewBinding.bind, so this binding holds that nested binding
 * rather than the raw view. The private constructor runs only after all seven lookups succeed;
 * otherwise a NullPointerException names the first missing id.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ActivityLicenseActivationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnTextNext;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final TextView header;

  /**
   * Holds a nested binding for the view at loading_view, so that view's parts are reached through
   * this field's own members.
   */
  @NonNull
  public final LoadingProgressViewBinding loadingView;

  @NonNull
  public final View mask;

  @NonNull
  public final View toolbarShadow;

  @NonNull
  public final Toolbar topBar;

  private ActivityLicenseActivationBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnTextNext, @NonNull FrameLayout container, @NonNull TextView header,
      @NonNull LoadingProgressViewBinding loadingView, @NonNull View mask,
      @NonNull View toolbarShadow, @NonNull Toolbar topBar) {
    this.rootView = rootView;
    this.btnTextNext = btnTextNext;
    this.container = container;
    this.header = header;
    this.loadingView = loadingView;
    this.mask = mask;
    this.toolbarShadow = toolbarShadow;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLicenseActivationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLicenseActivationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns this ConstraintLayout rather than parent, while
    // parent still supplies layout params; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_license_activation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLicenseActivationBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.btn_text_next;
      Button btnTextNext = ViewBindings.findChildViewById(rootView, id);
      if (btnTextNext == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.header;
      TextView header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.loading_view;
      // Typed as plain View because it is only handed to the nested bind; if it is absent, the
      // break happens before LoadingProgressViewBinding.bind is ever called.
      View loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }
      // Runs before mask, toolbar_shadow and top_bar are looked up, so whatever this nested bind
      // does with the loading view happens even if a later lookup then fails.
      LoadingProgressViewBinding binding_loadingView = LoadingProgressViewBinding.bind(loadingView);

      id = R.id.mask;
      View mask = ViewBindings.findChildViewById(rootView, id);
      if (mask == null) {
        break missingId;
      }

      id = R.id.toolbar_shadow;
      View toolbarShadow = ViewBindings.findChildViewById(rootView, id);
      if (toolbarShadow == null) {
        break missingId;
      }

      id = R.id.top_bar;
      Toolbar topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or the cast throws; binding_loadingView, not the raw
      // loadingView View, is what gets stored.
      return new ActivityLicenseActivationBinding((ConstraintLayout) rootView, btnTextNext,
          container, header, binding_loadingView, mask, toolbarShadow, topBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

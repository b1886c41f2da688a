/*
 * Builds a typed holder for the activity_rec_filter_settings layout. inflate turns the layout into
 * views and hands the root to bind. bind looks up each required id under that root, wraps four
 * included rows in ItemSettingsTwoLineBinding, and passes everything to the private constructor.
 * Instances come only from bind, so every public field is non-null and fixed for the life of the
 * object. A missing id makes bind throw a NullPointerException that names the id, and no object is
 * returned.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ActivityRecFilterSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * camera, lock, mode and source hold nested ItemSettingsTwoLineBinding objects rather than raw
   * views, so their inner views are reached through these objects.
   */
  @NonNull
  public final ItemSettingsTwoLineBinding camera;

  @NonNull
  public final LinearLayout filterOptionsContainer;

  @NonNull
  public final ItemSettingsTwoLineBinding lock;

  @NonNull
  public final ItemSettingsTwoLineBinding mode;

  @NonNull
  public final ItemSettingsTwoLineBinding source;

  @NonNull
  public final TextView textReset;

  @NonNull
  public final TextView toolbarCancel;

  @NonNull
  public final Toolbar toolbarEventFilter;

  @NonNull
  public final TextView toolbarFinish;

  @NonNull
  public final View toolbarShadow;

  /**
   * Private so that bind is the only caller, which means every argument has already passed its
   * null check.
   */
  private ActivityRecFilterSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull ItemSettingsTwoLineBinding camera,
      @NonNull LinearLayout filterOptionsContainer, @NonNull ItemSettingsTwoLineBinding lock,
      @NonNull ItemSettingsTwoLineBinding mode, @NonNull ItemSettingsTwoLineBinding source,
      @NonNull TextView textReset, @NonNull TextView toolbarCancel,
      @NonNull Toolbar toolbarEventFilter, @NonNull TextView toolbarFinish,
      @NonNull View toolbarShadow) {
    this.rootView = rootView;
    this.camera = camera;
    this.filterOptionsContainer = filterOptionsContainer;
    this.lock = lock;
    this.mode = mode;
    this.source = source;
    this.textReset = textReset;
    this.toolbarCancel = toolbarCancel;
    this.toolbarEventFilter = toolbarEventFilter;
    this.toolbarFinish = toolbarFinish;
    this.toolbarShadow = toolbarShadow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRecFilterSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a detached root: with no parent, the returned root is not added to any view
    // group.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRecFilterSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root. attachToRoot
    // stays false and attaching is done by hand below, so the root is in place before bind runs.
    // If attachToParent is true, parent must not be null, or addView fails.
    View root = inflater.inflate(R.layout.activity_rec_filter_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRecFilterSettingsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.camera;
      View camera = ViewBindings.findChildViewById(rootView, id);
      if (camera == null) {
        break missingId;
      }
      // Each included row is wrapped right after it is found, before the next id is tried.
      ItemSettingsTwoLineBinding binding_camera = ItemSettingsTwoLineBinding.bind(camera);

      id = R.id.filter_options_container;
      LinearLayout filterOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (filterOptionsContainer == null) {
        break missingId;
      }

      id = R.id.lock;
      View lock = ViewBindings.findChildViewById(rootView, id);
      if (lock == null) {
        break missingId;
      }
      ItemSettingsTwoLineBinding binding_lock = ItemSettingsTwoLineBinding.bind(lock);

      id = R.id.mode;
      View mode = ViewBindings.findChildViewById(rootView, id);
      if (mode == null) {
        break missingId;
      }
      ItemSettingsTwoLineBinding binding_mode = ItemSettingsTwoLineBinding.bind(mode);

      id = R.id.source;
      View source = ViewBindings.findChildViewById(rootView, id);
      if (source == null) {
        break missingId;
      }
      ItemSettingsTwoLineBinding binding_source = ItemSettingsTwoLineBinding.bind(source);

      id = R.id.text_reset;
      TextView textReset = ViewBindings.findChildViewById(rootView, id);
      if (textReset == null) {
        break missingId;
      }

      id = R.id.toolbar_cancel;
      TextView toolbarCancel = ViewBindings.findChildViewById(rootView, id);
      if (toolbarCancel == null) {
        break missingId;
      }

      id = R.id.toolbar_event_filter;
      Toolbar toolbarEventFilter = ViewBindings.findChildViewById(rootView, id);
      if (toolbarEventFilter == null) {
        break missingId;
      }

      id = R.id.toolbar_finish;
      TextView toolbarFinish = ViewBindings.findChildViewById(rootView, id);
      if (toolbarFinish == null) {
        break missingId;
      }

      id = R.id.toolbar_shadow;
      View toolbarShadow = ViewBindings.findChildViewById(rootView, id);
      if (toolbarShadow == null) {
        break missingId;
      }

      // The layout's root must be a LinearLayout. Any other root type throws ClassCastException
      // here, even after every lookup has passed.
      return new ActivityRecFilterSettingsBinding((LinearLayout) rootView, binding_camera,
          filterOptionsContainer, binding_lock, binding_mode, binding_source, textReset,
          toolbarCancel, toolbarEventFilter, toolbarFinish, toolbarShadow);
    }
    // id still holds the value set just before the failed lookup, so the message names that view.
    // For example, with both lock and mode absent, lock is checked first and is the one reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

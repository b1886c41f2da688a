/*
 * Holds typed references to the seven views of widget_synoplayer. inflate attaches the layout's
 * views to the given parent and then binds against that parent, so the parent becomes the
 * binding's root. bind looks up each required id in turn and fails with the missing id's resource
 * name if any lookup is absent.
 */
package com.zalvono.svs.synoplayer.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.svs.synoplayer.PrivacyMaskView;
import com.zalvono.svs.synoplayer.R;
import com.zalvono.svs.synoplayer.WatermarkView;
import com.zalvono.svs.synoplayer.overlay.SynoPlayerOverlay;

/**
 * Binding for widget_synoplayer, a merge layout inflated straight into the SynoPlayer itself.
 */
public final class WidgetSynoplayerBinding implements ViewBinding {
  /**
   * The view the children were found in; for inflate this is the parent itself, not a newly
   * created view.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ConstraintLayout autoResizeWrapper;

  @NonNull
  public final ConstraintLayout contentWrapper;

  @NonNull
  public final ImageView synoPlayerImageMask;

  @NonNull
  public final SynoPlayerOverlay synoPlayerOverlay;

  @NonNull
  public final PrivacyMaskView synoPlayerPrivacyMask;

  @NonNull
  public final SurfaceView synoPlayerSurface;

  @NonNull
  public final WatermarkView synoPlayerWaterMark;

  /**
   * Private, so instances come only from bind after every view has been found.
   */
  private WidgetSynoplayerBinding(@NonNull View rootView, @NonNull ConstraintLayout autoResizeWrapper,
      @NonNull ConstraintLayout contentWrapper, @NonNull ImageView synoPlayerImageMask,
      @NonNull SynoPlayerOverlay synoPlayerOverlay, @NonNull PrivacyMaskView synoPlayerPrivacyMask,
      @NonNull SurfaceView synoPlayerSurface, @NonNull WatermarkView synoPlayerWaterMark) {
    this.rootView = rootView;
    this.autoResizeWrapper = autoResizeWrapper;
    this.contentWrapper = contentWrapper;
    this.synoPlayerImageMask = synoPlayerImageMask;
    this.synoPlayerOverlay = synoPlayerOverlay;
    this.synoPlayerPrivacyMask = synoPlayerPrivacyMask;
    this.synoPlayerSurface = synoPlayerSurface;
    this.synoPlayerWaterMark = synoPlayerWaterMark;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetSynoplayerBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Views are attached into parent and looked up there, so a null parent fails at once with
    // "parent" as the message.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The return value of inflate is ignored, because the lookups go through parent.
    inflater.inflate(R.layout.widget_synoplayer, parent);
    return bind(parent);
  }

  @NonNull
  public static WidgetSynoplayerBinding bind(@NonNull View rootView) {
    // id keeps the last id tried, so after a break the error can name the view that was missing.
    int id;
    // Each failed lookup breaks out of this labelled block; reaching the return means all seven
    // views exist.
    missingId: {
      id = R.id.auto_resize_wrapper;
      ConstraintLayout autoResizeWrapper = ViewBindings.findChildViewById(rootView, id);
      if (autoResizeWrapper == null) {
        break missingId;
      }

      id = R.id.content_wrapper;
      ConstraintLayout contentWrapper = ViewBindings.findChildViewById(rootView, id);
      if (contentWrapper == null) {
        break missingId;
      }

      id = R.id.syno_player_image_mask;
      ImageView synoPlayerImageMask = ViewBindings.findChildViewById(rootView, id);
      if (synoPlayerImageMask == null) {
        break missingId;
      }

      id = R.id.syno_player_overlay;
      SynoPlayerOverlay synoPlayerOverlay = ViewBindings.findChildViewById(rootView, id);
      if (synoPlayerOverlay == null) {
        break missingId;
      }

      id = R.id.syno_player_privacy_mask;
      PrivacyMaskView synoPlayerPrivacyMask = ViewBindings.findChildViewById(rootView, id);
      if (synoPlayerPrivacyMask == null) {
        break missingId;
      }

      id = R.id.syno_player_surface;
      SurfaceView synoPlayerSurface = ViewBindings.findChildViewById(rootView, id);
      if (synoPlayerSurface == null) {
        break missingId;
      }

      id = R.id.syno_player_water_mark;
      WatermarkView synoPlayerWaterMark = ViewBindings.findChildViewById(rootView, id);
      if (synoPlayerWaterMark == null) {
        break missingId;
      }

      return new WidgetSynoplayerBinding(rootView, autoResizeWrapper, contentWrapper,
          synoPlayerImageMask, synoPlayerOverlay, synoPlayerPrivacyMask, synoPlayerSurface,
          synoPlayerWaterMark);
    }
    // Turns the failed id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the base_filter_activity layout: three action buttons, a scroll view, an options container
 * and a shadow view under a LinearLayout root. The inflate overloads create the root and pass it
 * to bind, which resolves the six children in a fixed order and builds the holder through the
 * private constructor once all are found. The first child that cannot be found ends bind with a
 * NullPointerException naming its id. Field and id names are used exactly as in the layout,
 * spelling included.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class BaseFilterActivityBinding implements ViewBinding {
  /**
   * Private, and reached through getRoot, which returns it as the LinearLayout that bind casts it
   * to.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button filterButtonCancle;

  @NonNull
  public final Button filterButtonDone;

  @NonNull
  public final Button filterButtonReset;

  @NonNull
  public final LinearLayout filterOptionsContainer;

  /**
   * Looked up independently of filterOptionsContainer; bind checks only that each id exists, not
   * how the two views are nested.
   */
  @NonNull
  public final ScrollView filterScrollview;

  /**
   * Declared as a plain View, so a widget of any type carrying the toolbar_shadow id satisfies
   * this lookup.
   */
  @NonNull
  public final View toolbarShadow;

  private BaseFilterActivityBinding(@NonNull LinearLayout rootView,
      @NonNull Button filterButtonCancle, @NonNull Button filterButtonDone,
      @NonNull Button filterButtonReset, @NonNull LinearLayout filterOptionsContainer,
      @NonNull ScrollView filterScrollview, @NonNull View toolbarShadow) {
    this.rootView = rootView;
    this.filterButtonCancle = filterButtonCancle;
    this.filterButtonDone = filterButtonDone;
    this.filterButtonReset = filterButtonReset;
    this.filterOptionsContainer = filterOptionsContainer;
    this.filterScrollview = filterScrollview;
    this.toolbarShadow = toolbarShadow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BaseFilterActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root view's layout_ attributes are ignored and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BaseFilterActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the layout root itself for bind; a true attachToParent then needs
    // a non-null parent for addView.
    View root = inflater.inflate(R.layout.base_filter_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BaseFilterActivityBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // The order is cancel, done, reset, options container, scroll view, then shadow; only the
    // first missing one is reported, because id keeps the last id tried.
    missingId: {
      id = R.id.filter_button_cancle;
      Button filterButtonCancle = ViewBindings.findChildViewById(rootView, id);
      if (filterButtonCancle == null) {
        break missingId;
      }

      id = R.id.filter_button_done;
      Button filterButtonDone = ViewBindings.findChildViewById(rootView, id);
      if (filterButtonDone == null) {
        break missingId;
      }

      id = R.id.filter_button_reset;
      Button filterButtonReset = ViewBindings.findChildViewById(rootView, id);
      if (filterButtonReset == null) {
        break missingId;
      }

      id = R.id.filter_options_container;
      LinearLayout filterOptionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (filterOptionsContainer == null) {
        break missingId;
      }

      id = R.id.filter_scrollview;
      ScrollView filterScrollview = ViewBindings.findChildViewById(rootView, id);
      if (filterScrollview == null) {
        break missingId;
      }

      id = R.id.toolbar_shadow;
      View toolbarShadow = ViewBindings.findChildViewById(rootView, id);
      if (toolbarShadow == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; a root that is not a LinearLayout fails here
      // with ClassCastException.
      return new BaseFilterActivityBinding((LinearLayout) rootView, filterButtonCancle,
          filterButtonDone, filterButtonReset, filterOptionsContainer, filterScrollview,
          toolbarShadow);
    }
    // Converts the failed id into its resource name so the exception names the view rather than a
    // bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

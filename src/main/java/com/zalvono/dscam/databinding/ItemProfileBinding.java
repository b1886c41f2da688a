/*
 * Binds an item_profile row whose LinearLayout root holds an options image and a title and value
 * pair of TextViews. inflate passes the new tree to bind. bind looks up img_btn_options,
 * text_title and text_value in that order and throws at the first one that is absent.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ItemProfileBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as LinearLayout; set only through the private constructor.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgBtnOptions;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textValue;

  private ItemProfileBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgBtnOptions,
      @NonNull TextView textTitle, @NonNull TextView textValue) {
    this.rootView = rootView;
    this.imgBtnOptions = imgBtnOptions;
    this.textTitle = textTitle;
    this.textValue = textValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the layout params come from the parent
    // without the parent being returned as root.
    View root = inflater.inflate(R.layout.item_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProfileBinding bind(@NonNull View rootView) {
    // On the first missing view, break out of the block with its id left in 'id'.
    int id;
    missingId: {
      id = R.id.img_btn_options;
      // The search covers the views beneath the root, so the root's own id never matches this
      // child.
      ImageView imgBtnOptions = ViewBindings.findChildViewById(rootView, id);
      if (imgBtnOptions == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      id = R.id.text_value;
      TextView textValue = ViewBindings.findChildViewById(rootView, id);
      if (textValue == null) {
        break missingId;
      }

      // Needs a LinearLayout root; otherwise the cast throws ClassCastException even though all
      // three children were found.
      return new ItemProfileBinding((LinearLayout) rootView, imgBtnOptions, textTitle, textValue);
    }
    // Reached only by a break, with id still holding the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

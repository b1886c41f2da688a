/*
 * Binds the empty_style_view layout, whose root is an EmptyStyleView holding several TextViews, an
 * ImageView, a LinearLayout footer container and an included progress layout bound through
 * LoadingProgressViewBinding. Both inflate overloads end in bind, which checks the children in a
 * fixed order, builds the nested binding as soon as its view is found, and stores everything in
 * final fields. The root appears twice, as rootView and as emptyStyleView, so getRoot and
 * emptyStyleView return the same object. Callers read the child views straight from the fields and
 * need no further lookups.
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
import com.zalvono.dscam.ui.EmptyStyleView;

public final class EmptyStyleViewBinding implements ViewBinding {
  @NonNull
  private final EmptyStyleView rootView;

  @NonNull
  public final TextView emptyStyleBtn;

  @NonNull
  public final TextView emptyStyleExtraText;

  @NonNull
  public final LinearLayout emptyStyleFooterContainer;

  @NonNull
  public final TextView emptyStyleFooterExtraText;

  @NonNull
  public final TextView emptyStyleFooterText;

  @NonNull
  public final ImageView emptyStyleImage;

  /**
   * A nested binding rather than a View: the included layout's own children are reached through
   * this object.
   */
  @NonNull
  public final LoadingProgressViewBinding emptyStyleLoadingProgressView;

  @NonNull
  public final TextView emptyStyleText;

  @NonNull
  public final TextView emptyStyleTextTitle;

  /**
   * Same object as the root passed to bind; only the field name differs from getRoot.
   */
  @NonNull
  public final EmptyStyleView emptyStyleView;

  /**
   * Private; bind is the only caller, and it passes only views already checked for null.
   */
  private EmptyStyleViewBinding(@NonNull EmptyStyleView rootView,
      @NonNull TextView emptyStyleBtn, @NonNull TextView emptyStyleExtraText,
      @NonNull LinearLayout emptyStyleFooterContainer,
      @NonNull TextView emptyStyleFooterExtraText, @NonNull TextView emptyStyleFooterText,
      @NonNull ImageView emptyStyleImage,
      @NonNull LoadingProgressViewBinding emptyStyleLoadingProgressView,
      @NonNull TextView emptyStyleText, @NonNull TextView emptyStyleTextTitle,
      @NonNull EmptyStyleView emptyStyleView) {
    this.rootView = rootView;
    this.emptyStyleBtn = emptyStyleBtn;
    this.emptyStyleExtraText = emptyStyleExtraText;
    this.emptyStyleFooterContainer = emptyStyleFooterContainer;
    this.emptyStyleFooterExtraText = emptyStyleFooterExtraText;
    this.emptyStyleFooterText = emptyStyleFooterText;
    this.emptyStyleImage = emptyStyleImage;
    this.emptyStyleLoadingProgressView = emptyStyleLoadingProgressView;
    this.emptyStyleText = emptyStyleText;
    this.emptyStyleTextTitle = emptyStyleTextTitle;
    this.emptyStyleView = emptyStyleView;
  }

  @Override
  @NonNull
  public EmptyStyleView getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyStyleViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptyStyleViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the parent gives only layout parameters; addView below attaches and
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.empty_style_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyStyleViewBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    // Nine ids are checked in order: button, extra text, footer container, footer extra text,
    // footer text, image, loading view, text, title. If empty_style_image is missing, id still
    // holds that resource at the break, so it alone is named and no later child is searched.
    missingId: {
      id = R.id.empty_style_btn;
      TextView emptyStyleBtn = ViewBindings.findChildViewById(rootView, id);
      if (emptyStyleBtn == null) {
        break missingId;
      }

      id = R.id.empty_style_extra_text;
      TextView emptyStyleExtraText = ViewBindings.findChildViewById(rootView, id);
      if (emptyStyleExtraText == null) {
        break missingId;
      }

      id = R.id.empty_style_footer_container;
      LinearLayout emptyStyleFooterContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyStyleFooterContainer == null) {
        break missingId;
      }

      id = R.id.empty_style_footer_extra_text;
      TextView emptyStyleFooterExtraText = ViewBindings.findChildViewById(rootView, id);
      if (emptyStyleFooterExtraText == null) {
        break missingId;
      }

      id = R.id.empty_style_footer_text;
      TextView emptyStyleFooterText = ViewBindings.findChildViewById(rootView, id);
      if (emptyStyleFooterText == null) {
        break missingId;
      }

      id = R.id.empty_style_image;
      ImageView emptyStyleImage = ViewBindings.findChildViewById(rootView, id);
      if (emptyStyleImage == null) {
        break missingId;
      }

      id = R.id.empty_style_loading_progress_view;
      // Typed as View because only the included layout's root is needed here; its children are
      // resolved by the nested binding.
      View emptyStyleLoadingProgressView = ViewBindings.findChildViewById(rootView, id);
      if (emptyStyleLoadingProgressView == null) {
        break missingId;
      }
      // The nested bind runs before the remaining lookups, so any failure it raises comes ahead of
      // a missing empty_style_text or empty_style_text_title.
      LoadingProgressViewBinding binding_emptyStyleLoadingProgressView = LoadingProgressViewBinding.bind(emptyStyleLoadingProgressView);

      id = R.id.empty_style_text;
      TextView emptyStyleText = ViewBindings.findChildViewById(rootView, id);
      if (emptyStyleText == null) {
        break missingId;
      }

      id = R.id.empty_style_text_title;
      TextView emptyStyleTextTitle = ViewBindings.findChildViewById(rootView, id);
      if (emptyStyleTextTitle == null) {
        break missingId;
      }

      // emptyStyleView needs no lookup: it is the root itself, cast to EmptyStyleView, and the
      // cast throws ClassCastException if the layout's root is another class.
      EmptyStyleView emptyStyleView = (EmptyStyleView) rootView;

      // Cast again here for rootView, so both fields hold the same instance.
      return new EmptyStyleViewBinding((EmptyStyleView) rootView, emptyStyleBtn,
          emptyStyleExtraText, emptyStyleFooterContainer, emptyStyleFooterExtraText,
          emptyStyleFooterText, emptyStyleImage, binding_emptyStyleLoadingProgressView,
          emptyStyleText, emptyStyleTextTitle, emptyStyleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of the empty_style_layout layout. inflate builds the view
 * tree and passes its root to bind, which looks up each required child by resource id and builds
 * the binding, or throws naming the first id it cannot find. The root ConstraintLayout is held
 * twice: as rootView, returned by getRoot, and as the public emptyStyleView field.
 */
package com.zalvono.svslib.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.svslib.ui.R;

/**
 * A view binding class for the layout file 'empty_style_layout.xml'.
 */
public final class EmptyStyleLayoutBinding implements ViewBinding {
  /**
   * The same object as emptyStyleView; kept private and exposed through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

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

  @NonNull
  public final TextView emptyStyleText;

  @NonNull
  public final TextView emptyStyleTextTitle;

  @NonNull
  public final ConstraintLayout emptyStyleView;

  /**
   * Private, so every instance comes from bind, which has checked each argument for null first.
   */
  private EmptyStyleLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView emptyStyleExtraText, @NonNull LinearLayout emptyStyleFooterContainer,
      @NonNull TextView emptyStyleFooterExtraText, @NonNull TextView emptyStyleFooterText,
      @NonNull ImageView emptyStyleImage, @NonNull TextView emptyStyleText,
      @NonNull TextView emptyStyleTextTitle, @NonNull ConstraintLayout emptyStyleView) {
    this.rootView = rootView;
    this.emptyStyleExtraText = emptyStyleExtraText;
    this.emptyStyleFooterContainer = emptyStyleFooterContainer;
    this.emptyStyleFooterExtraText = emptyStyleFooterExtraText;
    this.emptyStyleFooterText = emptyStyleFooterText;
    this.emptyStyleImage = emptyStyleImage;
    this.emptyStyleText = emptyStyleText;
    this.emptyStyleTextTitle = emptyStyleTextTitle;
    this.emptyStyleView = emptyStyleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EmptyStyleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means LayoutInflater cannot apply the layout params of the root element.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmptyStyleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes inflate return the layout root itself rather than the
    // parent, which bind needs; attaching is done by hand below.
    View root = inflater.inflate(R.layout.empty_style_layout, parent, false);
    if (attachToParent) {
      // Passing attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmptyStyleLayoutBinding bind(@NonNull View rootView) {
    // Holds the id being looked up, so after a break it still names the view that was missing.
    int id;
    // Labeled block: any missing child breaks out to the throw after the block, while the success
    // path returns from inside it.
    missingId: {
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

      // The root itself is this view, so it needs no lookup; the cast throws ClassCastException if
      // the root is not a ConstraintLayout.
      ConstraintLayout emptyStyleView = (ConstraintLayout) rootView;

      // Argument order must match the constructor, where several parameters share the type
      // TextView and a swap would still compile.
      return new EmptyStyleLayoutBinding((ConstraintLayout) rootView, emptyStyleExtraText,
          emptyStyleFooterContainer, emptyStyleFooterExtraText, emptyStyleFooterText,
          emptyStyleImage, emptyStyleText, emptyStyleTextTitle, emptyStyleView);
    }
    // getResourceName turns the numeric id into its readable package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Gives typed access to the animation view, labels and footer row of the animated_loading layout.
 * Both inflate overloads produce the layout root and pass it to bind, which also works on a view
 * inflated elsewhere. bind looks up all eight children in one pass and calls the private
 * constructor only after every lookup succeeds, so a returned binding never holds a null field.
 * Any absent child stops the pass and raises a NullPointerException that carries that child's
 * resource name.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.zalvono.dscam.R;

public final class AnimatedLoadingBinding implements ViewBinding {
  /**
   * Private, and exposed only through getRoot, which returns it typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView animateView;

  /**
   * Found by looking below the root, so it is a separate view from rootView even though both are
   * ConstraintLayouts.
   */
  @NonNull
  public final ConstraintLayout loadingContainer;

  @NonNull
  public final TextView loadingExtraText;

  @NonNull
  public final LinearLayout loadingFooterContainer;

  @NonNull
  public final TextView loadingFooterExtraText;

  @NonNull
  public final TextView loadingFooterText;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final TextView loadingTitle;

  private AnimatedLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView animateView, @NonNull ConstraintLayout loadingContainer,
      @NonNull TextView loadingExtraText, @NonNull LinearLayout loadingFooterContainer,
      @NonNull TextView loadingFooterExtraText, @NonNull TextView loadingFooterText,
      @NonNull TextView loadingText, @NonNull TextView loadingTitle) {
    this.rootView = rootView;
    this.animateView = animateView;
    this.loadingContainer = loadingContainer;
    this.loadingExtraText = loadingExtraText;
    this.loadingFooterContainer = loadingFooterContainer;
    this.loadingFooterExtraText = loadingFooterExtraText;
    this.loadingFooterText = loadingFooterText;
    this.loadingText = loadingText;
    this.loadingTitle = loadingTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AnimatedLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root view's layout_ attributes from the XML are ignored, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AnimatedLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root rather than parent, which is
    // what bind must receive; attaching happens manually afterwards. A true attachToParent
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.animated_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AnimatedLoadingBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id to report it.
    int id;
    // Each step stores its id before the lookup, so the code after the labeled block knows which
    // one failed. For example, if only loading_title is absent, the seven earlier lookups succeed
    // and the message names loading_title.
    missingId: {
      id = R.id.animate_view;
      LottieAnimationView animateView = ViewBindings.findChildViewById(rootView, id);
      if (animateView == null) {
        break missingId;
      }

      id = R.id.loading_container;
      ConstraintLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.loading_extra_text;
      TextView loadingExtraText = ViewBindings.findChildViewById(rootView, id);
      if (loadingExtraText == null) {
        break missingId;
      }

      id = R.id.loading_footer_container;
      LinearLayout loadingFooterContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingFooterContainer == null) {
        break missingId;
      }

      id = R.id.loading_footer_extra_text;
      TextView loadingFooterExtraText = ViewBindings.findChildViewById(rootView, id);
      if (loadingFooterExtraText == null) {
        break missingId;
      }

      id = R.id.loading_footer_text;
      TextView loadingFooterText = ViewBindings.findChildViewById(rootView, id);
      if (loadingFooterText == null) {
        break missingId;
      }

      id = R.id.loading_text;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.loading_title;
      TextView loadingTitle = ViewBindings.findChildViewById(rootView, id);
      if (loadingTitle == null) {
        break missingId;
      }

      // Built only after all eight lookups succeed; the cast fails with ClassCastException if the
      // root is not a ConstraintLayout.
      return new AnimatedLoadingBinding((ConstraintLayout) rootView, animateView, loadingContainer,
          loadingExtraText, loadingFooterContainer, loadingFooterExtraText, loadingFooterText,
          loadingText, loadingTitle);
    }
    // The message has the form "Missing required view with ID: " followed by the resource name of
    // the failed id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

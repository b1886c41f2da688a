/*
 * Gives typed access to a tutorial page's image, title and description views under a LinearLayout
 * root. Both inflate overloads build the view tree and pass it to bind, which can also wrap a view
 * inflated elsewhere. bind looks up each child in a fixed order and, at the first missing one,
 * throws a NullPointerException that names its id; the fields are final and set only by the
 * private constructor.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zalvono.svslib.ui.R;

/** Binding for layout/simple_tutorial_page.xml. */
public final class SimpleTutorialPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView tutorialImage;

  @NonNull
  public final TextView tutorialTitle;

  @NonNull
  public final TextView tutorialDesc;

  private SimpleTutorialPageBinding(@NonNull LinearLayout rootView, @NonNull ImageView tutorialImage, @NonNull TextView tutorialTitle, @NonNull TextView tutorialDesc) {
    this.rootView = rootView;
    this.tutorialImage = tutorialImage;
    this.tutorialTitle = tutorialTitle;
    this.tutorialDesc = tutorialDesc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SimpleTutorialPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SimpleTutorialPageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the root's layout_ attributes become LayoutParams for
    // that parent; attaching is done separately below.
    View root = inflater.inflate(R.layout.simple_tutorial_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SimpleTutorialPageBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so after a break it names the view that was not found.
    missingId: {
      id = R.id.tutorial_image;
      ImageView tutorialImage = ViewBindings.findChildViewById(rootView, id);
      if (tutorialImage == null) {
        break missingId;
      }

      id = R.id.tutorial_title;
      TextView tutorialTitle = ViewBindings.findChildViewById(rootView, id);
      if (tutorialTitle == null) {
        break missingId;
      }

      id = R.id.tutorial_desc;
      TextView tutorialDesc = ViewBindings.findChildViewById(rootView, id);
      if (tutorialDesc == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new SimpleTutorialPageBinding((LinearLayout) rootView, tutorialImage, tutorialTitle, tutorialDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

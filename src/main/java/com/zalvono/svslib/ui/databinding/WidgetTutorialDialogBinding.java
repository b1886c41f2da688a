/*
 * Gives typed access to a tutorial dialog's pager, tab dots and primary button under a
 * LinearLayout root. inflate builds the tree and passes it to bind, which finds the three children
 * in the order pager, dots, button and stops at the first that is absent, throwing a
 * NullPointerException with that id's resource name. The references are final and fixed once the
 * private constructor returns.
 */
package com.zalvono.svslib.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.tabs.TabLayout;
import com.zalvono.svslib.ui.R;
import com.zalvono.svslib.ui.component.button.SVSPrimaryButton;

/** Binding for layout/widget_tutorial_dialog.xml. */
public final class WidgetTutorialDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewPager2 tutorialPager;

  @NonNull
  public final TabLayout tabDots;

  @NonNull
  public final SVSPrimaryButton tutorialDialogButton;

  private WidgetTutorialDialogBinding(@NonNull LinearLayout rootView, @NonNull ViewPager2 tutorialPager, @NonNull TabLayout tabDots, @NonNull SVSPrimaryButton tutorialDialogButton) {
    this.rootView = rootView;
    this.tutorialPager = tutorialPager;
    this.tabDots = tabDots;
    this.tutorialDialogButton = tutorialDialogButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetTutorialDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root's layout_ attributes are not turned into LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetTutorialDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.widget_tutorial_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetTutorialDialogBinding bind(@NonNull View rootView) {
    int id;
    // Example: with tutorial_pager present and tab_dots absent, the break leaves id as
    // R.id.tab_dots, and the button is never looked up.
    missingId: {
      id = R.id.tutorial_pager;
      ViewPager2 tutorialPager = ViewBindings.findChildViewById(rootView, id);
      if (tutorialPager == null) {
        break missingId;
      }

      id = R.id.tab_dots;
      TabLayout tabDots = ViewBindings.findChildViewById(rootView, id);
      if (tabDots == null) {
        break missingId;
      }

      id = R.id.tutorial_dialog_button;
      // The variable type is SVSPrimaryButton, so a plain SVSButton or other view under this id
      // throws ClassCastException here, before the null check.
      SVSPrimaryButton tutorialDialogButton = ViewBindings.findChildViewById(rootView, id);
      if (tutorialDialogButton == null) {
        break missingId;
      }

      return new WidgetTutorialDialogBinding((LinearLayout) rootView, tutorialPager, tabDots, tutorialDialogButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

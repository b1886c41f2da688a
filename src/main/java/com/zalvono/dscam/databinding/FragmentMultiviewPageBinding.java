/*
 * Binds the multiview page layout, a RelativeLayout root with one required ConstraintLayout for
 * player items. inflate builds the tree and calls bind. bind looks up that single child and either
 * returns the binding or throws, naming the missing ID.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

/**
 * A view binding to allow interaction with views without having to use findViewById.
 */
public final class FragmentMultiviewPageBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ConstraintLayout layoutPlayerItems;

  private FragmentMultiviewPageBinding(@NonNull RelativeLayout rootView,
      @NonNull ConstraintLayout layoutPlayerItems) {
    this.rootView = rootView;
    this.layoutPlayerItems = layoutPlayerItems;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMultiviewPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMultiviewPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is called with attachToRoot false, so parent only supplies layout params. When
    // attachToParent is true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.fragment_multiview_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMultiviewPageBinding bind(@NonNull View rootView) {
    // id keeps the last looked-up view ID so a missing view can be reported by name.
    int id;
    // There is only one lookup, so a break out of this block always means layout_player_items was
    // not found.
    missingId: {
      id = R.id.layout_player_items;
      ConstraintLayout layoutPlayerItems = ViewBindings.findChildViewById(rootView, id);
      if (layoutPlayerItems == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a RelativeLayout.
      return new FragmentMultiviewPageBinding((RelativeLayout) rootView, layoutPlayerItems);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

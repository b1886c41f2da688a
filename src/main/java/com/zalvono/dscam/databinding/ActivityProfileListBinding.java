/*
 * Holds the profile list screen's view tree: a RelativeLayout root with a ListView, a
 * MaterialProgressBar and a toolbar shadow view, found by id. inflate always routes through bind,
 * so an instance exists only when all three children were present.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public final class ActivityProfileListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ListView listProfiles;

  @NonNull
  public final MaterialProgressBar progress;

  /**
   * Typed as plain View, so any view class under this id satisfies the lookup.
   */
  @NonNull
  public final View toolbarShadow;

  private ActivityProfileListBinding(@NonNull RelativeLayout rootView,
      @NonNull ListView listProfiles, @NonNull MaterialProgressBar progress,
      @NonNull View toolbarShadow) {
    this.rootView = rootView;
    this.listProfiles = listProfiles;
    this.progress = progress;
    this.toolbarShadow = toolbarShadow;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProfileListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProfileListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches only when asked; attachToParent true with a null parent fails
    // at addView.
    View root = inflater.inflate(R.layout.activity_profile_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProfileListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view for the error below.
    int id;
    // Checks listProfiles, progress, toolbarShadow in order; the first null leaves the block with
    // id naming it.
    missingId: {
      id = R.id.list_profiles;
      ListView listProfiles = ViewBindings.findChildViewById(rootView, id);
      if (listProfiles == null) {
        break missingId;
      }

      id = R.id.progress;
      MaterialProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.toolbar_shadow;
      View toolbarShadow = ViewBindings.findChildViewById(rootView, id);
      if (toolbarShadow == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout here, after every lookup succeeded.
      return new ActivityProfileListBinding((RelativeLayout) rootView, listProfiles, progress,
          toolbarShadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

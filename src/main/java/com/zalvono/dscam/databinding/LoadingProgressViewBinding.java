/*
 * Binds the loading_progress_view layout, whose root is a LoadingProgressView, to its one
 * ProgressBar child. inflate builds the tree and always hands it to bind. bind finds the progress
 * bar by id, or else throws a NullPointerException naming progress_bar.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.dscam.ui.LoadingProgressView;

public final class LoadingProgressViewBinding implements ViewBinding {
  @NonNull
  private final LoadingProgressView rootView;

  @NonNull
  public final ProgressBar progressBar;

  private LoadingProgressViewBinding(@NonNull LoadingProgressView rootView,
      @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LoadingProgressView getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingProgressViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingProgressViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // bind casts the root to LoadingProgressView, so this layout has to inflate that view type as
    // its root.
    View root = inflater.inflate(R.layout.loading_progress_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingProgressViewBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the missing view.
    int id;
    // With a single lookup, the break can only ever carry R.id.progress_bar to the exception
    // below.
    missingId: {
      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast runs after the progress bar is found, so a wrong root type shows up as
      // ClassCastException and not as a missing-view error.
      return new LoadingProgressViewBinding((LoadingProgressView) rootView, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

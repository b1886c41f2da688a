/*
 * View binding for the floating seek bar layout. inflate builds the view tree and hands its root
 * to bind, which casts the root and wraps it. Both fields refer to that same view.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalvono.dscam.R;
import com.zalvono.dscam.views.DisableTapSeekBar;

/** Binding for layout/widget_floating_player_seek_bar.xml, whose root is the seek bar itself. */
public final class WidgetFloatingPlayerSeekBarBinding implements ViewBinding {
  @NonNull
  private final DisableTapSeekBar rootView;

  @NonNull
  public final DisableTapSeekBar floatingPlayerSeekBar;

  private WidgetFloatingPlayerSeekBarBinding(@NonNull DisableTapSeekBar rootView,
      @NonNull DisableTapSeekBar floatingPlayerSeekBar) {
    this.rootView = rootView;
    this.floatingPlayerSeekBar = floatingPlayerSeekBar;
  }

  @Override
  @NonNull
  public DisableTapSeekBar getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetFloatingPlayerSeekBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the view comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetFloatingPlayerSeekBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached and added to the parent by hand. This way bind
    // receives the layout's own root rather than the parent that an attaching inflate would
    // return.
    View root = inflater.inflate(R.layout.widget_floating_player_seek_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetFloatingPlayerSeekBarBinding bind(@NonNull View rootView) {
    // The check is explicit because @NonNull is not enforced at run time.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The cast throws ClassCastException if the root is not a DisableTapSeekBar.
    DisableTapSeekBar floatingPlayerSeekBar = (DisableTapSeekBar) rootView;
    return new WidgetFloatingPlayerSeekBarBinding((DisableTapSeekBar) rootView, floatingPlayerSeekBar);
  }
}

/*
 * Binds the download_hint_panel layout, whose root is a DownloadHintPanel holding an
 * SVSPrimaryButton button_cancel, a LinearLayout container and a TextView download_text. Inflation
 * passes the tree to bind, which checks the three ids in order and builds the binding from the
 * found views. The fields are final and public, so a caller such as the panel itself can set the
 * text or a click listener on the button without calling findViewById again.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.dscam.download.DownloadHintPanel;
import com.zalvono.svslib.ui.component.button.SVSPrimaryButton;

public final class DownloadHintPanelBinding implements ViewBinding {
  @NonNull
  private final DownloadHintPanel rootView;

  @NonNull
  public final SVSPrimaryButton buttonCancel;

  @NonNull
  public final LinearLayout downloadHintPanelContainer;

  @NonNull
  public final TextView downloadText;

  /**
   * Private so instances come only from bind, which passes the constructor nothing but non-null
   * views.
   */
  private DownloadHintPanelBinding(@NonNull DownloadHintPanel rootView,
      @NonNull SVSPrimaryButton buttonCancel,
      @NonNull LinearLayout downloadHintPanelContainer, @NonNull TextView downloadText) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.downloadHintPanelContainer = downloadHintPanelContainer;
    this.downloadText = downloadText;
  }

  @Override
  @NonNull
  public DownloadHintPanel getRoot() {
    return rootView;
  }

  @NonNull
  public static DownloadHintPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DownloadHintPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added afterwards; with a null parent the layout's root
    // layout attributes are not applied, and attachToParent must then be false.
    View root = inflater.inflate(R.layout.download_hint_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DownloadHintPanelBinding bind(@NonNull View rootView) {
    // On a missing view, break out with its id to report it.
    int id;
    // Lookups run button, container, text; the first one missing ends the block with its id, so
    // only one missing view is reported per call even if several are absent.
    missingId: {
      id = R.id.button_cancel;
      SVSPrimaryButton buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.download_hint_panel_container;
      LinearLayout downloadHintPanelContainer = ViewBindings.findChildViewById(rootView, id);
      if (downloadHintPanelContainer == null) {
        break missingId;
      }

      id = R.id.download_text;
      TextView downloadText = ViewBindings.findChildViewById(rootView, id);
      if (downloadText == null) {
        break missingId;
      }

      // Casting the root to DownloadHintPanel assumes the layout's root element is that class; any
      // other root throws ClassCastException here.
      return new DownloadHintPanelBinding((DownloadHintPanel) rootView, buttonCancel,
          downloadHintPanelContainer, downloadText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the item_setting_date_time layout, a LinearLayout holding two included two-line setting
 * rows named dateFrom and dateTo. Instead of plain views, bind wraps each included row in its own
 * ItemSettingsTwoLineBinding. Callers therefore reach each row's texts and btnNext through
 * dateFrom and dateTo.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ItemSettingDateTimeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ItemSettingsTwoLineBinding dateFrom;

  @NonNull
  public final ItemSettingsTwoLineBinding dateTo;

  private ItemSettingDateTimeBinding(@NonNull LinearLayout rootView,
      @NonNull ItemSettingsTwoLineBinding dateFrom, @NonNull ItemSettingsTwoLineBinding dateTo) {
    this.rootView = rootView;
    this.dateFrom = dateFrom;
    this.dateTo = dateTo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSettingDateTimeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSettingDateTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_setting_date_time, parent, false);
    // With attachToParent true, parent must be non-null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSettingDateTimeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.date_from;
      View dateFrom = ViewBindings.findChildViewById(rootView, id);
      if (dateFrom == null) {
        break missingId;
      }
      // The nested bind checks the row's own children and may throw before date_to is even looked
      // up. So a missing child inside the first row is reported ahead of a missing date_to.
      ItemSettingsTwoLineBinding binding_dateFrom = ItemSettingsTwoLineBinding.bind(dateFrom);

      id = R.id.date_to;
      View dateTo = ViewBindings.findChildViewById(rootView, id);
      if (dateTo == null) {
        break missingId;
      }
      ItemSettingsTwoLineBinding binding_dateTo = ItemSettingsTwoLineBinding.bind(dateTo);

      return new ItemSettingDateTimeBinding((LinearLayout) rootView, binding_dateFrom,
          binding_dateTo);
    }
    // Reached only by a break, so id holds date_from or date_to, whichever lookup returned null
    // first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

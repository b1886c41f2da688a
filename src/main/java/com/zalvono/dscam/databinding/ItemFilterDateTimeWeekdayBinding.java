/*
 * Binds the item_filter_date_time_weekday layout, whose three children for date, time and weekday
 * are each bound through their own ItemSettingsTwoLineBinding instead of being held as raw views.
 * bind looks up each child in that order and binds it right away, before moving to the next one.
 * Callers then reach each row's inner views through the nested binding fields.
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

public final class ItemFilterDateTimeWeekdayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nested binding rather than a view; the row's inner views and its root are reached through this
   * object.
   */
  @NonNull
  public final ItemSettingsTwoLineBinding dateFilter;

  @NonNull
  public final ItemSettingsTwoLineBinding timeFilter;

  @NonNull
  public final ItemSettingsTwoLineBinding weekdayFilter;

  private ItemFilterDateTimeWeekdayBinding(@NonNull LinearLayout rootView,
      @NonNull ItemSettingsTwoLineBinding dateFilter,
      @NonNull ItemSettingsTwoLineBinding timeFilter,
      @NonNull ItemSettingsTwoLineBinding weekdayFilter) {
    this.rootView = rootView;
    this.dateFilter = dateFilter;
    this.timeFilter = timeFilter;
    this.weekdayFilter = weekdayFilter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFilterDateTimeWeekdayBinding inflate(@NonNull LayoutInflater inflater) {
    // Neither attached nor given parent layout params; the caller must add the root to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFilterDateTimeWeekdayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params for the root; attaching happens below, so the
    // inflater returns the item's own root.
    View root = inflater.inflate(R.layout.item_filter_date_time_weekday, parent, false);
    // Passing true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFilterDateTimeWeekdayBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.date_filter;
      // Looked up as a plain View because its contents are bound by the nested binding, not by
      // this class.
      View dateFilter = ViewBindings.findChildViewById(rootView, id);
      if (dateFilter == null) {
        break missingId;
      }
      // The nested bind runs before the time filter is looked up, so a failure inside the date row
      // propagates straight out of this method instead of through the id reporting below.
      ItemSettingsTwoLineBinding binding_dateFilter = ItemSettingsTwoLineBinding.bind(dateFilter);

      id = R.id.time_filter;
      View timeFilter = ViewBindings.findChildViewById(rootView, id);
      if (timeFilter == null) {
        break missingId;
      }
      ItemSettingsTwoLineBinding binding_timeFilter = ItemSettingsTwoLineBinding.bind(timeFilter);

      id = R.id.weekday_filter;
      View weekdayFilter = ViewBindings.findChildViewById(rootView, id);
      if (weekdayFilter == null) {
        break missingId;
      }
      ItemSettingsTwoLineBinding binding_weekdayFilter = ItemSettingsTwoLineBinding.bind(weekdayFilter);

      // The cast is reached only after all three rows are bound; a root that is not a LinearLayout
      // throws ClassCastException.
      return new ItemFilterDateTimeWeekdayBinding((LinearLayout) rootView, binding_dateFilter,
          binding_timeFilter, binding_weekdayFilter);
    }
    // Converts the missing id to its package:type/entry name so the message says which filter row
    // is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

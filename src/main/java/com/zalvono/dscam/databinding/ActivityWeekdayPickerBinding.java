/*
 * Holds typed references to the twenty views of activity_weekday_picker under a LinearLayout root:
 * seven CheckBoxes, seven matching per-day ConstraintLayout rows, three more ConstraintLayout
 * rows, two LinearLayout containers and a Switch. inflate creates the tree and passes its root to
 * bind. bind looks up every id in a fixed order and, only if all are found, passes them to the
 * private constructor in the same order as the fields. Each public field is therefore non-null
 * once an instance exists. A single missing id aborts the whole bind with a NullPointerException
 * naming it.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ActivityWeekdayPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The seven CheckBox fields, one per weekday name, are independent views, each found by its own
   * id. Nothing in this class links them to one another or to the Switch.
   */
  @NonNull
  public final CheckBox checkboxFriday;

  @NonNull
  public final CheckBox checkboxMonday;

  @NonNull
  public final CheckBox checkboxSaturday;

  @NonNull
  public final CheckBox checkboxSunday;

  @NonNull
  public final CheckBox checkboxThursday;

  @NonNull
  public final CheckBox checkboxTuesday;

  @NonNull
  public final CheckBox checkboxWednesday;

  /**
   * layoutAnyDay, layoutWeekend and layoutWorkday are ConstraintLayout rows, separate from the
   * seven per-day rows below.
   */
  @NonNull
  public final ConstraintLayout layoutAnyDay;

  /**
   * layoutWeekdayList and layoutWeekendWorkday are LinearLayout containers. They are typed
   * differently from the ConstraintLayout rows, so their ids must point to LinearLayouts in the
   * layout.
   */
  @NonNull
  public final LinearLayout layoutWeekdayList;

  /**
   * The seven layoutWeekdayList fields hold one ConstraintLayout row per weekday name, each found
   * by its own id.
   */
  @NonNull
  public final ConstraintLayout layoutWeekdayListFriday;

  @NonNull
  public final ConstraintLayout layoutWeekdayListMonday;

  @NonNull
  public final ConstraintLayout layoutWeekdayListSaturday;

  @NonNull
  public final ConstraintLayout layoutWeekdayListSunday;

  @NonNull
  public final ConstraintLayout layoutWeekdayListThursday;

  @NonNull
  public final ConstraintLayout layoutWeekdayListTuesday;

  @NonNull
  public final ConstraintLayout layoutWeekdayListWednesday;

  @NonNull
  public final ConstraintLayout layoutWeekend;

  @NonNull
  public final LinearLayout layoutWeekendWorkday;

  @NonNull
  public final ConstraintLayout layoutWorkday;

  /**
   * A Switch, not a CheckBox, so code reading its state must use this field's type.
   */
  @NonNull
  public final Switch switchAnyDay;

  /**
   * Parameters arrive in the same order as the fields, and the arguments in bind follow it too. A
   * view added to the layout needs a field, a parameter, an assignment and a lookup kept in step.
   */
  private ActivityWeekdayPickerBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox checkboxFriday, @NonNull CheckBox checkboxMonday,
      @NonNull CheckBox checkboxSaturday, @NonNull CheckBox checkboxSunday,
      @NonNull CheckBox checkboxThursday, @NonNull CheckBox checkboxTuesday,
      @NonNull CheckBox checkboxWednesday, @NonNull ConstraintLayout layoutAnyDay,
      @NonNull LinearLayout layoutWeekdayList,
      @NonNull ConstraintLayout layoutWeekdayListFriday,
      @NonNull ConstraintLayout layoutWeekdayListMonday,
      @NonNull ConstraintLayout layoutWeekdayListSaturday,
      @NonNull ConstraintLayout layoutWeekdayListSunday,
      @NonNull ConstraintLayout layoutWeekdayListThursday,
      @NonNull ConstraintLayout layoutWeekdayListTuesday,
      @NonNull ConstraintLayout layoutWeekdayListWednesday,
      @NonNull ConstraintLayout layoutWeekend, @NonNull LinearLayout layoutWeekendWorkday,
      @NonNull ConstraintLayout layoutWorkday, @NonNull Switch switchAnyDay) {
    this.rootView = rootView;
    this.checkboxFriday = checkboxFriday;
    this.checkboxMonday = checkboxMonday;
    this.checkboxSaturday = checkboxSaturday;
    this.checkboxSunday = checkboxSunday;
    this.checkboxThursday = checkboxThursday;
    this.checkboxTuesday = checkboxTuesday;
    this.checkboxWednesday = checkboxWednesday;
    this.layoutAnyDay = layoutAnyDay;
    this.layoutWeekdayList = layoutWeekdayList;
    this.layoutWeekdayListFriday = layoutWeekdayListFriday;
    this.layoutWeekdayListMonday = layoutWeekdayListMonday;
    this.layoutWeekdayListSaturday = layoutWeekdayListSaturday;
    this.layoutWeekdayListSunday = layoutWeekdayListSunday;
    this.layoutWeekdayListThursday = layoutWeekdayListThursday;
    this.layoutWeekdayListTuesday = layoutWeekdayListTuesday;
    this.layoutWeekdayListWednesday = layoutWeekdayListWednesday;
    this.layoutWeekend = layoutWeekend;
    this.layoutWeekendWorkday = layoutWeekendWorkday;
    this.layoutWorkday = layoutWorkday;
    this.switchAnyDay = switchAnyDay;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWeekdayPickerBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent, so the root is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWeekdayPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation. The root is added to it by hand
    // when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_weekday_picker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWeekdayPickerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Checkboxes are looked up in alphabetical order, not calendar order. For example, with both
      // checkbox_sunday and checkbox_monday absent, checkbox_monday is tried first and is the id
      // reported.
      id = R.id.checkbox_friday;
      CheckBox checkboxFriday = ViewBindings.findChildViewById(rootView, id);
      if (checkboxFriday == null) {
        break missingId;
      }

      id = R.id.checkbox_monday;
      CheckBox checkboxMonday = ViewBindings.findChildViewById(rootView, id);
      if (checkboxMonday == null) {
        break missingId;
      }

      id = R.id.checkbox_saturday;
      CheckBox checkboxSaturday = ViewBindings.findChildViewById(rootView, id);
      if (checkboxSaturday == null) {
        break missingId;
      }

      id = R.id.checkbox_sunday;
      CheckBox checkboxSunday = ViewBindings.findChildViewById(rootView, id);
      if (checkboxSunday == null) {
        break missingId;
      }

      id = R.id.checkbox_thursday;
      CheckBox checkboxThursday = ViewBindings.findChildViewById(rootView, id);
      if (checkboxThursday == null) {
        break missingId;
      }

      id = R.id.checkbox_tuesday;
      CheckBox checkboxTuesday = ViewBindings.findChildViewById(rootView, id);
      if (checkboxTuesday == null) {
        break missingId;
      }

      id = R.id.checkbox_wednesday;
      CheckBox checkboxWednesday = ViewBindings.findChildViewById(rootView, id);
      if (checkboxWednesday == null) {
        break missingId;
      }

      // After the seven checkboxes, the layout_any_day row is checked before the weekday list
      // container, so a missing checkbox is always reported ahead of any missing row.
      id = R.id.layout_any_day;
      ConstraintLayout layoutAnyDay = ViewBindings.findChildViewById(rootView, id);
      if (layoutAnyDay == null) {
        break missingId;
      }

      id = R.id.layout_weekday_list;
      LinearLayout layoutWeekdayList = ViewBindings.findChildViewById(rootView, id);
      if (layoutWeekdayList == null) {
        break missingId;
      }

      // The per-day rows again run alphabetically, from friday to wednesday, so the reported id
      // follows that order too.
      id = R.id.layout_weekday_list_friday;
      ConstraintLayout layoutWeekdayListFriday = ViewBindings.findChildViewById(rootView, id);
      if (layoutWeekdayListFriday == null) {
        break missingId;
      }

      id = R.id.layout_weekday_list_monday;
      ConstraintLayout layoutWeekdayListMonday = ViewBindings.findChildViewById(rootView, id);
      if (layoutWeekdayListMonday == null) {
        break missingId;
      }

      id = R.id.layout_weekday_list_saturday;
      ConstraintLayout layoutWeekdayListSaturday = ViewBindings.findChildViewById(rootView, id);
      if (layoutWeekdayListSaturday == null) {
        break missingId;
      }

      id = R.id.layout_weekday_list_sunday;
      ConstraintLayout layoutWeekdayListSunday = ViewBindings.findChildViewById(rootView, id);
      if (layoutWeekdayListSunday == null) {
        break missingId;
      }

      id = R.id.layout_weekday_list_thursday;
      ConstraintLayout layoutWeekdayListThursday = ViewBindings.findChildViewById(rootView, id);
      if (layoutWeekdayListThursday == null) {
        break missingId;
      }

      id = R.id.layout_weekday_list_tuesday;
      ConstraintLayout layoutWeekdayListTuesday = ViewBindings.findChildViewById(rootView, id);
      if (layoutWeekdayListTuesday == null) {
        break missingId;
      }

      id = R.id.layout_weekday_list_wednesday;
      ConstraintLayout layoutWeekdayListWednesday = ViewBindings.findChildViewById(rootView, id);
      if (layoutWeekdayListWednesday == null) {
        break missingId;
      }

      // The weekend row, the container named layout_weekend_workday and the workday row come last,
      // just before the switch.
      id = R.id.layout_weekend;
      ConstraintLayout layoutWeekend = ViewBindings.findChildViewById(rootView, id);
      if (layoutWeekend == null) {
        break missingId;
      }

      id = R.id.layout_weekend_workday;
      LinearLayout layoutWeekendWorkday = ViewBindings.findChildViewById(rootView, id);
      if (layoutWeekendWorkday == null) {
        break missingId;
      }

      id = R.id.layout_workday;
      ConstraintLayout layoutWorkday = ViewBindings.findChildViewById(rootView, id);
      if (layoutWorkday == null) {
        break missingId;
      }

      // switch_any_day is the final lookup, so an error naming it means all nineteen earlier ids
      // were found.
      id = R.id.switch_any_day;
      Switch switchAnyDay = ViewBindings.findChildViewById(rootView, id);
      if (switchAnyDay == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root. Any other root type throws ClassCastException here,
      // after every lookup has passed.
      return new ActivityWeekdayPickerBinding((LinearLayout) rootView, checkboxFriday, checkboxMonday,
          checkboxSaturday, checkboxSunday, checkboxThursday, checkboxTuesday, checkboxWednesday,
          layoutAnyDay, layoutWeekdayList, layoutWeekdayListFriday, layoutWeekdayListMonday,
          layoutWeekdayListSaturday, layoutWeekdayListSunday, layoutWeekdayListThursday,
          layoutWeekdayListTuesday, layoutWeekdayListWednesday, layoutWeekend, layoutWeekendWorkday,
          layoutWorkday, switchAnyDay);
    }
    // id keeps the value assigned just before the failed lookup, so the message names the first
    // absent view in lookup order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the item_instant_search_selection layout to typed fields: an apply button of the library
 * type SVSSecondaryButton, a summary text, and three parallel groups for motion, people and
 * vehicle, each made of a ConstraintLayout container with a check image, an icon image and a text.
 * inflate builds the LinearLayout root and passes it to bind, which looks up all fourteen children
 * group by group. The first missing child ends binding with an exception naming its id, and only a
 * fully resolved tree produces an instance.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.svslib.ui.component.button.SVSSecondaryButton;

public final class ItemInstantSearchSelectionBinding implements ViewBinding {
  /**
   * Returned by getRoot as a LinearLayout so callers can use it as that type without casting.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as the library's SVSSecondaryButton, so callers can use that class's API on the button
   * without a cast.
   */
  @NonNull
  public final SVSSecondaryButton instantSearchApply;

  /**
   * Each group has four fields in the same order: container, check image, icon image, text; the
   * people and vehicle groups below repeat this pattern.
   */
  @NonNull
  public final ConstraintLayout instantSearchMotion;

  @NonNull
  public final ImageView instantSearchMotionCheck;

  @NonNull
  public final ImageView instantSearchMotionIcon;

  @NonNull
  public final TextView instantSearchMotionText;

  @NonNull
  public final ConstraintLayout instantSearchPeople;

  @NonNull
  public final ImageView instantSearchPeopleCheck;

  @NonNull
  public final ImageView instantSearchPeopleIcon;

  @NonNull
  public final TextView instantSearchPeopleText;

  @NonNull
  public final ConstraintLayout instantSearchVehicle;

  @NonNull
  public final ImageView instantSearchVehicleCheck;

  @NonNull
  public final ImageView instantSearchVehicleIcon;

  @NonNull
  public final TextView instantSearchVehicleText;

  /**
   * Standalone text outside the three groups, looked up last in bind.
   */
  @NonNull
  public final TextView summary;

  /**
   * Several parameters share the same type, so swapping two ImageView or TextView arguments would
   * still compile but wire fields to the wrong views; the call in bind must follow this exact
   * order.
   */
  private ItemInstantSearchSelectionBinding(@NonNull LinearLayout rootView,
      @NonNull SVSSecondaryButton instantSearchApply,
      @NonNull ConstraintLayout instantSearchMotion,
      @NonNull ImageView instantSearchMotionCheck, @NonNull ImageView instantSearchMotionIcon,
      @NonNull TextView instantSearchMotionText,
      @NonNull ConstraintLayout instantSearchPeople,
      @NonNull ImageView instantSearchPeopleCheck, @NonNull ImageView instantSearchPeopleIcon,
      @NonNull TextView instantSearchPeopleText,
      @NonNull ConstraintLayout instantSearchVehicle,
      @NonNull ImageView instantSearchVehicleCheck, @NonNull ImageView instantSearchVehicleIcon,
      @NonNull TextView instantSearchVehicleText, @NonNull TextView summary) {
    this.rootView = rootView;
    this.instantSearchApply = instantSearchApply;
    this.instantSearchMotion = instantSearchMotion;
    this.instantSearchMotionCheck = instantSearchMotionCheck;
    this.instantSearchMotionIcon = instantSearchMotionIcon;
    this.instantSearchMotionText = instantSearchMotionText;
    this.instantSearchPeople = instantSearchPeople;
    this.instantSearchPeopleCheck = instantSearchPeopleCheck;
    this.instantSearchPeopleIcon = instantSearchPeopleIcon;
    this.instantSearchPeopleText = instantSearchPeopleText;
    this.instantSearchVehicle = instantSearchVehicle;
    this.instantSearchVehicleCheck = instantSearchVehicleCheck;
    this.instantSearchVehicleIcon = instantSearchVehicleIcon;
    this.instantSearchVehicleText = instantSearchVehicleText;
    this.summary = summary;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInstantSearchSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates an unattached root with no parent layout params; the caller must add it to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInstantSearchSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets matching layout params; attaching is handled
    // separately so the inflater returns the item's root rather than the parent.
    View root = inflater.inflate(R.layout.item_instant_search_selection, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding follows attaching, so a missing view throws while the root is already inside the
    // parent.
    return bind(root);
  }

  @NonNull
  public static ItemInstantSearchSelectionBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out with id holding that lookup; for example, a missing
    // instant_search_people_icon leaves id as R.id.instant_search_people_icon, and the six views
    // found before it are discarded.
    missingId: {
      id = R.id.instant_search_apply;
      // findChildViewById is generic, so its result is implicitly cast to the declared type; a
      // view with this id but of a different class throws ClassCastException at this assignment,
      // not a missing-view error.
      SVSSecondaryButton instantSearchApply = ViewBindings.findChildViewById(rootView, id);
      if (instantSearchApply == null) {
        break missingId;
      }

      id = R.id.instant_search_motion;
      ConstraintLayout instantSearchMotion = ViewBindings.findChildViewById(rootView, id);
      if (instantSearchMotion == null) {
        break missingId;
      }

      id = R.id.instant_search_motion_check;
      ImageView instantSearchMotionCheck = ViewBindings.findChildViewById(rootView, id);
      if (instantSearchMotionCheck == null) {
        break missingId;
      }

      id = R.id.instant_search_motion_icon;
      ImageView instantSearchMotionIcon = ViewBindings.findChildViewById(rootView, id);
      if (instantSearchMotionIcon == null) {
        break missingId;
      }

      id = R.id.instant_search_motion_text;
      TextView instantSearchMotionText = ViewBindings.findChildViewById(rootView, id);
      if (instantSearchMotionText == null) {
        break missingId;
      }

      id = R.id.instant_search_people;
      ConstraintLayout instantSearchPeople = ViewBindings.findChildViewById(rootView, id);
      if (instantSearchPeople == null) {
        break missingId;
      }

      id = R.id.instant_search_people_check;
      ImageView instantSearchPeopleCheck = ViewBindings.findChildViewById(rootView, id);
      if (instantSearchPeopleCheck == null) {
        break missingId;
      }

      id = R.id.instant_search_people_icon;
      ImageView instantSearchPeopleIcon = ViewBindings.findChildViewById(rootView, id);
      if (instantSearchPeopleIcon == null) {
        break missingId;
      }

      id = R.id.instant_search_people_text;
      TextView instantSearchPeopleText = ViewBindings.findChildViewById(rootView, id);
      if (instantSearchPeopleText == null) {
        break missingId;
      }

      id = R.id.instant_search_vehicle;
      ConstraintLayout instantSearchVehicle = ViewBindings.findChildViewById(rootView, id);
      if (instantSearchVehicle == null) {
        break missingId;
      }

      id = R.id.instant_search_vehicle_check;
      ImageView instantSearchVehicleCheck = ViewBindings.findChildViewById(rootView, id);
      if (instantSearchVehicleCheck == null) {
        break missingId;
      }

      id = R.id.instant_search_vehicle_icon;
      ImageView instantSearchVehicleIcon = ViewBindings.findChildViewById(rootView, id);
      if (instantSearchVehicleIcon == null) {
        break missingId;
      }

      id = R.id.instant_search_vehicle_text;
      TextView instantSearchVehicleText = ViewBindings.findChildViewById(rootView, id);
      if (instantSearchVehicleText == null) {
        break missingId;
      }

      id = R.id.summary;
      TextView summary = ViewBindings.findChildViewById(rootView, id);
      if (summary == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeed; the arguments follow the constructor's
      // order, and a root that is not a LinearLayout throws ClassCastException here.
      return new ItemInstantSearchSelectionBinding((LinearLayout) rootView, instantSearchApply,
          instantSearchMotion, instantSearchMotionCheck, instantSearchMotionIcon,
          instantSearchMotionText, instantSearchPeople, instantSearchPeopleCheck,
          instantSearchPeopleIcon, instantSearchPeopleText, instantSearchVehicle,
          instantSearchVehicleCheck, instantSearchVehicleIcon, instantSearchVehicleText, summary);
    }
    // The message uses the resource name in package:type/entry form, such as the entry summary,
    // instead of the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

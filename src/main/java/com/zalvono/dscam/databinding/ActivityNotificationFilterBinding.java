/*
 * Holds the notification filter screen's view tree: a ScrollView root containing a keyword
 * EditText, a reset text and an included two-line settings row exposed through its own binding.
 * bind finds each by id in order, hands the row's view to ItemSettingsTwoLineBinding.bind, and
 * throws naming the first id it cannot find.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;

public final class ActivityNotificationFilterBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText filterKeyword;

  /**
   * A nested binding for the included row, not a view; its inner views come from that binding's
   * fields.
   */
  @NonNull
  public final ItemSettingsTwoLineBinding filterUnread;

  @NonNull
  public final TextView textReset;

  private ActivityNotificationFilterBinding(@NonNull ScrollView rootView,
      @NonNull EditText filterKeyword, @NonNull ItemSettingsTwoLineBinding filterUnread,
      @NonNull TextView textReset) {
    this.rootView = rootView;
    this.filterKeyword = filterKeyword;
    this.filterUnread = filterUnread;
    this.textReset = textReset;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNotificationFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNotificationFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; only attachToParent triggers addView, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_notification_filter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNotificationFilterBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view for the error below.
    int id;
    missingId: {
      id = R.id.filter_keyword;
      EditText filterKeyword = ViewBindings.findChildViewById(rootView, id);
      if (filterKeyword == null) {
        break missingId;
      }

      id = R.id.filter_unread;
      // Fetched as a plain View since the id marks the included row's root.
      View filterUnread = ViewBindings.findChildViewById(rootView, id);
      if (filterUnread == null) {
        break missingId;
      }
      // Any exception thrown inside ItemSettingsTwoLineBinding.bind leaves this method directly,
      // bypassing the missing-view message.
      ItemSettingsTwoLineBinding binding_filterUnread = ItemSettingsTwoLineBinding.bind(filterUnread);

      id = R.id.text_reset;
      TextView textReset = ViewBindings.findChildViewById(rootView, id);
      if (textReset == null) {
        break missingId;
      }

      // The ScrollView cast runs only after all three lookups pass.
      return new ActivityNotificationFilterBinding((ScrollView) rootView, filterKeyword,
          binding_filterUnread, textReset);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the list_source layout, whose root is a LinearLayout, to four typed children: a
 * ConstraintLayout, a SourceFilterListView, a ListView and a Switch. inflate builds the tree and
 * passes it to bind. bind looks up the children by id in a fixed order and throws a
 * NullPointerException naming the first one it cannot find, so it never returns a partly filled
 * binding.
 */
package com.zalvono.dscam.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalvono.dscam.R;
import com.zalvono.dscam.views.SourceFilterListView;

public final class ListSourceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout layoutAny;

  @NonNull
  public final SourceFilterListView layoutListFilters;

  @NonNull
  public final ListView listFilters;

  @NonNull
  public final Switch switchAny;

  private ListSourceBinding(@NonNull LinearLayout rootView, @NonNull ConstraintLayout layoutAny,
      @NonNull SourceFilterListView layoutListFilters, @NonNull ListView listFilters,
      @NonNull Switch switchAny) {
    this.rootView = rootView;
    this.layoutAny = layoutAny;
    this.layoutListFilters = layoutListFilters;
    this.listFilters = listFilters;
    this.switchAny = switchAny;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListSourceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListSourceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the returned view is the layout's own root while parent can still
    // supply layout params. Adding to parent happens below, and only on request.
    View root = inflater.inflate(R.layout.list_source, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListSourceBinding bind(@NonNull View rootView) {
    // Breaking out of the block reports the id of the first missing view.
    int id;
    // For example, if only switch_any is missing, the first three lookups pass, id is left at
    // R.id.switch_any, and the exception names that entry.
    missingId: {
      id = R.id.layout_any;
      ConstraintLayout layoutAny = ViewBindings.findChildViewById(rootView, id);
      if (layoutAny == null) {
        break missingId;
      }

      id = R.id.layout_list_filters;
      SourceFilterListView layoutListFilters = ViewBindings.findChildViewById(rootView, id);
      if (layoutListFilters == null) {
        break missingId;
      }

      // list_filters is searched from the root and not from layoutListFilters, so it only has to
      // exist somewhere beneath the root.
      id = R.id.list_filters;
      ListView listFilters = ViewBindings.findChildViewById(rootView, id);
      if (listFilters == null) {
        break missingId;
      }

      id = R.id.switch_any;
      Switch switchAny = ViewBindings.findChildViewById(rootView, id);
      if (switchAny == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all four lookups pass. A different root type
      // fails here with ClassCastException.
      return new ListSourceBinding((LinearLayout) rootView, layoutAny, layoutListFilters,
          listFilters, switchAny);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds six view fields of a MultiViewFragment to views found by id under a source view, and
 * releases them on unbind. The constructor fills each field through Utils.findRequiredViewAsType,
 * which throws if a view is absent or not of the named class; unbind clears them and works only
 * once.
 */
package com.zalvono.dscam.fragments;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zalvono.dscam.ui.LoadingProgressView;
import com.zalvono.dscam.views.PlayerControlPanel;
import com.zalvono.dscam.views.ShortcutPanel;
import com.zalvono.svslib.core.R;
import com.zalvono.svslib.ui.TimelineView;

public class MultiViewFragment_ViewBinding implements Unbinder {
	private MultiViewFragment target;

	public MultiViewFragment_ViewBinding(MultiViewFragment target, View source) {
		this.target = target;

		// The container id comes from the imported library R class, while the other five ids are
		// written out against the app's own R.
		target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", LinearLayout.class);
		target.mViewPager = Utils.findRequiredViewAsType(source, com.zalvono.dscam.R.id.pager, "field 'mViewPager'", ViewPager.class);
		target.mTimelineView = Utils.findRequiredViewAsType(source, com.zalvono.dscam.R.id.multiview_timeline, "field 'mTimelineView'", TimelineView.class);
		target.mShortcutPanel = Utils.findRequiredViewAsType(source, com.zalvono.dscam.R.id.multiview_shortcut_panel, "field 'mShortcutPanel'", ShortcutPanel.class);
		target.mPlayerControlPanel = Utils.findRequiredViewAsType(source, com.zalvono.dscam.R.id.multiview_player_control_panel, "field 'mPlayerControlPanel'", PlayerControlPanel.class);
		target.mLoadingProgrssView = Utils.findRequiredViewAsType(source, com.zalvono.dscam.R.id.multiview_loading_view, "field 'mLoadingProgrssView'", LoadingProgressView.class);
	}

	@Override
	public void unbind() {
		MultiViewFragment target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// Clearing the stored target first makes any later unbind call hit the exception above,
		// while the local copy still reaches the fragment to null its fields.
		this.target = null;

		target.mContainer = null;
		target.mViewPager = null;
		target.mTimelineView = null;
		target.mShortcutPanel = null;
		target.mPlayerControlPanel = null;
		target.mLoadingProgrssView = null;
	}
}

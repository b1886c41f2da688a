/*
 * Supplies the rows of a navigation drawer list from a list of DrawerItem entries, each of which
 * is either a settings row or an application row. When no recycled view is passed, getView
 * inflates a layout for the item's type and then fills it. A settings row shows the account and
 * address saved in the "settings" preferences. An application row shows the item's title, subtitle
 * and icon, at full or half opacity depending on whether its position matches the one given to
 * setSelectedItem. getItemViewType and getViewTypeCount report the type constants, so ListView
 * only hands back a recycled view that was built for the same type.
 */
package com.zalvono.dscam.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import androidx.core.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvono.dscam.R;
import com.zalvono.dscam.misc.App;

import java.util.List;

public class DrawerAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<DrawerItem> mDrawerItems;
	/**
	 * Starts at 0, so the first row is drawn as selected until setSelectedItem is called.
	 */
	private int mSelectedPos;

	public DrawerAdapter(Context context,  List<DrawerItem> items) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDrawerItems = items;
	}

	/**
	 * This only stores the position and triggers no redraw, so the highlight moves only when the
	 * rows are next bound.
	 */
	public void setSelectedItem(int position) {
		mSelectedPos = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DrawerItem Item = mDrawerItems.get(position);
		TextView ViewTitle = null;
		TextView ViewContent = null;
		View DrawerItemView = convertView;

		// A view is inflated only when none is recycled; a recycled view already has the right
		// layout because getItemViewType returns the item's type.
		if (DrawerItemView == null) {
			switch (Item.getType()) {
			case DrawerItem.TYPE_SETTING:
				DrawerItemView = mInflater.inflate(R.layout.drawer_list_setting_item, parent, false);
				break;
				
			case DrawerItem.TYPE_APPLICATION:
				DrawerItemView = mInflater.inflate(R.layout.drawer_list_item, parent, false);
				break;
				
			// Any type other than the two constants gets an empty placeholder view and returns
			// early, which skips all binding below.
			default:
				DrawerItemView = new View(mContext);
				return DrawerItemView;
			}
		}

		switch (Item.getType()) {
		case DrawerItem.TYPE_SETTING:
			ViewTitle = DrawerItemView.findViewById(R.id.title);
			ViewContent = DrawerItemView.findViewById(R.id.content);

			// Mode 0 is Context.MODE_PRIVATE. Missing keys fall back to empty text, and the row's
			// title shows the account while its content shows the host.
			SharedPreferences settings = mContext.getSharedPreferences("settings", 0);
			String host = settings.getString("address", "");
			String account = settings.getString("account", "");

			ViewTitle.setText(account);
			ViewContent.setText(host);
			break;
			
		case DrawerItem.TYPE_APPLICATION:
			final TextView DrawerItemTextView = DrawerItemView.findViewById(R.id.title);
			DrawerItemTextView.setText(Item.getTitle());

			TextView statusView = DrawerItemView.findViewById(R.id.status_text);
			statusView.setText(Item.getSubTitle());

			// If the drawable cannot be resolved, the row gets no icon and also skips the colour
			// change, so it keeps the colours from its layout.
			Drawable icon = ResourcesCompat.getDrawable(mContext.getResources(), Item.getIconRes(), null);

			if (null != icon) {
				// mutate() gives this row its own drawable state, so changing its alpha does not
				// dim other drawables loaded from the same resource.
				icon = icon.mutate();
				DrawerItemTextView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

				// The selected row uses opaque white text and icon alpha 255; every other row uses
				// 0x80 alpha (about half) and icon alpha 128.
				if (mSelectedPos == position) {
					DrawerItemTextView.setTextColor(0xFFFFFFFF);
					statusView.setTextColor(0xFFFFFFFF);
					icon.setAlpha(255);

				} else {
					DrawerItemTextView.setTextColor(0x80FFFFFF);
					statusView.setTextColor(0x80FFFFFF);
					icon.setAlpha(128);
				}
			}
			break;
		}

		return DrawerItemView;
	}

	public int getCount() {
		return mDrawerItems.size();
	}

	public Object getItem(int position) {
		return mDrawerItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return mDrawerItems.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		return DrawerItem.TYPE_COUNT;
	}

	/**
	 * Each ApplicationType constant carries the string resource used as its title.
	 */
	public static class DrawerItemAttr {
		public enum ApplicationType {
			APP_TYPE_CAMERA(R.string.str_cameras),
			APP_TYPE_RECORDING(R.string.str_recording_list),
			APP_TYPE_SNAPSHOT(R.string.str_snapshots),
			APP_TYPE_NOTIFICATION(R.string.str_notification),
			APP_TYPE_HOME_MODE(R.string.home_mode);

			private int mTitleResId;
			ApplicationType(int TitleResId) {
				mTitleResId = TitleResId;
			}
			public int GetTitleResId() {
				return mTitleResId;
			}
		};

		ApplicationType mAppType;

		public DrawerItemAttr(ApplicationType AppType) {
			mAppType = AppType;
		}

		public String getTitle() {
			// Looks the string up through App.getContext() each time this is called.
			return App.getContext().getString(mAppType.GetTitleResId());
		}

		public ApplicationType getType() {
			return mAppType;
		}
	}

	public static class DrawerItem {
		public static final int TYPE_SETTING = 0;
		public static final int TYPE_APPLICATION = 1;
		/**
		 * This evaluates to 2. Any new type must keep it one above the highest type value, because
		 * ListView needs view types to fall in 0..count-1.
		 */
		public static final int TYPE_COUNT = TYPE_APPLICATION+1;

		String mstrTitle;
		String mstrSubTitle;
		int mIconResId;
		DrawerItemAttr mItemAttr;
		int mType;

		/**
		 * The title is resolved once, here. The subtitle stays null until setSubTitle is called.
		 */
		public static DrawerItem createAppItem(DrawerItemAttr ItemAttr, int IconRes) {
			DrawerItem Item = new DrawerItem();
			Item.mType = TYPE_APPLICATION;
			Item.mstrTitle = ItemAttr.getTitle();
			Item.mIconResId = IconRes;
			Item.mItemAttr = ItemAttr;
			return Item;
		}

		/**
		 * Settings items have no attribute, so getAttribute returns null for them; getView also
		 * ignores this title and icon and shows preference values instead.
		 */
		public static DrawerItem createSettingItem() {
			DrawerItem Item = new DrawerItem();
			Item.mType = TYPE_SETTING;
			Item.mstrTitle = App.getContext().getString(R.string.str_settings);
			Item.mIconResId = R.drawable.nav_account;
			return Item;
		}

		public int getType() {
			return mType;
		}
		
		public String getTitle() {
			return mstrTitle;
		}

		public String getSubTitle() {
			return mstrSubTitle;
		}

		public void setSubTitle(String subTitle) {
			mstrSubTitle = subTitle;
		}

		public int getIconRes() {
			return mIconResId;
		}

		public DrawerItemAttr getAttribute() {
			return mItemAttr;
		}
	}
}

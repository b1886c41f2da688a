/*
 * Shows the presets from the shared preset model as a list, with a title bar, a refresh button, a
 * loading spinner and an empty tip. The constructor gets the model singleton and builds the
 * adapter. onFinishInflate then looks up the child views, sends clicks to the ViewListener and
 * registers the view on the model. Model events arrive through onModelChanged, which refreshes the
 * rows and switches between the spinner and the tip. The owner supplies a ViewListener, and
 * destroy undoes the registration.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.foound.widget.AmazingAdapter;
import com.foound.widget.AmazingListView;
import com.squareup.otto.Subscribe;
import com.zalvono.dscam.R;
import com.zalvono.dscam.models.PtzPresetListModel;
import com.zalvono.dscam.models.PtzPresetListModel.EventType;
import com.zalvono.dscam.models.PtzPresetListModel.PtzPresetModel;

import java.util.List;

public class PtzPresetListView extends RelativeLayout {
	private Context mContext;
	private ViewListener viewListener;
	private TextView mEmptyTextView;
	private TextView mTitleTextView;
	private ImageView mRefreshImageView;
	private LinearLayout mActionBarLayout;
	private AmazingListView mListView;
	private PtzPresetListAdapter mAdapter;
	private RelativeLayout mLoadingLayout;

	private PtzPresetListModel mPtzPresetListModel;

    /**
     * Runs before inflation finishes, so only the model and adapter are set here; child views are
     * looked up later in onFinishInflate.
     */
    public PtzPresetListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mPtzPresetListModel = PtzPresetListModel.getInstance();
		mAdapter = new PtzPresetListAdapter();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mActionBarLayout = findViewById(R.id.ab_home);
		mTitleTextView = findViewById(R.id.title);
		mRefreshImageView = findViewById(R.id.refresh);
		mEmptyTextView = findViewById(R.id.empty_tip);
		mListView = findViewById(R.id.listview_presets);
		mLoadingLayout = findViewById(R.id.loading_progress);

		// Tapping the action bar dismisses the screen; setViewListener must have been called
		// before any click, since every handler here calls viewListener directly.
		mActionBarLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewListener.onDismiss();
			}
		});

		mRefreshImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewListener.onRefresh();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The clicked row position is used directly as the adapter's list index, and that
				// preset's id is passed to onfinish.
				PtzPresetModel presetModel = mAdapter.getItem(pos);
				viewListener.onfinish(presetModel.getId());
			}
		});

		// The adapter is attached before registering with the model, so an event delivered right
		// after registration finds the list ready to refresh.
		mListView.setAdapter(mAdapter);
		mPtzPresetListModel.addListener(this);

		mTitleTextView.setText(R.string.str_preset);
	}

	/**
	 * Pairs with the addListener call in onFinishInflate; after this the view gets no more model
	 * events through that registration.
	 */
	public void destroy() {
		mPtzPresetListModel.removeListener(this);
	}
	
	public void updateCameraListUI() {
		mAdapter.notifyDataSetChanged();
	}

	public void setViewListener(ViewListener viewListener) {
		this.viewListener = viewListener;
	}

	@Subscribe
	public void onModelChanged(EventType eventType) {
		switch (eventType) {
			case PRESETS:
				mAdapter.notifyDataSetChanged();
				updateEmptyTip();
				break;
			case IS_QUERYING:
				updateEmptyTip();
				break;
			default:
				break;
		}
	}

	/**
	 * The spinner and the empty tip are never both visible. While querying, only the spinner
	 * shows; otherwise the tip shows only for an empty list. For example, 0 presets after a query
	 * shows the tip, and 3 presets hides both.
	 */
	private void updateEmptyTip() {
		if (mPtzPresetListModel.isQuerying()) {
			mLoadingLayout.setVisibility(View.VISIBLE);
			mEmptyTextView.setVisibility(View.GONE);
		} else {
			mLoadingLayout.setVisibility(View.GONE);
			if (mAdapter.getPresetList().size() == 0) {
				mEmptyTextView.setVisibility(View.VISIBLE);
			} else {
				mEmptyTextView.setVisibility(View.GONE);
			}
		}
	}

	public interface ViewListener {
		public void onfinish(int preset_id);

		public void onDismiss();

		public void onRefresh();
	}

	/**
	 * Adapter over the model's preset list, giving one row per preset that shows the preset's
	 * name.
	 */
	public class PtzPresetListAdapter extends AmazingAdapter {

		private List<PtzPresetModel> mPresetList;

		public PtzPresetListAdapter() {
			// Keeps the list reference returned here; later notifications re-read this same
			// reference's size and items and never call getPresetList again.
			mPresetList = mPtzPresetListModel.getPresetList();
			this.notifyDataSetChanged();
		}

		public List<PtzPresetModel> getPresetList() {
			return mPresetList;
		}

		@Override
		public int getCount() {
			return mPresetList.size();
		}

		@Override
		public PtzPresetModel getItem(int position) {
			return mPresetList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so an id follows the position and not the preset
			// if the list changes order.
			return position;
		}

		@Override
		protected void onNextPageRequested(int page) {
		}

		@Override
		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {	
		}

		@Override
		public View getAmazingView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			LayoutInflater inflater = LayoutInflater.from(mContext);
			PtzPresetModel itemModel = getItem(position);

			// Reuses a recycled row's holder when one is given, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_ptz_preset, null);
				holder.nameTextView = convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.nameTextView.setText(itemModel.getName());
			return convertView;
		}

		@Override
		public void configurePinnedHeader(View v, int position, int alpha) {
			TextView hd = (TextView) v;
			hd.setText(getSections()[getSectionForPosition(position)]);
		}

		@Override
		public int getPositionForSection(int section) {
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public String[] getSections() {
			return null;
		}

		private class ViewHolder {
			TextView nameTextView;
		}
	}
}

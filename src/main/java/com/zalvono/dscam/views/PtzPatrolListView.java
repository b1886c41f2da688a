/*
 * Shows the PTZ patrols held by the shared PtzPatrolListModel in a list with a title bar, a
 * refresh button, a loading indicator and an empty-list tip. After inflation it wires taps on the
 * title bar, the refresh button and list rows to a ViewListener, and subscribes to model events
 * until destroy unsubscribes. Querying-state and patrol-list events switch between the loading,
 * empty and populated states. Tapping a row reports that patrol's id.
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
import com.zalvono.dscam.models.PtzPatrolListModel;

import java.util.List;

public class PtzPatrolListView extends RelativeLayout {
    private Context mContext;
    private PtzPatrolListModel mListModel;
    private PtzPatrolListAdapter mPtzPatrolAdapter;

    private LinearLayout mActionBarLayout;
    private TextView mTitleTextView;
    private ImageView mRefreshImageView;
    private TextView mEmptyTextView;
    private AmazingListView mPtzPatrolListView;
    private RelativeLayout mLoadingLayout;

    /**
     * Must be set before any tap, since the click handlers call it without a null check.
     */
    private ViewListener viewListener;

    public PtzPatrolListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mListModel = PtzPatrolListModel.getInstance();
        mPtzPatrolAdapter = new PtzPatrolListAdapter();
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mActionBarLayout = findViewById(R.id.ab_home);
        mTitleTextView = findViewById(R.id.title);
        mRefreshImageView = findViewById(R.id.refresh);
        mEmptyTextView = findViewById(R.id.empty_tip);
        mPtzPatrolListView = findViewById(R.id.listview_patrols);
        mLoadingLayout = findViewById(R.id.loading_progress);

        // The title bar acts as the back control and reports onDismiss.
        mActionBarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewListener.onDismiss();
            }
        });

        mRefreshImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewListener.onRefresh();
            }
        });
        mPtzPatrolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Rows map one-to-one to list positions, since the adapter has no section headers
                // to offset them.
                PtzPatrolListModel.PtzPatrolModel patrolModel = mPtzPatrolAdapter.getItem(position);
                viewListener.onfinish(patrolModel.getId());
            }
        });
        mPtzPatrolListView.setAdapter(mPtzPatrolAdapter);
        // Registering here rather than in the constructor means events arrive only once the child
        // views have been found.
        mListModel.addListener(this);
        mTitleTextView.setText(R.string.str_patrol);
    }

    public void destroy() {
        mListModel.removeListener(this);
    }

    /**
     * Refreshes the rows from the model's list without changing the loading or empty-tip state.
     */
    public void updateCameraListUI() {
        mPtzPatrolAdapter.notifyDataSetChanged();
    }

    public class PtzPatrolListAdapter extends AmazingAdapter {
        /**
         * The reference is taken once, when the adapter is built; later changes show only if the
         * model alters this same list object.
         */
        private List<PtzPatrolListModel.PtzPatrolModel> mPatrolList = mListModel.getPatrolList();

        public PtzPatrolListAdapter() {
            notifyDataSetChanged();
        }

        public List<PtzPatrolListModel.PtzPatrolModel> getPresetList() {
            return mPatrolList;
        }

        @Override
        public int getCount() {
            return mPatrolList.size();
        }

        @Override
        public PtzPatrolListModel.PtzPatrolModel getItem(int position) {
            return mPatrolList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an id follows the row position rather than the
            // patrol.
            return position;
        }

        @Override
        protected void onNextPageRequested(int page) {
        }

        @Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
        }

        /**
         * Reuses the row and its holder when the list offers a recycled view, so findViewById runs
         * only for newly inflated rows.
         */
        @Override
        public View getAmazingView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            PtzPatrolListModel.PtzPatrolModel itemModel = getItem(position);
            View v = convertView;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.item_ptz_patrol, null);
                holder.name = v.findViewById(R.id.name);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            holder.name.setText(itemModel.getName());
            return v;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            TextView hd = (TextView) header;
            hd.setText(getSections()[getSectionForPosition(position)]);
        }

        /**
         * Everything is one section: every position maps to section 0, and section 0 starts at
         * position 0.
         */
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
            TextView name;
        }
    }

    /**
     * Called for each model event; IS_QUERYING only toggles the indicators, while PATROLS also
     * refreshes the rows.
     */
    @Subscribe
    public void onModelChanged(PtzPatrolListModel.EventType eventType) {
        switch (eventType) {
        case IS_QUERYING:
            updateEmptyTip();
            break;
        case PATROLS:
            mPtzPatrolAdapter.notifyDataSetChanged();
            updateEmptyTip();
            break;
        default:
            break;
        }
    }

    /**
     * While a query runs, only the loading layout shows; after it, the empty tip shows only when
     * the list has no patrols.
     */
    private void updateEmptyTip() {
        if (mListModel.isQuerying()) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mEmptyTextView.setVisibility(View.GONE);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
            if (mPtzPatrolAdapter.getPresetList().size() == 0) {
                mEmptyTextView.setVisibility(View.VISIBLE);
            } else {
                mEmptyTextView.setVisibility(View.GONE);
            }
        }
    }

    public interface ViewListener {
        public void onDismiss();

        public void onRefresh();

        /**
         * Receives the tapped patrol's id from its model, not its row position.
         */
        public void onfinish(int patrolId);
    }
}

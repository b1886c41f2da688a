/*
 * Base for the floating player's side lists. newInstance picks a concrete subclass by mode and
 * stores the mode in the arguments. onCreate builds the swipeable list, adapter and sticky header,
 * loads data through the subclass's setListData, then scrolls to the selected model once the view
 * is laid out. Subclasses supply the adapter and a data listener, registered between onStart and
 * onStop, and call updateUI to redraw.
 */
package com.zalvono.dscam.fragments;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.zalvono.dscam.R;
import com.zalvono.dscam.adapters.SwipeListAdapter;
import com.zalvono.dscam.models.SwipeModel;
import com.zalvono.dscam.ui.StickyHeaderDecorator;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.views.SwipeListView;
import com.zalvono.sylib.advrecyclerview.swipeable.SynoRecyclerViewSwipeManager;

import java.util.ArrayList;

public abstract class FloatingPlayerListFragment extends Fragment {

    public static final int MODE_CAMERA = 1;
    public static final int MODE_RECORDING = 2;
    public static final int MODE_NOTIFICATION = 3;
    private static final String FRAGMENT_ARGUMENT_KEY_PLAYER_MODE = "player_mode";

    /**
     * Read from the arguments in onCreate; 0 when the bundle lacks the key.
     */
    private int mMode = 0;

    protected ArrayList<SwipeModel> mDataList;
    protected SwipeListAdapter mAdapter;
    protected SwipeListView mDataListView;

    protected SwipeModel mSelectModel;//FloatingPlayerView selected data model.

    /**
     * @brief Return instance of PlayerListFragment depending on different mode.
     * @param mode Camera/Notification/Recording.
     * @return FloatingPlayerListFragment as parameter mode.
     */

    public static FloatingPlayerListFragment newInstance(final int mode) {
        // Any mode other than the three constants leaves this null, and null is returned without
        // arguments.
        FloatingPlayerListFragment fragment = null;

        if (mode == MODE_CAMERA) {
            fragment = new CameraPlayerListFragment();
        }
        else if (mode == MODE_RECORDING) {
            fragment = new RecordingPlayerListFragment();
        }
        else if (mode == MODE_NOTIFICATION) {
            fragment = new NotificationPlayerListFragment();
        }

        if (fragment != null) {
            Bundle args = new Bundle();
            args.putInt(FRAGMENT_ARGUMENT_KEY_PLAYER_MODE, mode);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must be present, as newInstance sets them. The view is built here rather than
        // in onCreateView so setListData can reach the adapter. The scroll is posted because the
        // list has no height until it is laid out.
        mMode = getArguments().getInt(FRAGMENT_ARGUMENT_KEY_PLAYER_MODE, 0);
        initialListView();
        setListData(mDataList);
        mDataListView.post(() -> scrollToModel());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return mDataListView;
    }

    @Override
    public void onStart() {
        super.onStart();

        addDataListener();
    }

    @Override
    public void onStop() {
        // Removed before super.onStop, the reverse of onStart's order.
        removeDataListener();

        super.onStop();
    }

    public int getMode() {
        return mMode;
    }

    public abstract void setListData(final ArrayList<SwipeModel> list);

    public void setSelectModel(final SwipeModel currSelModel) {
        mSelectModel = currSelModel;
    }

    public void scrollToModel() {
        if (mSelectModel == null || mDataList == null) {
            return;
        }

        // Matches by reference, not equals. List index i is adapter position i + 1 for both the
        // scroll and the selection.
        for (int i = 0; i < mDataList.size(); ++i) {
            final SwipeModel swipeModel = mDataList.get(i);
            if (swipeModel != mSelectModel) {
                continue;
            }

            int headerHeight = SynoUtils.getDimension(R.dimen.swipe_list_header);
            int itemHeight = SynoUtils.getDimension(R.dimen.camera_item_height);
            // Centres the item in the space below the header. With a 1000 px view, a 100 px header
            // and a 200 px item, the offset is (1000 - 100 - 200) / 2 + 100 = 450.
            int offset = (mDataListView.getHeight() - headerHeight - itemHeight) / 2 + headerHeight;
            ((LinearLayoutManager)mDataListView.getLayoutManager()).scrollToPositionWithOffset(i + 1, offset);
            mAdapter.setListViewSelectedPos(i + 1);
            return;
        }
    }

    protected void addDataListener() {

    }

    protected abstract SwipeListAdapter getAdapter(SynoRecyclerViewSwipeManager swipeManager);

    protected void removeDataListener() {

    }

    private void initialListView() {
        mDataListView = new SwipeListView(getContext());
        final SynoRecyclerViewSwipeManager swipeManager = new SynoRecyclerViewSwipeManager();
        mAdapter = getAdapter(swipeManager);
        // The adapter is wrapped by the swipe manager before it is set, and the manager attaches
        // to the view only after that.
        mDataListView.setAdapter(
                swipeManager.createWrappedAdapter(mAdapter));
        mDataListView.addItemDecoration(new StickyHeaderDecorator(mDataListView, mAdapter.getHeaderInterface()));
        mDataListView.setItemAnimator(new SwipeDismissItemAnimator());
        swipeManager.attachRecyclerView(mDataListView);
    }

    protected void updateUI() {
        // Scrolls up one pixel and back, so the list ends where it was but goes through a scroll
        // pass that redraws its rows and sticky header. It is posted so it runs after pending
        // layout.
        mDataListView.post(() -> {
            mDataListView.scrollBy(0, -1);
            mDataListView.scrollBy(0, 1);
        });
    }
}

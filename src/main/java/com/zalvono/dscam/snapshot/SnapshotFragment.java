/*
 * Snapshot list tab. It inflates a SnapshotListView, registers itself and that view with the
 * SnapshotListViewController singleton, and decides on each resume whether to reload. The filter
 * screen is opened with request code 1001. A reply with result code 2002 sets the controller's
 * wait-to-filter flag, and the next onResume clears it and reloads. Selection-mode and options
 * menu items are cached so getMenuItem can hand them out by id.
 */
package com.zalvono.dscam.snapshot;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.zalvono.dscam.R;
import com.zalvono.dscam.fragments.BaseFragment;
import com.zalvono.dscam.utils.SynoUtils;

public class SnapshotFragment extends BaseFragment {
    private static final String TAG = "SnapshotFragment";
    private SnapshotListViewController mCtrl = null;
    private MenuItem mMenuItemSelect;
    private MenuItem mMenuItemSearch;
    private MenuItem mMenuItemDelete;
    private MenuItem mMenuItemLock;
    private MenuItem mMenuItemUnlock;
    private MenuItem mMenuItemDownload;

    public SnapshotFragment() {
        super(R.string.str_snapshots, R.id.nav_snapshots);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mCtrl = SnapshotListViewController.getInstance();
        mCtrl.setFragment(this);
        // mListView comes from BaseFragment. The cast requires the layout's root to be a
        // SnapshotListView.
        mListView = (SnapshotListView)inflater.inflate(R.layout.fragment_snapshot_list, container, false);
        mListView.setFragment(this);
        return mListView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending filter takes priority, and the flag is cleared before loading so the next
        // resume does not reload again.
        if(mCtrl.isWaitTofilter()){
            mCtrl.setWaitTofilter(false);
            mCtrl.load();
        }else {
            // An empty list with no filter is loaded from scratch. With an active filter, only the
            // search result bar is updated, so an empty filtered result is not reloaded here.
            if (mCtrl.getModel().isEmpty() && !mCtrl.getFilterModel().isOnFilter()) {
                //empty view
                mCtrl.load();
            } else if (mCtrl.getFilterModel().isOnFilter()) {
                mCtrl.updateSearchResultBar(false);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The controller singleton outlives this view, so its list is reset whenever the view is
        // destroyed.
        mCtrl.resetList();
    }

    @Override
    protected void initSelectionMode() {
        super.initSelectionMode();
        // Inflates the same action menu resource as the snapshot viewer; only four of its items
        // are cached.
        getActivity().getMenuInflater().inflate(R.menu.menu_snapshot_action, mSelectionModeBottomMenu.getMenu());
        mMenuItemDelete = mSelectionModeBottomMenu.getMenu().findItem(R.id.menu_item_delete);
        mMenuItemDownload = mSelectionModeBottomMenu.getMenu().findItem(R.id.menu_item_download);
        mMenuItemLock = mSelectionModeBottomMenu.getMenu().findItem(R.id.menu_item_lock);
        mMenuItemUnlock = mSelectionModeBottomMenu.getMenu().findItem(R.id.menu_item_unlock);
    }

    @Override
    protected int GetOptionsMenuLayoutId() {
        return R.menu.menu_snapshot_list;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mMenuItemSelect = menu.findItem(R.id.menu_item_snapshot_select);
        mMenuItemSearch = menu.findItem(R.id.menu_item_snapshot_search);

        //init options menu
        mCtrl.updateTopMenuItemStatus(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_item_snapshot_select) {
            enterSelectionMode();
        } else if (itemId == R.id.menu_item_snapshot_search) {
            openFilterActivity();
        }
        // The base class still sees every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the cached item for a known id. It returns null for any other id, or when the menu
     * that sets that field has not been created yet.
     */
    public MenuItem getMenuItem(int itemID){
        MenuItem menuItem = null;
        if(itemID == R.id.menu_item_delete){
            menuItem = mMenuItemDelete;
        }else if(itemID == R.id.menu_item_lock){
            menuItem = mMenuItemLock;
        }else if(itemID == R.id.menu_item_unlock){
            menuItem = mMenuItemUnlock;
        }else if(itemID == R.id.menu_item_download){
            menuItem = mMenuItemDownload;
        }else if(itemID == R.id.menu_item_snapshot_search){
            menuItem = mMenuItemSearch;
        }else if(itemID == R.id.menu_item_snapshot_select){
            menuItem = mMenuItemSelect;
        }
        return menuItem;
    }

    public void openSnapshotViewer(int position){
        Intent intent = new Intent(getActivity(), SnapshotListViewerActivity.class);
        intent.putExtra(SnapshotListViewerActivity.EXTRA_VIEWER_SNAPSHOT_POS, position);
        // The tapped position travels to the viewer as an intent extra.
        SynoUtils.startActivityWithFlag(TAG, this, intent);
    }

    @Override
    protected void openFilterActivity(){
        super.openFilterActivity();
        Intent intent = new Intent(getActivity(), SnapshotFilterActivity.class);
        // onActivityResult below matches 1001 to recognise the filter screen's reply.
        SynoUtils.startActivityForResultWithFlag(TAG, this, intent, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(2002 == resultCode && 1001 == requestCode){
            mCtrl.setWaitTofilter(true);
        }
    }

    public void setSearchBtnEnabled(boolean blEnabled){
        // Looks the item up in mMainMenu on each call instead of using the cached mMenuItemSearch.
        MenuItem menuItem = mMainMenu.findItem(R.id.menu_item_snapshot_search);
        SynoUtils.setMenuItemEnabled(menuItem, blEnabled);
    }
}

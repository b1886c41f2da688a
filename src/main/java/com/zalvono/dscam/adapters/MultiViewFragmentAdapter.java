/*
 * Supplies the pages of a multi-view pager. It creates one MultiViewPageFragment per position on
 * demand and caches it in a position-keyed map, handing each page the shared ready listener and
 * control panel. Destroying a page or calling clearAllFragment removes fragments from the fragment
 * manager and the map. getItemPosition then reports uncached fragments as gone, so the pager
 * rebuilds them. Item ids are offset by a per-instance base taken from a static counter.
 */
package com.zalvono.dscam.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.zalvono.dscam.fragments.MultiViewFragment;
import com.zalvono.dscam.fragments.MultiViewPageFragment;
import com.zalvono.dscam.views.PlayerControlPanel;

import java.util.LinkedHashMap;

public class MultiViewFragmentAdapter extends FragmentPagerAdapter {
    private final MultiViewFragment.OnPageReadyListener mListener;
    private final PlayerControlPanel mPlayerControlPanel;
    private final LinkedHashMap<Integer, MultiViewPageFragment> mPageFragmentMap;
    private final FragmentManager mFragmentManager;
    private final int mPlayerPerPage;
    private final int mPageCount;
    private int itemIdBase;
    /**
     * Shared by all instances: the next unused id base.
     */
    private static int lastIdBase = 0;

    public MultiViewFragmentAdapter(FragmentManager fm, int pageCount, int playerPerPage,
                                    MultiViewFragment.OnPageReadyListener listener,
                                    PlayerControlPanel controlPanel) {
        super(fm);
        mFragmentManager = fm;
        mPageCount = pageCount;
        mPlayerPerPage = playerPerPage;
        mListener = listener;
        mPlayerControlPanel = controlPanel;
        mPageFragmentMap = new LinkedHashMap<Integer, MultiViewPageFragment>();
        genItemIdBase();
    }

    @Override
    public long getItemId(final int position) {
        // FragmentPagerAdapter finds fragments it already added by this id, so the instance offset
        // keeps a new adapter from reusing an old adapter's page at the same position.
        return itemIdBase + position;
    }

    @Override
    public Fragment getItem(int position) {
        // A page is created at most once per position while it stays in the map; later calls
        // return the same fragment.
        if (mPageFragmentMap.get(position) == null) {
            MultiViewPageFragment pageFragment = MultiViewPageFragment
                    .newInstance(position, mPlayerPerPage);
            pageFragment.setOnReadyListener(mListener);
            pageFragment.setPlayerControlPanel(mPlayerControlPanel);
            mPageFragmentMap.put(position, pageFragment);
        }
        return mPageFragmentMap.get(position);
    }

    @Override
    public void destroyItem(final ViewGroup container, int position, final Object object) {
        // The base class detaches the fragment first; it is then removed outright, so a revisited
        // position gets a fresh fragment from getItem.
        super.destroyItem(container, position, object);
        final Fragment fragment = mPageFragmentMap.get(position);
        if (fragment != null) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commitAllowingStateLoss();
        }
        mPageFragmentMap.remove(position);
    }

    @Override
    public int getCount() {
        return mPageCount;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return Integer.toString(position);
    }

    @Override
    public int getItemPosition(final Object object) {
        // Any fragment no longer in the map, because it was destroyed or cleared, counts as
        // POSITION_NONE, so the pager drops and recreates that page on its next refresh.
        if( !mPageFragmentMap.containsValue(object) ) {
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    public FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    public void clearAllFragment() {
        // All cached pages are removed in one transaction; commitAllowingStateLoss avoids the
        // exception a plain commit throws after the state is saved.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        for (int i = 0; i < mPageCount; i++) {
            if (mPageFragmentMap.get(i) != null) {
                ft.remove(mPageFragmentMap.get(i));
            }
        }
        ft.commitAllowingStateLoss();
        mPageFragmentMap.clear();
    }

    public void setFragmentInfoBarVisibility(boolean isVisible) {
        // Only pages now in the map are updated; pages created later are not touched by this call.
        for (MultiViewPageFragment fragment : mPageFragmentMap.values()) {
            fragment.setInfoBarVisibility(isVisible);
        }
    }

    // Give each adapter instance its own range of item ids so pages are not reused across adapters.
    private void genItemIdBase() {
        // Example: the first adapter with 4 pages gets base 0, uses ids 0 to 3 and moves
        // lastIdBase to 5, so the next adapter starts at 5.
        this.itemIdBase = MultiViewFragmentAdapter.lastIdBase;
        final int idCount = mPageCount + 1;
        MultiViewFragmentAdapter.lastIdBase = this.itemIdBase + idCount;
    }
}

/*
 * Pages LiveviewFragments whose number comes from the MultiLiveviewModel singleton's page size,
 * with each page titled by its index. Fragments are created on demand and kept in a list, so a
 * page index always maps to the same fragment instance.
 */
package com.zalvono.dscam.adapters;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zalvono.dscam.fragments.LiveviewFragment;
import com.zalvono.dscam.models.MultiLiveviewModel;

import java.util.ArrayList;
import java.util.List;

public class MultiLiveviewFragmentAdapter
        extends FragmentPagerAdapter {

    private List<LiveviewFragment> mFragmentList;
    /**
     * This static field is reassigned to the same singleton each time an adapter is constructed.
     */
    private static MultiLiveviewModel multiModel;

    public MultiLiveviewFragmentAdapter(FragmentManager fm) {
        super(fm);
        mFragmentList = new ArrayList<>();

        multiModel = MultiLiveviewModel.getInstance();
    }

    @Override
    public LiveviewFragment getItem(int position) {
        // The list is filled up to the requested index, each fragment created with its own index;
        // for example getItem(2) on an empty list creates 0, 1 and 2.
        while (position >= mFragmentList.size()) {
            mFragmentList.add(LiveviewFragment.newInstance(mFragmentList.size()));
        }
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return multiModel.getPageSize();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Integer.toString(position);
    }
}

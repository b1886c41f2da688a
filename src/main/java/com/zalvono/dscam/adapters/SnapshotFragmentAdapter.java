/*
 * Pages SnapshotViewFragments, one for each entry in vo.data.data, with each page titled by its
 * index. setVo must be called before the pager asks for a count or an item, because both read
 * through vo.
 */
package com.zalvono.dscam.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.zalvono.dscam.fragments.SnapshotViewFragment;
import com.zalvono.dscam.vos.svswebapi.snapshot.SrvSnapshotVo;

public class SnapshotFragmentAdapter extends FragmentStatePagerAdapter {
    private SrvSnapshotVo vo = null;

    public SnapshotFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setVo(SrvSnapshotVo result) {
        vo = result;
    }

    @Override
    public Fragment getItem(int position) {
        return SnapshotViewFragment.newInstance(vo.data.data.get(position));
    }

    @Override
    public int getItemPosition(Object obj) {
        // POSITION_NONE makes every existing page be recreated on notifyDataSetChanged, so a new
        // vo from setVo shows on every page.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return vo.data.data.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return Integer.toString(position);
    }
}

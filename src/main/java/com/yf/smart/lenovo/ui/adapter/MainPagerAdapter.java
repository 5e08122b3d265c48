/*
 * Supplies a ViewPager with two fragments that are built once in the constructor. Position 0 is
 * the ranking list, created with argument 1, and position 1 is the first pager fragment.
 * instantiateItem takes the fragment the manager provides. When that position's recreate flag is
 * set, it swaps in the stored instance under the same tag in one transaction and clears the flag.
 */
package com.yf.smart.lenovo.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.yf.smart.lenovo.ui.dialog.PagerFragmentFirst;
import com.yf.smart.lenovo.ui.dialog.RankingListFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
    PagerFragmentFirst firstFragment;
    RankingListFragment secondFragment;
    Fragment[] fragments;
    /**
     * One flag per page, indexed by position; both start false, and each is reset after its swap.
     */
    boolean[] needsRecreate = {false, false};
    FragmentManager fragmentManager;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
        firstFragment = PagerFragmentFirst.newInstance();
        secondFragment = RankingListFragment.newInstance(1);
        fragments = new Fragment[]{secondFragment, firstFragment};
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns the fragment the manager already holds for this page, or the one
        // getItem supplies.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // The old tag is reused for the stored fragment, so later lookups for this page find the
        // replacement.
        String tag = fragment.getTag();
        if (needsRecreate[position]) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(fragment);
            fragment = fragments[position];
            ft.add(container.getId(), fragment, tag);
            ft.attach(fragment);
            ft.commit();
            needsRecreate[position] = false;
        }
        return fragment;
    }
}

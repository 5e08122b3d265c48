package com.yf.smart.lenovo.ui.dialog;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.ui.adapter.MainPagerAdapter;

/**
 * The ranking tab of MainActivity: a pager with the ranking list and the friends' ranking
 * (MainPagerAdapter).
 */
public class RankingFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewPager pager = (ViewPager) inflater.inflate(R.layout.fragment_ranking, container, false);
		pager.setAdapter(new MainPagerAdapter(getChildFragmentManager()));
		return pager;
	}
}

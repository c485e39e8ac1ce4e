/*
 * A thin FragmentPagerAdapter: each position is an index into the given fragment list, and the
 * page count is the list's size.
 */
package com.zennonia.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the home tab: one fragment per sort order.
 */
public class PushFragmentPagerAdapter extends FragmentPagerAdapter {
	/**
	 * The list is held by reference; its order sets the page order.
	 */
	private List<Fragment> fragmentList;

	public PushFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}

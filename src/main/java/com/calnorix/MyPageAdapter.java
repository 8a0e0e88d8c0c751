package com.calnorix;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of FvrSmsList. The one-argument super constructor keeps each page's user-visible hint
 * set, which the fragments read to handle only their own context items.
 */
public class MyPageAdapter extends FragmentPagerAdapter {

	private final List<Fragment> fragments;

	@SuppressWarnings("deprecation")
	public MyPageAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		// The list is held as given, so its order is the page order.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}

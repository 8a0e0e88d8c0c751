/*
 * Shows a two-page screen in which a tab host and a view pager are kept in step: page one lists
 * messages for the category given by the "mId1" extra, and page two is a category page. The header
 * icon and title come from index 5 of two menu resource arrays, and a banner ad is loaded but
 * stays hidden until it arrives. A tab change moves the pager and pager scrolling moves the tab,
 * while the current tab index is saved and restored across recreation.
 */
package com.calnorix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class FvrSmsList extends FragmentActivity implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener{

	private TabHost mTabHost;
	private ViewPager  mViewPager;
	MyPageAdapter pageAdapter;
	
	@SuppressLint("ResourceType")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs_main);
		AdView adView = (AdView)this.findViewById(R.id.adView);
	    AdRequest adr = new AdRequest.Builder().build();
	    // The listener hides the banner at once and shows it only when an ad loads.
	    adView.setAdListener(new GoogleAdListener(this, adView));
	    adView.loadAd(adr);
		Intent intent = getIntent();
		intent.getExtras().getInt("mId");
		// Returns "" when the array or index is missing, leaving the title blank.
		String menutext = getStringFromArray(R.array.menuList, 5);
		TypedArray mIcons = getResources().obtainTypedArray(R.array.menuList_icons);
		ImageView img=(ImageView)findViewById(R.id.option_icon1);
		TextView txt=(TextView)findViewById(R.id.hello);
		int iconId=mIcons.getResourceId(5, -1);
		// Recycled right after the icon id is read, because a TypedArray must not be reused.
		mIcons.recycle();
		img.setImageResource(iconId);
		txt.setText(menutext);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		initialiseTabHost();
		// Fill the arraylist with fragments
		List<Fragment> fragments = getFragments();
		// Init the pager adapter
		pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(pageAdapter);
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("LastTab", mTabHost.getCurrentTab());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Restores both the tab and the page, so they agree after recreation.
		mTabHost.getTabWidget().setCurrentTab(savedInstanceState.getInt("LastTab"));
		mViewPager.setCurrentItem(savedInstanceState.getInt("LastTab"));
	}

	private static void addTab(FvrSmsList activity, TabHost tabHost, TabHost.TabSpec tabSpec, String tag) {
		// The tab's own content view comes from MyTabFactory; the visible page comes from the
		// ViewPager.
		tabSpec.setContent(new MyTabFactory (activity));
		// Replaces the plain text indicator set at the call site with the custom icon and title
		// view.
		tabSpec.setIndicator(getTabIndicator(tabHost.getContext(), tag, android.R.drawable.star_on));
		tabHost.addTab(tabSpec);
	}

	@Override
	public void onTabChanged(String tabId) {
		int pos = this.mTabHost.getCurrentTab();
		this.mViewPager.setCurrentItem(pos);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		int pos = this.mViewPager.getCurrentItem();
		// Keeps the tab in step with the pager while it scrolls.
		this.mTabHost.setCurrentTab(pos);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {

	}

	
	private List<Fragment> getFragments() {
		List<Fragment> fragments = new ArrayList<Fragment>();
		FVRStatusFragment fragment1 = FVRStatusFragment.newInstance(getIntent().getExtras().getInt("mId1"));
		FVRCatFragment fragment2 = FVRCatFragment.newInstance("CatList");
		// List order is page order and must match the tab order set in initialiseTabHost.
		fragments.add(fragment1);
		fragments.add(fragment2);
		return fragments;
	}

	private void initialiseTabHost() {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		addTab(this, this.mTabHost, this.mTabHost.newTabSpec("Tab1").setIndicator(getString(R.string.proverbs)), getString(R.string.proverbs));
		addTab(this, this.mTabHost, this.mTabHost.newTabSpec("Tab2").setIndicator(getString(R.string.dirs)), getString(R.string.dirs));
		mTabHost.setOnTabChangedListener(this);
	}
	
	private static View getTabIndicator(Context context, String title, int icon) {
		View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
		ImageView iv = (ImageView) view.findViewById(R.id.imageView);
		iv.setImageResource(icon);
		TextView tv = (TextView) view.findViewById(R.id.textView);
		tv.setText(title);
		return view;
	}
	
	private String getStringFromArray(int resArray, int index) {
		
		try {
			String strings[] = getResources().getStringArray(resArray);
			return  strings[index];
		} catch (Exception e) {
			return "";
		}
		
	}
	
}

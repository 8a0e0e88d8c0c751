package com.calnorix;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Each tab's content is an empty view: the ViewPager shows the pages.
 */
public class MyTabFactory implements TabHost.TabContentFactory {

	private final Context mContext;

	public MyTabFactory(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		// The tag is ignored: every tab gets a blank view.
		return new View(mContext);
	}
}

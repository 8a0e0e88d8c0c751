/*
 * Hosts the home grid of message sections. Titles from the menuList string array and icons from
 * menuList_icons are paired by index in a GridviewAdapter, so both arrays must stay in the same
 * order. Tapping a cell hands its position to SubCategories as "mId", except position 5, which
 * opens FvrSmsList. The activity also loads a banner ad, calls AppRating on each launch and offers
 * an about dialog from both the info icon and the options menu.
 */
package com.calnorix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;

public class Main extends Activity  {
	
	private GridviewAdapter mAdapter;
	
	// Menu item names
	private ArrayList<String> listTitles;

	// grid view
	private GridView gridView;
	int mId = 100;
	
	@SuppressLint("Recycle")
	@Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean smallScreen;
        boolean normalScreen;
        
        // screenLayout packs several fields, so the size bits are masked out before comparing;
        // only small and normal screens are locked to portrait, while large and xlarge ones may
        // still rotate.
        smallScreen = (getResources().getConfiguration().screenLayout & 
                Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_SMALL;
        
        
        normalScreen = (getResources().getConfiguration().screenLayout & 
                Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_NORMAL;
        
        if (smallScreen || normalScreen)
        {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        
        // The layout must be set before the findViewById calls below, otherwise the ad view, grid
        // and info icon lookups return null.
        setContentView(R.layout.main);
        AppRating.app_launched(this);

		AdView adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new GoogleAdListener(Main.this, adView));
		adView.loadAd(adRequest);

		// The adapter reads this TypedArray on every getView, so it is not recycled here.
		TypedArray mIcons = getResources().obtainTypedArray(
				R.array.menuList_icons);
		
		String[] titles = getResources().getStringArray(R.array.menuList);

		listTitles = new ArrayList<String>(Arrays.asList(titles));

		mAdapter = new GridviewAdapter(this, listTitles, mIcons);

		gridView = (GridView) findViewById(R.id.gridView1);
		gridView.setAdapter(mAdapter);

		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				// Open the selected menu section
				showSubList(position);
			}
		});
		// info button
		final ImageView infoImg = (ImageView) findViewById(R.id.info);
		infoImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				AboutDialog about = new AboutDialog(v.getContext());
				about.setTitle(getString(R.string.about1));
				about.show();

			}
		});
	}
	
	private void showSubList(long position) {
        Bundle bundle = new Bundle();
        // The grid position travels as "mId"; SubCategories adds one to it to build its query key,
        // so position 0 selects themes with subid 1.
        bundle.putInt("mId", (int) position);
        	
        // Starting new intent
       
        Intent intent;
    	// Position 5 skips the theme list and opens FvrSmsList, which also gets "mId1" set to -1.
    	if (position==5)
    	{
    	bundle.putInt("mId1", -1);
    	intent = new Intent(Main.this, FvrSmsList.class);
    	}
    	else
    	{
    	intent = new Intent(Main.this, SubCategories.class);
    	}
    	intent.putExtras(bundle);
        startActivityForResult(intent, 1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.about:
	    	
			AboutDialog about = new AboutDialog(this);
			about.setTitle(getString(R.string.about1));
			about.show();
	        return true;
	    case R.id.exit:
	        // Exit only brings the home screen forward as a new task; this activity is not
	        // finished and stays in the back stack.
	        Intent i = new Intent(Intent.ACTION_MAIN);
	        i.addCategory(Intent.CATEGORY_HOME);
	        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(i);
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}
}

/*
 * Shows the themes of one home grid section and opens the message list for a tapped theme. The
 * section index arrives as the "mId" extra and picks the header title from menuList and the icon
 * from menuList_icons; plus one, it is the subid searched in the themes table of the lovesms
 * database. Theme names and codes fill two parallel lists, so one row position indexes both when
 * showSubList builds the extras for SMSlist.
 */
package com.calnorix;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

@SuppressLint("Registered")
@SuppressWarnings("deprecation")
public class SubCategories extends ListActivity {

	private ArrayList<String> themes;
	private ArrayList<String> themecode ;
	private SQLiteDatabase database;
	private ListView listView;

	private static final String DB_NAME = "lovesms";

	private static final String TABLE_NAME = "themes";

	private static final String THEME_ID = "cat_id";
	private static final String THEME_NAME = "cat_name";
	private static final String THEME_SUBID = "subid";

	int mId;
	private int subId;
	int count;
	static final String KEY_SENDER = "sender";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean smallScreen;
        boolean normalScreen;
        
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
        
        setContentView(R.layout.smslist);
 		AdView adView = (AdView)this.findViewById(R.id.adView);
 		AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new GoogleAdListener(SubCategories.this, adView));
 		adView.loadAd(adRequest);
 		
		// Main always puts a bundle holding "mId" before starting this activity, so the extras are
		// read directly.
		final Bundle bundle = getIntent().getExtras();
		// Catching all intent passed variables
		mId = bundle.getInt("mId");
		// Through getStringFromArray, an index past the end of menuList gives an empty title
		// instead of an exception.
		String catName = getStringFromArray(R.array.menuList, mId);

		// set icon and text
		TypedArray mIcons = getResources().obtainTypedArray(
				R.array.menuList_icons);

		ImageView img = (ImageView) findViewById(R.id.option_icon1);
		TextView txt = (TextView) findViewById(R.id.hello);

		// The icon array is read once and recycled at once, unlike the home grid, whose adapter
		// keeps its array.
		img.setImageResource(mIcons.getResourceId(mId, -1));
		mIcons.recycle();
		txt.setText(catName);

		ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(this,
				DB_NAME);
		database = dbOpenHelper.openDataBase();

		fillThemes(mId);
		setUpList();
		dbOpenHelper.close();
		
		

	}

	private void fillThemes(int i) {
		// Grid positions start at zero while the subid values searched here start at one, hence
		// the offset: mId 0 searches subid 1.
		subId = i + 1;
		themecode = new ArrayList<String>();
		themes = new ArrayList<String>();		
		// subId is placed as a quoted LIKE pattern; only int values reach it.
		Cursor mCursor = database.query(TABLE_NAME, new String[] { THEME_ID, THEME_NAME }, THEME_SUBID
				+ " like " + "'" + subId + "'", null, null,
				null, null);

		mCursor.moveToFirst();
		// count ends as the number of themes read, the same as the size of both lists.
		count=0;
		if (!mCursor.isAfterLast()) {
			do {
				themecode.add(mCursor.getString(0));
				themes.add(mCursor.getString(1));
				count++;
			} while (mCursor.moveToNext());
		}
		mCursor.close();
	}

	private void setUpList() {
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.my_list_row1, themes);
		setListAdapter(arrayAdapter);
		listView = getListView();

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showSubList(position);	
			}
		});

	}

	private void showSubList(int position) {
		String catNameStr = themes.get(position);
		// The theme code is read as text and parsed here; a non-numeric code throws
		// NumberFormatException.
		int catId = Integer.parseInt(themecode.get(position));
        Intent i = new Intent(getApplicationContext(), SMSlist.class);
        i.putExtra(THEME_ID, catId);
        i.putExtra(THEME_NAME, catNameStr);
        // The raw grid position mId is passed as subid, not subId, because SMSlist uses it as an
        // index into the icon array.
        i.putExtra(THEME_SUBID, mId);
        startActivity(i); 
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
	        Intent i = new Intent(Intent.ACTION_MAIN);
	        i.addCategory(Intent.CATEGORY_HOME);
	        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(i);
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
	
	private String getStringFromArray(int resArray, int index) {
		String result;

		try {
			// Any failure, such as an index out of range, returns an empty string.
			result = getResources().getStringArray(resArray)[index];
		} catch (Exception ex) {
			return "";
		}
		return result;
	}
	
}

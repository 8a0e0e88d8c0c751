/*
 * Lists the messages of one theme and lets the user copy, save or share them. SubCategories starts
 * it with the extras cat_id, cat_name and subid: subid picks the header icon, cat_name gives the
 * header text and cat_id filters the smski table of the lovesms database. The texts fill smski and
 * their codes fill smscode as parallel lists ordered by text. A plain tap shows a hint, while a
 * long press opens a context menu whose group id carries the row position into
 * onContextItemSelected.
 */
package com.calnorix;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class SMSlist extends ListActivity {

	/**
	 * Message texts in display order; a row position of the list view indexes straight into it.
	 */
	private ArrayList<String> smski;
			
	/**
	 * Codes of the same rows, kept parallel to smski by fillTexts.
	 */
	private ArrayList<String> smscode;
	private SQLiteDatabase database;
	private ListView listView;

	private static final String DB_NAME = "lovesms";
	private static final String DB_MY = "mysms";

	private static final String TABLE_NAME = "smski";
	private static final String TABLE_MY = "mysms";

	private static final String THEME_ID = "cat_id";
	private static final String THEME_NAME = "cat_name";
	private static final String THEME_SUBID = "subid";
	static final String KEY_SENDER = "sender";
	static final String KEY_SMSTXT = "smstxt";
    static final String KEY_SMSCODE = "smscode";
	private static final String SMS_CODE = "code";
	private static final String SMS_CAT = "cat_id";
	private static final String SMS_TEXT = "smstext";
	/**
	 * Context menu item ids, matched again in onContextItemSelected.
	 */
	public static final int IDM_COPY = 203;
	public static final int IDM_FVR = 204;	
	public static final int IDM_SEND = 205;
	int catId;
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

        // add advertisement
 		AdView adView = (AdView)this.findViewById(R.id.adView);
 		AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new GoogleAdListener(SMSlist.this, adView));
 		adView.loadAd(adRequest);
		// read the passed category
		Intent in = getIntent();
		
		// Missing extras fall back to 0, so a bare start shows the first icon and queries category
		// 0, and catName is then null.
		int subid = in.getIntExtra(THEME_SUBID, 0);
		catId = in.getIntExtra(THEME_ID, 0);
		String catName = in.getStringExtra(THEME_NAME);

		// set icon and text
		TypedArray mIcons = getResources().obtainTypedArray(
				R.array.menuList_icons);

		ImageView img = (ImageView) findViewById(R.id.option_icon1);
		TextView txt = (TextView) findViewById(R.id.hello);

		// subid is the grid position from the home screen, so this icon matches the cell that led
		// here; the array is recycled right after this single read.
		img.setImageResource(mIcons.getResourceId(subid, -1));
		mIcons.recycle();
		txt.setText(catName);

		ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(this,
				DB_NAME);
		database = dbOpenHelper.openDataBase();

		// The query needs the open database, so fillTexts runs between openDataBase and close, and
		// setUpList comes after it because the adapter wraps smski.
		fillTexts(catId);
		setUpList();	
		dbOpenHelper.close();

	}

	private void setUpList() {
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
				R.layout.my_list_row2, smski);
		setListAdapter(arrayAdapter);
		listView = getListView();

		// Registering the list makes a long press on a row call onCreateContextMenu.
		registerForContextMenu(getListView()); 
		
		listView.setOnItemClickListener(new OnItemClickListener() {
			
			// a plain tap only hints at the context menu
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {		
				Toast.makeText(getApplicationContext(), R.string.adv_context, Toast.LENGTH_SHORT).show();	
			}

			
		});

	}

	private void fillTexts(int i) {

		smski = new ArrayList<String>();
		smscode = new ArrayList<String>();
		// Selects code, category and text for rows whose cat_id matches the number as a quoted
		// LIKE pattern, sorted by text; for catId 7 the filter reads cat_id like '7'.
		Cursor mCursor = database.query(TABLE_NAME, new String[] {SMS_CODE, SMS_CAT, SMS_TEXT}, SMS_CAT
				+ " like " + "'" + i + "'", null, null,
				null, SMS_TEXT + " ASC");

		// On an empty result the cursor is already after the last row, so the isAfterLast check
		// skips the loop and both lists stay empty.
		mCursor.moveToFirst();

		if (!mCursor.isAfterLast()) {
			do {
				smscode.add(mCursor.getString(0));
				smski.add(mCursor.getString(2));
			} while (mCursor.moveToNext());
		}
		mCursor.close();
	}


	@SuppressWarnings("deprecation")
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		ListAdapter adapter = getListAdapter();

		// ArrayAdapter uses the position as the item id, so adapterId is the pressed row; it
		// becomes the group id of all three items, e.g. a long press on the third row gives group
		// 2.
		int adapterId = (int) adapter.getItemId((int) info.id);
		menu.add(adapterId, IDM_FVR, 0, R.string.menu_fvr);
		menu.add(adapterId, IDM_COPY, 0, R.string.menu_copy);
		menu.add(adapterId, IDM_SEND, 0, R.string.menu_send);
		
	}

	@SuppressLint("ShowToast")
	@SuppressWarnings("deprecation")
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	
		// The group id set in onCreateContextMenu is the row position, which indexes smski.
		int id = item.getGroupId();

		String msg = "";
	
	    String smsTxt = smski.get(id);

	    switch (item.getItemId()) {
		case IDM_COPY:
 			msg = getString(R.string.send_copy);
		
			// Before Honeycomb only the text ClipboardManager exists; newer levels use ClipData.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
		    	android.text.ClipboardManager cm  = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cm.setText(smsTxt);
				}  else
                    {
                    android.content.ClipboardManager cm  = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        android.content.ClipData clipData = android.content.ClipData.newPlainText("simple text",smsTxt);
                        cm.setPrimaryClip(clipData);
                    }

			break;
	
		case IDM_FVR:
			
			msg = getString(R.string.send_fvr);
			// Favourites go to the separate mysms database. The new row stores the current catId
			// and the text, and the database field now holds this helper's handle.
			ExternalDbOpenHelper dbOpenHelper2 = new ExternalDbOpenHelper(this, DB_MY);
			database = dbOpenHelper2.openDataBase();

			ContentValues values = new ContentValues();
			values.put(SMS_CAT, catId);
			values.put(SMS_TEXT, smsTxt);
			database.insert(TABLE_MY, null, values);
			dbOpenHelper2.close();
			
			break;
			
		case IDM_SEND:
			
			msg = getString(R.string.send_share);
	    	Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	    	intent.setType("text/plain");
	    	intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.send_share1));
	    	intent.putExtra(android.content.Intent.EXTRA_TEXT, smsTxt);
	    	startActivity(Intent.createChooser(intent, "Выберите приложение"));
			
			break;
			
		default:
			super.onContextItemSelected(item);
		}

		// One centred toast confirms the chosen action; msg stays empty for items this switch does
		// not handle.
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

		return true;
	}

	
}

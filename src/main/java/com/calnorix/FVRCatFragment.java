/*
 * Shows the user's categories stored in the mysms database and lets the user add, rename and
 * delete them from a long-press menu. On first show, if the mycategories table is missing, a
 * dialog asks which standard set to build, and createCat copies the chosen themes from the lovesms
 * database into a new table. StatusDataLoad then reads the categories in the background through
 * fillCategories and builds the list with setUpList. The shared database field is reopened by each
 * step, and catname and catcode are parallel lists whose indexes match list positions. Each change
 * ends with setData, which detaches and reattaches the fragment so its view is rebuilt.
 */
package com.calnorix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

public class FVRCatFragment extends ListFragment {
	
    /**
     * Reassigned by every method that opens a database, so it points at whichever of mysms or
     * lovesms was opened last; the helpers close the connection.
     */
    private SQLiteDatabase database;
    private static final String TABLE_NAME = "themes";
    private static final String CAT_ID = "code";
    private static final String CAT_NAME = "cat_name";
    /**
     * THEME_NAME and CAT_NAME name the same column, as do THEME_ID and SMS_CAT. They are read
     * from different tables: themes in DB, mycategories and mysms in DB_MY.
     */
    private static final String THEME_NAME = "cat_name";
    /**
     * Row labels for the list; catcode holds the matching code at the same index, so list position
     * p maps to catcode.get(p).
     */
    private ArrayList<String> catname;
    private static final String THEME_ID = "cat_id";
    private static final String DB = "lovesms";
    private static final String DB_MY= "mysms";
    private static final String SMS_CAT = "cat_id";
    private static final String THEME_SUBID = "subid";
    /**
     * Codes parallel to catname; "-1" and "0" belong to the two fixed rows, the rest come from
     * mycategories.
     */
    private ArrayList<String> catcode;
    private static final String TABLE_CAT = "mycategories";
    private static final String TABLE_MY = "mysms";
    static final String KEY_STATUS = "status";
    /**
     * Name and code of the row whose menu was last opened; CategoryDialog and the delete
     * confirmation read them after onContextItemSelected sets them.
     */
    String catcode1,catname1;
    public static final int IDM_ADD=204;
    public static final int IDM_EDIT=210;
    public static final int IDM_DEL=211;
	private ListView listView;
	ProgressDialog pDialog;
	/**
	 * 1 makes CategoryDialog add a category and 2 makes it rename catcode1; it must be set before
	 * the dialog is built, because the constructor reads it.
	 */
	int flag;
	
    public static FVRCatFragment newInstance(String bString) {
    	FVRCatFragment fragment = new FVRCatFragment();
        Bundle bundle = new Bundle();
        bundle.putString("bString", bString);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    /**
     * newInstance stores only "bString", so for fragments built there the arguments hold no
     * "position" key and this returns 0.
     */
    int getPosition() {
        return getArguments().getInt("position", 0);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle bundle) {
        return inflater.inflate(R.layout.tab_list_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    	boolean check;
        // The helper is opened only to test whether mycategories exists and is closed at once; the
        // load task opens its own connection.
        ExternalDbOpenHelper mDbHelper = new ExternalDbOpenHelper(getActivity(), DB_MY);
        database = mDbHelper.openDataBase();
       	check = ExternalDbOpenHelper.isTableExists(TABLE_CAT, database);
       	mDbHelper.close();
    	
     // createCat runs on the UI thread before the task is started, so by the time the task reads,
     // the new table is in place.
     if (check){    	
       // Load the category list in the background
		new  StatusDataLoad().execute();
	  
	} else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Какой список стандартных категорий создать?")
                        .setCancelable(false).setPositiveButton("SMS\nДевушке", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // The positive button passes 1 and the negative passes 2; createCat copies
                        // themes whose subid equals that value.
                        createCat(1);
          		        new  StatusDataLoad().execute();
                    }
                })
                        .setNegativeButton("SMS\nПарню", new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                createCat(2);
                		        new  StatusDataLoad().execute();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle("Создать список категорий");
                alert.show();
        }          
	}
	
    /**
     * Built once and reused on later loads; the user cannot cancel it, so it stays until
     * dismissProgressDialog hides it.
     */
    private void showProgressDialog() {
        if (pDialog == null) {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getString(R.string.making));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
        }
        pDialog.show();
    }
 
    /**
     * Does nothing when no dialog was made or it is already hidden, so both onDestroy and
     * onPostExecute may call it.
     */
    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
    
    @Override
    public void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }
    
    /**
     * Must follow fillCategories, because the adapter is given the catname list itself.
     */
    private void setUpList() {

        setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.my_list_row2, catname));
        
        listView = getListView();
        registerForContextMenu(getListView());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent,View item, int p, long id) {
        	// The row position becomes the stored code, so row 0 sends mId1 = -1, row 1 sends 0,
        	// and a row read as code "7" sends 7.
        	int position=Integer.parseInt(catcode.get(p));
        	Bundle selectBundle = new Bundle();
        	selectBundle.putInt("mId1",  position);
        	Intent intent=new Intent(getActivity(),FvrSmsList.class);
    		intent.putExtras(selectBundle);       	  	
    		startActivityForResult(intent,1);
    		getActivity().finish();    		
        }
        });        
    }
       
	
	/**
	 * Builds both lists from scratch and expects database to be open on mysms. Example: stored
	 * rows (3, "A") and (5, "B") give catcode [-1, 0, 3, 5] and four list rows.
	 */
	private void fillCategories() {
		catcode = new ArrayList<String>();
		catname = new ArrayList<String>();
			// The query is ordered by CAT_ID, so rows come out in code order. If the table is
			// empty, only the fixed entries are listed.
			Cursor cr = database.query(TABLE_CAT, new String[] {CAT_ID,CAT_NAME},null, null, null, null, CAT_ID+" ASC");
			cr.moveToFirst();
			// Two fixed entries precede the stored categories
			catcode.add("-1");
			catname.add(getString(R.string.all_pr));
			catcode.add("0");
			catname.add(getString(R.string.no_dir));
			if(!cr.isAfterLast()) {
				do {
					catcode.add(cr.getString(0));
					catname.add(cr.getString(1));
				} while(cr.moveToNext());
			}
			cr.close();
		
	}
	
	
    /**
     * Reads every theme from lovesms into three parallel lists and closes it before opening mysms.
     * The CREATE TABLE has no IF NOT EXISTS, so this only succeeds while mycategories is absent,
     * which onActivityCreated checks.
     */
    private void createCat(int pos) {
    	
		ArrayList <String> listSubcat;
		ArrayList <String> listThemeid;
		ArrayList <Integer> listSubid;
		Cursor cr;
		int size=0;
        ExternalDbOpenHelper mDbHelper = new ExternalDbOpenHelper(getActivity(), DB);
        database = mDbHelper.openDataBase();
         	listSubid = new ArrayList<Integer>();
         	listThemeid = new ArrayList<String>();
         	listSubcat = new ArrayList<String>();
			cr = database.query(TABLE_NAME,new String[] {THEME_SUBID, THEME_ID, THEME_NAME} , null, null, null, null, THEME_ID+" ASC");
			cr.moveToFirst();
			if(!cr.isAfterLast()) {
				do {
					listSubid.add(cr.getInt(0));
					listThemeid.add(cr.getString(1));
					listSubcat.add(cr.getString(2));
					size++;
				} while(cr.moveToNext());
			}
		
			cr.close();
        mDbHelper.close();
        
        
		
        ExternalDbOpenHelper mDbHelper2 = new ExternalDbOpenHelper(getActivity(), DB_MY);
        database = mDbHelper2.openDataBase();
        // CAT_ID is INTEGER PRIMARY KEY, so a second insert with the same code fails and insert()
        // returns -1 instead of adding a row.
        database.execSQL("CREATE TABLE "+TABLE_CAT+"("+CAT_ID+" INTEGER PRIMARY KEY,"+CAT_NAME+" TEXT"+")");
        // Copy the themes of the chosen set plus those with subid above 2
		for (int i=0;i<size;i++){
			// Example with pos = 2 and themes with subid 1, 2 and 3: the subid 2 theme passes this
			// test, the subid 3 theme passes the next one, and the subid 1 theme is skipped. A
			// subid equal to pos is never above 2, so no theme is inserted twice by these tests.
			if (listSubid.get(i)==pos) {
				ContentValues cv = new ContentValues();
				cv.put(CAT_ID, listThemeid.get(i));
				cv.put(CAT_NAME, listSubcat.get(i));
				database.insert(TABLE_CAT, null, cv);
			} 
			if (listSubid.get(i)>2) {
				ContentValues cv = new ContentValues();
				cv.put(CAT_ID, listThemeid.get(i));
				cv.put(CAT_NAME, listSubcat.get(i));
				database.insert(TABLE_CAT, null, cv);
			}
		}
        mDbHelper2.close();
		
	}

            @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // For an ArrayAdapter the row id is the position, so myid is the list position; it is sent
        // as the group id of all three items so onContextItemSelected can find the row.
        AdapterView.AdapterContextMenuInfo info2 = (AdapterView.AdapterContextMenuInfo) menuInfo;   
        int myid=(int) getListAdapter().getItemId((int) info2.id);
           
            menu.add(myid, IDM_ADD, 0, R.string.menu_add);
            menu.add(myid, IDM_EDIT, 0, R.string.menu_edit);
            menu.add(myid, IDM_DEL, 0, R.string.menu_del);
    }
    
    

    
	@Override
    public boolean onContextItemSelected(final MenuItem item) {
        // Returning false when the hint is off leaves the selection to other fragments that
        // receive the same menu callback.
        if (getUserVisibleHint()) {
        	// The group id carries the list position set in onCreateContextMenu.
        	final int listPosition = item.getGroupId();
        	catname1 = catname.get(listPosition);
        	catcode1 = catcode.get(listPosition);
            CharSequence menuText = "";
            switch (item.getItemId()) {
            case IDM_ADD:
        	
            	flag=1;
            	
            	CategoryDialog cdd=new CategoryDialog(getActivity());
                cdd.show();
            	
                break;
            case IDM_EDIT:
flag=2;
            	
            	CategoryDialog cdd3=new CategoryDialog(getActivity());
                cdd3.show();
                
                break;
            case IDM_DEL:
				   
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.delall)
                         .setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                      public void onClick(final DialogInterface dialog, final int id) {
                       		ExternalDbOpenHelper mDbHelper2 = new ExternalDbOpenHelper(getActivity(), DB_MY);
                       		database = mDbHelper2.openDataBase();	
                            // The fixed rows -1 and 0 have no row in mycategories, so only a
                            // stored category is removed from that table.
                            if (catcode1.equals("-1") || catcode1.equals("0")) {
                            	
                            } else {
                            	String where = CAT_ID +" = "+catcode1;  
                            	database.delete(TABLE_CAT, where, null);
                            }
                            String where2;
                            // A null where clause deletes every message in mysms, so choosing the
                            // fixed row -1 clears them all; code 0 deletes messages with cat_id 0,
                            // and any other code deletes that category's messages.
                            if (catcode1.equals("-1")) {                            	
                            	where2 = null;                          	
                            	} else {
                            		where2 = SMS_CAT + " = "+ catcode1;
                            	}
                            	
                        	database.delete(TABLE_MY, where2, null);                             	
                          mDbHelper2.close();
                         setData();
                      }
                 })
                      .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                          public void onClick(final DialogInterface dialog, final int id) {
                          }
                      });
                 AlertDialog alert = builder.create();
                 alert.setTitle(R.string.menu_delall);
                 alert.show();
            	
                break;
            default:
                super.onContextItemSelected(item);
                break;
            }
 
            if (menuText != "") {
                Toast toast = Toast.makeText(getActivity(), menuText, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            return true;
        } else {
            return false;
        }
    }
    
    
    /**
     * Returns true when the active network is connected or connecting, and false when there is no
     * active network.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    
    
    
    /**
     * Reloads the fragment so the list shows current data
     */
    public void setData() {
    			getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }
    
    /**
     * Only the name is given; because CAT_ID is INTEGER PRIMARY KEY, SQLite picks the code,
     * usually one above the largest existing one.
     */
    public void addFVRCat (String name){
    	ExternalDbOpenHelper mDbHelper = new ExternalDbOpenHelper(getActivity(), DB_MY);
       	SQLiteDatabase database1 = mDbHelper.openDataBase();
        ContentValues cv = new ContentValues();
        cv.put(CAT_NAME, name);
        database1.insert(TABLE_CAT, null, cv);
        mDbHelper.close();
    	
    }

	public void updateFVRCat (String code,String name){
    	ExternalDbOpenHelper mDbHelper = new ExternalDbOpenHelper(getActivity(), DB_MY);
       	SQLiteDatabase database1 = mDbHelper.openDataBase();
       	// The name is bound as a parameter while the code is written into the text; for codes "-1"
       	// and "0" no row matches, so nothing changes.
       	String sql = "UPDATE "+TABLE_CAT+" SET "+CAT_NAME+" = ? WHERE "+CAT_ID+" = "+code;
       	database1.execSQL(sql, new Object[] {name});
       	mDbHelper.close();
	}

    /**
     * One dialog serves add and rename, reading flag, catname1 and catcode1 as the fragment held
     * them when it opened.
     */
    class CategoryDialog extends Dialog implements
    android.view.View.OnClickListener {
    	public Context mContext;
    	Button okButton, cancelButton;
    	EditText name,number;
    	
    	public CategoryDialog(Context context) {
    		super(context);
    		mContext = context;
    		requestWindowFeature(Window.FEATURE_NO_TITLE);
    		setContentView(R.layout.custom_dialog2);
    		
    		name = (EditText) findViewById(R.id.dlgDisplayName);

    		okButton = (Button) findViewById(R.id.button1);
    		cancelButton = (Button) findViewById(R.id.button2);
    		// When renaming, the field is prefilled with the current name; when adding, it starts
    		// empty.
    		if (flag==2) {
    			name.setText(catname1);
    		}
    		okButton.setOnClickListener(this);
    		cancelButton.setOnClickListener(this);
    		
    	}
    	@Override
    	public void onClick(View v) {
    		if (v == okButton) {
    			
    			// An empty name shows a toast and keeps the dialog open, so nothing is written.
    			if (TextUtils.isEmpty(name.getText())) {
					Toast.makeText(v.getContext(), R.string.sendstatus4, Toast.LENGTH_SHORT).show();
					return;
				}
    		
				// After either write, setData rebuilds the fragment and the dialog closes.
				if (flag==1) {
					addFVRCat(name.getText().toString());}				
					if (flag==2) {
						updateFVRCat(catcode1,name.getText().toString());}

    		
    			setData();
				dismiss();
    		} else if (v == cancelButton) {
    			dismiss();
    		}
    	}
    }
    
    /**
     * Shows the progress dialog, fills the lists off the UI thread, then builds the list on the UI
     * thread; st records whether the read finished.
     */
    public class StatusDataLoad extends AsyncTask<Void, Void, Void> {
 
        private boolean st;
        private String result;
 
        @Override
        protected void onPreExecute() {
            // Showing progress dialog while the categories are read
            showProgressDialog();
        }
 
        @Override
        protected Void doInBackground(Void... arg0) {
            // A task queued behind others can start after the fragment has left its activity.
            if (getActivity() == null) return null;
            // Opens mysms into the shared field that fillCategories queries, and closes it once
            // the lists are filled.
            ExternalDbOpenHelper mDbHelper = new ExternalDbOpenHelper(getActivity(), DB_MY);
            database = mDbHelper.openDataBase();
		    fillCategories();
		    mDbHelper.close();
            st = true;
            return null;
        }
 
        @Override
        protected void onPostExecute(Void result) {
 
            // The task can finish after the activity has been closed, for example by a row click,
            // or destroyed, so the list is not built in that case.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
 
            // st stays false only when doInBackground returned early because the fragment had no
            // activity.
            if (st) {
                setUpList();
            } else {
                Toast.makeText(getActivity(), this.result,Toast.LENGTH_LONG).show();
            }
 
            // Removing progress dialog
            dismissProgressDialog();
        }
 
    }

}

/*
 * Lists message texts from a local SQLite table for one category and lets the user add, edit,
 * delete, copy or share them. A StatusDataLoad task reads the rows into three parallel lists on
 * creation and on each resume, then setUpList binds the texts to the list. The add and edit
 * dialog, and the delete actions in the context menu, write straight to the database and then call
 * setData, which detaches and reattaches the fragment so its view and data reload. The chosen row
 * is carried into StatusDialog by the fields flag, statuses1, statuscode1 and statuscat1, so they
 * must be set before the dialog is built.
 */
package com.calnorix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

public class FVRStatusFragment extends ListFragment{

    static final String KEY_STATUS = "status";
    private static final String SMS_CAT = "cat_id";
    private static final String SMS_TEXT = "smstext";
    private static final String SMS_CODE = "code";
    private static final String DB_MY = "mysms";
    private static final String TABLE_CAT = "mycategories";
    private static final String CAT_NAME = "cat_name";
    /**
     * The category table's id column has the same text, "code", as SMS_CODE, but it is only used
     * in queries on TABLE_CAT.
     */
    private static final String CAT_ID = "code";
    private static final String TABLE_MY = "mysms";
    /**
     * Spinner index of the chosen category in catcode and catname. Index 0 is the synthetic "no
     * folder" entry, so any value below 1 is refused on save.
     */
    int catpos;
    /**
     * Dialog mode, set before each StatusDialog is built: 1 inserts a new row, 2 updates the row
     * whose code is statuscode1.
     */
    int flag;
    /**
     * Text, code and category of the row picked by a click or the context menu; StatusDialog reads
     * them later.
     */
    String statuses1, statuscode1, statuscat1;
    /**
     * Overwritten by every method that opens the database, from both the UI thread and the load
     * task.
     */
    private SQLiteDatabase database;
    ProgressDialog pDialog;
    /**
     * statuses, statuscode and statuscat are parallel: index i in each describes the same row, and
     * fillStatuses rebuilds all three together.
     */
    private ArrayList<String> statuses;
    private ArrayList<String> statuscode;
    private ArrayList<String> statuscat;
    /**
     * Parallel category lists filled by fillCatData; index 0 is the "0" entry with the no-folder
     * name.
     */
    private ArrayList<String> catcode;
    private ArrayList<String> catname;
    private ListView listView;
    /**
     * Context menu item ids. The row index travels separately as the menu group id.
     */
    public static final int IDM_COPY = 203;
    public static final int IDM_SEND = 204;
    public static final int IDM_EDIT = 210;
    public static final int IDM_DEL = 211;
    public static final int IDM_DELALL = 212;
    public static final int IDM_ADD = 215;

    /**
     * The position argument is the category filter. -1 shows every row; any other value is matched
     * against cat_id, so newInstance(3) lists rows whose cat_id is 3.
     */
    public static FVRStatusFragment newInstance(int position) {
        FVRStatusFragment f = new FVRStatusFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }

    int getPosition() {
        // Returns 0 when the argument is absent.
        return getArguments().getInt("position", 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.tab_list_fragment,  container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onResume also starts a load, so the first display runs two tasks one after the other.
        new StatusDataLoad().execute(getPosition());
    }

    private void showProgressDialog() {
        // The dialog is built once and reused. It cannot be cancelled, so the user waits until
        // onPostExecute dismisses it.
        if (pDialog == null) {
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage(getString(R.string.making));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
        }

        pDialog.show();
    }

    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        // Closes the dialog so it is not left attached to a window that is being destroyed.
        dismissProgressDialog();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        new StatusDataLoad().execute(getPosition());
    }

    public class StatusDataLoad extends AsyncTask<Integer, Void, Void> {
        /**
         * st becomes true only after the rows were read; it stays false when the activity was
         * already gone.
         */
        private boolean st;
        private String result;

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected Void doInBackground(Integer... param) {
            // Runs off the UI thread but writes the shared database field and the three lists that
            // setUpList later reads. A task queued behind others can start after the fragment has
            // left its activity.
            if (getActivity() == null) return null;
            ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(getActivity(), DB_MY);
            database = dbOpenHelper.openDataBase();
            // param[0] is the category filter taken from getPosition().
            fillStatuses(param[0]);
            // The lists already hold plain strings, so the helper can be closed before the list is
            // built.
            dbOpenHelper.close();
            st = true;
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // The task can outlive the screen; once the activity is finishing or gone, the list and
            // dialog are left alone.
            if (getActivity() == null || getActivity().isFinishing()) return;
            if (st) {
                setUpList();
            }
            else
                Toast.makeText(getActivity(), result, Toast.LENGTH_LONG).show();
            dismissProgressDialog();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("ME", " selected: ");

        // Runs only when a pager page becomes visible while resumed. It reloads in two cases: a
        // real category page (position above 0) whose category no longer exists in the category
        // table, or any page that has no messages left. For example, on page 4, if category 4 has
        // been removed, checkCat returns 0 and setData rebuilds the page.
        if (isVisibleToUser && isResumed()) {
            boolean categoryMissing = (checkCat(getPosition()) == 0);
            boolean ownCategory = (getPosition() > 0);
            if (categoryMissing && ownCategory)
                setData();
            else if (checkStatuses(getPosition()) == 0)
                setData();
        }
    }

    private void setUpList() {
        // A new adapter is made on each load because fillStatuses replaces the list objects rather
        // than clearing them.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.my_list_row2, statuses);
        setListAdapter(adapter);
        listView = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(getListView());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position,
                                    long id) {
                // This compares references, not contents. It holds only because fillStatuses adds
                // the "-1" literal itself, and literals with equal text are one interned object. A
                // "-1" read from the database would not match.
                if (statuscode.get(position) == "-1") {
                    // A click on the placeholder row opens the dialog in add mode. Its category
                    // comes from the placeholder, which stores this page's filter value.
                    flag = 1;
                    statuscat1 = statuscat.get(position);
                    StatusDialog cdd = new StatusDialog(getActivity());
                    cdd.show();
                } else {
                    // Real rows only show a hint; their actions are in the context menu.
                    Toast.makeText(getActivity(), getString(R.string.adv_context), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void fillStatuses(int categ) {
        // A null selection returns every row. Otherwise the filter is cat_id like '3' for categ 3;
        // with no wildcards, that matches the value 3 only.
        String query = (categ == -1) ? null : SMS_CAT + " like '" + categ + "'";
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The "sortst" preference is used as the ORDER BY text. When it is not set, null leaves
        // the order to the database.
        String sortOrder = pref.getString("sortst", null);
        int row = 0;
        statuscode = new ArrayList<String>();
        statuscat = new ArrayList<String>();
        statuses = new ArrayList<String>();
        Cursor cursor = database.query(TABLE_MY, new String[]{SMS_CODE, SMS_CAT, SMS_TEXT}, query, null, null, null, sortOrder);
        // On an empty cursor, moveToFirst fails and isAfterLast is true, so the loop is skipped
        // and row stays 0.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                statuscode.add(cursor.getString(0));
                statuscat.add(cursor.getString(1));
                statuses.add(cursor.getString(2));
                row++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        // With no rows, one placeholder row is added: code "-1", category set to the filter value,
        // and the "no messages" text. The click and menu handlers treat this row specially.
        if (row == 0) {
            statuscode.add("-1");
            statuscat.add(String.valueOf(categ));
            statuses.add(getString(R.string.no_sms));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // ArrayAdapter's item id is the row position, so this is the list index. It is passed as
        // the group id so that onContextItemSelected can find the row again.
        int position = (int) getListAdapter().getItemId((int) info.id);
        // Add is offered on every row, including the placeholder; the other actions need a real
        // row.
        menu.add(position, IDM_ADD, 0, R.string.menu_add);
        if (statuscode.get(position) != "-1") {
            menu.add(position, IDM_EDIT, 0, R.string.menu_edit);
            menu.add(position, IDM_DEL, 0, R.string.menu_del);
            menu.add(position, IDM_DELALL, 0, R.string.menu_delall);
            menu.add(position, IDM_COPY, 0, R.string.menu_copy);
            menu.add(position, IDM_SEND, 0, R.string.menu_send);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context menu selections reach every fragment in the activity. The visibility hint limits
        // handling to the page on screen, and returning false lets the next fragment try.
        if (getUserVisibleHint()) {
            CharSequence text = "";
            // The group id holds the row index set in onCreateContextMenu.
            int id = item.getGroupId();
            statuses1 = statuses.get(id);
            statuscode1 = statuscode.get(id);
            statuscat1 = statuscat.get(id);
            switch (item.getItemId()) {
                case IDM_COPY:
                    text = getString(R.string.send_copy);
                    // Before Honeycomb, only the text clipboard API is available.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        android.text.ClipboardManager ClipMan = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipMan.setText(statuses1);
                    } else {
                        android.content.ClipboardManager ClipMan = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipMan.setPrimaryClip(ClipData.newPlainText("simple text",statuses1));
                    }
                    break;
                case IDM_SEND:
                    text = getString(R.string.send_share);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, statuses1);
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.send_share2)));
                    break;
                case IDM_EDIT:
                    // Edit mode: StatusDialog fills its text field from statuses1 and saves by
                    // statuscode1.
                    flag = 2;
                    StatusDialog cdd = new StatusDialog(getActivity());
                    cdd.show();
                    break;
                case IDM_DEL:
                    text = getString(R.string.send_del);
                    ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(getActivity(), DB_MY);
                    database = dbOpenHelper.openDataBase();
                    // Deletes only the row whose code matches the chosen one.
                    String where = SMS_CODE + " = " + statuscode1;
                    database.delete(TABLE_MY, where, null);
                    dbOpenHelper.close();
                    // Reloads the page through a detach and attach.
                    setData();
                    break;
                case IDM_DELALL:
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.delall).setCancelable(false)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(getActivity(), DB_MY);
                                    database = dbOpenHelper.openDataBase();
                                    // After confirmation, removes every row of this page's
                                    // category, or every row in the table when the page shows all
                                    // categories (-1).
                                    String where = (getPosition() == -1) ? null : SMS_CAT + " = " + getPosition();
                                    database.delete(TABLE_MY, where, null);
                                    dbOpenHelper.close();
                                    setData();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.setTitle(R.string.menu_delall);
                    alert.show();
                    break;
                case IDM_ADD:
                    // Add mode. statuscat1 from the pressed row presets the category, except on
                    // the -1 and 0 pages.
                    flag = 1;
                    StatusDialog cdd2 = new StatusDialog(getActivity());
                    cdd2.show();
                    break;
                default:
                    super.onContextItemSelected(item);
                    break;
            }
            // Edit, add and delete-all leave text as the initial literal, so no toast is shown for
            // them.
            if (text != "") {
                Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
            // Any item counts as handled while the page is visible, including ones passed to the
            // default case.
            return true;
        }
        return false;
    }

    public boolean isOnline() {
        // Returns false when there is no active network, and true while one is connected or
        // connecting.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    public void setData() {
        // Detaching and reattaching recreates the view, so the lifecycle callbacks above start a
        // fresh StatusDataLoad. The commit runs later, not within this call.
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    class StatusDialog extends Dialog implements android.view.View.OnClickListener {

        Context mContext;
        Button okButton;
        Button cancelButton;
        EditText number;
        EditText etStatus;

        public StatusDialog(Context context) {
            super(context);
            mContext = context;
            // The window feature must be requested before setContentView, which is why it comes
            // first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.dialog_status_edit);
            // Must run before the adapter is built, because it rebuilds catname and catcode.
            fillCatData();
            Spinner catspin = (Spinner) findViewById(R.id.catspin);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, catname);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            catspin.setAdapter(adapter);
            // Adding from the all-categories or 0 page selects index 0, the no-folder entry, which
            // the user must change before saving. Otherwise statuscat1 is looked up in catcode:
            // with "3" and ["0","1","3"], catpos is 2. indexOf gives -1 when the category is
            // absent, and save refuses that too.
            boolean allOrNone = (getPosition() == -1) || (getPosition() == 0);
            boolean adding = (flag == 1);
            if (allOrNone && adding)
                catpos = 0;
            else
                catpos = catcode.indexOf(statuscat1);
            catspin.setSelection(catpos);
            catspin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Tracks the user's choice; the value at save time picks the category code.
                    catpos = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            cancelButton = (Button) findViewById(R.id.backlist);
            etStatus = (EditText) findViewById(R.id.statusSend);
            okButton = (Button) findViewById(R.id.myButton);
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etStatus.getWindowToken(), 0);
            etStatus.setOnTouchListener(new View.OnTouchListener() {

                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View view, MotionEvent ev) {
                    if (view.getId() == R.id.statusSend) {
                        // While the field is pressed, the parent containers may not take the
                        // touch, so the field can scroll its own text. They regain it on
                        // ACTION_UP. Returning false leaves normal EditText handling in place.
                        view.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (ev.getAction()&MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                                view.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                    }
                    return false;
                }
            });
            if (flag == 2)
                etStatus.setText(statuses1);
            okButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etStatus.getWindowToken(), 0);
            if (v == okButton) {
                String statusText = etStatus.getText().toString();
                // catpos below 1 covers both the no-folder entry and -1. The text needs at least 2
                // characters: "a" is refused, "ab" is saved.
                if (catpos < 1)
                    Toast.makeText(v.getContext(), R.string.sendstatus4, Toast.LENGTH_SHORT).show();
                else if (statusText.length() < 2)
                    Toast.makeText(v.getContext(), R.string.mystatus5, Toast.LENGTH_SHORT).show();
                else {
                    if (flag==1)
                        addFVR(DB_MY, TABLE_MY, catcode.get(catpos), statusText);
                    if (flag==2)
                        updateStatusFVR(DB_MY, TABLE_MY, statuscode1, catcode.get(catpos), statusText);
                    // Reloads the page before closing the dialog.
                    setData();
                    dismiss();
                }
            } else if (v == cancelButton) {
                dismiss();
            }
        }
    }

    /**
     * The "0" no-folder entry is added only when the table has at least one row. With an empty
     * table, both lists stay empty and save always refuses, because catpos cannot exceed 0.
     */
    private void fillCatData() {
        ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(getActivity(), DB_MY);
        database = dbOpenHelper.openDataBase();
        int counter=0;
        catcode = new ArrayList<String>();
        catname = new ArrayList<String>();
        Cursor cursor = database.query(TABLE_CAT, new String[]{CAT_ID, CAT_NAME}, null, null, null, null, CAT_ID + " ASC");
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                if (counter==0) {
                    catcode.add("0");
                    catname.add(getString(R.string.no_dir));
                    counter++;
                }
                catcode.add(cursor.getString(0));
                catname.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbOpenHelper.close();
    }

    /**
     * Counts category rows whose code matches mycat; 0 means the category does not exist.
     */
    private int checkCat(int mycat) {
        int counter = 0;
        ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(getActivity(), DB_MY);
        database = dbOpenHelper.openDataBase();
        Cursor cursor = database.query(TABLE_CAT, new String[]{CAT_ID, CAT_NAME}, CAT_ID + " like '" + mycat + "'", null, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                counter++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbOpenHelper.close();
        return counter;
    }

    /**
     * Counts messages with the same filter as fillStatuses, where -1 counts every row.
     */
    private int checkStatuses(int mycat) {
        int ind = 0;
        ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(getActivity(), DB_MY);
        database = dbOpenHelper.openDataBase();
        String query = (mycat == -1) ? null : SMS_CAT + " like '" + mycat + "'";
        Cursor cursor = database.query(TABLE_MY, new String[]{SMS_CODE, SMS_CAT, SMS_TEXT}, query, null, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            do {
                ind++;
            } while (cursor.moveToNext());
        }
        cursor.close();
        dbOpenHelper.close();
        return ind;
    }

    private void updateStatusFVR(String dbName, String tableName, String code, String category, String text) {
        ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(getActivity(), dbName);
        SQLiteDatabase database1 = dbOpenHelper.openDataBase();
        // The text is passed as a bound argument, so quotes in it are kept as typed. The category
        // and code are spliced into the statement text.
        database1.execSQL("UPDATE " + tableName + " SET " + SMS_CAT + " = " + category + ", " + SMS_TEXT + " = ? WHERE " + SMS_CODE + " = " + code, new Object[]{text});
        dbOpenHelper.close();
    }

    /**
     * Only the category and text are set; the code column gets its value from the table's
     * definition.
     */
    public void addFVR(String dbName, String tableName, String catId, String text) {
        ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(getActivity(), dbName);
        SQLiteDatabase database1 = dbOpenHelper.openDataBase();
        ContentValues values = new ContentValues();
        values.put(SMS_CAT, catId);
        values.put(SMS_TEXT, text);
        database1.insert(tableName, null, values);
        dbOpenHelper.close();
    }

}

/*
 * Robolectric tests that drive the favourites screen, opened from grid cell 5 of Main. AsyncTask
 * background work goes to a paused executor, so each test chooses when list loads run, through
 * TestSteps.settle or runAll. Helpers write and read the "mysms" database directly through
 * ExternalDbOpenHelper before and after the screen acts. The first-use question about default
 * categories is answered by confirm, or by the negative button in one test.
 */
package com.calnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	/**
	 * Holds submitted tasks until runAll is called, so nothing loads behind a test's back.
	 */
	private final PausedExecutorService background = new PausedExecutorService();

	/**
	 * Runs before each test, so every test's AsyncTasks land on the paused executor.
	 */
	@Before
	public void runBackgroundWorkOnDemand() {
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	/**
	 * Settling after follow lets the initial loads finish, so the first-use question is already
	 * showing when callers look for it.
	 */
	private FvrSmsList openFavourites() {
		Main main = TestSteps.launch();
		((GridView) main.findViewById(R.id.gridView1)).performItemClick(null, 5, 0);
		FvrSmsList favourites = TestSteps.follow(main, FvrSmsList.class);
		TestSteps.settle(background);
		return favourites;
	}

	/** Opens favourites and answers the first-use question with the girl's set (1). */
	private FvrSmsList openWithDefaultSet() {
		FvrSmsList favourites = openFavourites();
		confirm();
		return favourites;
	}

	/**
	 * Presses the positive button of the latest showing AlertDialog, then runs the database work
	 * it starts. Used for the first-use question and for delete confirmations.
	 */
	private void confirm() {
		TestSteps.showing(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSteps.settle(background);
	}

	/**
	 * Searches the fragments held by the activity's manager. A missing page fails the test with
	 * its class named instead of returning null.
	 */
	private static <T extends Fragment> T page(FvrSmsList favourites, Class<T> type) {
		for (Fragment fragment : favourites.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		throw new AssertionError("no page " + type);
	}

	private static ListView texts(FvrSmsList favourites) {
		return page(favourites, FVRStatusFragment.class).getListView();
	}

	/**
	 * Tab 1 moves the pager to the categories page. Settling lets its load fill the list before
	 * the caller reads it.
	 */
	private ListView categories(FvrSmsList favourites) {
		((TabHost) favourites.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		TestSteps.settle(background);
		return page(favourites, FVRCatFragment.class).getListView();
	}

	/**
	 * Called before the screen opens, so the favourites load finds these rows. Each call opens and
	 * closes its own connection.
	 */
	private static void save(int catId, String text) {
		ExternalDbOpenHelper helper = new ExternalDbOpenHelper(RuntimeEnvironment.getApplication(), "mysms");
		ContentValues values = new ContentValues();
		values.put("cat_id", catId);
		values.put("smstext", text);
		helper.openDataBase().insert("mysms", null, values);
		helper.close();
	}

	/**
	 * With this table present but empty, the screen shows no first-use question and lists only the
	 * two fixed rows.
	 */
	private static void createEmptyCategories() {
		ExternalDbOpenHelper helper = new ExternalDbOpenHelper(RuntimeEnvironment.getApplication(), "mysms");
		helper.openDataBase().execSQL("CREATE TABLE mycategories(code INTEGER PRIMARY KEY, cat_name TEXT)");
		helper.close();
	}

	/**
	 * Rows come back in insert order as "cat_id:text". For example, save(2, "Люблю") reads back as
	 * "2:Люблю".
	 */
	private static List<String> saved() {
		ExternalDbOpenHelper helper = new ExternalDbOpenHelper(RuntimeEnvironment.getApplication(), "mysms");
		SQLiteDatabase database = helper.openDataBase();
		Cursor cursor = database.rawQuery("SELECT cat_id, smstext FROM mysms ORDER BY code", null);
		List<String> rows = new ArrayList<>();
		while (cursor.moveToNext()) {
			rows.add(cursor.getInt(0) + ":" + cursor.getString(1));
		}
		cursor.close();
		helper.close();
		return rows;
	}

	@Test
	public void favouritesShowTwoTabsKeptInStepWithThePager() {
		FvrSmsList favourites = openWithDefaultSet();
		assertEquals("Избранное", ((TextView) favourites.findViewById(R.id.hello)).getText().toString());
		assertEquals(R.drawable.icon_favourites, shadowOf(
				((ImageView) favourites.findViewById(R.id.option_icon1)).getDrawable()).getCreatedFromResId());
		TabHost tabs = favourites.findViewById(android.R.id.tabhost);
		// The tab's label is read from its custom indicator view, found by the tag "Tab2".
		TextView second = shadowOf(shadowOf(tabs).getSpecByTag("Tab2")).getIndicatorAsView().findViewById(R.id.textView);
		assertEquals("Категории", second.getText().toString());
		ViewPager pager = favourites.findViewById(R.id.viewpager);
		// Checks both directions: a tab change moves the pager, and a pager change moves the tab.
		tabs.setCurrentTab(1);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0, false);
		assertEquals(0, tabs.getCurrentTab());
	}

	@Test
	public void firstUseCreatesTheChosenDefaultCategories() {
		FvrSmsList favourites = openFavourites();
		AlertDialog question = TestSteps.showing(AlertDialog.class);
		// The question can't be cancelled away, so a set must be chosen.
		assertFalse(shadowOf(question).isCancelable());
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSteps.settle(background);
		// The two fixed rows always come first, followed by the chosen set's categories.
		assertEquals(Arrays.asList("Все сообщения", "Без категории", "Любимому", "Нежность", "Жду встречи",
				"Первое признание", "Навсегда", "Сладких снов", "Перед сном", "Извини", "Помиримся"),
				TestSteps.rows(categories(favourites)));
	}

	@Test
	public void categoryTapRestartsFavouritesFilteredOnIt() {
		save(1, "Первый текст");
		save(2, "Второй текст");
		FvrSmsList favourites = openWithDefaultSet();
		assertEquals(Arrays.asList("Первый текст", "Второй текст"), TestSteps.rows(texts(favourites)));
		// Rows 0 and 1 are fixed, so in the default set row 3 is the category with cat_id 2. Only
		// "Второй текст" survives the filter.
		categories(favourites).performItemClick(null, 3, 0);
		// A category tap finishes this screen and starts a fresh one, which must be followed and
		// settled.
		assertTrue(favourites.isFinishing());
		FvrSmsList filtered = TestSteps.follow(favourites, FvrSmsList.class);
		TestSteps.settle(background);
		assertEquals(Arrays.asList("Второй текст"), TestSteps.rows(texts(filtered)));
	}

	@Test
	public void categoryDialogRefusesAnEmptyNameThenAddsAndRenames() {
		FvrSmsList favourites = openWithDefaultSet();
		TestSteps.chooseContextItem(categories(favourites), 2, R.string.menu_add);
		FVRCatFragment.CategoryDialog dialog = TestSteps.showing(FVRCatFragment.CategoryDialog.class);
		// Pressing save with an empty name only shows a toast and leaves the dialog open.
		dialog.findViewById(R.id.button1).performClick();
		assertEquals(favourites.getString(R.string.sendstatus4), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.dlgDisplayName)).setText("Друзья");
		dialog.findViewById(R.id.button1).performClick();
		TestSteps.settle(background);
		List<String> rows = TestSteps.rows(categories(favourites));
		// A new category is appended at the end of the list.
		assertEquals("Друзья", rows.get(rows.size() - 1));

		TestSteps.chooseContextItem(categories(favourites), rows.size() - 1, R.string.menu_edit);
		dialog = TestSteps.showing(FVRCatFragment.CategoryDialog.class);
		EditText name = dialog.findViewById(R.id.dlgDisplayName);
		// Edit opens the dialog already filled with the row's current name.
		assertEquals("Друзья", name.getText().toString());
		name.setText("Семья");
		dialog.findViewById(R.id.button1).performClick();
		TestSteps.settle(background);
		rows = TestSteps.rows(categories(favourites));
		assertEquals("Семья", rows.get(rows.size() - 1));
		assertFalse(rows.contains("Друзья"));
	}

	@Test
	public void deletingACategoryRemovesOnlyItsTextsAndAllRemovesEvery() {
		save(1, "Первый текст");
		save(2, "Второй текст");
		save(0, "Без темы");
		FvrSmsList favourites = openWithDefaultSet();
		// Row 2 is "Любимой" with cat_id 1. Deleting it removes that category's texts and keeps
		// those of cat_id 2 and 0.
		TestSteps.chooseContextItem(categories(favourites), 2, R.string.menu_del);
		confirm();
		assertFalse(TestSteps.rows(categories(favourites)).contains("Любимой"));
		assertEquals(Arrays.asList("2:Второй текст", "0:Без темы"), saved());

		// Row 0, "Все сообщения", deletes every saved text, including those with cat_id 0. The
		// set's categories, such as "Комплименты", stay.
		TestSteps.chooseContextItem(categories(favourites), 0, R.string.menu_del);
		confirm();
		assertTrue(saved().isEmpty());
		assertTrue(TestSteps.rows(categories(favourites)).contains("Комплименты"));
	}

	@Test
	public void withEveryCategoryDeletedTheFixedRowsStayToAddAnew() {
		createEmptyCategories();
		FvrSmsList favourites = openFavourites();
		assertEquals(Arrays.asList("Все сообщения", "Без категории"), TestSteps.rows(categories(favourites)));
		// Row 1, "Без категории", still offers add when no user category exists.
		TestSteps.chooseContextItem(categories(favourites), 1, R.string.menu_add);
		assertTrue(TestSteps.showing(FVRCatFragment.CategoryDialog.class).isShowing());
	}

	/**
	 * Passes as long as nothing throws while the screen is destroyed mid-load.
	 */
	@Test
	public void leavingFavouritesWhileTheListsLoadDoesNotCrash() {
		createEmptyCategories();
		Main main = TestSteps.launch();
		((GridView) main.findViewById(R.id.gridView1)).performItemClick(null, 5, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		// Left after the loads have read the database, before their results reach the lists
		ActivityController<FvrSmsList> left = Robolectric.buildActivity(FvrSmsList.class, open).setup();
		// runAll runs only the background halves. Their results stay queued on the main looper
		// until settle, which runs after destroy.
		background.runAll();
		left.pause().stop().destroy();
		TestSteps.settle(background);
		// Left before the loads have started
		Robolectric.buildActivity(FvrSmsList.class, open).setup().pause().stop().destroy();
		TestSteps.settle(background);
	}

	@Test
	public void noSavedTextsShowsAPlaceholderThatOpensTheAddDialog() {
		FvrSmsList favourites = openWithDefaultSet();
		// With no saved texts, the list holds a single placeholder row with the no_sms text.
		assertEquals(Arrays.asList(favourites.getString(R.string.no_sms)), TestSteps.rows(texts(favourites)));
		texts(favourites).performItemClick(null, 0, 0);
		assertTrue(TestSteps.showing(FVRStatusFragment.StatusDialog.class).isShowing());
	}

	@Test
	public void textDialogRefusesNoCategoryAndShortTextThenSaves() {
		FvrSmsList favourites = openWithDefaultSet();
		texts(favourites).performItemClick(null, 0, 0);
		FVRStatusFragment.StatusDialog dialog = TestSteps.showing(FVRStatusFragment.StatusDialog.class);
		EditText text = dialog.findViewById(R.id.statusSend);
		text.setText("Люблю");
		dialog.findViewById(R.id.myButton).performClick();
		// No category is chosen yet, so saving is refused with the sendstatus4 toast.
		assertEquals(favourites.getString(R.string.sendstatus4), ShadowToast.getTextOfLatestToast());
		((Spinner) dialog.findViewById(R.id.catspin)).setSelection(2);
		// Spinner selection callbacks are posted, so they must run before the next save.
		TestSteps.settle(background);
		text.setText("Я");
		dialog.findViewById(R.id.myButton).performClick();
		// A one-letter text is refused with mystatus5 and nothing is written.
		assertEquals(favourites.getString(R.string.mystatus5), ShadowToast.getTextOfLatestToast());
		assertTrue(saved().isEmpty());
		text.setText("Люблю");
		dialog.findViewById(R.id.myButton).performClick();
		TestSteps.settle(background);
		assertFalse(dialog.isShowing());
		// Spinner position 2 saves the text under cat_id 2.
		assertEquals(Arrays.asList("2:Люблю"), saved());
		assertEquals(Arrays.asList("Люблю"), TestSteps.rows(texts(favourites)));
	}

	@Test
	public void savedTextCanBeEditedDeletedAndAllDeleted() {
		save(1, "Первый текст");
		save(2, "Второй текст");
		save(2, "Третий текст");
		FvrSmsList favourites = openWithDefaultSet();
		TestSteps.chooseContextItem(texts(favourites), 0, R.string.menu_edit);
		FVRStatusFragment.StatusDialog dialog = TestSteps.showing(FVRStatusFragment.StatusDialog.class);
		EditText text = dialog.findViewById(R.id.statusSend);
		assertEquals("Первый текст", text.getText().toString());
		text.setText("Новый текст");
		dialog.findViewById(R.id.myButton).performClick();
		TestSteps.settle(background);
		// The edit keeps the row's code and category, so it stays first in saved().
		assertEquals(Arrays.asList("1:Новый текст", "2:Второй текст", "2:Третий текст"), saved());

		TestSteps.chooseContextItem(texts(favourites), 1, R.string.menu_del);
		// Deleting needs no confirmation and reports at once with send_del; the list refreshes
		// after settle.
		assertEquals(favourites.getString(R.string.send_del), ShadowToast.getTextOfLatestToast());
		TestSteps.settle(background);
		assertEquals(Arrays.asList("Новый текст", "Третий текст"), TestSteps.rows(texts(favourites)));

		TestSteps.chooseContextItem(texts(favourites), 0, R.string.menu_delall);
		// Delete all asks first; after confirm the placeholder row returns.
		confirm();
		assertTrue(saved().isEmpty());
		assertEquals(Arrays.asList(favourites.getString(R.string.no_sms)), TestSteps.rows(texts(favourites)));
	}

	@Test
	public void savedTextCanBeCopiedAndSent() {
		save(1, "Первый текст");
		FvrSmsList favourites = openWithDefaultSet();
		TestSteps.chooseContextItem(texts(favourites), 0, R.string.menu_copy);
		ClipboardManager clipboard = (ClipboardManager) favourites.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Первый текст", clipboard.getPrimaryClip().getItemAt(0).getText());
		TestSteps.chooseContextItem(texts(favourites), 0, R.string.menu_send);
		// Send starts a chooser whose title is send_share2; the wrapped intent carries the text.
		Intent chooser = shadowOf(favourites).getNextStartedActivity();
		assertEquals(favourites.getString(R.string.send_share2), chooser.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals("Первый текст", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void contextItemReachesOnlyTheVisiblePage() {
		save(1, "Первый текст");
		FvrSmsList favourites = openWithDefaultSet();
		TestSteps.chooseContextItem(categories(favourites), 2, R.string.menu_edit);
		assertTrue(TestSteps.showing(FVRCatFragment.CategoryDialog.class).isShowing());
		// Both pages register context menus. A pick made on the categories page must not open the
		// texts page's dialog as well.
		assertNull(TestSteps.showing(FVRStatusFragment.StatusDialog.class));
	}
}

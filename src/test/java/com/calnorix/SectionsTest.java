/*
 * Robolectric tests of the browsing path: a Main grid cell opens a SubCategories section, a theme
 * row opens an SMSlist of texts. Each screen is built from the intent the previous one started.
 * The tests check headings and icons, the theme and text lists, that a favourite lands in the
 * "mysms" database, and the copy and share actions.
 */
package com.calnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SectionsTest {

	/**
	 * The grid position is passed as the section's "mId", so position 1 opens the section titled
	 * "SMS Парню".
	 */
	private static SubCategories openSection(int position) {
		Main main = TestSteps.launch();
		((GridView) main.findViewById(R.id.gridView1)).performItemClick(null, position, 0);
		return TestSteps.follow(main, SubCategories.class);
	}

	private static SMSlist openFirstTheme(SubCategories section) {
		section.getListView().performItemClick(null, 0, 0);
		return TestSteps.follow(section, SMSlist.class);
	}

	@Test
	public void sectionListsTheThemesOfItsSubid() {
		SubCategories section = openSection(1);
		assertEquals("SMS Парню", ((TextView) section.findViewById(R.id.hello)).getText().toString());
		assertEquals(R.drawable.icon_guy,
				shadowOf(((ImageView) section.findViewById(R.id.option_icon1)).getDrawable()).getCreatedFromResId());
		// Section 1 lists only its own three themes.
		assertEquals(Arrays.asList("Любимому", "Нежность", "Жду встречи"), TestSteps.rows(section.getListView()));
		shadowOf(section).clickMenuItem(R.id.about);
		assertTrue(TestSteps.showing(AboutDialog.class).isShowing());
	}

	@Test
	public void sectionWithoutThemesShowsAnEmptyList() {
		SubCategories section = Robolectric.buildActivity(SubCategories.class,
				new Intent().putExtra("mId", 5)).setup().get();
		assertEquals(0, section.getListView().getAdapter().getCount());
	}

	@Test
	public void themeListsItsTextsSortedAndATapHintsAtTheMenu() {
		SMSlist texts = openFirstTheme(openSection(0));
		assertEquals("Любимой", ((TextView) texts.findViewById(R.id.hello)).getText().toString());
		assertEquals(R.drawable.icon_girl,
				shadowOf(((ImageView) texts.findViewById(R.id.option_icon1)).getDrawable()).getCreatedFromResId());
		// The expected texts are in alphabetical order, which shows the theme's texts are sorted.
		assertEquals(Arrays.asList("Каждое утро я просыпаюсь с мыслью о тебе.", "С тобой мне хорошо в любую погоду.",
				"Ты моё солнце даже в самый пасмурный день."), TestSteps.rows(texts.getListView()));
		texts.getListView().performItemClick(null, 0, 0);
		// A plain tap acts on nothing; it only shows a hint that the actions are in the long-press
		// menu.
		assertEquals(texts.getString(R.string.adv_context), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouriteIsSavedAndLastsAcrossOpens() {
		SMSlist texts = openFirstTheme(openSection(0));
		TestSteps.chooseContextItem(texts.getListView(), 1, R.string.menu_fvr);
		assertEquals(texts.getString(R.string.send_fvr), ShadowToast.getTextOfLatestToast());
		// Finishing first and reading through a new helper proves the row is in the database file,
		// not just on screen.
		texts.finish();
		ExternalDbOpenHelper helper = new ExternalDbOpenHelper(texts, "mysms");
		SQLiteDatabase reopened = helper.openDataBase();
		Cursor saved = reopened.rawQuery("SELECT cat_id, smstext FROM mysms", null);
		assertTrue(saved.moveToFirst());
		// Texts saved from the first theme of section 0 get cat_id 1.
		assertEquals(1, saved.getInt(0));
		assertEquals("С тобой мне хорошо в любую погоду.", saved.getString(1));
		// Exactly one row is written for one pick.
		assertEquals(1, saved.getCount());
		saved.close();
		helper.close();
	}

	@Test
	public void copyAndSendHandOnTheText() {
		SMSlist texts = openFirstTheme(openSection(0));
		TestSteps.chooseContextItem(texts.getListView(), 2, R.string.menu_copy);
		ClipboardManager clipboard = (ClipboardManager) texts.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Ты моё солнце даже в самый пасмурный день.", clipboard.getPrimaryClip().getItemAt(0).getText());
		// Copying reports itself with the send_copy toast.
		assertEquals(texts.getString(R.string.send_copy), ShadowToast.getTextOfLatestToast());

		TestSteps.chooseContextItem(texts.getListView(), 0, R.string.menu_send);
		Intent chooser = shadowOf(texts).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Каждое утро я просыпаюсь с мыслью о тебе.", share.getStringExtra(Intent.EXTRA_TEXT));
		// The shared text carries send_share1 as its subject, and the send is reported by the
		// send_share toast.
		assertEquals(texts.getString(R.string.send_share1), share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(texts.getString(R.string.send_share), ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Robolectric tests of the launcher screen Main. They cover the six-cell grid and the intents its
 * cells start, the ad banner's visibility, the about dialog from the icon and the menu, exit to
 * the home screen, and the rating prompt. The rating test calls AppRating.app_launched directly
 * with Main as the context and inspects showing dialogs through TestSteps.
 */
package com.calnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void launcherShowsSixTitledSectionsWithDistinctIcons() {
		Main main = TestSteps.launch();
		GridView grid = main.findViewById(R.id.gridView1);
		String[] titles = main.getResources().getStringArray(R.array.menuList);
		assertEquals(6, grid.getAdapter().getCount());
		// Icons are collected by resource id into a set, so any shared icon would leave fewer than
		// six.
		Set<Integer> icons = new HashSet<>();
		for (int i = 0; i < 6; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals(titles[i], ((TextView) cell.findViewById(R.id.textView1)).getText().toString());
			icons.add(shadowOf(((ImageView) cell.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());
		}
		assertEquals("SMS Девушке", titles[0]);
		assertEquals("Избранное", titles[5]);
		assertEquals(6, icons.size());
	}

	@Test
	public void sectionCellOpensItsThemesAndLastCellOpensFavourites() {
		Main main = TestSteps.launch();
		GridView grid = main.findViewById(R.id.gridView1);
		grid.performItemClick(null, 2, 0);
		Intent section = shadowOf(main).getNextStartedActivity();
		assertEquals(SubCategories.class.getName(), section.getComponent().getClassName());
		// The default -9 tells a missing extra apart from any real value.
		assertEquals(2, section.getIntExtra("mId", -9));
		grid.performItemClick(null, 5, 0);
		Intent favourites = shadowOf(main).getNextStartedActivity();
		assertEquals(FvrSmsList.class.getName(), favourites.getComponent().getClassName());
		// The favourites cell passes -1 under "mId1", not "mId".
		assertEquals(-1, favourites.getIntExtra("mId1", -9));
	}

	@Test
	public void adBannerIsHiddenUntilAnAdLoads() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class);
		// With the main looper paused, the callback that loadAd posts can't run during create, so
		// the banner can be seen while still hidden.
		shadowOf(Looper.getMainLooper()).pause();
		AdView banner = controller.create().get().findViewById(R.id.adView);
		assertEquals(View.GONE, banner.getVisibility());
		// Idling delivers onAdLoaded, which makes the banner visible.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void aboutOpensFromInfoIconAndMenu() {
		Main main = TestSteps.launch();
		main.findViewById(R.id.info).performClick();
		AboutDialog about = TestSteps.showing(AboutDialog.class);
		// AboutDialog sets no title itself, so this checks the one Main gives it.
		assertEquals("О программе", shadowOf(about).getTitle());
		assertEquals("Версия 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		about.dismiss();
		// PopupMenu is only a way to get a real Menu that onCreateOptionsMenu can fill.
		Menu menu = new PopupMenu(main, null).getMenu();
		main.onCreateOptionsMenu(menu);
		assertNotNull(menu.findItem(R.id.exit));
		main.onOptionsItemSelected(menu.findItem(R.id.about));
		assertTrue(TestSteps.showing(AboutDialog.class).isShowing());
	}

	@Test
	public void exitBringsTheHomeScreen() {
		Main main = TestSteps.launch();
		shadowOf(main).clickMenuItem(R.id.exit);
		Intent home = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void ratePromptWaitsForLaunchesAndDaysThenStopsAfterNo() {
		Main main = TestSteps.launch();
		// Seven calls here lift the count past the launch threshold, but the first launch is
		// recent, so the day test fails.
		for (int launch = 2; launch <= 8; launch++) {
			AppRating.app_launched(main);
		}
		assertNull("not before three days", TestSteps.showing(AlertDialog.class));
		main.getSharedPreferences("apprating", 0).edit()
				.putLong(AppRating.KEY_FIRST_LAUNCH, System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
		AppRating.app_launched(main);
		AlertDialog prompt = TestSteps.showing(AlertDialog.class);
		prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// "Later" set the count to 0, so this call makes it 1, below 7.
		AppRating.app_launched(main);
		assertNull("later asks again only after more launches", TestSteps.showing(AlertDialog.class));
		// Six more calls bring the count to 7, so the prompt returns.
		for (int launch = 0; launch < 6; launch++) {
			AppRating.app_launched(main);
		}
		TestSteps.showing(AlertDialog.class).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After "No, thanks" the flag stops every later check, however many launches follow.
		for (int launch = 0; launch < 10; launch++) {
			AppRating.app_launched(main);
		}
		assertNull("never after No, thanks", TestSteps.showing(AlertDialog.class));
	}
}

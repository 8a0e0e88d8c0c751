package com.calnorix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What a user does: start the app from the launcher, follow a tap to the next screen, long-press a row. */
final class TestSteps {

	static Main launch() {
		Context context = RuntimeEnvironment.getApplication();
		// The same intent the launcher sends, so Main starts as from the home screen.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return Robolectric.buildActivity(Main.class, launcher).setup().get();
	}

	/** Starts the activity that the last tap asked for, as the system would. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails early if the tap started a different screen.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** Runs the main thread and the AsyncTasks' background work until neither has anything left. */
	static void settle(PausedExecutorService background) {
		// Finished background work posts its results to the main thread, which may start more
		// tasks, so repeat until a pass runs none.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (background.runAll() > 0);
		// Delivers whatever the last background pass posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The latest dialog of exactly this class that is still showing, or null. */
	static <T extends Dialog> T showing(Class<T> type) {
		T found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Exact class only, so looking for AlertDialog never returns a subclass. Later matches
			// replace earlier ones.
			if (dialog.getClass() == type && dialog.isShowing()) {
				found = type.cast(dialog);
			}
		}
		return found;
	}

	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows are compared through the items' toString.
			rows.add(String.valueOf(adapter.getItem(i)));
		}
		return rows;
	}

	/** Long-presses a row and picks the context menu item with this title. */
	static void chooseContextItem(ListView list, int row, int title) {
		// Scrolls the row into view. getChildAt counts only visible rows, e.g. row 12 with row 10
		// first visible is child 2.
		list.setSelection(row);
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(row - list.getFirstVisiblePosition()).performLongClick();
		// The context menu is taken to be the latest showing AlertDialog.
		AlertDialog menu = showing(AlertDialog.class);
		ListAdapter items = menu.getListView().getAdapter();
		String wanted = list.getContext().getString(title);
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getTitle().toString().equals(wanted)) {
				shadowOf(menu).clickOnItem(i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no context item " + wanted);
	}
}

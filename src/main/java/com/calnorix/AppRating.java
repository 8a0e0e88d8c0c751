/*
 * Counts launches in a private preferences file and decides whether to ask the user to rate the
 * app. app_launched bumps the count and records the first-launch time once, saves both, and then
 * checks the two thresholds. showRateDialog's buttons write back into the same preferences. The
 * count is saved before the check, so the launch that reaches the threshold is itself counted.
 */
package com.calnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the app's launches and, once enough launches and days have passed since the first one,
 * asks the user to rate the app. "Later" starts the launch count again; "Rate" and "No, thanks"
 * end the asking for good.
 */
public class AppRating {

	private static final int DAYS_UNTIL_PROMPT = 3;
	private static final int LAUNCHES_UNTIL_PROMPT = 7;
	/**
	 * The 24L literal makes the product long, so three days come to 259,200,000 ms without int
	 * overflow.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	private static final String PREFS_NAME = "apprating";
	static final String KEY_DONT_SHOW = "dontshowagain";
	static final String KEY_LAUNCHES = "launch_count";
	static final String KEY_FIRST_LAUNCH = "date_firstlaunch";

	public static void app_launched(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs.getBoolean(KEY_DONT_SHOW, false)) {
			return;
		}
		// A missing key reads as 0, so the first call stores 1 and the seventh call stores 7,
		// which meets LAUNCHES_UNTIL_PROMPT.
		long launches = prefs.getLong(KEY_LAUNCHES, 0) + 1;
		long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
		// Zero means nothing has been stored yet. The current time is taken only then, so later
		// calls keep the original first launch.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
		}
		prefs.edit().putLong(KEY_LAUNCHES, launches).putLong(KEY_FIRST_LAUNCH, firstLaunch).apply();

		if (launches >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * DAY_MILLIS) {
			showRateDialog(context, prefs);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.rate_title)
				.setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Once this flag is written, app_launched returns at its first check and
						// counts nothing more.
						prefs.edit().putBoolean(KEY_DONT_SHOW, true).apply();
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + context.getPackageName())));
					}
				})
				.setNeutralButton(R.string.rate_later, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only the count goes back to 0 and the first-launch time stays, so the
						// day test still holds. The prompt returns on the seventh launch after
						// this one.
						prefs.edit().putLong(KEY_LAUNCHES, 0).apply();
					}
				})
				.setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(KEY_DONT_SHOW, true).apply();
					}
				})
				.show();
	}
}

package com.calnorix;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.widget.TextView;

/**
 * Shows the app's name, its version and a line on what it does; the caller sets the title.
 */
public class AboutDialog extends Dialog {

	/**
	 * The caller must set the title, since this dialog never does.
	 */
	public AboutDialog(Context context) {
		super(context);
		// Must come before findViewById below, which finds nothing until a layout is set.
		setContentView(R.layout.about);
		// Stays empty if the lookup below throws, and the version line is still filled in.
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			// our own package is always installed
		}
		TextView versionView = (TextView) findViewById(R.id.about_version);
		versionView.setText(context.getString(R.string.about_version, version));
	}
}

package com.calnorix;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens a database that ships in the assets. On first use the file assets/<name> is copied to the
 * app's database path; later opens use that copy, so what the user saves there lasts.
 */
public class ExternalDbOpenHelper {

	private final Context context;
	private final String dbName;
	private SQLiteDatabase database;

	public ExternalDbOpenHelper(Context context, String dbName) {
		this.context = context;
		this.dbName = dbName;
	}

	public SQLiteDatabase openDataBase() {
		File path = context.getDatabasePath(dbName);
		// The asset is copied only when no file is there. After that, every open uses the copy.
		if (!path.exists()) {
			copyDataBase(path);
		}
		database = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		return database;
	}

	private void copyDataBase(File path) {
		// The database folder may not exist yet on a fresh install.
		path.getParentFile().mkdirs();
		try (InputStream in = context.getAssets().open(dbName);
				OutputStream out = new FileOutputStream(path)) {
			byte[] buffer = new byte[8192];
			int length;
			// read gives -1 at the end of the asset, which stops the loop.
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
		} catch (IOException e) {
			// A failed copy is rethrown unchecked, so openDataBase declares nothing.
			throw new IllegalStateException("Cannot copy database " + dbName, e);
		}
	}

	public void close() {
		// Does nothing if openDataBase was never called.
		if (database != null) {
			database.close();
		}
	}

	public static boolean isTableExists(String table, SQLiteDatabase db) {
		// The table name is bound as an argument, so any name is matched literally.
		Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { table });
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}
}

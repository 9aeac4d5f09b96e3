package com.zaldato.backupsms;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes every message of content://sms into the CSV file whose path the backup screen shows:
 * a header row of column names, then one row a message. Every field is quoted, so commas, quotes
 * and line breaks in a body survive. Answers true when the file is written.
 */
public class ExportDatabaseToCSV extends AsyncTask<String, Void, Boolean> {

	static final String[] COLUMNS = {"address", "date", "type", "read", "body"};
	private final Context context;
	private final File file;

	public ExportDatabaseToCSV(BackupRestoreActivity activity) {
		context = activity.getApplicationContext();
		// The path is taken when the task is built, so later edits to the label don't change the
		// file.
		file = new File(activity.tv.getText().toString());
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Sorted by date, so a restore inserts the messages in the same order.
		Cursor c = context.getContentResolver().query(Uri.parse("content://sms"), COLUMNS, null, null, "date");
		// A null cursor means not saved, and no file is created.
		if (c == null) {
			return false;
		}
		try {
			// UTF-8 matches the reader in MyCSVFileReader. An existing file of the same name is
			// overwritten.
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				writeRow(writer, COLUMNS);
				String[] row = new String[COLUMNS.length];
				while (c.moveToNext()) {
					for (int i = 0; i < row.length; i++) {
						// Number columns come back as text. A null column becomes an empty field
						// in writeRow.
						row[i] = c.getString(i);
					}
					writeRow(writer, row);
				}
			} finally {
				writer.close();
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			// The cursor is closed on every path, including a failed write.
			c.close();
		}
	}

	private static void writeRow(Writer writer, String[] fields) throws IOException {
		for (int i = 0; i < fields.length; i++) {
			// A null field is written as "" and restores as an empty string, not null.
			String field = fields[i] == null ? "" : fields[i];
			// Inner quotes are doubled, so a"b is written as "a""b".
			writer.write((i > 0 ? ",\"" : "\"") + field.replace("\"", "\"\"") + "\"");
		}
		// A row ends only here. A line break inside a quoted body stays part of its field.
		writer.write("\n");
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The application context outlives the screen, so the toast still shows after it closes.
		String message = file.getName() + context.getString(result ? R.string.strSaved : R.string.strNotSaved);
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}

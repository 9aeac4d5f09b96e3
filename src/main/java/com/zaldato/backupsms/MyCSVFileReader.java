package com.zaldato.backupsms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Restores SMS from a CSV file written by ExportDatabaseToCSV. It runs while the app is the
 * default SMS app, and offers the usual SMS app back when it is done.
 */
public class MyCSVFileReader {

	/**
	 * Lists the .csv files of the backup folder, restores the chosen one into content://sms and
	 * tells how many messages were restored.
	 */
	public static void openDialogToReadCSV(final Activity activity, final BackupRestoreActivity backupRestoreActivity) {
		// Uses the folder stored under "backupFileFolder", or the public Downloads folder when
		// none is stored.
		String folder = activity.getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE)
				.getString("backupFileFolder", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString());
		final File[] files = new File(folder).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Case is ignored, so ".CSV" files are listed too.
				return name.toLowerCase().endsWith(".csv");
			}
		});
		// A missing or unreadable folder gives null. Like an empty folder, it names the folder and
		// hands the SMS app back.
		if (files == null || files.length == 0) {
			Toast.makeText(activity, activity.getString(R.string.strNoBackupFound) + folder, Toast.LENGTH_LONG).show();
			// This must run on every way out, or the app stays the default SMS app.
			backupRestoreActivity.restoreDefaultSmsApp();
			return;
		}
		Arrays.sort(files);
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].getName();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.strChooseBackup);
		// The item index is the index into files, because names was built from the sorted array.
		builder.setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String message;
				try {
					// The count of rows handed to insert. If reading fails midway, the rows
					// already inserted stay.
					message = restore(activity, files[which]) + activity.getString(R.string.strSmsRestored);
				} catch (IOException e) {
					message = files[which].getName() + activity.getString(R.string.strNotRestored);
				}
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				// The usual app is handed back after both success and failure.
				backupRestoreActivity.restoreDefaultSmsApp();
			}
		});
		builder.create().show();
	}

	/**
	 * The header row names the columns, so each value goes into the column that wrote it.
	 */
	static int restore(Context context, File file) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		int count = 0;
		try {
			List<String> header = readRow(reader);
			List<String> row;
			// An empty file has no header and restores nothing. A header alone gives 0.
			while (header != null && (row = readRow(reader)) != null) {
				ContentValues values = new ContentValues();
				// A short row leaves the missing columns out. Fields past the header are dropped.
				for (int i = 0; i < header.size() && i < row.size(); i++) {
					values.put(header.get(i), row.get(i));
				}
				context.getContentResolver().insert(Uri.parse("content://sms"), values);
				// This counts every row handed to insert, whatever insert answers.
				count++;
			}
		} finally {
			reader.close();
		}
		return count;
	}

	/**
	 * Reads one row; a quoted field may hold commas, doubled quotes and line breaks. Returns null
	 * at the end of the file.
	 */
	private static List<String> readRow(BufferedReader reader) throws IOException {
		// Reading one character first tells the end of the file apart from an empty last line. An
		// empty line still gives one empty field.
		int ch = reader.read();
		if (ch == -1) {
			return null;
		}
		List<String> row = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		for (; ch != -1; ch = reader.read()) {
			if (quoted) {
				if (ch != '"') {
					field.append((char) ch);
				} else {
					// mark lets the lookahead be undone. "" inside quotes is one quote; any other
					// character ends the quoted part and is read again next round.
					reader.mark(1);
					if (reader.read() == '"') {
						field.append('"');
					} else {
						reader.reset();
						quoted = false;
					}
				}
			} else if (ch == '"') {
				quoted = true;
			} else if (ch == ',') {
				row.add(field.toString());
				field.setLength(0);
			} else if (ch == '\n') {
				// A line break outside quotes ends the row. Inside quotes it is kept.
				break;
			} else if (ch != '\r') {
				field.append((char) ch);
			}
		}
		// The last field is added here, even at the end of a file with no final line break.
		// "a","b""c" gives [a, b"c].
		row.add(field.toString());
		return row;
	}
}

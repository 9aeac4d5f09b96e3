/*
 * Lets the user walk the folder tree, starting at the external storage root, and answer one
 * folder. showFolder is the single place that changes the shown folder: it sets current, refills
 * folders and builds the list's names in the same order, so a tapped position always indexes
 * folders. The choose button only reads current, which onCreate has set before any tap can happen.
 */
package com.zaldato.backupsms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the folders where it stands; a tap goes into one, ".." goes back up. The button answers
 * the folder it stands in as "backupFileFolder". Back answers nothing.
 */
public class FileChooser extends AppCompatActivity {

	/**
	 * The folder now shown; the choose button answers its absolute path.
	 */
	File current;
	/**
	 * Runs parallel to the adapter's names: entry i is the folder behind row i, with the parent
	 * first when there is one. The test looks folders up in it by index.
	 */
	List<File> folders = new ArrayList<File>();
	ListView list;
	TextView tvCurrentPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_chooser);

		tvCurrentPath = (TextView) findViewById(R.id.tv_current_path);
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Works only because showFolder adds to folders and names in step.
				showFolder(folders.get(position));
			}
		});
		Button btnChoose = (Button) findViewById(R.id.btn_choose);
		btnChoose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("backupFileFolder", current.getAbsolutePath());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// Called before onCreate returns, so current and the list are filled before the button can
		// be pressed.
		showFolder(Environment.getExternalStorageDirectory());
	}

	void showFolder(File folder) {
		current = folder;
		tvCurrentPath.setText(folder.getAbsolutePath());
		folders.clear();
		List<String> names = new ArrayList<String>();
		// A root has no parent, so it gets no ".." row and its first child sits at position 0.
		if (folder.getParentFile() != null) {
			folders.add(folder.getParentFile());
			names.add("..");
		}
		// listFiles answers null when the folder can't be listed; then only ".." is shown.
		File[] children = folder.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isDirectory();
			}
		});
		if (children != null) {
			// File sorts by path, so folders show in name order.
			Arrays.sort(children);
			for (File child : children) {
				folders.add(child);
				names.add(child.getName());
			}
		}
		// A fresh adapter each time, since names is a new list per folder.
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.onAttach(newBase));
	}
}

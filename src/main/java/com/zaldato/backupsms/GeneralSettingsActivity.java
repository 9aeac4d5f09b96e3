/*
 * Loads the e-mail, folder and file-name fields from the "Settings" preferences and the language
 * spinner from LocaleHelper, which reads the same file. Save writes the three fields, stores and
 * announces the language only when it changed, then finishes. The spinner's entries and
 * arrLanguageCodes must have the same length and order, since a spinner position is used as an
 * index into the codes.
 */
package com.zaldato.backupsms;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.Arrays;

/**
 * Edits the e-mail address, the export folder and file name and the app language. An empty field
 * removes its key, so that the default applies again. A new language is stored through
 * LocaleHelper and announced with "Language.changed".
 */
public class GeneralSettingsActivity extends AppCompatActivity {

	EditText etEmail, etFolder, etFileName;
	Spinner spLanguage;
	String[] languageCodes;
	SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_settings);

		// The same preferences file LocaleHelper keeps the language in.
		prefs = getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
		etEmail = (EditText) findViewById(R.id.etEmail);
		etFolder = (EditText) findViewById(R.id.etFolder);
		etFileName = (EditText) findViewById(R.id.etFileName);
		// A missing key shows an empty field, and saving it empty removes the key again.
		etEmail.setText(prefs.getString("emailAddress", ""));
		etFolder.setText(prefs.getString("fileFolder", ""));
		etFileName.setText(prefs.getString("fileName", ""));

		languageCodes = getResources().getStringArray(R.array.arrLanguageCodes);
		spLanguage = (Spinner) findViewById(R.id.spLanguage);
		spLanguage.setAdapter(ArrayAdapter.createFromResource(this, R.array.arrLanguages, android.R.layout.simple_spinner_item));
		// indexOf answers -1 when the stored code isn't listed, e.g. "" for the device language
		// unless the array holds ""; Math.max turns that into the first entry.
		spLanguage.setSelection(Math.max(0, Arrays.asList(languageCodes).indexOf(LocaleHelper.getLanguage(this))));

		Button btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = prefs.edit();
				putOrRemove(editor, "emailAddress", etEmail);
				putOrRemove(editor, "fileFolder", etFolder);
				putOrRemove(editor, "fileName", etFileName);
				// commit writes at once, so the values are stored before the screen finishes.
				editor.commit();

				// The spinner position picks the code; both arrays must line up.
				String language = languageCodes[spLanguage.getSelectedItemPosition()];
				// Comparing with the stored code keeps an unchanged choice from being rewritten or
				// announced. If "" was stored and the first entry was shown for it, saving stores
				// that first code, since it differs from "".
				if (!language.equals(LocaleHelper.getLanguage(GeneralSettingsActivity.this))) {
					LocaleHelper.setLocale(GeneralSettingsActivity.this, language);
					sendBroadcast(new Intent("Language.changed"));
				}
				finish();
			}
		});
	}

	private static void putOrRemove(SharedPreferences.Editor editor, String key, EditText field) {
		// Trimmed first, so a field of only spaces counts as empty and removes the key.
		String value = field.getText().toString().trim();
		if (value.length() == 0) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleHelper.onAttach(newBase));
	}
}

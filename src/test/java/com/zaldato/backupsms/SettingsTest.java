/*
 * Checks that settings saved in GeneralSettingsActivity drive later work. The saved address,
 * folder and file name reach the export. An emptied field removes its key, so the default
 * Downloads folder applies. A chosen language is stored and recreates the main screen. setUp puts
 * one inbox message, "Hello", on the phone so there is something to export. openSettings reaches
 * the settings screen through the main menu. listAndExport runs List, then Export, on a fresh main
 * screen.
 */
package com.zaldato.backupsms;

import static com.zaldato.backupsms.Phone.idle;
import static com.zaldato.backupsms.Phone.noon;
import static com.zaldato.backupsms.Phone.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        Phone.setUp();
        // Calendar months start at 0, so month 0 is January.
        Phone.sms("inbox", "+15550001", noon(2020, 0, 1), "Hello");
        prefs = Phone.app().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    static GeneralSettingsActivity openSettings(FilterSettingsActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        return Robolectric.buildActivity(GeneralSettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    static void type(GeneralSettingsActivity settings, int id, String value) {
        ((EditText) settings.findViewById(id)).setText(value);
    }

    /**
     * idle() delivers the listing's background results, which wait on the main looper, before
     * Export is tapped.
     */
    static FilterSettingsActivity listAndExport() {
        FilterSettingsActivity main = Robolectric.buildActivity(FilterSettingsActivity.class).setup().get();
        main.findViewById(R.id.btnList).performClick();
        idle();
        main.findViewById(R.id.btnExport).performClick();
        return main;
    }

    @Test
    public void savedAddressFolderAndNameDriveTheExport() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Exports");
        folder.mkdirs();
        GeneralSettingsActivity settings = openSettings(Robolectric.buildActivity(FilterSettingsActivity.class).setup().get());
        type(settings, R.id.etEmail, "me@example.com");
        type(settings, R.id.etFolder, folder.getPath());
        type(settings, R.id.etFileName, "mine.txt");
        settings.findViewById(R.id.btnSave).performClick();
        assertTrue(settings.isFinishing());

        listAndExport();
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(folder, "mine.txt").toPath())).contains("Hello"));

        // With exportOption 1 the started intent wraps the mail under EXTRA_INTENT, as a chooser
        // does; the saved address is its only recipient.
        prefs.edit().putInt("exportOption", 1).commit();
        Intent mail = shadowOf(listAndExport()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"me@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void emptyFieldRemovesItsKeySoTheDefaultApplies() {
        // Saving an emptied folder field removes fileFolder instead of storing "", while the kept
        // file name mine.txt still applies; the export then lands in Downloads.
        prefs.edit().putString("fileFolder", "/nowhere").putString("fileName", "mine.txt").commit();
        GeneralSettingsActivity settings = openSettings(Robolectric.buildActivity(FilterSettingsActivity.class).setup().get());
        assertEquals("/nowhere", text(settings, R.id.etFolder));
        type(settings, R.id.etFolder, "");
        settings.findViewById(R.id.btnSave).performClick();
        assertFalse(prefs.contains("fileFolder"));

        listAndExport();
        assertTrue(new File(Phone.downloads(), "mine.txt").exists());
    }

    @Test
    public void anotherLanguageIsStoredAndRecreatesTheMainScreen() {
        ActivityController<FilterSettingsActivity> controller = Robolectric.buildActivity(FilterSettingsActivity.class).setup();
        FilterSettingsActivity main = controller.get();
        GeneralSettingsActivity settings = openSettings(main);
        ((Spinner) settings.findViewById(R.id.spLanguage)).setSelection(2);
        settings.findViewById(R.id.btnSave).performClick();
        idle();
        assertEquals("de", LocaleHelper.getLanguage(settings));
        assertNotSame(main, controller.get());
        assertEquals("de", controller.get().getResources().getConfiguration().locale.getLanguage());
        assertEquals("de", Locale.getDefault().getLanguage());
    }
}

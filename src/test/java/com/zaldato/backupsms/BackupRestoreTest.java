/*
 * Robolectric tests of the backup screen: backup writes a CSV, restore goes through the handshake
 * that makes this app the default SMS app, reads the file back and hands the default back, a
 * chosen folder is kept for later screens, and the install prompt opens a store page. setUp seeds
 * two messages, one of them built to exercise each CSV quoting rule. Each test drives the screen
 * with clicks and calls idle before checking what background work left behind.
 */
package com.zaldato.backupsms;

import static com.zaldato.backupsms.Phone.clickItem;
import static com.zaldato.backupsms.Phone.idle;
import static com.zaldato.backupsms.Phone.noon;
import static com.zaldato.backupsms.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Telephony;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    /**
     * The same provider URI that the export reads and the restore inserts into.
     */
    static final Uri SMS = Uri.parse("content://sms");
    BackupRestoreActivity screen;

    @Before
    public void setUp() {
        Phone.setUp();
        Phone.sms("inbox", "+15550001", noon(2020, 0, 1), "Plain");
        // A comma, doubled quotes and a line break in one body: the writer must quote each of them
        // and readRow must undo each one for the round trip to match.
        Phone.sms("sent", "+15550002", noon(2020, 0, 2), "A comma, a \"quote\"\nand a line break");
        // setup() runs the screen through create, start and resume, so its buttons have their
        // listeners.
        screen = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
    }

    static List<String> messages() {
        List<String> rows = new ArrayList<String>();
        // Uses the export's own column list, so every exported field is compared; sorting by date
        // makes the order independent of insertion.
        Cursor c = Phone.app().getContentResolver().query(SMS, ExportDatabaseToCSV.COLUMNS, null, null, "date");
        while (c.moveToNext()) {
            // One string a message, so comparing two lists compares every column of every message.
            rows.add(c.getString(0) + "|" + c.getLong(1) + "|" + c.getInt(2) + "|" + c.getInt(3) + "|" + c.getString(4));
        }
        c.close();
        return rows;
    }

    /** Restore, then the notice's GOT IT: answers the system's request to become the default app. */
    ShadowActivity.IntentForResult pressRestore() {
        screen.findViewById(R.id.btnRestore).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The screen must start the change-default request for a result, naming its own package.
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, ask.intent.getAction());
        assertEquals(screen.getPackageName(), ask.intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        // Marks this app as default before sending RESULT_OK, so the screen sees the state the
        // system would leave after the user agreed.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(screen.getPackageName());
        // Delivering the result lets the restore go on to the backup-file dialog.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, null);
        idle();
        return ask;
    }

    void assertDefaultHandedBack() {
        // After a restore, success or not, the screen must start a second change-default request
        // naming the other app.
        Intent handBack = shadowOf(screen).getNextStartedActivity();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, handBack.getAction());
        assertEquals(Phone.OTHER_SMS_APP, handBack.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    }

    @Test
    public void backupThenRestoreGivesBackTheSameMessages() {
        List<String> before = messages();
        screen.findViewById(R.id.btnBackup).performClick();
        idle();
        assertTrue(new File(text(screen, R.id.tv_path)).exists());
        // Emptying the store makes the restore's effect visible: nothing is there until a file is
        // chosen.
        Phone.app().getContentResolver().delete(SMS, null, null);

        pressRestore();
        assertEquals(0, messages().size());
        // The backup just written is the only .csv in the folder, so it is item 0.
        clickItem(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 0);
        // Equal lists mean every field came back, including the quoted body.
        assertEquals(before, messages());
        // The count shown is the number of rows restore inserted, here the two seeded messages.
        assertEquals("2 SMS restored", ShadowToast.getTextOfLatestToast());
        assertDefaultHandedBack();
    }

    @Test
    public void restoreWithoutBackupSaysSoAndHandsTheDefaultBack() {
        pressRestore();
        // No folder was chosen, so the Downloads default is searched and holds no .csv.
        assertEquals("No backup (*.csv) found in " + Phone.downloads(), ShadowToast.getTextOfLatestToast());
        assertDefaultHandedBack();

        // Opened again while this app is still the default: the usual app is the one handed back.
        screen = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        screen.findViewById(R.id.btnRestore).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The hand-back must name the other app even though this screen started while this app
        // already held the default.
        assertDefaultHandedBack();
    }

    @Test
    public void chosenFolderIsShownSavedAndUsedByTheNextBackup() {
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root, "Backups");
        folder.mkdirs();
        screen.findViewById(R.id.btnChangePath).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, ask.intent).setup().get();
        ListView list = chooser.findViewById(R.id.list);
        // Looked up by value, since the root may hold other folders and ".." may come first.
        clickItem(list, chooser.folders.indexOf(folder));
        assertEquals(folder.getPath(), text(chooser, R.id.tv_current_path));
        // Inside Backups, row 0 is ".." and leads back to the root.
        clickItem(list, 0);
        assertEquals(root.getPath(), text(chooser, R.id.tv_current_path));
        clickItem(list, chooser.folders.indexOf(folder));
        chooser.findViewById(R.id.btn_choose).performClick();
        // Hands the chooser's answer to the screen as the system would deliver it.
        shadowOf(screen).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // The path shown joins the chosen folder and the screen's file name.
        assertEquals(new File(folder, screen.fname).getPath(), text(screen, R.id.tv_path));

        // A new screen shows the folder too, so the choice was stored, not only shown.
        BackupRestoreActivity next = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        assertEquals(new File(folder, next.fname).getPath(), text(next, R.id.tv_path));
        next.findViewById(R.id.btnBackup).performClick();
        idle();
        assertTrue(new File(folder, next.fname).exists());
    }

    @Test
    public void installPromptYesOpensTheStorePage() {
        screen.findViewById(R.id.btnCalls).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The store address is compared in full, so the package id the screen uses must match it
        // exactly.
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.myphonebackup", store.getDataString());
    }
}

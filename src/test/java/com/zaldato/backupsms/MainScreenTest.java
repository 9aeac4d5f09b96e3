/*
 * Robolectric tests of the main filter screen. Its list rows set filters (0 conversation, 1 date
 * range, 2 folder, 4 delivery), a second tap on a set filter clears it, and List, Export and
 * Preview turn the listed messages into text. setUp seeds three messages, two with a known contact
 * on 1 and 3 January and one from a sender given as letters late on 5 January, so each filter
 * leaves a known count. Other tests call the private query builders by reflection and check that
 * the contact lookups close every cursor they open.
 */
package com.zaldato.backupsms;

import static com.zaldato.backupsms.Phone.clickItem;
import static com.zaldato.backupsms.Phone.idle;
import static com.zaldato.backupsms.Phone.noon;
import static com.zaldato.backupsms.Phone.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    FilterSettingsActivity main;

    @Before
    public void setUp() {
        Phone.setUp();
        Phone.contact("Alice", "+15550001");
        Phone.sms("inbox", "+15550001", noon(2020, 0, 1), "Hello from Alice");
        Phone.sms("sent", "+15550001", noon(2020, 0, 3), "Hi Alice");
        // Late on the last day of the range that the date test picks.
        Phone.sms("inbox", "Bank", noon(2020, 0, 5) + 11 * 3600000L, "Your balance is 100");
        main = Robolectric.buildActivity(FilterSettingsActivity.class).setup().get();
    }

    void clickRow(int row) {
        clickItem((ListView) main.findViewById(R.id.list), row);
    }

    String rowText(int row) {
        ListView list = main.findViewById(R.id.list);
        // Builds the row view from the adapter directly, so its text can be read without laying
        // out the list.
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.bottomtext)).getText().toString();
    }

    String listAndExport() {
        main.findViewById(R.id.btnList).performClick();
        idle();
        main.findViewById(R.id.btnExport).performClick();
        // SMSMsgs is read by reflection; it holds the text that List built and Export handed on.
        return org.robolectric.util.ReflectionHelpers.getField(main, "SMSMsgs");
    }

    @Test
    public void conversationRowFiltersAndSecondTapClearsIt() {
        clickRow(0);
        // Row 0 starts the conversation picker for a result; the picker is built from that same
        // intent.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        ConversationListActivity conversations = Robolectric.buildActivity(ConversationListActivity.class, pick).setup().get();
        ListView list = conversations.findViewById(R.id.list);
        // Two threads: Alice's two messages share one, the letters sender has the other.
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        clickItem(list, 1);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(conversations).getResultIntent());
        idle();
        // Only Alice's two of the three messages are left.
        assertEquals("2 SMS found", text(main, R.id.tvStatus));
        assertEquals("Conversation with: Alice", rowText(0));

        // A second tap clears the filter without opening the picker again, so all three come back.
        clickRow(0);
        assertEquals("3 SMS found", text(main, R.id.tvStatus));
        assertEquals("All conversations", rowText(0));
    }

    @Test
    public void dateRangeKeepsBothWholeDaysAndSecondTapClearsIt() {
        clickRow(1);
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        DateRangeActivity range = Robolectric.buildActivity(DateRangeActivity.class, pick).setup().get();
        ((DatePicker) range.findViewById(R.id.dpFrom)).updateDate(2020, 0, 3);
        ((DatePicker) range.findViewById(R.id.dpTo)).updateDate(2020, 0, 5);
        // 3 to 5 January keeps the 3rd's message and the one at 23:00 on the 5th and drops the
        // 1st: two found.
        range.findViewById(R.id.btn_ok).performClick();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(range).getResultIntent());
        idle();
        assertEquals("2 SMS found", text(main, R.id.tvStatus));
        assertEquals("Date range: Jan-03-2020 - Jan-05-2020", rowText(1));

        clickRow(1);
        assertEquals("3 SMS found", text(main, R.id.tvStatus));
        assertEquals("All dates", rowText(1));
    }

    @Test
    public void folderDialogListsOnlyThatFolder() {
        clickRow(2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the folder dialog is Sent, and only one seeded message is sent.
        clickItem(dialog.getListView(), 2);
        assertEquals("1 SMS found", text(main, R.id.tvStatus));
        assertEquals("Selected: Sent", rowText(2));
    }

    @Test
    public void previewShowsTheListedText() {
        main.findViewById(R.id.btnList).performClick();
        idle();
        main.findViewById(R.id.btnPreview).performClick();
        PreviewSmsActivity preview = Robolectric.buildActivity(PreviewSmsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        String shown = text(preview, R.id.text_preview);
        // Each entry reads "From: name Message : " and the body on the next line; a sent message
        // is from Me, a known number shows the contact's name.
        assertTrue(shown.contains("From: Alice Message : \nHello from Alice"));
        assertTrue(shown.contains("From: Me Message : \nHi Alice"));
        assertTrue(shown.contains("From: Bank Message : \nYour balance is 100"));
        preview.findViewById(R.id.btn_ok).performClick();
        // OK only finishes the preview.
        assertTrue(preview.isFinishing());
    }

    @Test
    public void exportWritesTheTextIntoTheFile() throws Exception {
        String listed = listAndExport();
        File[] files = Phone.downloads().listFiles();
        // With the default delivery, Export writes exactly one file into Downloads.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith("SMS-Export-"));
        // The file holds exactly the listed text; new String decodes with the platform charset.
        assertEquals(listed, new String(Files.readAllBytes(files[0].toPath())));
        assertTrue(listed.contains("Hello from Alice"));
    }

    @Test
    public void emailOptionIsKeptAndHandsTheTextToAnEmail() {
        // Row 4 is the delivery choice; item 1 of its dialog is e-mail.
        clickRow(4);
        clickItem(((AlertDialog) ShadowDialog.getLatestDialog()).getListView(), 1);
        assertEquals("Selected: Send by e-mail", rowText(4));

        String listed = listAndExport();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The e-mail body is the same text the file would hold.
        assertEquals(listed, mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(listed.contains("Hi Alice"));
        // The second press passes the interstitial's gate, with no ad filled: still an e-mail.
        main.findViewById(R.id.btnExport).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
        // The e-mail path writes no file.
        assertEquals(0, Phone.downloads().list().length);

        // A new screen shows item 1 checked, so the delivery choice was stored.
        FilterSettingsActivity next = Robolectric.buildActivity(FilterSettingsActivity.class).setup().get();
        clickItem((ListView) next.findViewById(R.id.list), 4);
        assertEquals(1, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCheckedItemPosition());
    }

    @Test
    public void selectionAndArgumentsAgreeInEveryBranch() throws Exception {
        // getSelection and getArgs are private, so they are reached by reflection.
        Method selection = FilterSettingsActivity.class.getDeclaredMethod("getSelection", String.class, String.class, String.class);
        Method args = FilterSettingsActivity.class.getDeclaredMethod("getArgs", String.class, String.class, String.class);
        selection.setAccessible(true);
        args.setAccessible(true);
        // No filter at all gives null selection and null arguments, so the query is unfiltered.
        assertNull(selection.invoke(main, "", "", ""));
        assertNull(args.invoke(main, "", "", ""));
        // The two date joiners differ in case ("and" here, "AND" below); SQL doesn't mind, but
        // these exact strings are asserted.
        assertEquals("\"date\">=? and \"date\"<=?", selection.invoke(main, "1", "2", ""));
        assertArrayEquals(new String[] {"1", "2"}, (String[]) args.invoke(main, "1", "2", ""));
        assertEquals("\"thread_id\"=?", selection.invoke(main, "", "", "7"));
        assertArrayEquals(new String[] {"7"}, (String[]) args.invoke(main, "", "", "7"));
        // Arguments follow the placeholders' order: from date, to date, then thread id.
        assertEquals("\"date\">=? AND \"date\"<=? AND \"thread_id\"=?", selection.invoke(main, "1", "2", "7"));
        assertArrayEquals(new String[] {"1", "2", "7"}, (String[]) args.invoke(main, "1", "2", "7"));
    }

    /** The phone's contacts, keeping each cursor that they hand out. */
    public static class KeptCursors extends ContactsProvider {
        /**
         * Static, so cursors from every provider instance land in one list; each test clears it
         * first.
         */
        static final List<Cursor> handedOut = new ArrayList<Cursor>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Each cursor is kept so the test can check afterwards that its user closed it.
            Cursor c = super.query(uri, projection, selection, selectionArgs, sortOrder);
            handedOut.add(c);
            return c;
        }
    }

    @Test
    public void conversationRowsCutLongBodiesAndNameSenders() {
        KeptCursors.handedOut.clear();
        // Installs the keeping provider for the contacts authority, so every contacts query this
        // test makes is recorded.
        Robolectric.setupContentProvider(KeptCursors.class, "com.android.contacts");
        // Added after the provider is installed, so the contact lives in the provider that keeps
        // cursors.
        Phone.contact("Alice", "+15550001");
        ConversationListActivity conversations = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        String body = "0123456789012345678901234567890123456789abcde";
        // The body is 45 characters and comes back whole; at 46 characters the snippet is the
        // first 45 plus "...".
        assertEquals(body, conversations.getSnippet(body));
        assertEquals(body + "...", conversations.getSnippet(body + "f"));
        assertEquals("Alice", ConversationListActivity.getContactName(main, "+15550001"));
        // A number with no contact comes back as it is.
        assertEquals("+15550009", ConversationListActivity.getContactName(main, "+15550009"));
        // A sender given as letters is no number: it is shown as it is.
        Phone.contact("Robber", "Bank");
        // Even with a contact stored under "Bank", a sender made of letters isn't looked up.
        assertEquals("Bank", ConversationListActivity.getContactName(main, "Bank"));
        assertNotNull(conversations.getPhoto("+15550001"));
        // A number with no contact still gets a photo.
        assertNotNull(conversations.getPhoto("+15550009"));
        // Every cursor the lookups and the activity took from contacts must be closed by now.
        for (Cursor c : KeptCursors.handedOut) {
            assertTrue(c.isClosed());
        }
    }
}

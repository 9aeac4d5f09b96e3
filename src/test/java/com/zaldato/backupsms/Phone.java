package com.zaldato.backupsms;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.contacts.ContactsProvider;
import com.android.providers.telephony.SmsProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Calendar;

/** Plays the phone's part: its SMS and contacts providers, permissions and default SMS app. */
class Phone {
    /**
     * Installed as the default SMS app, so the app under test is not the default.
     */
    static final String OTHER_SMS_APP = "com.android.messaging";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Call before building any activity: providers, permissions, folders and flags must be in
     * place before a screen reads them.
     */
    static void setUp() {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        // Granted up front, so no screen stops at a runtime permission request.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(OTHER_SMS_APP);
        // Exports without a saved folder write to Downloads, so it has to exist.
        downloads().mkdirs();
        // Background work runs at once; its results wait on the main looper until idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The app's launch flags live for a process; each test is a new one.
        for (String flag : new String[] {"valueOfCountAppStartedModified", "adShown", "canShowDialogOnExit"}) {
            ReflectionHelpers.setStaticField(FilterSettingsActivity.class, flag, false);
        }
    }

    static File downloads() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Runs every task queued on the main looper, including posted AsyncTask results.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a list's row as a person would, with the row's own view. */
    static void clickItem(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * month is 0-based as in Calendar, so noon(2020, 0, 1) is noon on the first of January in the
     * local zone. clear() zeroes seconds and milliseconds.
     */
    static long noon(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, 12, 0);
        return calendar.getTimeInMillis();
    }

    /** Puts a message into a folder: inbox, sent, outbox or draft. */
    static void sms(String folder, String address, long date, String body) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("date", date);
        values.put("read", 1);
        values.put("body", body);
        app().getContentResolver().insert(Uri.parse("content://sms/" + folder), values);
    }

    static void contact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        values.put(ContactsContract.PhoneLookup.NUMBER, number);
        app().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
    }
}

/* Stand-in for the phone's contacts provider (authority "com.android.contacts"), which Robolectric
 * lacks: an in-memory SQLite table of contacts answering phone lookups, photo queries (no photos)
 * and inserts of new contacts. */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

public class ContactsProvider extends ContentProvider {

    private static final String AUTHORITY = "com.android.contacts";
    private static final int PHONE_LOOKUP = 1;
    private static final int CONTACTS = 2;
    private static final int CONTACT_PHOTO = 3;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " display_name TEXT, number TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        helper.getWritableDatabase();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        switch (MATCHER.match(uri)) {
            case PHONE_LOOKUP:
                return phoneLookup(uri.getLastPathSegment(), projection);
            case CONTACT_PHOTO:
                // No contact has a photo.
                return new MatrixCursor(projection != null ? projection
                        : new String[] {ContactsContract.Contacts.Photo.PHOTO});
            // A query on contacts also lands here and throws, whereas the platform's contacts
            // provider lists contacts.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private Cursor phoneLookup(String number, String[] projection) {
        String[] columns = projection != null ? projection
                : new String[] {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME};
        MatrixCursor result = new MatrixCursor(columns);
        Cursor c = helper.getReadableDatabase().query("contacts",
                new String[] {"_id", "display_name", "number"}, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                if (!PhoneNumberUtils.compare(number, c.getString(2))) {
                    continue;
                }
                // Only _id and display_name are filled here; every other requested column stays
                // null.
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    if ("_id".equals(columns[i])) {
                        row[i] = c.getLong(0);
                    } else if ("display_name".equals(columns[i])) {
                        row[i] = c.getString(1);
                    }
                }
                result.addRow(row);
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * The platform's provider refuses inserts at contacts, since it builds contacts from raw
     * contacts; this stub stores the name and number directly.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) != CONTACTS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        ContentValues row = new ContentValues();
        row.put("display_name", values.getAsString(ContactsContract.Contacts.DISPLAY_NAME));
        row.put("number", values.getAsString(ContactsContract.PhoneLookup.NUMBER));
        long id = helper.getWritableDatabase().insert("contacts", null, row);
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
    }

    /**
     * Deletes and updates throw here, unlike the platform's provider, and getType gives null
     * rather than a MIME type.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("delete is not supported by this stand-in");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not supported by this stand-in");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

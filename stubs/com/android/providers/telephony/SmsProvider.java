/* Stand-in for the phone's SMS content provider (authority "sms"), which Robolectric lacks: an
 * in-memory SQLite table of messages with the inbox/sent/draft/outbox folders as type filters. */
package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class SmsProvider extends ContentProvider {

    private static final Uri CONTENT_URI = Uri.parse("content://sms");

    // The folder codes equal the message type they select.
    private static final int ALL = 0;
    private static final int INBOX = 1;
    private static final int SENT = 2;
    private static final int DRAFT = 3;
    private static final int OUTBOX = 4;
    private static final int CONVERSATION = 5;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        MATCHER.addURI("sms", null, ALL);
        MATCHER.addURI("sms", "inbox", INBOX);
        MATCHER.addURI("sms", "sent", SENT);
        MATCHER.addURI("sms", "draft", DRAFT);
        MATCHER.addURI("sms", "outbox", OUTBOX);
        MATCHER.addURI("sms", "conversations/*", CONVERSATION);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                        + " address TEXT, person INTEGER, date INTEGER, read INTEGER, type INTEGER,"
                        + " body TEXT)");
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
        int match = MATCHER.match(uri);
        // Conversation URIs fall outside this range and throw here, whereas the platform's SMS
        // provider answers queries on conversations.
        if (match < ALL || match > OUTBOX) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("sms");
        if (match != ALL) {
            qb.appendWhere("type=" + match);
        }
        return qb.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null,
                sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        if (match < ALL || match > OUTBOX) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        if (match != ALL) {
            row.put("type", match);
        }
        Long threadId = row.getAsLong("thread_id");
        String address = row.getAsString("address");
        // A thread is reused only for the exact same address text, not through the platform's
        // canonical address table.
        if ((threadId == null || threadId == 0) && address != null) {
            row.put("thread_id", threadIdFor(db, address));
        }
        long id = db.insert("sms", null, row);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    /** The thread already used by this address, or a new one. */
    private static long threadIdFor(SQLiteDatabase db, String address) {
        Cursor c = db.rawQuery("SELECT thread_id FROM sms WHERE address = ? AND thread_id IS NOT NULL LIMIT 1",
                new String[] {address});
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        return DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms", null);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case ALL:
                return db.delete("sms", selection, selectionArgs);
            case CONVERSATION:
                return db.delete("sms", "thread_id = ?", new String[] {uri.getLastPathSegment()});
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Updates throw here, unlike the platform's provider, and getType gives null rather than a
     * MIME type.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not supported by this stand-in");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

/*
 * Keeps calendars, events and reminders in three static lists that the test package can read
 * directly. The first URI path segment picks the list. insert gives each row a fresh _id, and
 * query returns only ids, filtered by title when a selection is given. delete removes the row
 * whose id ends the URI.
 */
package com.welrotix.dtxzy;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

/**
 * An in-memory calendar provider: calendars, events and reminders, events found by title.
 */
public class FakeCalendar extends ContentProvider {
    static final List<ContentValues> calendars = new ArrayList<>();
    static final List<ContentValues> events = new ArrayList<>();
    static final List<ContentValues> reminders = new ArrayList<>();

    private static List<ContentValues> table(Uri uri) {
        String path = uri.getPathSegments().get(0);
        // Any first segment other than calendars or events, such as reminders, falls through to
        // the reminders list.
        return path.equals("calendars") ? calendars : path.equals("events") ? events : reminders;
    }

    @Override
    public boolean onCreate() {
        // The lists are static, so clearing them when the provider is created drops rows left by
        // an earlier instance.
        calendars.clear();
        events.clear();
        reminders.clear();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> rows = table(uri);
        ContentValues row = new ContentValues(values);
        // Each id is larger than the last row's. An empty list gives 1, and after one row with _id
        // 1 the next gets 1 + 1 + 1 = 3.
        long id = rows.size() + 1 + (rows.isEmpty() ? 0 : rows.get(rows.size() - 1).getAsLong("_id"));
        row.put("_id", id);
        rows.add(row);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
        for (ContentValues row : table(uri)) {
            // The selection text itself is ignored; only args[0] is compared with each row's
            // title.
            if (selection == null || args[0].equals(row.getAsString(CalendarContract.Events.TITLE))) cursor.addRow(new Object[]{row.getAsLong("_id")});
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        long id = ContentUris.parseId(uri);
        return table(uri).removeIf(row -> row.getAsLong("_id") == id) ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

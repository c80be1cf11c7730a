/*
 * Adds and removes events in the device calendar through the calendar content provider.
 * addCalendarEvent first gets a calendar id, creating a local calendar if the provider lists none.
 * It then inserts the event, and a reminder tied to the id taken from the returned URI.
 * deleteCalendarEvent finds events by exact title and deletes each one by its id.
 */
package com.welrotix.dtxzy.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.TimeZone;

/**
 * Calendar events with a reminder, through the calendar provider. Needs the calendar permissions.
 */
public class CalendarReminderUtils {
    /**
     * Used as the name, account and owner of the calendar this class creates.
     */
    private static final String ACCOUNT_NAME = "dtxzy";
    /**
     * A local account type lets a calendar exist without a synced account.
     */
    private static final String ACCOUNT_TYPE = CalendarContract.ACCOUNT_TYPE_LOCAL;

    /**
     * Adds an event at reminderTime lasting duration ms, with a reminder previousMinutes ahead.
     */
    public static void addCalendarEvent(Context context, String title, String description, long reminderTime, long duration, int previousMinutes) {
        // A negative id means no calendar was found or created, and nothing is written.
        long calendarId = checkAndAddCalendarAccount(context);
        if (calendarId < 0) return;
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DESCRIPTION, description);
        // Times are epoch ms; e.g. a 9:00 start with a duration of 1,800,000 ends at 9:30.
        event.put(CalendarContract.Events.DTSTART, reminderTime);
        event.put(CalendarContract.Events.DTEND, reminderTime + duration);
        event.put(CalendarContract.Events.HAS_ALARM, 1);
        // The provider requires a time zone for an event with set start and end times.
        event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        Uri eventUri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
        // A null URI means the insert failed. The reminder is skipped because it needs the event
        // id.
        if (eventUri == null) return;
        ContentValues reminder = new ContentValues();
        reminder.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(eventUri));
        // Minutes before DTSTART: 10 sounds at 8:50 for a 9:00 event.
        reminder.put(CalendarContract.Reminders.MINUTES, previousMinutes);
        reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        context.getContentResolver().insert(CalendarContract.Reminders.CONTENT_URI, reminder);
    }

    /**
     * Removes every event with this title.
     */
    public static void deleteCalendarEvent(Context context, String title) {
        // The title must match exactly. Matching events in any calendar are removed, not only
        // those in the calendar this class creates.
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events._ID}, CalendarContract.Events.TITLE + " = ?", new String[]{title}, null)) {
            // A provider may return a null cursor; then nothing is deleted, and try-with-resources
            // skips closing it.
            while (cursor != null && cursor.moveToNext()) {
                Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, cursor.getLong(0));
                context.getContentResolver().delete(uri, null, null);
            }
        }
    }

    private static long checkAndAddCalendarAccount(Context context) {
        // Takes the first calendar in the provider's order, whatever account owns it. Only when
        // there is none does it create its own.
        try (Cursor cursor = context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getLong(0);
        }
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE);
        values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.VISIBLE, 1);
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        values.put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT_NAME);
        values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
        // Only a sync adapter may insert calendars, so the URI carries the sync-adapter flag with
        // the matching account name and type.
        Uri uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT_NAME)
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, ACCOUNT_TYPE)
                .build();
        Uri added = context.getContentResolver().insert(uri, values);
        // The new calendar's id is the last segment of the returned URI.
        return added == null ? -1 : ContentUris.parseId(added);
    }
}

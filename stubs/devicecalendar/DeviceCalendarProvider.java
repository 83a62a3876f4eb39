/*
 * Stand-in for the device's calendar provider (authority com.android.calendar), which these
 * machines lack. It is not the real provider: it keeps in memory the calendars and events that
 * are inserted into it, and answers the calendar list and the event instances of a period.
 * Recurring events are not expanded. The start and the tests register it.
 */
package devicecalendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

public class DeviceCalendarProvider extends ContentProvider {

    private final List<ContentValues> calendars = new ArrayList<>();
    private final List<ContentValues> events = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        List<ContentValues> table = uri.getPathSegments().get(0).equals("calendars") ? calendars : events;
        ContentValues row = new ContentValues(values);
        row.put("_id", table.size() + 1);
        table.add(row);
        return ContentUris.withAppendedId(uri, table.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        MatrixCursor cursor = new MatrixCursor(projection);
        if (path.get(0).equals("calendars")) {
            for (ContentValues calendar : calendars) {
                cursor.addRow(row(projection, calendar));
            }
        } else if (path.get(0).equals("instances") && path.get(1).equals("when")) {
            long begin = Long.parseLong(path.get(2));
            long end = Long.parseLong(path.get(3));
            List<ContentValues> found = new ArrayList<>();
            for (ContentValues event : events) {
                long start = event.getAsLong(CalendarContract.Events.DTSTART);
                // The selection text is ignored and only the first argument is matched, as a
                // calendar id, whereas the platform provider applies the whole selection.
                boolean inCalendar = args == null || args.length == 0
                        || args[0].equals(event.getAsString(CalendarContract.Events.CALENDAR_ID));
                if (inCalendar && begin <= start && start <= end) {
                    ContentValues instance = new ContentValues(event);
                    instance.put(CalendarContract.Instances.EVENT_ID, event.getAsInteger("_id"));
                    instance.put(CalendarContract.Instances.BEGIN, start);
                    found.add(instance);
                }
            }
            // Rows always come ordered by begin time because sortOrder is ignored, unlike the
            // platform provider.
            found.sort((a, b) -> Long.compare(a.getAsLong(CalendarContract.Instances.BEGIN), b.getAsLong(CalendarContract.Instances.BEGIN)));
            for (ContentValues instance : found) {
                cursor.addRow(row(projection, instance));
            }
        }
        return cursor;
    }

    private static Object[] row(String[] projection, ContentValues values) {
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            row[i] = values.get(projection[i]);
        }
        return row;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Deletes nothing and reports 0 rows, unlike the platform provider, which removes the matching
     * rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    /**
     * Changes nothing and returns 0, where the platform provider updates the matching rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}

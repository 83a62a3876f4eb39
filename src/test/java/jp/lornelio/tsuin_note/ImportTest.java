/*
 * Imports events from the device calendar as appointments. setUp grants READ_CALENDAR, and
 * registers DeviceCalendarProvider under the calendar authority with one calendar and three
 * events: 3, 10 and 60 days ahead. setUp also keeps an appointment in table_schdule at the 10-day
 * event's exact time. The test picks the calendar and the first option of the dialog that follows,
 * then checks which events are listed, in what order and colour. It also checks that a clashing
 * event asks for confirmation before the appointment screen opens. The fields dentist and eyes are
 * set in setUp and reused to build the expected dates.
 */
package jp.lornelio.tsuin_note;

import static jp.lornelio.tsuin_note.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.provider.CalendarContract;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import core.Singletons;

import devicecalendar.DeviceCalendarProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ImportTest {

    /**
     * at moves these two fields in setUp, and the test formats its expected dates from them.
     */
    private final Calendar dentist = Calendar.getInstance();
    private final Calendar eyes = Calendar.getInstance();

    /**
     * at changes c itself and returns it. Seconds and milliseconds are cleared so each DTSTART
     * falls on the exact minute the list shows.
     */
    private static Calendar at(Calendar c, int days, int hour, int minute) {
        c.add(Calendar.DATE, days);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static void event(ContentResolver resolver, String title, long start) {
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Events.CALENDAR_ID, 1);
        event.put(CalendarContract.Events.TITLE, title);
        event.put(CalendarContract.Events.DTSTART, start);
        // The description is the title plus "の予約", and the appointment memo later joins title and
        // description with a newline.
        event.put(CalendarContract.Events.DESCRIPTION, title + "の予約");
        resolver.insert(CalendarContract.Events.CONTENT_URI, event);
    }

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("Tsuinnote", 0).edit().putInt("START", 0).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        Robolectric.setupContentProvider(DeviceCalendarProvider.class, "com.android.calendar");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues calendar = new ContentValues();
        calendar.put(CalendarContract.Calendars.NAME, "端末カレンダー");
        resolver.insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        event(resolver, "眼科", at(eyes, 10, 14, 30).getTimeInMillis());
        event(resolver, "歯科", at(dentist, 3, 10, 0).getTimeInMillis());
        event(resolver, "遠い予定", at(Calendar.getInstance(), 60, 9, 0).getTimeInMillis());
        // An appointment already kept at the eye doctor's time.
        ContentValues schedule = new ContentValues();
        // The family is stored as text "1", and the time 14:30 on the eye event's day is what
        // makes that event clash.
        schedule.put("family", "1");
        schedule.put("date_y", eyes.get(Calendar.YEAR));
        schedule.put("date_m", eyes.get(Calendar.MONTH) + 1);
        schedule.put("date_d", eyes.get(Calendar.DAY_OF_MONTH));
        schedule.put("time_h", 14);
        schedule.put("time_m", 30);
        schedule.put("flag", 1);
        Data.db().insert("table_schdule", null, schedule);
    }

    @Test
    public void importsAnEventAsAnAppointment() throws Exception {
        Activity importer = open(CalendarImportActivity.class, new Intent());
        assertEquals("端末カレンダー\n", rows(importer, R.id.listView1));
        clickItem(importer, R.id.listView1, 0);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 0, 0);
        // After the first option of the dialog, the list shows events in date order: the dentist
        // at 3 days, then the eyes at 10. The 60-day event is not listed.
        idle();
        String listed = rows(importer, R.id.listView1);
        // The format gives a four-digit year and two-digit month and day, then the time as stored.
        assertTrue(listed, listed.startsWith("歯科 " + String.format("%1$tY/%1$tm/%1$td 10:00", dentist)));
        assertTrue(listed, listed.contains("眼科 " + String.format("%1$tY/%1$tm/%1$td 14:30", eyes)));
        assertTrue(listed, !listed.contains("遠い予定"));
        ListView list = importer.findViewById(R.id.listView1);
        // A new event is shown in black. The event at the same time as a kept appointment is shown
        // in red.
        assertEquals(Color.BLACK, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.row_text1)).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.row_text1)).getCurrentTextColor());

        clickItem(importer, R.id.listView1, 0);
        // An event without a clash opens the appointment screen at once. Its date row shows year,
        // month and day with 年, 月 and 日, without padding.
        Activity appointment = next(importer);
        assertEquals(TsuinScheduleActivity.class, appointment.getClass());
        assertEquals("歯科\n歯科の予約", ((TextView) appointment.findViewById(R.id.memo_edit)).getText().toString());
        assertTrue(rows(appointment, R.id.listView1).contains(dentist.get(Calendar.YEAR) + "年" + (dentist.get(Calendar.MONTH) + 1) + "月" + dentist.get(Calendar.DAY_OF_MONTH) + "日"));

        clickItem(importer, R.id.listView1, 1);
        // The clashing event asks for confirmation first, and the positive button opens the same
        // screen with the eye doctor's memo.
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("同じ時間の通院予定日が登録されていますが、登録しますか？"));
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(((TextView) next(importer).findViewById(R.id.memo_edit)).getText().toString().startsWith("眼科"));
    }

    @Test
    public void tutorialPagesThrough() {
        Activity tutorial = open(CalendarImportTutorial.class, new Intent());
        String[] titles = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.import_title);
        // Each of the four pages shows "n/4" and entry n-1 of import_title. Right on the last page
        // finishes the tutorial.
        for (int page = 0; page < 4; page++) {
            assertTrue(texts(tutorial).contains((page + 1) + "/4"));
            assertTrue(texts(tutorial).contains(titles[page]));
            click(tutorial, R.id.ButtonRIGHT);
        }
        assertTrue(tutorial.isFinishing());
    }
}

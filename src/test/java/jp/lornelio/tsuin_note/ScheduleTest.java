/*
 * Robolectric tests for visit appointments: filling one in, saving it, and the two alarms each
 * saved appointment sets. One alarm is a reminder a chosen number of days before the visit, the
 * other a notice one hour after it. The tests check that editing replaces these alarms and that
 * switching off or deleting cancels them. They also check that firing them posts notifications,
 * the second of which opens a new record filled from the appointment. The visit time is fixed in
 * setUp as ten days ahead at 10:30, and alarm times are read back from the shadow AlarmManager and
 * compared to the minute.
 */
package jp.lornelio.tsuin_note;

import static jp.lornelio.tsuin_note.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import core.AppDatabase;
import core.Singletons;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * The application context is taken once per test instance, so setUp and every test work on the
     * same application.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Starts as the current time. setUp moves it ten days ahead at exactly 10:30:00.000, so it
     * always lies in the future.
     */
    private final Calendar visit = Calendar.getInstance();
    private SQLiteDatabase db;
    /**
     * Shadow of the system AlarmManager, through which scheduled alarms are read and fired.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        context.getSharedPreferences("Tsuinnote", 0).edit().putInt("START", 0).commit();
        db = AppDatabase.getInstance(context).getWritableDatabase();
        Data.family("太郎", true);
        Data.hospital("中央病院");
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        visit.add(Calendar.DATE, 10);
        visit.set(Calendar.HOUR_OF_DAY, 10);
        visit.set(Calendar.MINUTE, 30);
        visit.set(Calendar.SECOND, 0);
        visit.set(Calendar.MILLISECOND, 0);
    }

    private static void choose(int position) {
        ((AlertDialog) dialog()).getListView().performItemClick(null, position, position);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private void fill(Activity schedule, int daysBefore) throws Exception {
        // Row 0 of the first list opens the date picker, and confirming it opens the time picker,
        // both set to the visit.
        clickItem(schedule, R.id.listView1, 0);
        ((DatePickerDialog) dialog()).updateDate(visit.get(Calendar.YEAR), visit.get(Calendar.MONTH), visit.get(Calendar.DAY_OF_MONTH));
        press(DialogInterface.BUTTON_POSITIVE);
        ((TimePickerDialog) dialog()).updateTime(10, 30);
        press(DialogInterface.BUTTON_POSITIVE);
        clickItem(schedule, R.id.listView1, 1);
        // Row 1 is the hospital, and row 2 opens the family screen, whose first member is checked
        // and returned.
        choose(0);
        clickItem(schedule, R.id.listView1, 2);
        Activity family = next(schedule);
        ListView members = family.findViewById(R.id.listView1);
        members.getAdapter().getView(0, null, members).findViewById(R.id.check).performClick();
        click(family, R.id.ButtonLEFT);
        returnResult(schedule, family);
        clickItem(schedule, R.id.listView2, 0);
        // Days-before options start at one day at position 0, so daysBefore 2 picks position 1.
        choose(daysBefore - 1);
    }

    private long[] alarmTimes() {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        long[] times = new long[scheduled.size()];
        for (int i = 0; i < times.length; i++) {
            times[i] = scheduled.get(i).getTriggerAtMs();
        }
        // Sorting puts the earliest alarm first, whatever order they were scheduled in.
        java.util.Arrays.sort(times);
        return times;
    }

    @Test
    public void savedAppointmentSetsItsTwoAlarmsAndEditingKeepsOneOfEach() throws Exception {
        Activity schedule = open(TsuinScheduleActivity.class, new Intent().putExtra("SEL_DATE", "20240101"));
        assertEquals(View.GONE, schedule.findViewById(R.id.delete_linear).getVisibility());
        fill(schedule, 2);
        EditText memo = schedule.findViewById(R.id.memo_edit);
        memo.requestFocus();
        // A key event carrying a character string types 検査 into the focused memo field.
        memo.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "検査", KeyCharacterMap.VIRTUAL_KEYBOARD, 0));
        click(schedule, R.id.ButtonRIGHT);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("通院予定日を保存しました。"));
        // For two days before, the reminder is at visit - 2 × 86 400 000 ms, and the after-visit
        // alarm at visit + 3 600 000 ms. Dividing by 60000 compares whole minutes.
        long before = visit.getTimeInMillis() - 2 * 24 * 3600 * 1000L;
        long after = visit.getTimeInMillis() + 3600 * 1000L;
        assertEquals(before / 60000, alarmTimes()[0] / 60000);
        assertEquals(after / 60000, alarmTimes()[1] / 60000);

        // MODE 1 reopens the saved appointment with its memo, hospital and days-before setting.
        Activity edit = open(TsuinScheduleActivity.class, new Intent().putExtra("MODE", 1));
        assertEquals("検査", ((EditText) edit.findViewById(R.id.memo_edit)).getText().toString());
        assertTrue(rows(edit, R.id.listView1).contains("中央病院"));
        assertTrue(rows(edit, R.id.listView2).contains("2日前"));
        clickItem(edit, R.id.listView2, 0);
        choose(0);
        click(edit, R.id.ButtonRIGHT);
        // After switching to one day before, there are still exactly two alarms, so saving
        // replaces the old ones rather than adding more.
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals((visit.getTimeInMillis() - 24 * 3600 * 1000L) / 60000, alarmTimes()[0] / 60000);

        // Off: the reminder and the after-visit notice are cancelled.
        Activity off = open(TsuinScheduleActivity.class, new Intent().putExtra("MODE", 1));
        ListView toggles = off.findViewById(R.id.listView2);
        // Row 1 of the second list holds the alarm toggle. Switching it off and saving must leave
        // no alarm.
        toggles.getAdapter().getView(1, null, toggles).findViewById(R.id.toggleButton1).performClick();
        click(off, R.id.ButtonRIGHT);
        assertEquals(0, alarmTimes().length);
    }

    @Test
    public void deletingCancelsBothAlarms() throws Exception {
        Activity schedule = open(TsuinScheduleActivity.class, new Intent().putExtra("SEL_DATE", "20240101"));
        fill(schedule, 1);
        click(schedule, R.id.ButtonRIGHT);
        Activity delete = open(TsuinScheduleActivity.class, new Intent().putExtra("MODE", 1));
        click(delete, R.id.delete_button);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(texts(dialog().getWindow().getDecorView()).contains("通院予定日を削除しました。"));
        press(DialogInterface.BUTTON_POSITIVE);
        // table_schdule is the table name as the app stores it. The count of 0 shows that deleting
        // also removed the row.
        try (Cursor c = db.rawQuery("select count(*) from table_schdule", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }
        assertEquals(0, alarmTimes().length);
    }

    @Test
    public void alarmsNotifyAndTheAfterVisitOneOpensAFilledRecord() throws Exception {
        Activity schedule = open(TsuinScheduleActivity.class, new Intent().putExtra("SEL_DATE", "20240101"));
        fill(schedule, 1);
        click(schedule, R.id.ButtonRIGHT);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The reminder fires.
        alarms.getNextScheduledAlarm().operation.send();
        idle();
        Notification reminder = shadowOf(manager).getNotification(1);
        assertEquals("もうすぐ通院予定日です", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        try (Cursor c = db.rawQuery("select alert_flag from table_schdule", null)) {
            c.moveToFirst();
            assertEquals(0, c.getInt(0));
        }

        // The after-visit alarm fires; its notification leads to a new record filled from the
        // appointment.
        alarms.getNextScheduledAlarm().operation.send();
        idle();
        Notification prompt = shadowOf(manager).getNotification(1);
        assertEquals("言われたことや費用などをメモしておきましょう", prompt.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's saved intent targets SettingPasswordActivity. With no password set,
        // that screen forwards straight to the new record.
        Intent tap = shadowOf(prompt.contentIntent).getSavedIntent();
        Activity password = open(SettingPasswordActivity.class, tap);
        Activity record = next(password);
        assertEquals(TsuinRecordActivity.class, record.getClass());
        assertEquals("太郎", ((EditText) record.findViewById(R.id.edit_family)).getText().toString());
        assertEquals("中央病院", ((EditText) record.findViewById(R.id.edit_hospital)).getText().toString());
        String date = ((EditText) record.findViewById(R.id.edit_date)).getText().toString();
        // The date is compared by prefix only, as year, month and day, leaving out the weekday and
        // time that follow.
        assertTrue(date, date.startsWith(visit.get(Calendar.YEAR) + "年" + (visit.get(Calendar.MONTH) + 1) + "月" + visit.get(Calendar.DAY_OF_MONTH) + "日"));
        // Nothing is posted under id 2, so the after-visit notice did not add a second
        // notification.
        assertNull(shadowOf(manager).getNotification(2));
    }
}
